// Stand-in for Minecraft's NBT Tag: the type ids and a copy.
package net.minecraft.nbt;

public interface Tag {
    byte f_178194_ = 1;
    byte f_178197_ = 3;
    byte f_178198_ = 4;
    byte f_178199_ = 5;
    byte f_178200_ = 6;
    byte f_178201_ = 8;
    byte f_178202_ = 9;
    byte f_178203_ = 10;
    byte f_178204_ = 11;
    byte f_178205_ = 12;
    byte f_178206_ = 99;

    byte m_7060_();

    Tag m_6426_();
}
