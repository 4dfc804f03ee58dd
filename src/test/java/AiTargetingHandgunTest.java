/*
 * Drives the AI targeting handgun through its whole cycle. Using it without a power cell is
 * refused with a message, while using it with a cell and rounds switches targeting on. After forty
 * ticks the item data must show it is active with learned observations and fired shots, rounds
 * must be spent and the player must have been turned. A second use switches it off.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AiTargetingHandgunTest {
    private static final ExampleHost host = new ExampleHost().start();

    @Test
    void theHandgunTogglesTheCellAndWithPowerTracksLearnsTurnsAndFiresOnItsOwn() {
        host.run("give student_id");
        int handgun = HostTestSupport.hold(host, "ai_targeting_handgun", 1);
        host.run("use");
        assertTrue(host.run("status").contains("[You need an AI power cell.]"));

        host.run("give ai_power_cell");
        host.run("give anti_sensei_round 32");
        HostTestSupport.summon(host, "korosensei", 8.5, 1, 14.5);
        host.run("use");
        host.run("tick 40");
        String inventory = HostTestSupport.inventory(host);
        assertTrue(host.run("status").contains("[AI targeting: ON]"));
        assertTrue(inventory.contains("Active:1b") && HostTestSupport.number(inventory, "Observations") > 0
                && HostTestSupport.number(inventory, "Shots") > 0, inventory);
        // The round stack must no longer read as the full 32, and the handgun entry must now carry
        // a Damage tag, both showing that it fired without the player using it.
        assertTrue(!inventory.contains("=32 ansatsu_classroom:anti_sensei_round") && inventory.contains(handgun + "=1 ansatsu_classroom:ai_targeting_handgun{Damage:"), inventory);
        assertTrue(Math.abs(host.player.m_146908_()) > 1.0F, "the player was turned toward Korosensei");

        host.run("use");
        assertTrue(host.run("status").contains("[AI targeting: OFF]") && HostTestSupport.inventory(host).contains("Active:0b"));
    }
}
