/*
 * Connects game events to the mod's combat, downed-player and progression systems. onLivingHurt is
 * a chain of early exits. Downed players and accepted nearby interceptions cancel the hit, and
 * anti-sensei attacks are capped. A lethal hit on a server player can become a downed state;
 * otherwise nearby Korosensei entities may be asked to protect or evacuate a student. Death,
 * attack and tick handlers feed the same Korosensei and progression hooks. Clone, respawn and
 * login clear the downed state and resend progression data to the client.
 */
package jp.soldemex.ansatsuclassroom.event;

import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentEntity;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.item.AiTargetingSystem;
import jp.soldemex.ansatsuclassroom.world.player.DownedPlayerHandler;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ansatsu_classroom")
public final class ModEvents {
    private ModEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // None of the rules below apply to Korosensei itself; its damage is handled elsewhere.
        if (event.getEntity() instanceof KorosenseiEntity) return;
        // A downed player takes no damage at all. Cancelling the event and zeroing the amount
        // together keep later listeners from applying it.
        if (event.getEntity() instanceof Player player && DownedPlayerHandler.isDowned(player)) {
            event.setCanceled(true);
            event.setAmount(0.0F);
            return;
        }

        // Interception is tried only on the server side of the level.
        if (!event.getEntity().m_9236_().f_46443_) {
            LivingEntity victim = event.getEntity();
            // Allies are Class E student mobs, or players who are authorized students with student
            // aid enabled.
            boolean allyVictim = victim instanceof ClassEStudentEntity
                    || victim instanceof Player playerVictim
                    && KorosenseiCombatRules.isAuthorizedStudent(playerVictim)
                    && KorosenseiCombatRules.isStudentAidEnabled(playerVictim);
            if (allyVictim) {
                // Only living Korosensei within 10 blocks of the victim's bounding box are asked,
                // in the order the level returns them. The first one that accepts cancels the hit.
                for (KorosenseiEntity korosensei : victim.m_9236_().m_6443_(
                        KorosenseiEntity.class,
                        victim.m_20191_().m_82400_(10.0D),
                        LivingEntity::m_6084_)) {
                    if (korosensei.tryEmergencyStudentInterception(victim, event.getSource(), event.getAmount())) {
                        event.setCanceled(true);
                        event.setAmount(0.0F);
                        return;
                    }
                }
            }
        }

        // Against anything but Korosensei, which returned earlier, an anti-sensei attack deals at
        // most its normal-mob damage.
        KorosenseiCombatRules.ResolvedAttack attack = KorosenseiCombatRules.resolve(event.getSource());
        if (attack.antiSensei()) {
            event.setAmount(Math.min(event.getAmount(), attack.normalMobDamage()));
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            LivingEntity source = attack.attacker() instanceof LivingEntity living ? living : null;
            // Armor-bypassing damage is used as it is. Otherwise the vanilla armor formula is
            // applied with the player's armor and toughness, to estimate the hit before vanilla
            // applies it.
            float damage = event.getSource().m_269533_(DamageTypeTags.f_268490_) ? event.getAmount()
                    : CombatRules.m_19272_(event.getAmount(), (float) player.m_21230_(), (float) player.m_21133_(Attributes.f_22285_));
            // Absorption counts toward survival. With 10 health, 4 absorption and 15 damage after
            // armor, projected health is -1, so the downed state is offered. If tryEnterDowned
            // declines, the hit proceeds normally.
            float projectedHealth = player.m_21223_() + player.m_6103_() - damage;
            if (projectedHealth <= 0.0F && DownedPlayerHandler.tryEnterDowned(player, source)) {
                event.setCanceled(true);
                event.setAmount(0.0F);
                return;
            }
        }

        if (event.getEntity() instanceof Player player
                && KorosenseiCombatRules.isAuthorizedStudent(player)
                && KorosenseiCombatRules.isStudentAidEnabled(player)) {
            LivingEntity source = attack.attacker() instanceof LivingEntity living ? living : null;
            // This estimate uses the possibly capped amount without armor reduction or absorption.
            float projectedHealth = player.m_21223_() - event.getAmount();
            for (KorosenseiEntity korosensei : player.m_9236_().m_6443_(
                    KorosenseiEntity.class,
                    player.m_20191_().m_82400_(100.0D),
                    LivingEntity::m_6084_)) {
                // Each living Korosensei within 100 blocks gets the same checks. Example: at 20
                // health taking 6, projected health is 14 and 6 ≥ max(3.5, 6.0), so protection is
                // requested. Evacuation fails all three tests: 6 < max(5, 11), 14 > 6 and 14 >
                // 4.8.
                if (projectedHealth <= 8.0F || event.getAmount() >= Math.max(3.5F, player.m_21223_() * 0.30F)) {
                    korosensei.requestProtection(player, source);
                }
                if (projectedHealth <= 6.0F || event.getAmount() >= Math.max(5.0F, player.m_21223_() * 0.55F)
                        || projectedHealth <= event.getAmount() * 0.8F) {
                    korosensei.requestEmergencyEvacuation(player, source);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // A downed player cannot melee, and the attack is cancelled before any reward.
        if (DownedPlayerHandler.isDowned(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        if (event.getTarget() instanceof KorosenseiEntity korosensei) {
            // Every swing at Korosensei counts as an assassination attempt. Attackers who are not
            // authorized students are also reported as aggressors.
            AssassinationProgression.rewardAttempt(event.getEntity());
            if (!KorosenseiCombatRules.isAuthorizedStudent(event.getEntity())) {
                korosensei.registerUnauthorizedAggression(event.getEntity());
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Deaths on the client side are ignored.
        if (event.getEntity().m_9236_().f_46443_) return;

        if (event.getEntity() instanceof Player player) {
            // Any player's death notifies the level's unique Korosensei, if there is one.
            KorosenseiEntity korosensei = KorosenseiEntity.findUnique(player.m_9236_());
            if (korosensei != null) {
                korosensei.onVendettaTargetDown(player);
            }
        }

        if (!(event.getEntity() instanceof ClassEStudentEntity student)) return;
        LivingEntity culprit = null;
        KorosenseiCombatRules.ResolvedAttack attack = KorosenseiCombatRules.resolve(event.getSource());
        // The culprit is the attacker resolved by the combat rules if it is living, else the
        // damage source's entity if living. Otherwise it stays null.
        if (attack.attacker() instanceof LivingEntity attacker) {
            culprit = attacker;
        } else if (event.getSource().m_7639_() instanceof LivingEntity direct) {
            culprit = direct;
        }
        KorosenseiEntity korosensei = KorosenseiEntity.findUnique(event.getEntity().m_9236_());
        if (korosensei != null) {
            korosensei.onStudentKilled(student, culprit);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Work runs once per tick in the END phase, and only for living players.
        if (event.phase != TickEvent.Phase.END || !event.player.m_6084_()) return;
        if (!event.player.m_9236_().f_46443_) {
            if (event.player instanceof ServerPlayer player) {
                DownedPlayerHandler.tick(player);
                // While a player is downed, targeting, jump assist and the server-side rank bonus
                // refresh are all skipped.
                if (DownedPlayerHandler.isDowned(player)) return;
            }
            AiTargetingSystem.tickServer(event.player);
            float jump = AssassinationProgression.jumpAssist(event.player);
            if (jump > 0.01F) {
                // The amplifier is round(jump × 5) − 1, clamped to 0..4. A jump of 0.5 gives 2,
                // 0.05 gives 0, and 1.0 or more gives 4. The 12-tick effect is renewed each tick,
                // so it runs out soon after assist drops to 0.01 or below.
                int amplifier = Math.min(4, Math.max(0, Math.round(jump * 5.0F) - 1));
                event.player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 12, amplifier, true, false, false));
            }
        }
        // Rank bonuses are refreshed every 20 ticks on the client and every 10 on the server,
        // counted by the player's tick count.
        int interval = event.player.m_9236_().f_46443_ ? 20 : 10;
        if (event.player.f_19797_ % interval == 0) {
            AssassinationProgression.applyRankBonuses(event.player);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Data is copied from the old body first. Then downed state is cleared and bonuses are
        // reapplied on the new body before the client is synced.
        AssassinationProgression.copyPersistentData(event.getOriginal(), event.getEntity());
        DownedPlayerHandler.forceReset(event.getEntity());
        AssassinationProgression.applyRankBonuses(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            AssassinationProgression.syncState(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // A respawned player always starts out of the downed state and gets fresh progression
        // data.
        DownedPlayerHandler.forceReset(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            AssassinationProgression.syncState(player);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // A player logging in also starts out of the downed state and gets progression data sent.
        DownedPlayerHandler.forceReset(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            AssassinationProgression.syncState(player);
        }
    }
}
