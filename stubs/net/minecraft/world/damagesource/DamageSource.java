// Stand-in for Minecraft's DamageSource: the kind of damage with its direct and causing entity and position.
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 position;
    private final boolean bypassesArmor;
    private final boolean bypassesInvulnerability;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, Vec3 position,
                        boolean bypassesArmor, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.position = position;
        this.bypassesArmor = bypassesArmor;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }


    public Entity m_7640_() {
        return this.directEntity;
    }

    public Entity m_7639_() {
        return this.causingEntity;
    }

    public Vec3 m_7270_() {
        if (this.position != null) {
            return this.position;
        }
        return this.directEntity != null ? this.directEntity.m_20182_() : null;
    }

    /**
     * Gives false for every tag but DamageTypeTags.f_268490_, while Minecraft tests whether the
     * damage type belongs to the tag.
     */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag == DamageTypeTags.f_268490_ && this.bypassesArmor;
    }

    public boolean bypassesInvulnerability() {
        return this.bypassesInvulnerability;
    }

    @Override
    public String toString() {
        return "DamageSource (" + this.msgId + ")";
    }
}
