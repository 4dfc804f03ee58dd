// Stand-in for Minecraft's BlockBehaviour: a block's overridable behaviour, its Properties and the state base.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Gives blocks default behaviour from their Properties and lets states read those Properties
 * through their owner block.
 */
public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties f_60439_;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        this.f_60439_ = properties;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
    }

    public float m_7325_() {
        return this.f_60439_.explosionResistance;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return switch (type) {
            // Passable here only with an empty collision shape; the game only rejects a full-block
            // shape.
            case LAND, AIR -> state.m_60812_(level, pos).m_83281_();
            // Checks for the water block, where the game checks the fluid at the position, so
            // waterlogged blocks differ.
            case WATER -> state.m_60713_(Blocks.f_49990_);
        };
    }

    public static class Properties {
        MapColor mapColor;
        boolean hasCollision = true;
        boolean canOcclude = true;
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectToolForDrops;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static BlockBehaviour.Properties m_284310_() {
            return new BlockBehaviour.Properties();
        }

        public BlockBehaviour.Properties m_284180_(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public BlockBehaviour.Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public BlockBehaviour.Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public BlockBehaviour.Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public BlockBehaviour.Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        public Block m_60734_() {
            return this.f_61112_;
        }

        public boolean m_60713_(Block block) {
            return this.f_61112_ == block;
        }

        /**
         * Only plain air counts here; the game also treats cave air and void air as air.
         */
        public boolean m_60795_() {
            return this.f_61112_ == Blocks.f_50016_;
        }

        public RenderShape m_60799_() {
            return this.f_61112_.m_7514_(this.asState());
        }

        public float m_60800_(BlockGetter level, BlockPos pos) {
            return this.f_61112_.f_60439_.destroyTime;
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return this.f_61112_.f_60439_.hasCollision ? this.f_61112_.m_5940_(this.asState(), level, pos, CollisionContext.m_82749_()) : Shapes.m_83040_();
        }

        public boolean m_60815_() {
            return this.f_61112_.f_60439_.canOcclude;
        }

        public boolean m_280555_() {
            return this.f_61112_.f_60439_.hasCollision;
        }

        protected abstract BlockState asState();
    }
}
