// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): holds this
// install's push token, a random UUID made on first use; a test or a try can set one or make a new
// one, and then start the app's FirebaseInstanceIdService to announce it.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null here, unlike Firebase, whose getToken gives null until a token exists.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized String refreshToken() {
        token = UUID.randomUUID().toString();
        return token;
    }
}
