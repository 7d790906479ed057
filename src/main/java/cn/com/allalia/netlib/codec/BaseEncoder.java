/*
 * Skeleton for line-based byte-to-text encoders. encode reads the input in line-sized blocks and
 * passes each block to encodeAtom in atom-sized pieces, calling writePrefix before each line and
 * writeLine after each full one. Subclasses supply the sizes and the atom encoding, and the prefix
 * and suffix hooks do nothing by default. setOutput must run before writeLine, because writeLine
 * prints to the out field and not to its argument.
 */
package cn.com.allalia.netlib.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class BaseEncoder {

    public BaseEncoder() {
    }

    protected abstract int getBytesPerAtom();

    protected abstract int getBytesPerLine();

    protected void writePrefix(OutputStream out, int lineLength) {
    }

    protected void writeSuffix(OutputStream out) {
    }

    protected void writeLine(OutputStream out) {
        this.out.println();
    }

    protected void setOutput(OutputStream out) {
        this.out = new PrintStream(out);
    }

    protected abstract void encodeAtom(OutputStream outputStream, byte[] bytes, int offset, int i) throws IOException;

    /**
     * Fills b one byte at a time and returns how many bytes were read; a count below b.length
     * means the stream ended.
     */
    protected int readBlock(InputStream in, byte b[]) throws IOException {
        int i = 0;
        for (; i < b.length; i++) {
            int sunb = in.read();
            if (sunb == -1) {
                return i;
            }
            b[i] = (byte) sunb;
        }
        return b.length;
    }

    public void encode(InputStream in, OutputStream out) throws IOException {
        int i;
        int bytesPerAtom = getBytesPerAtom();
        int bytesPerLine = getBytesPerLine();
        int blockSize;
        byte buffer[] = new byte[bytesPerLine];
        setOutput(out);
        do {
            blockSize = readBlock(in, buffer);
            if (blockSize == 0) {
                break;
            }
            writePrefix(out, blockSize);
            // Example: with 3 bytes per atom and a 10-byte block, the atoms cover 3, 3, 3 and then
            // a final 1 byte.
            for (i = 0; i < blockSize; i += bytesPerAtom) {
                if (i + bytesPerAtom <= blockSize) {
                    encodeAtom(out, buffer, i, bytesPerAtom);
                } else {
                    encodeAtom(out, buffer, i, blockSize - i);
                }
            }
            // A short block is the end of input and gets no line break. A full block gets one even
            // when it proves to be the last, because the next read returns 0.
            if (blockSize < bytesPerLine) {
                break;
            }
            writeLine(out);
        } while (true);
        writeSuffix(out);
    }

    public String encodeToString(byte[] bytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try {
            encode(bais, baos);
            return baos.toString("8859_1");
        } catch (Exception e) {
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

    protected PrintStream out;
}
