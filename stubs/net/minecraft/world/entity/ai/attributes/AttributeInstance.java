// Stand-in for Minecraft's AttributeInstance: a base value and modifiers giving an entity's attribute value.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AttributeInstance {
    final Attribute attribute;
    double baseValue;
    final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    final Set<UUID> permanent = new HashSet<>();

    /**
     * Setting the base value only stores it in this stub; in Minecraft an attribute instance also
     * marks itself dirty and notifies its attribute map so the change is synced.
     */
    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public void m_22100_(double value) {
        this.baseValue = value;
    }

    public AttributeModifier m_22111_(UUID id) {
        return this.modifiers.get(id);
    }

    public void m_22125_(AttributeModifier modifier) {
        if (this.modifiers.putIfAbsent(modifier.id, modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void m_22118_(AttributeModifier modifier) {
        this.m_22125_(modifier);
        this.permanent.add(modifier.id);
    }

    public void m_22120_(UUID id) {
        this.modifiers.remove(id);
        this.permanent.remove(id);
    }

    /**
     * Recomputes on every call, while Minecraft caches the value until a base or modifier change
     * marks it dirty.
     */
    public double m_22135_() {
        double base = this.baseValue;
        for (AttributeModifier modifier : this.modifiers.values()) {
            if (modifier.operation == AttributeModifier.Operation.ADDITION) {
                base += modifier.m_22218_();
            }
        }
        double value = base;
        for (AttributeModifier modifier : this.modifiers.values()) {
            if (modifier.operation == AttributeModifier.Operation.MULTIPLY_BASE) {
                value += base * modifier.m_22218_();
            }
        }
        for (AttributeModifier modifier : this.modifiers.values()) {
            if (modifier.operation == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                value *= 1.0 + modifier.m_22218_();
            }
        }
        return this.attribute.sanitize(value);
    }
}
