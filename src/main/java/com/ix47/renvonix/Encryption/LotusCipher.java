/*
 * Encrypts passwords with AES in CBC mode with PKCS5 padding and Base64 text, and decrypts Base64
 * passwords and reset codes back to strings. Each public method wraps one of the two private
 * cipher helpers, which build the key from a constant's UTF-8 bytes and use the same fixed IV, so
 * only the matching key reverses the data. Every failure, including a null argument, is logged and
 * turned into a null return, so callers must check for null.
 */
package com.ix47.renvonix.Encryption;

import android.util.Base64;

import com.ix47.renvonix.Utilities.Log;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LotusCipher {

    /**
     * The UTF-8 byte length of each key must be a valid AES key length (16, 24 or 32), or cipher
     * init throws and the public methods return null.
     */
    public static final String PasswordKey = "PLACEHOLDER_KEY1";
    public static final String PasswordResetKey = "PLACEHOLDER_KEY2";

    public String encryptPassword( String password )
    {
        try {
            byte[] hashedBytes = crypt( password.getBytes( "UTF-8" ), PasswordKey );
            String b64 = Base64.encodeToString( hashedBytes, Base64.DEFAULT );
            // Base64.DEFAULT ends its output with a newline, which is cut off here; e.g. a 5-byte
            // password pads to one 16-byte block, which encodes to 24 Base64 characters.
            return b64.endsWith( "\n" ) ?
                    b64.substring( 0, b64.length() - 1 ) :
                    b64;
        } catch ( Exception ex ) {
            Log.d( "Could not encrypt password.", ex );
            return null;
        }
    }

    public String decryptPassword( String password )
    {
        try {
            byte[] bytesPassword = Base64.decode( password, Base64.DEFAULT );
            byte[] decryptedBytes = decrypt( bytesPassword, PasswordKey );
            return new String( decryptedBytes );

        } catch ( Exception ex ) {
            Log.d( "Could not decrypt password.", ex );
            return null;
        }
    }

    public String decryptPasswordResetCode( String resetCode )
    {
        try {
            byte[] hashedBytes = Base64.decode( resetCode, Base64.DEFAULT );
            byte[] rawBytes = decrypt( hashedBytes, PasswordResetKey );
            return new String( rawBytes );

        } catch ( Exception ex ) {
            Log.d( "Could not decrypt reset code.", ex );
            return null;
        }
    }

    private byte[] crypt( byte[] clearTextBytes, String key) throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec( key.getBytes("UTF-8"), "AES" );
        byte[] IV = new byte[16]; Arrays.fill( IV, (byte) 0 );
        IvParameterSpec IVSpec = new IvParameterSpec( IV );

        Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5PADDING" );
        cipher.init( Cipher.ENCRYPT_MODE, skeySpec, IVSpec );
        return cipher.doFinal( clearTextBytes );
    }

    /**
     * Mirrors crypt with the same key bytes and IV; input whose length is not a multiple of 16, or
     * whose padding fails to check, makes doFinal throw.
     */
    private byte[] decrypt( byte[] encryptedBytes, String key ) throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec( key.getBytes("UTF-8"), "AES" );
        byte[] IV = new byte[16]; Arrays.fill( IV, (byte) 0 );
        IvParameterSpec IVSpec = new IvParameterSpec( IV );

        Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5PADDING" );
        cipher.init( Cipher.DECRYPT_MODE, skeySpec, IVSpec );
        return cipher.doFinal( encryptedBytes );
    }

}
