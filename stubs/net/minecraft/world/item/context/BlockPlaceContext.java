// Stand-in for Minecraft's BlockPlaceContext: where a block used on a face would go (the clicked block if replaceable).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
        this.relativePos = context.m_8083_().m_121945_(context.m_43719_());
        this.replaceClicked = replaceable(context.m_43725_().m_8055_(context.m_8083_()));
    }

    @Override
    public BlockPos m_8083_() {
        return this.replaceClicked ? super.m_8083_() : this.relativePos;
    }

    public boolean m_7059_() {
        return this.replaceClicked || replaceable(this.m_43725_().m_8055_(this.m_8083_()));
    }

    /**
     * Only air and one listed block count here; Minecraft asks each state whether this context can
     * replace it.
     */
    private static boolean replaceable(BlockState state) {
        return state.m_60795_() || state.m_60713_(Blocks.f_49990_);
    }
}
