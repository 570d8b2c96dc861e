/*
 * Checks that KeyStoreCipher gives back a string encrypted in either output format, both with the
 * same instance and with a new instance on the same Context.
 */
package com.torvetia.app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreCipherTest {

    /**
     * Format codes passed as the second argument of encryptString and decryptString; each string
     * is decrypted with the same code it was encrypted with.
     */
    private static final int BASE64 = 0;
    private static final int HEX = 1;

    @Test
    public void encryptThenDecryptGivesTheInputBack() {
        Context context = RuntimeEnvironment.getApplication();
        KeyStoreCipher cipher = new KeyStoreCipher(context);
        String text = "Rossi Mario, Via Larga 2 - 0286451201";

        String base64 = cipher.encryptString(text, BASE64);
        String hex = cipher.encryptString(text, HEX);
        // Only the base64 output is checked to differ from the input.
        assertNotEquals(text, base64);
        assertEquals(text, cipher.decryptString(base64, BASE64));
        assertEquals(text, cipher.decryptString(hex, HEX));

        // a new cipher loads the key and iV kept in the KeyStore file
        assertEquals(text, new KeyStoreCipher(context).decryptString(hex, HEX));
    }
}
