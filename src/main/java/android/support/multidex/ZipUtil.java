package android.support.multidex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

/**
 * Computes a CRC over the central directory of a zip archive.
 */
final class ZipUtil {

  /**
   * Holds the offset and the size of the Central Directory for a Zip File.
   */
  static class CentralDirectory {

    /**
     * The start of the central directory.
     */
    long offset;
    /**
     * The Central Directory Size.
     */
    long size;
  }

  /**
   * Extracts the CRC from the Zip file directly.
   *
   * @param archive The zip file to read the CRC from
   * @return The CRC from the archive
   * @throws IOException If there's an error reading the CRC
   */
  static long getZipCrc(File archive) throws IOException {
    // The handle is closed in the finally block, so it is released even when no directory
    // signature is found or a read fails.
    RandomAccessFile raf = new RandomAccessFile(archive, "r");
    try {
      // The inner call must run first: it locates the central directory whose offset and size the
      // CRC pass then reads.
      return computeCrcOfCentralDir(raf, findCentralDirectory(raf));
    } finally {
      raf.close();
    }
  }

  /**
   * Read the central directory of a zip file and find the offset and size.
   *
   * @param raf The open random access file handle for the zip
   * @return The offset and size of the central directory.
   * @throws IOException if there's a problem reading the file.
   */
  static CentralDirectory findCentralDirectory(RandomAccessFile raf) throws IOException {
    /*
     * Scan back, looking for the End Of Central Directory field.  If the zip file doesn't
     * have an overall comment (unrelated to any per-entry comments), we'll hit the EOCD
     * on the first try.
     */
    long scanOffset = raf.length() - 22;
    // An end-of-central-directory record is at least 22 bytes, so a shorter file cannot be a zip.
    if (scanOffset < 0) {
      throw new ZipException("File too short to be a zip file: " + raf.length());
    }

    // The archive comment is at most 65535 bytes, so the search goes back no further than this and
    // never before offset 0.
    long stopOffset = scanOffset - 65536;
    if (stopOffset < 0) {
      stopOffset = 0;
    }

    // readInt reads big-endian, while zip fields are little-endian, so the signature is
    // byte-reversed before comparing.
    final int eocdMagic = Integer.reverseBytes(101010256);

    while (true) {
      raf.seek(scanOffset);
      if (raf.readInt() == eocdMagic) {
        break;
      }

      if (--scanOffset < stopOffset) {
        throw new ZipException("End Of Central Directory signature not found");
      }
    }

    // Skip the disk numbers and the entry counts, then read the size and the
    // offset of the central directory (little-endian).
    raf.skipBytes(2);
    raf.skipBytes(2);
    raf.skipBytes(2);
    raf.skipBytes(2);
    CentralDirectory dir = new CentralDirectory();
    // The mask reads these fields as unsigned 32-bit values, so a size or offset with its top bit
    // set stays positive.
    dir.size = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
    dir.offset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
    return dir;
  }

  /**
   * Compute the CRC for a zip file, given the offset and size. Typically,
   * the values from a call to {@link #findCentralDirectory(RandomAccessFile)} are provided.
   *
   * @param raf    The open Zip file to CRC
   * @param centralDirectory the offset (from the beginning of the file) in bytes for the
   * central directory and the size in bytes of the central directory.
   * @return The crc.
   * @throws IOException on error reading or seeking through the file.
   */
  static long computeCrcOfCentralDir(RandomAccessFile raf, CentralDirectory centralDirectory)
      throws IOException {

    CRC32 crc = new CRC32();
    long size = centralDirectory.size;

    raf.seek(centralDirectory.offset);
    // Reads go in chunks of at most 16384 bytes; a size of 40000 reads 16384, 16384 and then 7232.
    // A size of 0 reads nothing and returns the CRC of no data.
    int readSize = (int) Math.min(0x4000, size);
    byte[] buffer = new byte[0x4000];
    int length = raf.read(buffer, 0, readSize);
    // If the file ends before size bytes are read, the loop stops and the CRC covers only the
    // bytes read.
    while (length != -1) {
      crc.update(buffer, 0, length);
      size -= length;
      if (size == 0) {
        break;
      }
      readSize = (int) Math.min(0x4000, size);
      length = raf.read(buffer, 0, readSize);
    }
    return crc.getValue();
  }
}
