/*
 * Base64 encoder: BaseEncoder splits the input into 3-byte atoms and 57-byte lines, and encodeAtom
 * turns each atom into four alphabet characters.
 */
package cn.com.allalia.netlib.crypto.codec.binary;

import cn.com.allalia.netlib.codec.BaseEncoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64: three bytes to four characters, 57 bytes (76 characters) a line, '=' pads the last atom.
 */
public class Encoder extends BaseEncoder {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public String encode(byte[] bytes) {
        return encodeToString(bytes);
    }

    @Override
    protected int getBytesPerAtom() {
        return 3;
    }

    @Override
    protected int getBytesPerLine() {
        return 57;
    }

    /**
     * Missing bytes count as 0. For "Ma" (77, 97, len 2) the indexes are 19, 22 and 4, giving
     * "TWE=".
     */
    @Override
    protected void encodeAtom(OutputStream out, byte[] bytes, int offset, int len) throws IOException {
        int b0 = bytes[offset] & 0xFF;
        int b1 = len > 1 ? bytes[offset + 1] & 0xFF : 0;
        int b2 = len > 2 ? bytes[offset + 2] & 0xFF : 0;
        out.write(ALPHABET[b0 >>> 2]);
        out.write(ALPHABET[((b0 << 4) | (b1 >>> 4)) & 0x3F]);
        out.write(len > 1 ? ALPHABET[((b1 << 2) | (b2 >>> 6)) & 0x3F] : '=');
        out.write(len > 2 ? ALPHABET[b2 & 0x3F] : '=');
    }
}
