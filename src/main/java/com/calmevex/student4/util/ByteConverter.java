/*
 * Converts 16-bit values to byte arrays in big-endian or little-endian order. shortToBytes does
 * the splitting, shortToNativeBytes chooses the order from the platform's native byte order, and
 * shortArrayToBytes applies that to each element of an array. Callers obtain the single shared
 * instance through getInstance.
 */
package com.calmevex.student4.util;

import java.nio.ByteOrder;

/**
 * short与byte数组的转换（支持大端小端）
 */
public class ByteConverter {

    private String tag = "BytesTransUtil";

    private static ByteConverter instance;

    private ByteConverter() {

    }

    public static ByteConverter getInstance() {
        if (instance == null) {
            instance = new ByteConverter();
        }
        return instance;
    }

    /**
     * @ return 返回值true = 大端,返回值false = 小端
     * 是否大端/小端
     */
    public boolean isBigEndian() {
        // Uses java.nio's reported native byte order of the running platform.
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }


    /**
     * short--->byte[] (自适应大小端)
     *
     * @param order // true:表示是大端，false表示小端
     */
    public byte[] shortToBytes(short n, boolean order) {
        byte[] b = new byte[2];
        int mask = 0xff;
        // When order is true, the low byte goes to the last index; for example, 0x1234 gives
        // {0x12, 0x34} big-endian and {0x34, 0x12} little-endian. The sign-extending shift does
        // not matter because only two bytes are kept.
        if (order == true) {
            for (int i = b.length - 1; i >= 0; i--) {
                b[i] = (byte) (n & mask);
                n = (short) (n >> 8); // 向右移8位
            }
        } else {
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) (n & mask);
                n = (short) (n >> 8); // 向右移8位
            }
        }
        return b;
    }

    /**
     * short---->byte[] (采用本机字节序)
     */
    public byte[] shortToNativeBytes(short s) {
        return shortToBytes(s, isBigEndian()); // 采用底层的大小端判断
    }

    /**
     * short[]--->byte[] （自适应大小端）
     */
    public byte[] shortArrayToBytes(short[] shorts) {
        // The output is always twice the input length, with elements laid out in order; an empty
        // array yields an empty result.
        byte[] ret = new byte[shorts.length * 2];
        byte[] temp = null;
        for (int i = 0; i < shorts.length; i++) {
            // 由于是short转成两个byte,所以byte数组的大小是short的两倍
            temp = shortToNativeBytes(shorts[i]);//获得的temp的大小为2byte
            for (int j = 0; j < 2; j++) {//把temp的byte数组拷贝到ret中(自适应大小端)
                ret[i * 2 + j] = temp[j];
            }
        }
        return ret;
    }
}
