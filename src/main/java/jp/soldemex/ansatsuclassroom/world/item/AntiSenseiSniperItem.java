/*
 * Fires one heavy anti-sensei round per use, with tight spread and high speed, then sets an item
 * cooldown. The ammo check runs whatever the value of level.f_46443_. Round consumption, reward,
 * spawning and wear run only when it is false, while the sound and cooldown run either way.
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

public final class AntiSenseiSniperItem extends Item implements KorosenseiEffectiveAttack {

    public AntiSenseiSniperItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!AntiSenseiWeaponHelper.ensureAmmo(level, player, ModItems.ANTI_SENSEI_HEAVY_ROUND.get())) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.f_46443_) {
            // If the round can't be taken, the use fails before any reward, bullet or wear is
            // applied.
            if (!AntiSenseiWeaponHelper.consumeAmmo(player, ModItems.ANTI_SENSEI_HEAVY_ROUND.get(), 1)) {
                return InteractionResultHolder.m_19100_(stack);
            }

            AntiSenseiWeaponHelper.rewardAttemptAndAlert(level, player);
            // The base spread of 0.018 is far tighter than the SMG's 0.26; a multiplier of 2 makes
            // it 0.036.
            float spread = 0.018F * AssassinationProgression.firearmSpreadMultiplier(player);
            AntiSenseiWeaponHelper.spawnBullet(
                    level,
                    player,
                    ModItems.ANTI_SENSEI_HEAVY_ROUND.get(),
                    korosenseiDamageFactor(),
                    normalMobDamage(),
                    0.0F,
                    0.0F,
                    9.6F * AssassinationProgression.rifleVelocityMultiplier(player),
                    spread
            );
            AntiSenseiWeaponHelper.damageWeapon(player, hand, stack, 1);
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.55F, 1.55F);
        // The base of 28 goes to sniperCooldown, which decides the actual cooldown length for this
        // player.
        player.m_36335_().m_41524_(this, AssassinationProgression.sniperCooldown(player, 28));
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ansatsu_classroom.anti_sensei_sniper"));
    }

    @Override
    public float korosenseiDamageFactor() {
        // This is the highest Korosensei factor of the three guns: 0.58, against 0.26 for the SMG
        // and 0.1 per shotgun pellet.
        return 0.58F;
    }

    @Override
    public float normalMobDamage() {
        return 0.1F;
    }
}
