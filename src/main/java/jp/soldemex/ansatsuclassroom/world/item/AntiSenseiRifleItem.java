/*
 * Rifle that fires anti-sensei rounds in bursts while it is held in use. Use checks ammo with
 * ensureAmmo, starts continuous use with m_6672_ and fires one shot immediately when f_46443_ is
 * false. After that, m_5929_ fires again every burst interval and stops the use through m_21253_
 * once fireShot finds no round. fireShot is the single place that consumes a round, spawns a
 * bullet, plays the shot sound and applies one point of wear.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class AntiSenseiRifleItem extends Item implements KorosenseiEffectiveAttack {
    /**
     * Base tick interval passed to rifleBurstInterval, which may adjust it by progression.
     */
    private static final int BASE_BURST_INTERVAL_TICKS = 2;

    public AntiSenseiRifleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack rifleStack = player.m_21120_(hand);
        // Without ammo the use fails here and never starts, so the tick handler never runs.
        if (!AntiSenseiWeaponHelper.ensureAmmo(level, player, ModItems.ANTI_SENSEI_ROUND.get())) {
            return InteractionResultHolder.m_19100_(rifleStack);
        }
        player.m_6672_(hand);
        if (!level.f_46443_) {
            // The attempt reward and alert fire once per trigger pull, not once per burst shot.
            AntiSenseiWeaponHelper.rewardAttemptAndAlert(level, player);
            fireShot(level, player, hand, rifleStack);
        }
        return InteractionResultHolder.m_19096_(rifleStack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        // Burst shots are only fired for players and only when f_46443_ is false.
        if (level.f_46443_ || !(livingEntity instanceof Player player)) {
            return;
        }
        int burstInterval = AssassinationProgression.rifleBurstInterval(player, BASE_BURST_INTERVAL_TICKS);
        // Fires when the remaining duration is a multiple of the interval: an interval of 2 fires
        // every other tick, and 3 every third. The interval must be positive for the modulo.
        if (remainingUseDuration % burstInterval != 0) {
            return;
        }
        // Uses the hand the player is currently using rather than a stored one, for wear and
        // firing.
        InteractionHand usedHand = player.m_7655_();
        if (!fireShot(level, player, usedHand, stack)) {
            player.m_21253_();
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Long use duration of 72000, so holding use keeps counting down and firing until ammo
        // runs out or the player releases.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.anti_sensei_rifle"));
    }

    @Override
    public float korosenseiDamageFactor() {
        return 0.42F;
    }

    @Override
    public float normalMobDamage() {
        return 0.1F;
    }

    private boolean fireShot(Level level, Player player, InteractionHand hand, ItemStack rifleStack) {
        if (!AntiSenseiWeaponHelper.consumeAmmo(player, ModItems.ANTI_SENSEI_ROUND.get(), 1)) {
            // The no-ammo message is also what ends a burst, since the tick handler stops use when
            // this returns false.
            player.m_5661_(Component.m_237115_("message.ansatsu_classroom.no_ammo"), true);
            return false;
        }
        // Bullet speed is 6.20 times the rifle velocity multiplier and spread is 0.10 times the
        // firearm spread multiplier.
        AntiSenseiWeaponHelper.spawnBullet(
            level,
            player,
            ModItems.ANTI_SENSEI_ROUND.get(),
            korosenseiDamageFactor(),
            normalMobDamage(),
            0.0F,
            0.0F,
            6.20F * AssassinationProgression.rifleVelocityMultiplier(player),
            0.10F * AssassinationProgression.firearmSpreadMultiplier(player)
        );
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11928_, SoundSource.PLAYERS, 0.32F, 1.85F);
        AntiSenseiWeaponHelper.damageWeapon(player, hand, rifleStack, 1);
        return true;
    }
}
