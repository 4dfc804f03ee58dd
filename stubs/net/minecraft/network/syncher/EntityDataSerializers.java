// Stand-in for Minecraft's EntityDataSerializers: the serializers for synched entity values.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = value -> value;
    public static final EntityDataSerializer<Float> f_135029_ = value -> value;
    public static final EntityDataSerializer<Boolean> f_135035_ = value -> value;
    public static final EntityDataSerializer<BlockPos> f_135038_ = BlockPos::m_7949_;
}
