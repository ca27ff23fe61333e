// Stand-in for Minecraft's NbtCompound (intermediary class_2487): named values, saved in NBT's binary layout.
package net.minecraft;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10582(String key, String value) { values.put(key, value); }
    public void method_10569(String key, int value) { values.put(key, value); }
    public void method_10544(String key, long value) { values.put(key, value); }
    public void method_10548(String key, float value) { values.put(key, value); }
    public void method_10549(String key, double value) { values.put(key, value); }
    public void method_10556(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        values.put(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public class_2520 method_10566(String key, class_2520 element) {
        Object previous = values.put(key, element);
        return previous instanceof class_2520 e ? e : null;
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public int method_10550(String key) { return number(key).intValue(); }
    public long method_10537(String key) { return number(key).longValue(); }
    public float method_10583(String key) { return number(key).floatValue(); }
    public double method_10574(String key) { return number(key).doubleValue(); }
    public boolean method_10577(String key) { return number(key).byteValue() != 0; }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    public UUID method_25926(String key) {
        if (!(values.get(key) instanceof int[] a) || a.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        }
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    /** The list under the key when its elements are of the given type (10 = compound), else an empty list. */
    public class_2499 method_10554(String key, int type) {
        // The elements' own type is never checked, so any non-empty list counts as compounds;
        // Minecraft returns the list only when its held type matches the requested one.
        if (values.get(key) instanceof class_2499 list && (list.isEmpty() || type == 10)) {
            return list;
        }
        return new class_2499();
    }

    // === Binary layout: a type byte, the name, then the payload ===

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            out.writeByte(typeOf(entry.getValue()));
            out.writeUTF(entry.getKey());
            writePayload(out, entry.getValue());
        }
        out.writeByte(0);
    }

    /** Reads a GZIP-compressed file written by writeCompressed. */
    public static class_2487 readCompressed(Path file) {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            return read(in);
        } catch (IOException e) {
            // Read failures come out unchecked here, while Minecraft's readCompressed declares and
            // throws IOException.
            throw new UncheckedIOException("Could not load " + file, e);
        }
    }

    /** Writes this compound GZIP-compressed, creating the file's folder. */
    public void writeCompressed(Path file) {
        try {
            Files.createDirectories(file.getParent());
            // The root is written without Minecraft's leading compound type byte and empty name,
            // so these files do not match Minecraft's compressed NBT layout.
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
                write(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class_2487 read(DataInput in) throws IOException {
        class_2487 compound = new class_2487();
        for (int type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            compound.values.put(key, readPayload(in, type));
        }
        return compound;
    }

    private static int typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof String) return 8;
        if (value instanceof class_2499) return 9;
        if (value instanceof class_2487) return 10;
        return 11;
    }

    private static void writePayload(DataOutput out, Object value) throws IOException {
        switch (typeOf(value)) {
            case 1 -> out.writeByte((Byte) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            case 8 -> out.writeUTF((String) value);
            case 9 -> {
                class_2499 list = (class_2499) value;
                out.writeByte(list.isEmpty() ? 0 : 10);
                out.writeInt(list.size());
                for (class_2520 element : list) {
                    ((class_2487) element).write(out);
                }
            }
            case 10 -> ((class_2487) value).write(out);
            default -> {
                int[] array = (int[]) value;
                out.writeInt(array.length);
                for (int i : array) {
                    out.writeInt(i);
                }
            }
        }
    }

    private static Object readPayload(DataInput in, int type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 9: {
                // The element type byte is skipped and each element is read as a compound;
                // Minecraft reads elements of whatever type that byte names.
                in.readByte();
                class_2499 list = new class_2499();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(in));
                }
                return list;
            }
            case 10: return read(in);
            case 11: {
                int[] array = new int[in.readInt()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = in.readInt();
                }
                return array;
            }
            // Short (2), byte-array (7) and long-array (12) tags fail here, and typeOf writes any
            // unlisted value as an int array; Minecraft reads and writes all of these types.
            default: throw new IOException("Unknown NBT type " + type);
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            text.append(text.length() > 1 ? "," : "").append(entry.getKey()).append(':')
                    .append(value instanceof String ? "\"" + value + "\"" : value instanceof int[] a ? java.util.Arrays.toString(a) : value);
        }
        return text.append('}').toString();
    }
}
