// Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): a byte buffer written, then read back.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class class_9129 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    /** Switches from writing to reading what was written. */
    public class_9129 flip() {
        in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return this;
    }

    private interface Write { void run() throws IOException; }
    private interface Read<T> { T run() throws IOException; }

    private void write(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private <T> T read(Read<T> read) {
        try {
            return read.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeBoolean(boolean value) { write(() -> out.writeBoolean(value)); }
    public void writeInt(int value) { write(() -> out.writeInt(value)); }
    public void writeLong(long value) { write(() -> out.writeLong(value)); }
    /**
     * writeUTF uses modified UTF-8 with a two-byte length and fails past 65535 bytes, where the
     * game writes a VarInt length before plain UTF-8.
     */
    public void writeString(String value) { write(() -> out.writeUTF(value)); }

    public void writeByteArray(byte[] value) {
        write(() -> {
            // The length is a fixed four-byte int, where the game writes a VarInt.
            out.writeInt(value.length);
            out.write(value);
        });
    }

    public boolean readBoolean() { return read(in::readBoolean); }
    public int readInt() { return read(in::readInt); }
    public long readLong() { return read(in::readLong); }
    public String readString() { return read(in::readUTF); }

    public byte[] readByteArray() {
        return read(() -> in.readNBytes(in.readInt()));
    }
}
