/*
 * Each client tick, this updates the downed-state screen, then turns the local player's view
 * toward a predicted point on the tracked Korosensei. That aiming happens only when the player
 * holds an AI targeting handgun in the main hand and an active power cell is found. The skill-tree
 * key is polled in the same pass, so it only opens a screen while the player is alive, not downed
 * and no other screen is open. The prediction uses the handgun bullet speed, the power cell and
 * the player's tick count.
 */
package jp.soldemex.ansatsuclassroom.client;

import jp.soldemex.ansatsuclassroom.client.screen.SkillTreeScreen;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.item.AiTargetingHandgunItem;
import jp.soldemex.ansatsuclassroom.world.item.AiTargetingSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ansatsu_classroom", value = Dist.CLIENT)
public final class AiTargetingClientEvents {

    private AiTargetingClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase continues, so the work below runs once per client tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Downed state is ticked before the guards because it handles a missing or dead player
        // itself and must run even when the checks below return early.
        DownedClientState.tick(minecraft);

        if (player == null || !player.m_6084_() || DownedClientState.isDowned() || minecraft.f_91080_ != null) {
            return;
        }
        // The loop consumes every queued press of the key in this tick, so no press is left to
        // fire on a later tick.
        while (ClientKeyMappings.OPEN_SKILL_TREE.m_90859_()) {
            minecraft.m_91152_(new SkillTreeScreen());
        }

        ItemStack powerCell = AiTargetingSystem.findActivePowerCell(player);
        // Both an active power cell and the handgun in the main hand are needed; missing either
        // skips aiming entirely.
        if (powerCell.m_41619_() || !(player.m_21205_().m_41720_() instanceof AiTargetingHandgunItem)) {
            return;
        }

        KorosenseiEntity korosensei = AiTargetingSystem.findTrackedKorosensei(player);
        if (korosensei == null || !korosensei.m_6084_()) {
            return;
        }

        AiTargetingSystem.Prediction prediction = AiTargetingSystem.computePrediction(
                player,
                korosensei,
                AiTargetingSystem.HANDGUN_BULLET_SPEED,
                powerCell,
                player.f_19797_
        );
        AiTargetingSystem.orientPlayer(player, prediction.aimPoint());
    }
}
