/*
 * A block whose POWERED state property tracks whether its position receives a redstone signal. The
 * property is set from the placement position and rechecked on every neighbour change. It is
 * written only on the server, and only when the value differs.
 */
package jp.soldemex.ansatsuclassroom.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

public final class AntiSenseiBarrierAnchorBlock extends Block {
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    public AntiSenseiBarrierAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state starts unpowered; placement and neighbour updates then set the real
        // value.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(POWERED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Reads the signal at the target position, so a block placed next to a powered source
        // starts powered.
        return this.m_49966_().m_61124_(POWERED, context.m_43725_().m_276867_(context.m_8083_()));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        boolean powered = level.m_276867_(pos);
        // Skipping an unchanged value avoids a needless state write, and flag 2 sends the change
        // to clients without a neighbour update, so this method does not trigger itself again.
        if (!level.f_46443_ && powered != state.m_61143_(POWERED)) {
            level.m_7731_(pos, state.m_61124_(POWERED, powered), 2);
        }
    }
}
