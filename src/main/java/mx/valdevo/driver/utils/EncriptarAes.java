/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key and IV returned as strings by
 * native methods from native-lib. encrypt turns UTF-8 text into no-wrap Base64 ciphertext, and
 * decrypt reverses this and trims the result. Every failure is printed and turned into a null
 * return instead of being thrown.
 */
package mx.valdevo.driver.utils;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncriptarAes {

    static {
        // The library must load before any native method can be called; if it cannot be loaded,
        // class initialization fails.
        System.loadLibrary("native-lib");
    }

    private static native String invokeValdeVoSecKey();
    private static native String invokeValdeVoIvKey();

    private static String getKey() {

        return invokeValdeVoSecKey();
    }

    private static byte[] getIV(){

        // The IV bytes use the platform default charset; CBC needs exactly 16 bytes, otherwise
        // init throws and the caller gets null.
        return invokeValdeVoIvKey().getBytes();
    }

    private static byte[] getKeyBytes(Context context) throws UnsupportedEncodingException {
        return getKey().getBytes("UTF-8");
    }

    public static String encrypt(Context context, String cleartext) {

        String encrypted = null;

        try {

            // A null cleartext raises a NullPointerException here, which is caught, so encrypt
            // returns null.
            String result = encrypted(context, cleartext.getBytes("UTF-8"));

            encrypted = result;
        } catch (UnsupportedEncodingException | NullPointerException e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    private static String encrypted(Context context, byte[] clear) {

        String encrypted = null;

        try {

            AlgorithmParameterSpec ivSpec = new IvParameterSpec(getIV());
            // AES only accepts 16, 24 or 32 key bytes; any other length raises
            // InvalidKeyException, which is caught.
            SecretKeySpec newKey = new SecretKeySpec(getKeyBytes(context), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
            // NO_WRAP keeps the Base64 output on a single line with no line breaks.
            encrypted = Base64.encodeToString(cipher.doFinal(clear), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | NullPointerException e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    public static String decrypt(Context context, final String base64EncodedCipherText) {

        byte[] result = null;

        try {

            SecretKeySpec key = new SecretKeySpec(getKey().getBytes(), "AES");

            final byte[] decodedCipherText = Base64.decode(base64EncodedCipherText,
                    Base64.NO_WRAP);

            // If the inner decrypt fails it returns null, and new String(null, ...) then throws a
            // NullPointerException that is caught below.
            result = decrypt(key, getIV(), decodedCipherText);

            // trim removes leading and trailing characters at or below a space from the decrypted
            // text.
            return new String(result, "UTF-8").trim();
        } catch (UnsupportedEncodingException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static byte[] decrypt(SecretKeySpec key, byte[] iv,
                                  byte[] decodedCipherText) {

        byte[] decryptedBytes = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

            // A wrong key, wrong IV or corrupted input usually ends in BadPaddingException, which
            // is a GeneralSecurityException and leaves the result null.
            decryptedBytes = cipher.doFinal(decodedCipherText);
        } catch (GeneralSecurityException | NullPointerException e) {

            e.printStackTrace();
        }

        return decryptedBytes;
    }

}
