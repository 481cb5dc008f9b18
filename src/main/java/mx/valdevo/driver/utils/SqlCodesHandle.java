/*
 * Routes server response codes to the message method of the screen that made the request.
 * handleCode switches on the code, and codes it does not list, such as CODE_OK, do nothing. The
 * disabled and not-of-BT codes share one path that also passes the code on, so the screen can tell
 * them apart. Update and disabled messages reach a SplashActivity or a LoginActivity and are
 * skipped for any other activity. The credential and duplicate-session paths cast straight to
 * LoginActivity, so those codes must only be handled from that screen.
 */
package mx.valdevo.driver.utils;

import android.app.Activity;

import mx.valdevo.driver.LoginActivity;
import mx.valdevo.driver.SplashActivity;

public class SqlCodesHandle {

    public void handleCode(int code, Activity activity) {
        switch (code) {
            case Statics.CODE_TAXI_DRIVER_IS_NOT_OF_BT:
            case Statics.CODE_TAXI_DRIVER_DISABLED:
                showMessageBaja(activity, code);
                break;
            case Statics.CODE_INCORRECT_CREDENTIALS:
                showMessageIncorrectCredentials(activity);
                break;
            case Statics.CODE_TAXI_DRIVER_HAS_ANOTHER_SESSION:
                showMessageDuplicateSession(activity);
                break;
            case Statics.CODE_APPLICATION_NEEDS_UPDATE:
                showMessageToUpdate(activity);
                break;
        }
    }

    private void showMessageToUpdate(Activity activity) {
        if (activity instanceof SplashActivity) {
            ((SplashActivity) activity).showUpdateAppMessage();
        } else if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).showUpdateAppMessage();
        }
    }

    private void showMessageBaja(Activity activity, int code) {
        if (activity instanceof SplashActivity) {
            ((SplashActivity) activity).showMessageBaja(code);
        } else if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).showMessageBaja(code);
        }
    }

    private void showMessageIncorrectCredentials(Activity activity) {
        ((LoginActivity) activity).showMessageIncorrectCredentials();
    }

    private void showMessageDuplicateSession(Activity activity) {
        ((LoginActivity) activity).showMessageDuplicateSession();
    }
}
