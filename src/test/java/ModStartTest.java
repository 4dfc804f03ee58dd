/*
 * Starts one host and checks what start-up put in place: the registry counts, four channel
 * messages, ModEvents as a subscriber, the skill-tree key and the ai_targeting_hud overlay. It
 * then summons Korosensei, checks his 500.0F from m_21233_, and after 20 ticks expects AppliedRank
 * "none" in the player's persistent data.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.soldemex.ansatsuclassroom.event.ModEvents;
import jp.soldemex.ansatsuclassroom.network.ModNetwork;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void startFillsTheRegistriesAttributesChannelAndSubscribers() {
        ExampleHost host = new ExampleHost().start();
        assertEquals("started ansatsu_classroom: 35 item 4 block 1 block_entity_type 12 entity_type 1 creative_mode_tab", host.registered());
        assertEquals(4, ModNetwork.CHANNEL.messageCount());
        assertTrue(host.subscribers.contains(ModEvents.class));
        assertEquals("key.ansatsu_classroom.open_skill_tree", host.keyMappings.get(0).m_90860_());
        assertTrue(host.overlays.containsKey("ai_targeting_hud"));

        String summoned = host.run("summon korosensei 0 1 6");
        // The summon reply ends with the new entity's id, so the text after the last space is
        // parsed and looked up in the level.
        KorosenseiEntity korosensei = (KorosenseiEntity) host.level.m_6815_(Integer.parseInt(summoned.substring(summoned.lastIndexOf(' ') + 1)));
        assertEquals(500.0F, korosensei.m_21233_());

        host.run("tick 20");
        assertTrue(host.player.getPersistentData().toString().contains("AppliedRank:\"none\""), host.run("status"));
    }
}
