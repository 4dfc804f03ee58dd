// Stand-in for Minecraft's TagKey: names a tag over one registry's entries.
package net.minecraft.tags;

public final class TagKey<T> {
    TagKey() {
    }
}
