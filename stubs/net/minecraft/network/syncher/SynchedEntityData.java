// Stand-in for Minecraft's SynchedEntityData: an entity's defined values by id; ids count up per class hierarchy.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /**
     * Has no upper bound on ids, unlike Minecraft, which throws once an id passes 254.
     */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_IDS.containsKey(owner)) {
            id = LAST_IDS.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> type = owner.getSuperclass(); type != null; type = type.getSuperclass()) {
                if (LAST_IDS.containsKey(type)) {
                    id = LAST_IDS.get(type) + 1;
                    break;
                }
            }
        }
        LAST_IDS.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (this.values.containsKey(accessor.id)) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.id + " on " + this.entity.getClass().getName());
        }
        this.values.put(accessor.id, accessor.serializer.m_7020_(value));
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!this.values.containsKey(accessor.id)) {
            throw new IllegalArgumentException("Unknown data id " + accessor.id + " on " + this.entity.getClass().getName());
        }
        return (T) this.values.get(accessor.id);
    }

    /**
     * Only stores the new value; Minecraft's set also marks the entry dirty for syncing and calls
     * the entity's onSyncedDataUpdated when the value changes.
     */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        this.m_135370_(accessor);
        this.values.put(accessor.id, accessor.serializer.m_7020_(value));
    }
}
