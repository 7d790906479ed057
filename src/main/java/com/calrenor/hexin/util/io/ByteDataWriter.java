package com.calrenor.hexin.util.io;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * 二进制数据写入 (大端: short 两字节高位在前)
 */
public class ByteDataWriter extends DataOutputStream {

    public ByteDataWriter(OutputStream out) {
        super(out);
    }
}
