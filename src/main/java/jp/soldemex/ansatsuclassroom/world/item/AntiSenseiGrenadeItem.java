/*
 * Throwable grenade item in two variants selected by the powderLoaded constructor flag. The flag
 * sets launch speed, spread, sound pitch, cooldown and tooltip, and is also passed to the spawned
 * grenade entity. Spawning, alerting, the attempt reward and consuming one grenade happen only
 * when f_46443_ is false; the sound and cooldown apply on every use.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.List;

import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiGrenadeEntity;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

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

public final class AntiSenseiGrenadeItem extends Item {
    /**
     * Fixed per item instance, so each variant is a separate registered item sharing this class.
     */
    private final boolean powderLoaded;

    public AntiSenseiGrenadeItem(Properties properties, boolean powderLoaded) {
        super(properties);
        this.powderLoaded = powderLoaded;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            // The entity receives stack.m_255036_(1) and the variant flag before the stack is
            // shrunk below.
            AntiSenseiGrenadeEntity grenade = new AntiSenseiGrenadeEntity(level, player, stack.m_255036_(1), powderLoaded);
            grenade.m_6034_(player.m_20185_(), player.m_20188_() - 0.15D, player.m_20189_());
            grenade.setSkillPotency(AssassinationProgression.gadgetPotency(player));
            // Powder-loaded grenades fly faster and tighter: with a multiplier of 1.0 the speed is
            // 1.38 and the spread 0.12, against 1.14 and 0.17 for the plain grenade.
            float velocity = (powderLoaded ? 1.38F : 1.14F) * AssassinationProgression.grenadeVelocityMultiplier(player);
            grenade.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, velocity, powderLoaded ? 0.12F : 0.17F);
            level.m_7967_(grenade);
            KorosenseiCombatRules.alertUnauthorizedAttack(level, player, player.m_20182_());
            AssassinationProgression.rewardAttemptIfKorosenseiInSight(level, player, player.m_20182_().m_82520_(0.0D, player.m_20192_(), 0.0D), player.m_20154_());
            if (!player.m_150110_().f_35937_) {
                // One grenade is removed per throw, and only when f_35937_ is false.
                stack.m_41774_(1);
            }
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12473_, SoundSource.PLAYERS, 0.9F, powderLoaded ? 0.72F : 0.98F);
        // Cooldown is 12 ticks for the powder-loaded variant and 16 for the plain one.
        player.m_36335_().m_41524_(this, powderLoaded ? 12 : 16);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(powderLoaded
            ? "tooltip.ansatsu_classroom.powder_packed_grenade"
            : "tooltip.ansatsu_classroom.anti_sensei_grenade"));
    }
}
