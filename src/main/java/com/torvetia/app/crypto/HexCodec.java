package com.torvetia.app.crypto;

/**
 * Hex form of the bytes KeyStoreCipher encrypts (type 1): two lower-case digits a byte.
 */
class HexCodec
{
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    static String encode(byte[] bytes)
    {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    // Throws IllegalArgumentException on an odd length or a character that is not a hex digit
    static byte[] decode(String hex)
    {
        if (hex.length() % 2 != 0)
        {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++)
        {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
            {
                throw new IllegalArgumentException("Not a hex digit at " + (2 * i));
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
