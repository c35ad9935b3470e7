// Stand-in for FTB Library's SNBT files (outside code): compounds read from and written to text, as FTB mods keep their data.
package dev.ftb.mods.ftblibrary.snbt;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

/**
 * The text form of NBT: {key: value, ...}, [a, b], "text", 1b, 2s, 3, 4L, 5.0f, 6.0d, true/false. Entries may be
 * parted by commas or by line breaks alone.
 */
public final class SNBT {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[bBsSlLfFdD]?");
    private final String text;
    private int pos;

    private SNBT(String text) {
        this.text = text;
    }

    /**
     * Here a missing or unreadable file throws IOException; FTB Library's SNBT.read returns null
     * for a missing file instead.
     */
    public static SNBTCompoundTag read(Path file) throws IOException {
        SNBT reader = new SNBT(Files.readString(file, StandardCharsets.UTF_8));
        if (!(reader.value() instanceof CompoundTag compound)) {
            throw new IOException(file + " does not hold a compound");
        }
        SNBTCompoundTag tag = new SNBTCompoundTag();
        tag.m_128391_(compound);
        return tag;
    }

    /**
     * Writes the tag's toString plus a line break and returns nothing; FTB Library's SNBT.write
     * lays entries out on separate lines and returns whether it succeeded.
     */
    public static void write(Path file, CompoundTag tag) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, tag + "\n", StandardCharsets.UTF_8);
    }

    private Tag value() throws IOException {
        char c = peek();
        if (c == '{') {
            pos++;
            CompoundTag compound = new CompoundTag();
            while (peek() != '}') {
                String key = peek() == '"' || peek() == '\'' ? quoted() : word();
                expect(':');
                compound.m_128365_(key, value());
                separator();
            }
            pos++;
            return compound;
        }
        if (c == '[') {
            pos++;
            // Only int arrays have a typed form here; SNBT also has [B; and [L; arrays, which this
            // reader fails on at the semicolon.
            if (text.startsWith("I;", pos)) {
                pos += 2;
                ListTag ints = list();
                return new IntArrayTag(ints.stream().mapToInt(t -> Integer.parseInt(t.m_7916_())).toArray());
            }
            return list();
        }
        if (c == '"' || c == '\'') {
            return StringTag.m_129297_(quoted());
        }
        String word = word();
        if (word.equals("true") || word.equals("false")) {
            return ByteTag.m_128266_((byte) (word.equals("true") ? 1 : 0));
        }
        if (!NUMBER.matcher(word).matches()) {
            return StringTag.m_129297_(word);
        }
        char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
        String number = Character.isLetter(suffix) ? word.substring(0, word.length() - 1) : word;
        return switch (suffix) {
            case 'b' -> ByteTag.m_128266_(Byte.parseByte(number));
            case 's' -> ShortTag.m_129258_(Short.parseShort(number));
            case 'l' -> LongTag.m_128882_(Long.parseLong(number));
            case 'f' -> FloatTag.m_128566_(Float.parseFloat(number));
            case 'd' -> DoubleTag.m_128500_(Double.parseDouble(number));
            default -> number.matches("[-+]?\\d+") ? IntTag.m_128679_(Integer.parseInt(number))
                    : DoubleTag.m_128500_(Double.parseDouble(number));
        };
    }

    private ListTag list() throws IOException {
        ListTag list = new ListTag();
        while (peek() != ']') {
            list.add(value());
            separator();
        }
        pos++;
        return list;
    }

    private String quoted() throws IOException {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length() && text.charAt(pos) != quote) {
            char c = text.charAt(pos++);
            out.append(c == '\\' && pos < text.length() ? text.charAt(pos++) : c);
        }
        expect(quote);
        return out.toString();
    }

    private String word() throws IOException {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._+-".indexOf(text.charAt(pos)) >= 0)) {
            pos++;
        }
        if (start == pos) {
            throw new IOException("Unexpected '" + peek() + "' at " + pos);
        }
        return text.substring(start, pos);
    }

    private void separator() throws IOException {
        if (peek() == ',') {
            pos++;
        }
    }

    private void expect(char c) throws IOException {
        if (peek() != c) {
            throw new IOException("Expected '" + c + "' at " + pos);
        }
        pos++;
    }

    /** The next character that is no blank; fails at the end of the text. */
    private char peek() throws IOException {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        if (pos >= text.length()) {
            throw new IOException("Unexpected end of SNBT");
        }
        return text.charAt(pos);
    }
}
