package com.torvetia.app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with one AES key and one iV. Both are kept in a KeyStore file in
 * the app's files directory, and that file's password is kept in shared preferences. Setup waits
 * until the first encrypt or decrypt call.
 */
class KeyStoreCipher
{
    private Context      context          = null;
    /**
     * keyStore and prefs are static, so all instances share them and each setup run replaces them.
     */
    private static KeyStore keyStore     = null;
    private static SharedPreferences prefs   = null;
    private byte[]       encodedKey       = null;
    private String       keyStorePassword = null;
    private Cipher       cipher           = null;
    private SecretKey    secretKey        = null;
    private IvParameterSpec ivSpec        = null;

    // Aliases of the key and iV entries in the KeyStore
    private static String keyAlias     = "cryptoAliasKey";
    private static String ivAlias      = "initialVectorAlias";

    // Common class constructor with context as a parameter
    public KeyStoreCipher(Context context)
    {
        this.context = context;
    }

    /**
     * Returns true once cipher, secretKey and ivSpec are all set. On the first successful call it
     * loads the KeyStore file, or creates it if missing. Every failure is logged and returns
     * false. cipher is assigned last, so after a failure the next call runs setup again.
     */
    private boolean ensureCipherReady()
    {
        // Initialize return status to TRUE
        boolean status = true;

        try
        {
            // Nothing to do if the cipher is already set up
            if ((cipher != null) && (secretKey != null) && (ivSpec != null))
            {
                return status;
            }
            
            // Validate the context
            if (context != null)
            {
                // Set the KeyStore type
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

                // Set the SharedPreferences type
                prefs = context.getSharedPreferences("AppCryptoPrefs", Context.MODE_PRIVATE);

                // Check to see if we are able to retrieve the KeyStore and SharedPreferences
                if ((keyStore != null) && (prefs != null))
                {
                    // Get the absolute filesystem path to where the file would be stored
                    String filesDirPath = context.getFilesDir().getPath();

                    // Get the File descriptor for the KeyStore
                    File keyStoreFile = new File(filesDirPath + File.separator + "cryptokey.keystore");
                    // The file's existence alone picks create or load. If the file exists but the
                    // preference does not, the password is still null on load and setup fails
                    // through the generic catch.
                    if (keyStoreFile.exists() == false)
                    {
                        // Generate the 32 byte / 256 bit cipher key
                        KeyGenerator kgen = KeyGenerator.getInstance("AES");

                        // Random source for the key, the iV and the KeyStore password
                        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                        kgen.init(256, random);

                        SecretKey key = kgen.generateKey();
                        encodedKey = key.getEncoded();

                        // Generate the random 16 byte iV
                        byte[] ivBytes = new byte[16];
                        random.nextBytes(ivBytes);

                        // Generate the IvParam spec
                        ivSpec    = new IvParameterSpec(ivBytes);

                        // The iV is wrapped as an AES key only so it can be stored as a KeyStore
                        // entry under ivAlias. The load branch reads it back as an
                        // IvParameterSpec.
                        SecretKey ivAliasKey = new SecretKeySpec(ivBytes, 0, ivBytes.length, "AES");

                        // Generate and store the password for the KeyStore in the shared preferences
                        SharedPreferences.Editor editor = prefs.edit();

                        // Generate the KeyStore password 
                        byte[] passwordBytes = new byte[16];
                        random.nextBytes(passwordBytes);
                        // 16 random bytes give 24 Base64 characters ending in "==", plus a newline
                        // from DEFAULT.
                        keyStorePassword = Base64.encodeToString(passwordBytes, Base64.DEFAULT);
                        // Removing digits, '+', '/', '=' and the newline leaves a letters-only
                        // password of varying length, at most 22 characters.
                        keyStorePassword = keyStorePassword.replaceAll("[^A-Za-z]+", "");
                        editor.putString("KeyStorePw", keyStorePassword);
                        // The password is committed before the KeyStore file is written. If
                        // writing fails, no file exists, so the next setup creates a new password
                        // and key.
                        editor.commit();

                        // Generate the secret and iV keys in the KeyStore
                        keyStore.load(null, keyStorePassword.toCharArray());
                        // Secret key entries need no certificate chain, so null is passed.
                        keyStore.setKeyEntry(keyAlias, key, keyStorePassword.toCharArray(), null );
                        keyStore.setKeyEntry(ivAlias, ivAliasKey, keyStorePassword.toCharArray(), null );

                        // Create the new KeyStore and store the information
                    	FileOutputStream fos = context.openFileOutput("cryptokey.keystore", Context.MODE_PRIVATE);
                        keyStore.store(fos, keyStorePassword.toCharArray());
                        fos.close();
                    }
                    else
                    {
                        // Retrieved the password key from the shared preferences
                        keyStorePassword = prefs.getString("KeyStorePw", keyStorePassword);

                        // Open the file for reading
                    	FileInputStream fis = context.openFileInput("cryptokey.keystore");
                        keyStore.load(fis, keyStorePassword.toCharArray());    

                        // Retrieve the secret key from the KeyStore
                        encodedKey = ((SecretKey) keyStore.getKey(keyAlias, keyStorePassword.toCharArray())).getEncoded();
                        
                        // Retrieve the iV Alias keys from the keystore
                        SecretKey key = (SecretKey) keyStore.getKey(ivAlias,keyStorePassword.toCharArray());
                        ivSpec = new IvParameterSpec(key.getEncoded());

                        fis.close();
                    }

                    // Build the secret key from the encoded key
                    secretKey = new SecretKeySpec(encodedKey, "AES");

                    // Get the Algorithm of the encrypt/decrypt
                    cipher    = Cipher.getInstance("AES/CBC/PKCS5Padding");
                }
                else
                {
                    status = false;
                }
            }    
            else
            {
                Log.e("AppNuid", "App Context is NULL. Unable to retrieve absolute directory path and access preferences !");
                status = false;
            }    
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("AppNuid", "UTF-8 encoding for initial vector array is not supported", e);
            status = false;
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("AppNuid", "Encryption algorithm support does not exist", e);
            status = false;
        }
        catch (NoSuchPaddingException e)
        {
            Log.e("AppNuid", "Padding scheme supported does not exist", e);
            status = false;
        }
        catch (Exception e)
        {
            Log.e("AppNuid", "Failed setting up encrypt/decrypt paramerers", e);
            status = false;
        }

        return status;
    }

    // Encrypt the bytes
    private byte[] encryptBytes(byte[] bytes)
    {
        byte[] encryptedBytes = null;

        try
        {
            if (ensureCipherReady() == true)
            {
                // Setup for the encryption
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
                encryptedBytes = cipher.doFinal(bytes);
            }
        }
        catch (InvalidKeyException e)
        {
            Log.e("AppNuid", "Invalid key for encryption algorithm", e);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            Log.e("AppNuid", "Invalid parameter for encryption algorithm", e);
        }
        catch (IllegalBlockSizeException e)
        {
            Log.e("AppNuid", "Illegal block size for encryption algorithm", e);
        }
        catch (BadPaddingException e)
        {
            Log.e("AppNuid", "Bad padding for encryption algorithm", e);
        }    
        catch (Exception e)
        {
            Log.e("AppNuid", "Failed encrypting from bytes", e);
        }
        
        return encryptedBytes;
    }

    // Decrypt the bytes
    private byte[] decryptBytes(byte[] bytes)
    {
        byte[] decryptedBytes = null;

        try
        {
            if (ensureCipherReady() == true)
            {
                // Setup for the decryption
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                decryptedBytes = cipher.doFinal(bytes);
            }    
        }
        catch (InvalidKeyException e)
        {
            Log.e("AppNuid", "Invalid key for decryption algorithm", e);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            Log.e("AppNuid", "Invalid parameter for decryption algorithm", e);
        }
        catch (IllegalBlockSizeException e)
        {
            Log.e("AppNuid", "Illegal block size for decryption algorithm", e);
        }
        catch (BadPaddingException e)
        {
            Log.e("AppNuid", "Bad padding for decryption algorithm", e);
        }    
        catch (Exception e)
        {
            Log.e("AppNuid", "Failed decrypting from bytes", e);
        }

        return decryptedBytes;
    }

    // Encrypt a string passed in (returned is Hex or Base64 encoded string)
    public String encryptString(String info, int encryptionType)
    {
        String encryptedInfo = null;

        // Encrypt the bytes
        byte[] bytes = info.getBytes(Charset.defaultCharset());
        bytes = encryptBytes(bytes);

        if (bytes != null)
        {
            switch (encryptionType)
            {
                // Base64 encoding
                case 0:
                     // DEFAULT adds line breaks, which Base64.decode with DEFAULT accepts.
                     encryptedInfo = Base64.encodeToString(bytes, Base64.DEFAULT);
                     break;

                // Hex encoding
                case 1:
                     encryptedInfo = HexCodec.encode(bytes);
                     break;

                // Unknown encoding type, nothing is returned
                default:
                     break;
            }
        }

        return encryptedInfo;
    }

    // Decrypt a string passed in (Assumption is that the string is Hex or Base64 encoded string)
    public String decryptString(String info, int decryptionType)
    {
        String decryptedInfo = null;

        try
        {
            byte[] bytes = null;

            switch (decryptionType)
            {
                // Base64 decoding
                case 0:
                     bytes = Base64.decode(info, Base64.DEFAULT);
                     break;

                // Hex decoding
                case 1:
                     bytes = HexCodec.decode(info);
                     break;
    
                // Unknown encoding type, nothing to decrypt
                default:
                     break;
            }

            if (bytes != null)
            {
                // Decrypt the bytes
                byte[] decryptedBytes = decryptBytes(bytes);

                if (decryptedBytes != null)
                {
                    // Build the result with the default charset
                    decryptedInfo = new String(decryptedBytes, Charset.defaultCharset());
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            Log.e("AppNuid", "IllegalArgumentException while decrypting text", e);
        }
        catch (Exception e)
        {
            Log.e("AppNuid", "Failed decrypting string", e);
        }

        return decryptedInfo;
    }
}
