// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the host name, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds a few vanilla blocks and registers them through ForgeRegistries.BLOCKS, where the game
 * uses its built-in block registry.
 */
public final class Blocks {
    public static final Block f_50016_ = register("air", BlockBehaviour.Properties.m_284310_().m_60910_());
    public static final Block f_50069_ = register("stone", BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F).m_60999_());
    public static final Block f_49990_ = register("water", BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(100.0F, 100.0F));
    public static final Block f_50033_ = register("cobweb", BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(4.0F, 4.0F).m_60999_());
    public static final Block f_50330_ = register("redstone_block", BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 6.0F).m_60999_());

    private static Block register(String name, BlockBehaviour.Properties properties) {
        Block block = new Block(properties);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
