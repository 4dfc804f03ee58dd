// Stand-in for Minecraft's primitive NBT tags (numbers, strings, arrays) in one plain holder.
package net.minecraft.nbt;

import java.util.Arrays;

final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    Object value() {
        return this.value;
    }

    @Override
    public byte m_7060_() {
        return this.id;
    }

    @Override
    public Tag m_6426_() {
        if (this.value instanceof long[] longs) {
            return new ValueTag(this.id, longs.clone());
        }
        if (this.value instanceof int[] ints) {
            return new ValueTag(this.id, ints.clone());
        }
        return this;
    }

    @Override
    public String toString() {
        // Arrays print as plain Java lists such as [1, 2], and strings are wrapped in quotes
        // without escaping inner quotes; Minecraft prints typed arrays as [I;1,2] or [L;1L,2L] and
        // escapes quoted strings.
        if (this.value instanceof long[] longs) {
            return Arrays.toString(longs);
        }
        if (this.value instanceof int[] ints) {
            return Arrays.toString(ints);
        }
        if (this.value instanceof String string) {
            return "\"" + string + "\"";
        }
        return switch (this.id) {
            case f_178194_ -> this.value + "b";
            case f_178198_ -> this.value + "L";
            case f_178199_ -> this.value + "f";
            case f_178200_ -> this.value + "d";
            default -> String.valueOf(this.value);
        };
    }
}
