/*
 * Decodes the upload reply's protobuf bytes by hand into an immutable code and version. parseFrom
 * reads tags until the input ends, keeps field 1 and field 2, and skips every other field; a field
 * that never appears stays 0, and a repeated one keeps its last value.
 */
package com.calrenor.hexin.android.weituo.account;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Reply of the cloud-store upload (request 4214):
 * <pre>
 * message UploadResponse { optional int32 code = 1; optional int64 version = 2; }
 * </pre>
 */
public final class HXUploadResponse {

    private HXUploadResponse() {
    }

    public static final class UploadResponse {
        private final int code;
        private final long version;

        UploadResponse(int code, long version) {
            this.code = code;
            this.version = version;
        }

        public int getCode() {
            return code;
        }

        public long getVersion() {
            return version;
        }

        public static UploadResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            int code = 0;
            long version = 0;
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                while (true) {
                    int tag = in.readTag();
                    // readTag returns 0 at the end of the input.
                    if (tag == 0) {
                        break;
                    }
                    // A tag is field number shifted left by 3 plus wire type, so 8 is field 1 as a
                    // varint and 16 is field 2.
                    if (tag == (1 << 3)) {
                        code = in.readInt32();
                    } else if (tag == (2 << 3)) {
                        version = in.readInt64();
                    } else if (!in.skipField(tag)) {
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                // Other I/O errors become unchecked, so callers only handle
                // InvalidProtocolBufferException.
                throw new IllegalStateException(e);
            }
            return new UploadResponse(code, version);
        }
    }
}
