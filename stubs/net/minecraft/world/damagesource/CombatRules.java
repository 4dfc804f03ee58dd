// Stand-in for Minecraft's CombatRules: the damage left after armour and armour toughness.
package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;

public final class CombatRules {
    private CombatRules() {
    }

    public static float m_19272_(float damage, float armor, float toughness) {
        float effective = Mth.m_14036_(armor - damage / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }
}
