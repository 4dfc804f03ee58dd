// Stand-in for Minecraft's EntityDataSerializer: how a synched value of one type is copied.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T m_7020_(T value);
}
