// Stand-in for Minecraft's CompoundTag: named tags with typed getters that default when missing.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order, so iteration, copies and toString follow the order of puts;
     * Minecraft's CompoundTag keeps its tags in a plain HashMap, whose order is not defined.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public boolean m_128441_(String key) {
        return this.tags.containsKey(key);
    }

    public boolean m_128425_(String key, int type) {
        Tag tag = this.tags.get(key);
        if (tag == null) {
            return false;
        }
        byte id = tag.m_7060_();
        return id == type || type == f_178206_ && id >= f_178194_ && id <= f_178200_;
    }

    public boolean m_128456_() {
        return this.tags.isEmpty();
    }

    public void m_128473_(String key) {
        this.tags.remove(key);
    }

    public Tag m_128365_(String key, Tag tag) {
        return this.tags.put(key, tag);
    }

    private void putValue(String key, byte id, Object value) {
        this.tags.put(key, new ValueTag(id, value));
    }

    private Number number(String key) {
        return this.tags.get(key) instanceof ValueTag tag && tag.value() instanceof Number number ? number : 0;
    }

    public void m_128379_(String key, boolean value) {
        this.putValue(key, f_178194_, (byte) (value ? 1 : 0));
    }

    public void m_128405_(String key, int value) {
        this.putValue(key, f_178197_, value);
    }

    public void m_128356_(String key, long value) {
        this.putValue(key, f_178198_, value);
    }

    public void m_128350_(String key, float value) {
        this.putValue(key, f_178199_, value);
    }

    public void m_128347_(String key, double value) {
        this.putValue(key, f_178200_, value);
    }

    public void m_128359_(String key, String value) {
        this.putValue(key, f_178201_, value);
    }

    public void m_128388_(String key, long[] value) {
        this.putValue(key, f_178205_, value);
    }

    public void m_128362_(String key, UUID uuid) {
        this.putValue(key, f_178204_, new int[] {
            (int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
            (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()
        });
    }

    public boolean m_128471_(String key) {
        return this.number(key).byteValue() != 0;
    }

    public int m_128451_(String key) {
        return this.number(key).intValue();
    }

    public long m_128454_(String key) {
        return this.number(key).longValue();
    }

    public float m_128457_(String key) {
        return this.number(key).floatValue();
    }

    public double m_128459_(String key) {
        return this.number(key).doubleValue();
    }

    public String m_128461_(String key) {
        return this.tags.get(key) instanceof ValueTag tag && tag.value() instanceof String string ? string : "";
    }

    public long[] m_128467_(String key) {
        return this.tags.get(key) instanceof ValueTag tag && tag.value() instanceof long[] longs ? longs : new long[0];
    }

    public boolean m_128403_(String key) {
        return this.tags.get(key) instanceof ValueTag tag && tag.value() instanceof int[] ints && ints.length == 4;
    }

    public UUID m_128342_(String key) {
        if (!this.m_128403_(key)) {
            throw new IllegalArgumentException("No UUID under " + key);
        }
        int[] ints = (int[]) ((ValueTag) this.tags.get(key)).value();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public CompoundTag m_128469_(String key) {
        return this.tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (this.tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).m_7060_() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte m_7060_() {
        return f_178203_;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        this.tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        // Keys are written exactly as stored, with no quoting or escaping, unlike Minecraft's SNBT
        // output, which quotes any key that contains characters outside the plain set.
        this.tags.forEach((key, tag) -> builder.append(builder.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return builder.append('}').toString();
    }
}
