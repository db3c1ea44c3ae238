/*
 * Rewrites resources.arsc inside a zipped package: main opens the archive as a zip file system and
 * writes back what reorder returns. reorder reads the old type names through readStrings, then
 * renumbers, filters and re-sorts the typeSpec and type chunks. It rebuilds the package around a
 * new type pool from writeStrings.
 */
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Build step, no part of the app: gives the resource types in the resources.arsc of an
 * aapt-made package the ids that R.java has. aapt1 always puts attr at type 1 and orders
 * the other types itself; this drops the empty attr type and numbers the named types from 1
 * in the order given.
 *
 * Usage: java tools/OrderResourceTypes.java target/blue.ap_ color drawable id mipmap
 */
public class OrderResourceTypes {
    private static final int STRING_POOL = 0x0001;
    private static final int TYPE = 0x0201;
    private static final int TYPE_SPEC = 0x0202;

    public static void main(String[] args) throws Exception {
        // Arguments after the archive path are the type names; a name's position plus one becomes
        // its type id.
        List<String> order = Arrays.asList(args).subList(1, args.length);
        URI zip = URI.create("jar:" + Path.of(args[0]).toAbsolutePath().toUri());
        try (FileSystem apk = FileSystems.newFileSystem(zip, Map.of("compressionMethod", "STORED"))) {
            Path arsc = apk.getPath("resources.arsc");
            Files.write(arsc, reorder(Files.readAllBytes(arsc), order));
        }
    }

    static byte[] reorder(byte[] table, List<String> order) {
        ByteBuffer in = ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN);
        int pool = in.getShort(2); // the global string pool follows the table header
        int pkg = pool + in.getInt(pool + 4);
        int pkgHeader = in.getShort(pkg + 2);
        int pkgEnd = pkg + in.getInt(pkg + 4);
        // Offsets 268, 272 and 276 in the package header hold the type-pool offset, the last
        // public type and the key-pool offset, each relative to pkg.
        int typeStrings = pkg + in.getInt(pkg + 268);
        int keyStrings = pkg + in.getInt(pkg + 276);
        List<String> oldTypes = readStrings(in, typeStrings);

        List<byte[]> chunks = new ArrayList<>();
        // Walks every chunk after the key pool, stepping by each chunk's own size at offset 4.
        for (int at = keyStrings + in.getInt(keyStrings + 4); at < pkgEnd; at += in.getInt(at + 4)) {
            int kind = in.getShort(at);
            byte[] chunk = Arrays.copyOfRange(table, at, at + in.getInt(at + 4));
            if (kind == TYPE || kind == TYPE_SPEC) {
                // Byte 8 of both chunk kinds is the 1-based type id, hence the minus one.
                String name = oldTypes.get(chunk[8] - 1);
                int newId = order.indexOf(name) + 1;
                if (newId == 0) {
                    // A type missing from the order is dropped only when it is a typeSpec with
                    // zero entries; any other missing type stops the build.
                    if (kind == TYPE_SPEC && in.getInt(at + 12) == 0) {
                        continue;
                    }
                    throw new IllegalStateException("type not in the order: " + name);
                }
                chunk[8] = (byte) newId;
            }
            chunks.add(chunk);
        }
        // List.sort is stable, so chunks sharing an id keep the order they were read in.
        chunks.sort(Comparator.comparingInt(chunk -> chunk[8]));

        byte[] newTypeStrings = writeStrings(order);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(newTypeStrings, 0, newTypeStrings.length);
        body.write(table, keyStrings, in.getInt(keyStrings + 4));
        chunks.forEach(chunk -> body.write(chunk, 0, chunk.length));

        // The result keeps all bytes through the package header, then the new type pool, the old
        // key pool verbatim and the sorted chunks; the type-pool offset at pkg + 268 is kept as it
        // was.
        ByteBuffer out = ByteBuffer.allocate(pkg + pkgHeader + body.size()).order(ByteOrder.LITTLE_ENDIAN);
        out.put(table, 0, pkg + pkgHeader).put(body.toByteArray());
        // Dropped chunks and the new pool change both lengths, so the table and package sizes are
        // rewritten.
        out.putInt(4, out.capacity());
        out.putInt(pkg + 4, out.capacity() - pkg);
        out.putInt(pkg + 272, order.size());
        out.putInt(pkg + 276, pkgHeader + newTypeStrings.length);
        return out.array();
    }

    /** Reads a UTF-16 string pool, the form aapt1 writes the type names in. */
    static List<String> readStrings(ByteBuffer in, int pool) {
        int count = in.getInt(pool + 8);
        int stringsStart = pool + in.getInt(pool + 20);
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int at = stringsStart + in.getInt(pool + 28 + 4 * i);
            char[] chars = new char[in.getShort(at)];
            for (int c = 0; c < chars.length; c++) {
                chars[c] = in.getChar(at + 2 + 2 * c);
            }
            strings.add(new String(chars));
        }
        return strings;
    }

    static byte[] writeStrings(List<String> strings) {
        int stringsStart = 28 + 4 * strings.size();
        int size = stringsStart;
        for (String s : strings) {
            size += 2 * s.length() + 4;
        }
        // Rounds up to a multiple of 4; for color, drawable, id, mipmap, 44 + 14 + 20 + 8 + 16 =
        // 102 becomes 104.
        size = (size + 3) & ~3;
        ByteBuffer out = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds the type, a header size of 28, the total size, the string count, zero
        // styles, zero flags for UTF-16, the strings start, and no styles start.
        out.putShort((short) STRING_POOL).putShort((short) 28).putInt(size)
                .putInt(strings.size()).putInt(0).putInt(0).putInt(stringsStart).putInt(0);
        int offset = 0;
        for (String s : strings) {
            out.putInt(offset);
            offset += 2 * s.length() + 4;
        }
        for (String s : strings) {
            out.putShort((short) s.length());
            s.chars().forEach(c -> out.putChar((char) c));
            out.putShort((short) 0);
        }
        return out.array();
    }
}
