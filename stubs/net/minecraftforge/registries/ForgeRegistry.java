// Stand-in for Forge's ForgeRegistry: names mapped to objects both ways, in registration order.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> names = new IdentityHashMap<>();

    ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<Registry<V>> getKey() {
        return this.key;
    }

    @Override
    public V getValue(ResourceLocation key) {
        return this.byName.get(key);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return this.byName.keySet();
    }

    @Override
    public ResourceLocation getKey(V value) {
        return this.names.get(value);
    }

    @Override
    public void register(ResourceLocation key, V value) {
        // Accepts entries at any time here, while Forge's registry throws once it is locked after
        // registration.
        if (this.byName.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration of " + key + " in " + this.key);
        }
        if (this.names.containsKey(value)) {
            throw new IllegalStateException("Object registered twice, as " + this.names.get(value) + " and " + key);
        }
        this.byName.put(key, value);
        this.names.put(value, key);
    }
}
