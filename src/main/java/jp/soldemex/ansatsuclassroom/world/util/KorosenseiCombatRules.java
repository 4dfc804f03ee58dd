/*
 * Static combat rules around Korosensei. resolve decides whether a damage source is effective
 * against him and where it landed. Other methods decide which entities count as ID-carrying
 * students. A per-player student-aid switch is kept in persistent data. alertUnauthorizedAttack
 * tells every Korosensei near an attack when the attacker is a player without an ID.
 */
package jp.soldemex.ansatsuclassroom.world.util;

import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentEntity;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiCombatRules {
    // 生徒の介助機能を無効にしたことを保存するタグ名（trueなら無効）。
    private static final String TAG_STUDENT_AID_DISABLED = "AnsatsuStudentAidDisabled";

    private KorosenseiCombatRules() {}
    
    // 殺せんせーに効く攻撃かを解析し、効果倍率・攻撃者・着弾位置を求める。
    public static ResolvedAttack resolve(DamageSource source) {
        // The direct entity is checked before the attacker, so an effective projectile wins over
        // whatever its shooter holds.
        Entity direct = source.m_7640_();
        Entity attacker = source.m_7639_();
        if (direct instanceof KorosenseiEffectiveAttack effectiveAttack) {
            return new ResolvedAttack(true, effectiveAttack.korosenseiDamageFactor(), effectiveAttack.normalMobDamage(), attacker, direct.m_20182_());
        }
        if (attacker instanceof LivingEntity livingAttacker) {
            // Falls back to the attacker's item when the direct entity is not itself an effective
            // attack.
            KorosenseiEffectiveAttack stackAttack = fromStack(livingAttacker.m_21205_());
            if (stackAttack != null) {
                // The impact point is raised by 0.75 times the attacker's m_20206_ value. For
                // example, 1.8 lifts it by 1.35.
                Vec3 impact = attacker.m_20182_().m_82520_(0.0, attacker.m_20206_() * 0.75, 0.0);
                return new ResolvedAttack(true, stackAttack.korosenseiDamageFactor(), stackAttack.normalMobDamage(), attacker, impact);
            }
        }
        // A non-effective hit carries zero factors, and its position comes from the source, which
        // may be null.
        return new ResolvedAttack(false, 0.0F, 0.0F, attacker, source.m_7270_());
    }

    /**
     * Only players are tested for a student ID. Null and every other entity return true.
     */
    public static boolean isAuthorizedStudent(@Nullable Entity entity) {
        if (entity instanceof ClassEStudentEntity) return true;
        if (entity instanceof Player player) return hasStudentId(player);
        return true;
    }

    /**
     * Unlike isAuthorizedStudent, other living entities count only with the ID in their chest
     * slot, and null or non-living entities return false.
     */
    public static boolean wearsStudentId(@Nullable Entity entity) {
        if (entity instanceof ClassEStudentEntity) return true;
        if (entity instanceof Player player) return hasStudentId(player);
        return entity instanceof LivingEntity livingEntity && livingEntity.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.STUDENT_ID.get());
    }

    public static boolean shouldHoldBackFor(@Nullable Entity entity) {
        return wearsStudentId(entity);
    }

    // プレイヤーが生徒の介助機能を有効にしているか判定。
    public static boolean isStudentAidEnabled(@Nullable Player player) {
        // A missing tag counts as enabled, so aid is on by default, while a null player is always
        // false.
        return player != null && !player.getPersistentData().m_128471_(TAG_STUDENT_AID_DISABLED);
    }

    // 介助のオンオフ切り替え。
    public static void setStudentAidEnabled(Player player, boolean enabled) {
        // Enabling removes the tag instead of storing false, so the default reading applies again.
        if (enabled) player.getPersistentData().m_128473_(TAG_STUDENT_AID_DISABLED);
        else player.getPersistentData().m_128379_(TAG_STUDENT_AID_DISABLED, true);
    }

    // 生徒以外のプレイヤーが攻撃した時、周囲48ブロック内の殺せんせーに通知する。
    public static void alertUnauthorizedAttack(Level level, @Nullable Entity attacker, Vec3 origin) {
        // Returns early when level.f_46443_ is set, when the attacker is not a player, or when the
        // attacker holds a student ID.
        if (level.f_46443_ || !(attacker instanceof Player player) || isAuthorizedStudent(player)) return;
        // The zero-size box at origin grows 48 in every direction, giving a 96-block cube.
        AABB searchArea = new AABB(origin, origin).m_82400_(48.0);
        for (KorosenseiEntity korosensei : level.m_45976_(KorosenseiEntity.class, searchArea)) {
            korosensei.registerUnauthorizedAggression(player);
        }
    }

    @Nullable
    private static KorosenseiEffectiveAttack fromStack(ItemStack stack) {
        return stack.m_41720_() instanceof KorosenseiEffectiveAttack effectiveAttack ? effectiveAttack : null;
    }

    /**
     * The chest slot is checked first, then the three inventory lists in turn. A match anywhere
     * counts.
     */
    private static boolean hasStudentId(Player player) {
        if (player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.STUDENT_ID.get())) return true;
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(ModItems.STUDENT_ID.get())) return true;
        for (ItemStack stack : player.m_150109_().f_35975_) if (stack.m_150930_(ModItems.STUDENT_ID.get())) return true;
        for (ItemStack stack : player.m_150109_().f_35976_) if (stack.m_150930_(ModItems.STUDENT_ID.get())) return true;
        return false;
    }

    public record ResolvedAttack(boolean antiSensei, float korosenseiDamageFactor, float normalMobDamage, @Nullable Entity attacker, @Nullable Vec3 impactPosition) {
        @Nullable
        public Entity attacker() {
            return attacker;
        }

        @Nullable
        public Vec3 impactPosition() {
            return impactPosition;
        }
    }
}
