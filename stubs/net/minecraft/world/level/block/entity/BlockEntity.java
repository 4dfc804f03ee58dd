// Stand-in for Minecraft's BlockEntity: data and behaviour attached to one placed block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps a block entity's type, position and state; m_6596_ here only sets a flag, where the game
 * marks the chunk unsaved.
 */
public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos f_58858_;
    private BlockState blockState;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = blockState;
    }

    public BlockEntityType<?> m_58903_() {
        return this.type;
    }

    public BlockPos m_58899_() {
        return this.f_58858_;
    }

    public BlockState m_58900_() {
        return this.blockState;
    }

    public void m_155250_(BlockState blockState) {
        this.blockState = blockState;
    }

    public void m_6596_() {
        this.changed = true;
    }


    public void m_142466_(CompoundTag tag) {
    }

    protected void m_183515_(CompoundTag tag) {
    }

    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

}
