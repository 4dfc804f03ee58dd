// Stand-in for Forge's IForgeRegistry: a registry of named game objects.
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Far fewer methods than Forge's.
 */
public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getKey();

    V getValue(ResourceLocation key);

    Set<ResourceLocation> getKeys();

    ResourceLocation getKey(V value);

    void register(ResourceLocation key, V value);
}
