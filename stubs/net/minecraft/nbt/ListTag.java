// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return this.list.get(index);
    }

    @Override
    public int size() {
        return this.list.size();
    }

    /**
     * Accepts tags of any type; Minecraft's ListTag refuses one whose type differs from the
     * list's.
     */
    @Override
    public void add(int index, Tag tag) {
        this.list.add(index, tag);
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < this.list.size() && this.list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public byte m_7060_() {
        return f_178202_;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : this.list) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }
}
