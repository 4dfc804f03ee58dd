/*
 * Fires a volley of anti-sensei shell pellets from one use. The shell check, shell consumption,
 * bullet spawning and wear all go through AntiSenseiWeaponHelper. AssassinationProgression scales
 * the pellet count, spread, speed and cooldown for each player. The ammo check runs whatever the
 * value of level.f_46443_, but consumption, reward, pellets and wear run only when it is false,
 * while the sound and cooldown run either way.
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class AntiSenseiShotgunItem extends Item implements KorosenseiEffectiveAttack {

    /**
     * Base count handed to shotgunPelletCount, which decides the actual number of pellets for this
     * player.
     */
    private static final int BASE_PELLETS = 7;

    public AntiSenseiShotgunItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!AntiSenseiWeaponHelper.ensureAmmo(level, player, ModItems.ANTI_SENSEI_SHELL.get())) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.f_46443_) {
            // One shell pays for the whole volley, however many pellets follow; if it can't be
            // taken, the use fails before any reward, pellet or wear.
            if (!AntiSenseiWeaponHelper.consumeAmmo(player, ModItems.ANTI_SENSEI_SHELL.get(), 1)) {
                return InteractionResultHolder.m_19100_(stack);
            }

            AntiSenseiWeaponHelper.rewardAttemptAndAlert(level, player);
            int pellets = AssassinationProgression.shotgunPelletCount(player, BASE_PELLETS);
            float spreadScale = AssassinationProgression.firearmSpreadMultiplier(player);
            for (int i = 0; i < pellets; i++) {
                // Each pellet gets its own pair of offsets: the random value minus 0.5, times 4.5
                // (9.0 for the second) and the spread scale; with a random value of 0.9 and scale
                // 1, that is 1.8 and 3.6.
                float xOffset = (player.m_217043_().m_188501_() - 0.5F) * 4.5F * spreadScale;
                float yOffset = (player.m_217043_().m_188501_() - 0.5F) * 9.0F * spreadScale;
                // Pellets pass literal 0.1 damage values, the same as korosenseiDamageFactor and
                // normalMobDamage, and their inaccuracy of 0.14 shrinks or grows with the same
                // spread scale.
                AntiSenseiWeaponHelper.spawnBullet(
                        level,
                        player,
                        ModItems.ANTI_SENSEI_SHELL.get(),
                        0.1F,
                        0.1F,
                        xOffset,
                        yOffset,
                        4.6F * AssassinationProgression.rifleVelocityMultiplier(player),
                        0.14F * spreadScale
                );
            }

            AntiSenseiWeaponHelper.damageWeapon(player, hand, stack, 1);
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.42F, 1.45F);
        player.m_36335_().m_41524_(this, AssassinationProgression.shotgunCooldown(player, 20));
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.anti_sensei_shotgun"));
    }

    @Override
    public float korosenseiDamageFactor() {
        return 0.1F;
    }

    @Override
    public float normalMobDamage() {
        return 0.1F;
    }
}
