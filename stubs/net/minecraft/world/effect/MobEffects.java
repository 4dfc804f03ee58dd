// Stand-in for Minecraft's MobEffects: the vanilla effects the mod uses, by name.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Holds only the nine effects used here; Minecraft registers many more and has no byName lookup.
 */
public final class MobEffects {
    private static final Map<String, MobEffect> BY_NAME = new HashMap<>();
    public static final MobEffect f_19597_ = register("slowness", Attributes.f_22279_, -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19603_ = register("jump_boost", null, 0.0, null);
    public static final MobEffect f_19604_ = register("nausea", null, 0.0, null);
    public static final MobEffect f_19606_ = register("resistance", null, 0.0, null);
    public static final MobEffect f_19610_ = register("blindness", null, 0.0, null);
    public static final MobEffect f_19612_ = register("hunger", null, 0.0, null);
    public static final MobEffect f_19613_ = register("weakness", Attributes.f_22281_, -4.0, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19614_ = register("poison", null, 0.0, null);
    public static final MobEffect f_19615_ = register("wither", null, 0.0, null);

    private static MobEffect register(String name, Attribute attribute, double amount, AttributeModifier.Operation operation) {
        MobEffect effect = new MobEffect(name, attribute, amount, operation);
        BY_NAME.put(name, effect);
        return effect;
    }

    public static MobEffect byName(String name) {
        return BY_NAME.get(name);
    }
}
