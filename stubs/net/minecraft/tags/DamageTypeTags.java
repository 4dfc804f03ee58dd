// Stand-in for Minecraft's DamageTypeTags: the damage type tags a DamageSource is asked about.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268490_ = new TagKey<>();

    private DamageTypeTags() {
    }
}
