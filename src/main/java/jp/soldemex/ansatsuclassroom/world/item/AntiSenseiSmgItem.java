/*
 * Turns anti-sensei rounds into held, repeating fire. The first use checks for rounds, starts the
 * held use and fires once; the per-tick callback then fires again every burst interval until the
 * rounds run out. The private fire method is the one path that takes a round, spawns the bullet,
 * wears the weapon and plays the sound. It returns false when no round could be taken, which lets
 * the tick callback stop the use. No item cooldown is set here, so the burst interval alone paces
 * shots.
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

public final class AntiSenseiSmgItem extends Item implements KorosenseiEffectiveAttack {

    /**
     * Base tick spacing handed to smgBurstInterval, which returns the interval used for this
     * player.
     */
    private static final int BASE_BURST_INTERVAL_TICKS = 2;

    public AntiSenseiSmgItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!AntiSenseiWeaponHelper.ensureAmmo(level, player, ModItems.ANTI_SENSEI_ROUND.get())) {
            return InteractionResultHolder.m_19100_(stack);
        }

        player.m_6672_(hand);
        if (!level.f_46443_) {
            // The reward and alert run once per held use, here, and not on each burst tick.
            AntiSenseiWeaponHelper.rewardAttemptAndAlert(level, player);
            fire(level, player, hand, stack);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (level.f_46443_ || !(livingEntity instanceof Player player)) {
            return;
        }

        int interval = AssassinationProgression.smgBurstInterval(player, BASE_BURST_INTERVAL_TICKS);
        // Fires only on ticks where the remaining count is a multiple of the interval; with
        // interval 2, a remaining count of 71999 is skipped and 71998 fires.
        if (remainingUseDuration % interval != 0) {
            return;
        }

        // Running dry mid-burst ends the held use with m_21253_ instead of retrying on every later
        // tick.
        if (!fire(level, player, player.m_7655_(), stack)) {
            player.m_21253_();
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.anti_sensei_smg"));
    }

    @Override
    public float korosenseiDamageFactor() {
        return 0.26F;
    }

    @Override
    public float normalMobDamage() {
        return 0.1F;
    }

    private boolean fire(Level level, Player player, InteractionHand hand, ItemStack weaponStack) {
        if (!AntiSenseiWeaponHelper.consumeAmmo(player, ModItems.ANTI_SENSEI_ROUND.get(), 1)) {
            // The no-ammo message is sent here as well, because burst ticks never pass through
            // ensureAmmo.
            player.m_5661_(Component.m_237115_("message.ansatsu_classroom.no_ammo"), true);
            return false;
        }

        // With a multiplier of 1, each round has 0.26 inaccuracy, against 0.018 for the sniper.
        float spread = 0.26F * AssassinationProgression.firearmSpreadMultiplier(player);
        AntiSenseiWeaponHelper.spawnBullet(
                level,
                player,
                ModItems.ANTI_SENSEI_ROUND.get(),
                korosenseiDamageFactor(),
                normalMobDamage(),
                0.0F,
                0.0F,
                5.5F * AssassinationProgression.rifleVelocityMultiplier(player),
                spread
        );
        AntiSenseiWeaponHelper.damageWeapon(player, hand, weaponStack, 1);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11928_, SoundSource.PLAYERS, 0.2F, 2.15F);
        return true;
    }
}
