/*
 * Counts the vertices the player is drawn with under the skin texture and under the assassin_god
 * texture, before and after the phantom outfit is worn. The skin count must not change, and the
 * outfit must add 8 × 24 vertices.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AssassinOutfitLayerTest {
    private static final ExampleHost HOST = new ExampleHost().start();
    private static final String SKIN = "entity_translucent minecraft:textures/entity/player/wide/steve.png";

    @Test
    void aPlayerWearingTheOutfitIsDrawnWithItOverTheSkin() {
        int player = HOST.player.m_19879_();
        HostTestSupport.hold(HOST, "assassin_outfit_phantom", 1);
        HOST.run("tick");
        int skin = HostTestSupport.drawn(HOST, player, SKIN);
        assertEquals(0, HostTestSupport.drawn(HOST, player, "entity_translucent ansatsu_classroom:textures/entity/assassin_god.png"));

        HOST.run("use");
        HOST.run("tick");
        assertEquals(skin, HostTestSupport.drawn(HOST, player, SKIN));
        // 8 × 24 is eight boxes, each with six faces of four vertices, as listed in the failure
        // message.
        assertEquals(8 * 24, HostTestSupport.drawn(HOST, player, "entity_translucent ansatsu_classroom:textures/entity/assassin_god.png"),
                "head, hat, body, jacket, arms and sleeves; no legs");
    }
}
