/*
 * Converts byte or int arrays to two-digit hex strings and back; null or empty input gives null in
 * each direction.
 */
package com.xy.sdk;

final class HexUtil {
    private static int hexCharToValue(char c) {
        return "0123456789ABCDEF".indexOf(c);
    }

    static String bytesToHex(byte[] byteArray) {
        StringBuilder result = new StringBuilder();
        if (byteArray != null && byteArray.length > 0) {
            for (byte item : byteArray) {
                // Masking maps each byte to 0 to 255, and single digits are padded: bytes 5 and -1
                // give "05ff", always lowercase.
                String hexString = Integer.toHexString(item & 0xFF);
                if (hexString.length() < 2) {
                    result.append(0);
                }
                result.append(hexString);
            }
            return result.toString();
        } else {
            return null;
        }
    }

    static String intsToHex(int[] intArray) {
        StringBuilder result = new StringBuilder();
        if (intArray != null && intArray.length > 0) {
            for (int item : intArray) {
                // Only the low 8 bits of each int are kept: 0x1A3 becomes "a3".
                String hexString = Integer.toHexString(item & 0xFF);
                if (hexString.length() < 2) {
                    result.append(0);
                }
                result.append(hexString);
            }
            return result.toString();
        } else {
            return null;
        }
    }

    static int[] hexToInts(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        // Upper-casing lets lowercase input such as the encoders' output decode: "0aff" gives [10,
        // 255]. With an odd length, the last character is ignored.
        hex = hex.toUpperCase();
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            result[i] = (hexCharToValue(hexChars[pos]) << 4 | hexCharToValue(hexChars[pos + 1]));
        }
        return result;
    }
}
