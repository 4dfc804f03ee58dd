/*
 * Checks that, with the AI targeting handgun powered and switched on, aim assist keeps the local
 * client player's yaw within 3 of Korosensei's bearing of -45 on each tick, while the server-side
 * player is still left facing away on at least one tick. It also checks that the status report
 * shows the HUD readout with its lock, hit and shot counts and dodge line.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.util.Mth;
import org.junit.jupiter.api.Test;

class AiTargetingClientTest {
    @Test
    void aimAssistTurnsTheLocalPlayerAndTheHudDrawsTheReadout() {
        ExampleHost host = new ExampleHost().start();
        host.run("give ai_targeting_handgun");
        host.run("give ai_power_cell");
        host.run("use");
        host.run("summon korosensei 8 1 8");
        // Korosensei stands at yaw -45 from the player; the server turns the player only every other tick
        boolean turnedByClientOnly = false;
        // Two ticks are run so that, with the server turning the player only every other tick, at
        // least one of them leaves only the client turned.
        for (int i = 0; i < 2; i++) {
            host.run("look -20 2 0");
            host.run("tick");
            assertEquals(-45.0F, Mth.m_14177_(host.localPlayer.m_146908_()), 3.0F);
            // The flag is set when the server player's yaw plus 45, passed through Mth.m_14177_,
            // is more than 90 away, meaning that player still faces the look direction and not
            // Korosensei on that tick.
            turnedByClientOnly |= Math.abs(Mth.m_14177_(host.player.m_146908_() + 45.0F)) > 90.0F;
        }
        assertTrue(turnedByClientOnly);
        String status = host.run("status");
        assertTrue(status.contains("hud: [AI LOCK, LOCK ") && status.contains("HIT 0 / SHOT 0, DODGE CENTER READ"), status);
    }
}
