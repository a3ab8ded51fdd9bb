// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Reads and writes gzipped binary NBT (byte, int, long, double, string, list and compound tags). */
public final class NbtIo {
    private NbtIo() {
    }

    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            out.writeByte(10);
            out.writeUTF("");
            writePayload(tag, out);
        }
    }

    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a compound: " + file);
            in.readUTF();
            return (CompoundTag) readPayload(10, in);
        }
    }

    static int typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Double) return 6;
        if (value instanceof String) return 8;
        if (value instanceof ListTag) return 9;
        if (value instanceof CompoundTag) return 10;
        throw new IllegalArgumentException("Unsupported tag value: " + value);
    }

    private static void writePayload(Object value, DataOutputStream out) throws IOException {
        switch (typeOf(value)) {
            case 1 -> out.writeByte((Byte) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 6 -> out.writeDouble((Double) value);
            case 8 -> out.writeUTF((String) value);
            case 9 -> {
                ListTag list = (ListTag) value;
                // The header takes the first element's type only; Minecraft's list tag refuses
                // elements whose type differs from its own.
                out.writeByte(list.isEmpty() ? 0 : typeOf(list.get(0)));
                out.writeInt(list.size());
                for (Tag element : list) writePayload(element, out);
            }
            default -> {
                for (Map.Entry<String, Object> e : ((CompoundTag) value).values.entrySet()) {
                    out.writeByte(typeOf(e.getValue()));
                    out.writeUTF(e.getKey());
                    writePayload(e.getValue(), out);
                }
                out.writeByte(0);
            }
        }
    }

    private static Object readPayload(int type, DataInputStream in) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 9: {
                int elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add((Tag) readPayload(elementType, in));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.values.put(key, readPayload(t, in));
                }
                return tag;
            }
            // Short, float and array tags end here with an exception, though Minecraft's reader
            // handles every standard tag type.
            default: throw new IOException("Unsupported tag type " + type);
        }
    }
}
