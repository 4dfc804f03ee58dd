// Stand-in for Minecraft's MobEffect: a status effect with its per-tick action and attribute modifier.
package net.minecraft.world.effect;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

public class MobEffect {
    private final String name;
    private final Attribute attribute;
    private final double amountPerLevel;
    private final AttributeModifier.Operation operation;

    public MobEffect(String name, Attribute attribute, double amountPerLevel, AttributeModifier.Operation operation) {
        this.name = name;
        this.attribute = attribute;
        this.amountPerLevel = amountPerLevel;
        this.operation = operation;
    }

    public String name() {
        return this.name;
    }

    public boolean m_6584_(int duration, int amplifier) {
        if (this == MobEffects.f_19614_) {
            int interval = 25 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }
        if (this == MobEffects.f_19615_) {
            int interval = 40 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }
        // Only these three effects have a per-tick action in this stub; every other effect returns
        // false and never ticks.
        return this == MobEffects.f_19612_;
    }

    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19614_ && entity.m_21223_() > 1.0F) {
            entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        } else if (this == MobEffects.f_19615_) {
            entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        } else if (this == MobEffects.f_19612_ && entity instanceof Player player) {
            player.m_36324_().addExhaustion(0.005F * (amplifier + 1));
        }
    }

    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        AttributeInstance instance = this.attribute == null ? null : entity.m_21051_(this.attribute);
        if (instance != null) {
            instance.m_22120_(this.modifierId());
            instance.m_22125_(new AttributeModifier(this.modifierId(), this.name, this.amountPerLevel * (amplifier + 1), this.operation));
        }
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        AttributeInstance instance = this.attribute == null ? null : entity.m_21051_(this.attribute);
        if (instance != null) {
            instance.m_22120_(this.modifierId());
        }
    }

    private UUID modifierId() {
        // Derives the modifier UUID from the effect name, whereas Minecraft uses the UUID fixed
        // when the modifier is registered for the effect.
        return UUID.nameUUIDFromBytes(("effect:" + this.name).getBytes(StandardCharsets.UTF_8));
    }
}
