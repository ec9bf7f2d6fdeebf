/*
 * Converts a byte array to lower-case hex text.
 */
package cn.quatarex.library.Utils;

/**
 * Byte helpers.
 */
public final class ByteUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ByteUtils() {
    }

    /**
     * Two lower-case hex digits per byte.
     */
    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask removes the sign extension of >>. For byte -1 (0xFF), the shift gives -1,
            // and & 0x0F turns it into 15, so the output is "ff".
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
