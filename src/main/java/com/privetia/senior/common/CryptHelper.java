/*
 * Converts byte arrays: XOR combines two arrays position by position, DSP_2_HEX parses two hex
 * characters into each output byte, and HEX_2_DSP turns each byte into two uppercase hex
 * characters, the reverse of DSP_2_HEX.
 */
package com.privetia.senior.common;

public final class CryptHelper {

    //字节数据与字节数据之间的异或运算
    public static byte[] XOR(byte[] arr1, byte[] arr2, int size) {
        // Both inputs need at least size elements, or indexing throws
        // ArrayIndexOutOfBoundsException.
        byte value[] = new byte[size];

        for (int i = 0; i < size; i++) {
            value[i] = (byte) (arr1[i] ^ arr2[i]);
        }

        return value;
    }

    //十六进制ASCII数据转为字节数据
    public static byte[] DSP_2_HEX(byte[] arr, int size) {

        String temp = null;
        byte value[] = new byte[size];

        for (int i = 0; i < size; i++) {
            // Reads characters 2i and 2i+1 in the default charset, so arr needs 2*size bytes; "FF"
            // parses to 255, and byteValue turns that into -1.
            temp = new String(arr, i * 2, 2);
            value[i] = Integer.valueOf(temp, 16).byteValue();
        }
        return value;
    }

    //字节数据转为大写的十六进制ASCII数据
    public static byte[] HEX_2_DSP(byte[] arr, int size) {

        String hex = "";
        int data = 0;

        for (int i = 0; i < size; i++) {
            data = 0;
            // The two masks add up to arr[i] & 0xFF, so a byte of -1 gives 240 + 15 = 255, and 255
            // / 16 and 255 & 0x0F both give "f", which becomes "FF".
            data += arr[i] & 0xF0;
            data += arr[i] & 0x0F;

            hex += Integer.toHexString(data / 16);
            hex += Integer.toHexString(data & 0x0F);
        }

        return hex.toUpperCase().getBytes();
    }

}
