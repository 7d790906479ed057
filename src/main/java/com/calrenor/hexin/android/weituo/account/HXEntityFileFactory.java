/*
 * Builds upload payloads and reads download payloads by writing and reading protobuf tags by hand
 * with the runtime's coded streams. An upload encodes each EntityFile to its own bytes and writes
 * them as field 1. A download reads code, version and each nested field-3 file, which is parsed
 * from its own stream. Unknown fields are skipped, and an end-group tag ends parsing with what was
 * read so far. An EntityFile needs an id: the builder throws without one, and the parser throws
 * when input ends without one.
 */
package com.calrenor.hexin.android.weituo.account;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf messages of the cloud store (request 4214/4215, store path /liejinyybinfo), written
 * against the protobuf runtime:
 * <pre>
 * message EntityFile       { required bytes id = 1; optional bytes value = 2; }
 * message UploadRequest    { repeated EntityFile file = 1; }
 * message DownloadResponse { optional int32 code = 1; optional int64 version = 2; repeated EntityFile file = 3; }
 * </pre>
 */
public final class HXEntityFileFactory {

    private HXEntityFileFactory() {
    }

    /**
     * Immutable id and value pair; value is null when it is built without one.
     */
    public static final class EntityFile {
        private final ByteString id;
        private final ByteString value;

        private EntityFile(ByteString id, ByteString value) {
            this.id = id;
            this.value = value;
        }

        public ByteString getId() {
            return id;
        }

        public ByteString getValue() {
            return value;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        void writeTo(CodedOutputStream out) throws IOException {
            // The id is always written. A null value is left out, so it reads back as empty.
            out.writeBytes(1, id);
            if (value != null) {
                out.writeBytes(2, value);
            }
        }

        byte[] toByteArray() {
            return Wire.encode(this);
        }

        static EntityFile parseFrom(CodedInputStream in) throws IOException {
            ByteString id = null;
            // Starts as empty, so a parsed file never has a null value.
            ByteString value = ByteString.EMPTY;
            while (true) {
                int tag = in.readTag();
                // readTag returns 0 at the end of the input.
                if (tag == 0) {
                    break;
                }
                switch (tag) {
                    // A tag is the field number shifted left 3 bits, or-ed with the wire type.
                    // 1<<3|2 = 10 is field 1, length-delimited; 2<<3|2 = 18 is field 2.
                    case (1 << 3) | 2:
                        id = in.readBytes();
                        break;
                    case (2 << 3) | 2:
                        value = in.readBytes();
                        break;
                    default:
                        // skipField returns false on an end-group tag; the file is returned as
                        // read, with an empty id if none came, instead of throwing.
                        if (!in.skipField(tag)) {
                            return new EntityFile(id == null ? ByteString.EMPTY : id, value);
                        }
                }
            }
            // Reached only at the end of the input, where a missing id is an error.
            if (id == null) {
                throw new InvalidProtocolBufferException("EntityFile: missing id");
            }
            return new EntityFile(id, value);
        }

        public static final class Builder {
            private ByteString id;
            private ByteString value;

            public Builder setId(ByteString id) {
                this.id = id;
                return this;
            }

            public Builder setValue(ByteString value) {
                this.value = value;
                return this;
            }

            public EntityFile build() {
                if (id == null) {
                    // The exception names the missing field.
                    throw new UninitializedMessageException(Collections.singletonList("id"));
                }
                return new EntityFile(id, value);
            }
        }
    }

    public static final class UploadRequest {
        private final List<EntityFile> files;

        private UploadRequest(List<EntityFile> files) {
            this.files = files;
        }

        public List<EntityFile> getFileList() {
            return files;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            try {
                for (EntityFile file : files) {
                    // Each file is nested as length-delimited field 1. For example, id "a" and
                    // value "b" encode to 0A 01 61 12 01 62, so the request holds 0A 06 followed
                    // by those 6 bytes.
                    out.writeByteArray(1, file.toByteArray());
                }
                // The coded stream buffers its output; without flush, the byte array could come
                // back short or empty.
                out.flush();
            } catch (IOException e) {
                // Writing to an in-memory stream is not expected to fail, so any IOException is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        public static final class Builder {
            private final List<EntityFile> files = new ArrayList<EntityFile>();

            public Builder addFile(EntityFile file) {
                // A null file is rejected when it is added, not when the request is encoded.
                if (file == null) {
                    throw new NullPointerException();
                }
                files.add(file);
                return this;
            }

            public UploadRequest build() {
                // Built from a copy, so later addFile calls do not change a request that is
                // already built.
                return new UploadRequest(new ArrayList<EntityFile>(files));
            }
        }
    }

    public static final class DownloadResponse {
        private final int code;
        private final long version;
        private final List<EntityFile> files;

        DownloadResponse(int code, long version, List<EntityFile> files) {
            this.code = code;
            this.version = version;
            this.files = files;
        }

        public int getCode() {
            return code;
        }

        public long getVersion() {
            return version;
        }

        public List<EntityFile> getFileList() {
            return files;
        }

        public static DownloadResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            // Absent fields read as 0, and absent files as an empty list.
            int code = 0;
            long version = 0;
            List<EntityFile> files = new ArrayList<EntityFile>();
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                while (true) {
                    int tag = in.readTag();
                    if (tag == 0) {
                        break;
                    }
                    switch (tag) {
                        // Varint fields: 1<<3 = 8 is code and 2<<3 = 16 is version.
                        case 1 << 3:
                            code = in.readInt32();
                            break;
                        case 2 << 3:
                            version = in.readInt64();
                            break;
                        case (3 << 3) | 2:
                            // The nested bytes get their own stream, so the file parser stops at
                            // the end of that slice. A file without an id throws
                            // InvalidProtocolBufferException here.
                            files.add(EntityFile.parseFrom(CodedInputStream.newInstance(in.readByteArray())));
                            break;
                        default:
                            if (!in.skipField(tag)) {
                                return new DownloadResponse(code, version, files);
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // InvalidProtocolBufferException is a subclass of IOException, so it is caught
                // first and rethrown unwrapped.
                throw e;
            } catch (IOException e) {
                // Any other read failure is wrapped so callers handle a single exception type.
                throw new InvalidProtocolBufferException(e);
            }
            return new DownloadResponse(code, version, files);
        }
    }

    /**
     * Single-file encoder that EntityFile.toByteArray uses, with a buffered stream that is flushed
     * before reading the bytes.
     */
    static final class Wire {
        static byte[] encode(EntityFile file) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            try {
                file.writeTo(out);
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }
    }
}
