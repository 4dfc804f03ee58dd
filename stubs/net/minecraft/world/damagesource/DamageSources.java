// Stand-in for Minecraft's DamageSources: factory of the damage sources the mod and the entities use.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static DamageSource plain(String msgId, boolean bypassesArmor) {
        return new DamageSource(msgId, null, null, null, bypassesArmor, false);
    }

    public DamageSource m_269325_() {
        return plain("cactus", false);
    }

    public DamageSource m_287172_() {
        return new DamageSource("genericKill", null, null, null, true, true);
    }

    public DamageSource m_269425_() {
        return plain("magic", true);
    }

    public DamageSource fall() {
        return plain("fall", true);
    }

    public DamageSource drown() {
        return plain("drown", true);
    }

    public DamageSource onFire() {
        return plain("onFire", true);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource("mob", mob, mob, null, false, false);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player, null, false, false);
    }

    public DamageSource m_269390_(Entity projectile, Entity thrower) {
        return new DamageSource("thrown", projectile, thrower, null, false, false);
    }
}
