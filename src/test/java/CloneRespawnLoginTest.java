/*
 * Gets the player downed after a teleport to y 40, twice, and checks two ways of recovering. A
 * posted login event must clear the downed state on both sides, close the screen and stand the
 * player up. A click on the downed screen followed by a respawn must keep the 500 EXP and the
 * beginner advancement, clear the downed state, keep the raised max health and resync the client
 * EXP that was zeroed beforehand.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.soldemex.ansatsuclassroom.client.DownedClientState;
import jp.soldemex.ansatsuclassroom.client.SkillTreeClientState;
import jp.soldemex.ansatsuclassroom.world.player.DownedPlayerHandler;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

class CloneRespawnLoginTest {
    @Test
    void loginAndRespawnKeepTheProgressionResetTheDownedStateAndSyncIt() {
        ExampleHost host = new ExampleHost().start();
        // One rewardHit supplies the 500 EXP and the beginner rank that are checked after the
        // respawn.
        AssassinationProgression.rewardHit(host.player);
        host.run("give student_id");
        host.run("use");
        host.run("summon korosensei 30 1 30");
        host.run("tp 0.5 40 0.5");
        host.run("tick 60");
        assertTrue(DownedClientState.isDowned() && host.run("status").contains("screen DownedScreen"));

        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        host.run("tick 1");
        assertFalse(DownedPlayerHandler.isDowned(host.player) || DownedClientState.isDowned() || host.run("status").contains("screen "));
        assertEquals(Pose.STANDING, host.player.m_20089_());

        host.run("tp 0.5 40 0.5");
        host.run("tick 60");
        host.run("click 518 270");
        host.run("tick 20");
        SkillTreeClientState.apply(0, 0L); // a new client player starts without the synced state
        host.run("respawn");
        String status = host.run("status");
        assertTrue(status.contains("advancements: [ansatsu_classroom:ranks/beginner]") && status.contains("AssassinationExp:500,"), status);
        assertFalse(DownedPlayerHandler.isDowned(host.player) || status.contains("screen "), status);
        assertTrue(host.player.m_21233_() > 24.0F, status);
        assertEquals(500, SkillTreeClientState.exp());
    }
}
