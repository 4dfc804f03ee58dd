// Stand-in for Minecraft's MobCategory: a spawn category with its despawn distances.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER(128, 32),
    CREATURE(128, 32),
    MISC(128, 32);

    private final int despawnDistance;
    private final int noDespawnDistance;

    MobCategory(int despawnDistance, int noDespawnDistance) {
        this.despawnDistance = despawnDistance;
        this.noDespawnDistance = noDespawnDistance;
    }

    public int m_21611_() {
        return this.despawnDistance;
    }

    public int m_21612_() {
        return this.noDespawnDistance;
    }
}
