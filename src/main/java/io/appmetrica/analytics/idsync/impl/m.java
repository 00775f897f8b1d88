/*
 * Protobuf nano message with bytes a (field 1), nested message b (2), bytes c (3), repeated
 * message d (4), unsigned 64-bit e and f (5 and 6) and repeated uint32 g (7). a() resets every
 * field to its default. computeSerializedSize and writeTo walk the fields in the same order and
 * skip any field still at its default. mergeFrom reads tags until the end of input and appends
 * repeated values to existing arrays rather than replacing them. The static a and b parse a fresh
 * instance from a byte array or from a stream.
 */
package io.appmetrica.analytics.idsync.impl;

import io.appmetrica.analytics.protobuf.nano.CodedInputByteBufferNano;
import io.appmetrica.analytics.protobuf.nano.CodedOutputByteBufferNano;
import io.appmetrica.analytics.protobuf.nano.InternalNano;
import io.appmetrica.analytics.protobuf.nano.InvalidProtocolBufferNanoException;
import io.appmetrica.analytics.protobuf.nano.MessageNano;
import io.appmetrica.analytics.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class m extends MessageNano {
    /**
     * Shared zero-length array returned by b(). It is created once with double-checked locking
     * under the library's lazy-init lock, and it is volatile so other threads see the published
     * array.
     */
    public static volatile m[] h;
    public byte[] a;
    public l b;
    public byte[] c;
    public k_2[] d;
    public long e;
    public long f;
    public int[] g;

    /**
     * Calls a() so the defaults are in place before any parse merges into them.
     */
    public m() {
        a();
    }

    public static m[] b() {
        if (h == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (h == null) {
                    h = new m[0];
                }
            }
        }
        return h;
    }

    /**
     * Sets the defaults that computeSerializedSize and writeTo compare against, so a field left
     * empty, null, 86400000 or 3600000 is not written. A cachedSize of -1 marks the stored size as
     * not yet computed.
     */
    public final m a() {
        this.a = WireFormatNano.EMPTY_BYTES;
        this.b = null;
        this.c = WireFormatNano.EMPTY_BYTES;
        this.d = k_2.b();
        this.e = 86400000L;
        this.f = 3600000L;
        this.g = WireFormatNano.EMPTY_INT_ARRAY;
        this.cachedSize = -1;
        return this;
    }

    @Override // io.appmetrica.analytics.protobuf.nano.MessageNano
    public final int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        // Arrays.equals compares contents, so any zero-length array counts as the default, not
        // only the shared instance.
        if (!Arrays.equals(this.a, WireFormatNano.EMPTY_BYTES)) {
            computeSerializedSize += CodedOutputByteBufferNano.computeBytesSize(1, this.a);
        }
        l nested = this.b;
        if (nested != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(2, nested);
        }
        if (!Arrays.equals(this.c, WireFormatNano.EMPTY_BYTES)) {
            computeSerializedSize += CodedOutputByteBufferNano.computeBytesSize(3, this.c);
        }
        k_2[] entries = this.d;
        // Null slots in d are skipped, so they take no bytes here and are not written by writeTo
        // either.
        if (entries != null && entries.length > 0) {
            int i = 0;
            while (true) {
                k_2[] currentEntries = this.d;
                if (i >= currentEntries.length) {
                    break;
                }
                k_2 entry = currentEntries[i];
                if (entry != null) {
                    computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(4, entry);
                }
                i++;
            }
        }
        long freshnessMs = this.e;
        // Only a value that differs from the default set in a() costs bytes. A reader that starts
        // from the same default reads back the same value.
        if (freshnessMs != 86400000) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt64Size(5, freshnessMs);
        }
        long syncIntervalMs = this.f;
        if (syncIntervalMs != 3600000) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt64Size(6, syncIntervalMs);
        }
        int[] values = this.g;
        if (values == null || values.length <= 0) {
            return computeSerializedSize;
        }
        int index = 0;
        int valuesSize = 0;
        while (true) {
            int[] currentValues = this.g;
            if (index >= currentValues.length) {
                // g is sized unpacked, with one tag per value. Tag 7 with wire type 0 is 56, a
                // single byte, hence length * 1 on top of each varint. Example: values {1, 300}
                // give 1 + 2 + 2 = 5 bytes.
                return computeSerializedSize + valuesSize + (currentValues.length * 1);
            }
            valuesSize += CodedOutputByteBufferNano.computeUInt32SizeNoTag(currentValues[index]);
            index++;
        }
    }

    @Override // io.appmetrica.analytics.protobuf.nano.MessageNano
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!Arrays.equals(this.a, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(1, this.a);
        }
        l nested = this.b;
        if (nested != null) {
            output.writeMessage(2, nested);
        }
        if (!Arrays.equals(this.c, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(3, this.c);
        }
        k_2[] entries = this.d;
        if (entries != null && entries.length > 0) {
            int i = 0;
            while (true) {
                k_2[] currentEntries = this.d;
                if (i >= currentEntries.length) {
                    break;
                }
                k_2 entry = currentEntries[i];
                if (entry != null) {
                    output.writeMessage(4, entry);
                }
                i++;
            }
        }
        long freshnessMs = this.e;
        if (freshnessMs != 86400000) {
            output.writeUInt64(5, freshnessMs);
        }
        long syncIntervalMs = this.f;
        if (syncIntervalMs != 3600000) {
            output.writeUInt64(6, syncIntervalMs);
        }
        int[] values = this.g;
        if (values != null && values.length > 0) {
            int index = 0;
            while (true) {
                int[] currentValues = this.g;
                if (index >= currentValues.length) {
                    break;
                }
                // One tag-7 varint per element, which matches the unpacked size computed above.
                output.writeUInt32(7, currentValues[index]);
                index++;
            }
        }
        super.writeTo(output);
    }

    @Override // io.appmetrica.analytics.protobuf.nano.MessageNano
    public final m mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tag = field number shifted left by 3, plus wire type: 10, 26 and 34 are
            // length-delimited fields 1, 3 and 4; 18 is field 2; 40, 48 and 56 are varint fields
            // 5, 6 and 7; 58 is packed field 7. Tag 0 means the end of input.
            int readTag = input.readTag();
            if (readTag == 0) {
                return this;
            }
            if (readTag == 10) {
                this.a = input.readBytes();
            } else if (readTag == 18) {
                // An existing b is reused, so repeated occurrences of field 2 merge into one
                // message.
                if (this.b == null) {
                    this.b = new l();
                }
                input.readMessage(this.b);
            } else if (readTag == 26) {
                this.c = input.readBytes();
            } else if (readTag == 34) {
                // Counts consecutive tag-34 entries from the current one. All but the last are
                // read with a following readTag that consumes the next 34. The last is read
                // without one, so the outer loop reads the next tag. Example: with 2 existing
                // entries and 3 more tags in a row, merged has length 5, indices 2 and 3 are
                // filled in the loop, and index 4 is filled after it.
                int repeatedFieldArrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                k_2[] entries = this.d;
                int length = entries == null ? 0 : entries.length;
                k_2[] merged = new k_2[length + repeatedFieldArrayLength];
                if (length != 0) {
                    System.arraycopy(entries, 0, merged, 0, length);
                }
                while (length < merged.length - 1) {
                    k_2 entry = new k_2();
                    merged[length] = entry;
                    input.readMessage(entry);
                    input.readTag();
                    length++;
                }
                k_2 lastEntry = new k_2();
                merged[length] = lastEntry;
                input.readMessage(lastEntry);
                this.d = merged;
            } else if (readTag == 40) {
                this.e = input.readUInt64();
            } else if (readTag == 48) {
                this.f = input.readUInt64();
            } else {
                if (readTag != 56) {
                    if (readTag == 58) {
                        // Packed encoding: count the values first, then read them into the grown array.
                        int pushLimit = input.pushLimit(input.readRawVarint32());
                        int position = input.getPosition();
                        int count = 0;
                        // Example: payload bytes 01 AC 02 hold the varints 1 and 300, so count is
                        // 2 before the rewind.
                        while (input.getBytesUntilLimit() > 0) {
                            input.readUInt32();
                            count++;
                        }
                        input.rewindToPosition(position);
                        int[] values = this.g;
                        int packedLength = values == null ? 0 : values.length;
                        int[] packedMerged = new int[packedLength + count];
                        if (packedLength != 0) {
                            System.arraycopy(values, 0, packedMerged, 0, packedLength);
                        }
                        while (packedLength < packedMerged.length) {
                            packedMerged[packedLength] = input.readUInt32();
                            packedLength++;
                        }
                        this.g = packedMerged;
                        // Restores the enclosing limit once the packed payload has been consumed.
                        input.popLimit(pushLimit);
                    } else if (!WireFormatNano.parseUnknownField(input, readTag)) {
                        return this;
                    }
                } else {
                    // Same run-counting scheme as field 4, applied to unpacked uint32 values of g.
                    int repeatedValueCount = WireFormatNano.getRepeatedFieldArrayLength(input, 56);
                    int[] values = this.g;
                    int valuesLength = values == null ? 0 : values.length;
                    int[] merged = new int[valuesLength + repeatedValueCount];
                    if (valuesLength != 0) {
                        System.arraycopy(values, 0, merged, 0, valuesLength);
                    }
                    while (valuesLength < merged.length - 1) {
                        merged[valuesLength] = input.readUInt32();
                        input.readTag();
                        valuesLength++;
                    }
                    merged[valuesLength] = input.readUInt32();
                    this.g = merged;
                }
            }
        }
    }

    public static m a(byte[] bytes) throws InvalidProtocolBufferNanoException {
        // Malformed or truncated bytes surface as InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new m(), bytes);
    }

    public static m b(CodedInputByteBufferNano input) throws IOException {
        // Reads from the stream until tag 0 or until parseUnknownField stops the loop.
        return new m().mergeFrom(input);
    }
}
