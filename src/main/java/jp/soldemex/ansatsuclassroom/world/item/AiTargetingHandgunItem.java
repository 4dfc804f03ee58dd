/*
 * Handgun that never fires on its own use: using it only toggles the power cell through
 * AiTargetingSystem, and shots are fired when outside code calls autoFire with a Prediction and a
 * VolleyPlan. autoFire consumes one anti-sensei round per bullet. It spawns a homing primary
 * bullet along the predicted aim. When the plan enables a return trap and a second round can be
 * consumed, it also spawns a delayed trailing bullet aimed at the predicted target point. Wear on
 * the gun equals the number of bullets spawned, and the shot is recorded on the power cell last.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiBulletEntity;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class AiTargetingHandgunItem extends Item implements KorosenseiEffectiveAttack {
    public AiTargetingHandgunItem(Properties properties) {
        super(properties);
    }

    @Override
    public float korosenseiDamageFactor() {
        return 0.18F;
    }

    @Override
    public float normalMobDamage() {
        return 0.1F;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.ai_targeting_handgun"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The toggle runs whatever f_46443_ holds; only the missing-power message is limited to
        // the case where the toggle returns false and f_46443_ is false.
        if (!AiTargetingSystem.togglePowerCell(player) && !level.f_46443_) {
            player.m_5661_(Component.m_237115_("message.ansatsu_classroom.ai_power_missing"), true);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * Returns false with nothing spawned and no wear when no round can be consumed, otherwise
     * true; prediction and volleyPlan are dereferenced unconditionally, so both must be non-null.
     */
    public boolean autoFire(
        Level level,
        Player player,
        ItemStack gunStack,
        ItemStack powerCell,
        KorosenseiEntity korosensei,
        AiTargetingSystem.Prediction prediction,
        AiTargetingSystem.VolleyPlan volleyPlan
    ) {
        if (!AntiSenseiWeaponHelper.consumeAmmo(player, ModItems.ANTI_SENSEI_ROUND.get(), 1)) {
            return false;
        }
        AntiSenseiWeaponHelper.rewardAttemptAndAlert(level, player);
        // Both bullets share these bases: speed is HANDGUN_BULLET_SPEED times the player's
        // progression multiplier, later scaled per bullet by the plan, and spread is the
        // prediction's inaccuracy times the spread multiplier.
        float baseSpeed = AiTargetingSystem.HANDGUN_BULLET_SPEED * AssassinationProgression.rifleVelocityMultiplier(player);
        float baseInaccuracy = prediction.inaccuracy() * AssassinationProgression.firearmSpreadMultiplier(player);
        AntiSenseiBulletEntity bullet = AntiSenseiWeaponHelper.spawnBullet(
            level,
            player,
            ModItems.ANTI_SENSEI_ROUND.get(),
            korosenseiDamageFactor(),
            normalMobDamage(),
            player.m_146892_(),
            prediction.aimDirection(),
            baseSpeed * volleyPlan.primarySpeedMultiplier(),
            baseInaccuracy
        );
        bullet.setHomingTarget(korosensei, prediction.trackingStrength());
        // A delay of 0 starts the primary's curve and lift at once, unlike the trap bullet, which
        // waits trapDelayTicks.
        bullet.configureFlightPattern(0, volleyPlan.primaryCurve(), volleyPlan.primaryLift());

        int durabilityDamage = 1;
        // Because of the short-circuit, the second round is only consumed when the trap is
        // enabled; if it cannot be consumed, the primary has still fired and only one point of
        // wear is applied.
        if (volleyPlan.returnTrapEnabled() && AntiSenseiWeaponHelper.consumeAmmo(player, ModItems.ANTI_SENSEI_ROUND.get(), 1)) {
            Vec3 direction = prediction.aimDirection();
            // The trap bullet starts 0.38 back along the aim direction from the primary's origin
            // and aims at the predicted target point rather than along the primary's direction.
            Vec3 trailingOrigin = player.m_146892_().m_82546_(direction.m_82490_(0.38D));
            Vec3 returnTrapAim = prediction.targetPoint().m_82546_(trailingOrigin);
            // Guards against a near-zero aim vector, with squared length at most 1.0E-6, by
            // falling back to the primary direction instead of normalizing it.
            Vec3 trapDirection = returnTrapAim.m_82556_() > 1.0E-6D ? returnTrapAim.m_82541_() : direction;
            AntiSenseiBulletEntity trapBullet = AntiSenseiWeaponHelper.spawnBullet(
                level,
                player,
                ModItems.ANTI_SENSEI_ROUND.get(),
                korosenseiDamageFactor(),
                normalMobDamage(),
                trailingOrigin,
                trapDirection,
                baseSpeed * volleyPlan.trapSpeedMultiplier(),
                Math.max(0.0004F, baseInaccuracy * 0.28F)
            );
            trapBullet.setHomingTarget(korosensei, volleyPlan.trapTrackingStrength());
            trapBullet.configureFlightPattern(volleyPlan.trapDelayTicks(), volleyPlan.trapCurve(), volleyPlan.trapLift());
            durabilityDamage++;
        }

        // Wear is 1, or 2 with the trap, and is always charged against MAIN_HAND for gunStack,
        // whatever hand the caller holds it in.
        AntiSenseiWeaponHelper.damageWeapon(player, InteractionHand.MAIN_HAND, gunStack, durabilityDamage);
        AiTargetingSystem.recordShot(powerCell, prediction, volleyPlan);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 0.22F, 1.85F);
        return true;
    }
}
