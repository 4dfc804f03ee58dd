// Stand-in for Minecraft's BlockItem: an item that places its block's placement state where it is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }


    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return this.m_40576_(new BlockPlaceContext(context));
    }

    /**
     * Only obstruction and m_7731_ can make placement fail here. Minecraft also checks that the
     * state can survive, runs the placed-by hook, applies block entity data and plays a sound and
     * game event.
     */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) {
            return InteractionResult.FAIL;
        }
        BlockState state = this.block.m_5573_(context);
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (state == null || !isUnobstructed(level, pos, state) || !level.m_7731_(pos, state, 11)) {
            return InteractionResult.FAIL;
        }
        Player player = context.m_43723_();
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private static boolean isUnobstructed(Level level, BlockPos pos, BlockState state) {
        for (AABB box : state.m_60812_(level, pos).m_83299_()) {
            AABB placed = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (!level.m_6443_(Entity.class, placed, entity -> entity.f_19850_ && entity.m_6084_()).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
