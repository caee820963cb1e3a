/*
 * Turns a byte array into a string by XORing it with a repeating fixed key and decoding the result
 * as UTF-8. XOR is its own inverse, so bytes produced by XORing UTF-8 text with the same key come
 * back as that text.
 */
package app.common.support;

import java.io.UnsupportedEncodingException;

public final class XorDecoder {

    private static byte[] applyKey(byte[] data, String key) {
        return xorBytes(data, key);
    }

    private static byte [] xorBytes(byte [] input, String key) {
        byte [] buffer = new byte[0];
        byte [] output = new byte[input.length];
        // Extends the key stream by whole copies of the key until it covers the input. For
        // example, 25 input bytes with a 10-byte key stop the loop at 30 bytes. Empty input skips
        // the loop.
        while(buffer.length < input.length) {
            try {
                String str = new String(buffer, "UTF-8");
                str += key;
                buffer = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Byte i is XORed with key byte (i modulo the key's encoded length).
        for(int i = 0; i < input.length; i++) {
            byte inputByte = input[i];
            byte keyByte = buffer[i];
            byte outByte = (byte) (inputByte ^ keyByte);

            output[i] = outByte;
        }
        return output;
    }

    public static String decode(byte[] data) {
        byte [] decodeData = applyKey(data, "1234567890");
        try {
            String result = new String(decodeData,"UTF-8");

            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
