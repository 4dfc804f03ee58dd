/*
 * Defines a block with a block entity and one horizontal facing property, which defaults to NORTH
 * and is set on placement from the placement context. Each placed block gets a new
 * StudentTurretBlockEntity from m_142194_. m_142354_ supplies a ticker that forwards to
 * StudentTurretBlockEntity.serverTick for the STUDENT_TURRET type. The block renders as a model
 * and returns false from m_7357_.
 */
package jp.soldemex.ansatsuclassroom.world.level.block;

import jp.soldemex.ansatsuclassroom.registry.ModBlockEntities;
import jp.soldemex.ansatsuclassroom.world.level.block.entity.StudentTurretBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.pathfinder.PathComputationType;

import org.jetbrains.annotations.Nullable;

public final class StudentTurretBlock extends BaseEntityBlock implements EntityBlock {

    public StudentTurretBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state starts at NORTH, and m_5573_ replaces it when the block is placed.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Facing is set to m_122424_ applied to the context's m_8125_ value, not to that value
        // itself.
        return this.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers f_54117_ on the state definition, which the constructor and m_5573_ both rely
        // on because they set it.
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StudentTurretBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level,
            BlockState state,
            BlockEntityType<T> blockEntityType
    ) {
        // The requested type is checked against the registered STUDENT_TURRET type, and the result
        // may be null, as the annotation allows. The lambda passes all four arguments on
        // unchanged.
        return m_152132_(
                blockEntityType,
                ModBlockEntities.STUDENT_TURRET.get(),
                (tickLevel, pos, tickState, blockEntity) -> StudentTurretBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity)
        );
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Returns false for every state, position and computation type.
        return false;
    }
}
