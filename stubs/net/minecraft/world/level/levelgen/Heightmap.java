// Stand-in for Minecraft's Heightmap: which blocks count when finding a column's top.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike the game, ignores non-water fluids and does not exclude leaves.
 */
public class Heightmap {
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES(state -> state.m_280555_() || state.m_60713_(Blocks.f_49990_));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> m_64299_() {
            return this.isOpaque;
        }
    }
}
