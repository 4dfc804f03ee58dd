/*
 * Links four unpowered anchors, takes the field entity this spawns near the player and checks that
 * it draws no vertices. Once redstone is placed on every anchor, the shell texture must be drawn
 * with 24 vertices per renderable shell box, and the count must grow over the next 60 ticks.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.soldemex.ansatsuclassroom.world.entity.AntiSenseiBarrierFieldEntity;
import org.junit.jupiter.api.Test;

class BarrierFieldRendererTest {
    private static final ExampleHost HOST = new ExampleHost().start();
    private static final String SHELL = "entity_translucent ansatsu_classroom:textures/entity/anti_sensei_barrier_field.png";

    @Test
    void theShellIsDrawnOnceDeployedAndGrowsAsItRises() {
        String[] anchors = {"10 1 10", "16 1 10", "16 1 16", "10 1 16"};
        HostTestSupport.hold(HOST, "anti_sensei_barrier_connector", 1);
        for (String anchor : anchors) {
            HOST.run("setblock " + anchor + " anti_sensei_barrier_anchor");
            HOST.run("useon " + anchor);
        }
        // get(0) fails if linking did not spawn a field within 40 blocks of the player.
        AntiSenseiBarrierFieldEntity field = HOST.level.m_45976_(AntiSenseiBarrierFieldEntity.class, HOST.player.m_20191_().m_82400_(40)).get(0);
        HOST.run("tick 10");
        assertTrue(HOST.run("status").contains("entity " + field.m_19879_() + " ansatsu_classroom:anti_sensei_barrier_field at (13.50, 1.50, 13.50) drew 0 vertices"));

        for (String anchor : anchors) {
            // Each redstone block sits directly on top of its anchor at y 2.
            HOST.run("setblock " + anchor.replace(" 1 ", " 2 ") + " redstone_block");
        }
        HOST.run("tick 20");
        int rising = HostTestSupport.drawn(HOST, field.m_19879_(), SHELL);
        assertTrue(rising > 0);
        assertEquals(field.getRenderableShellBoxes().size() * 24, rising, "six faces of each shell box");
        HOST.run("tick 60");
        assertTrue(HostTestSupport.drawn(HOST, field.m_19879_(), SHELL) > rising);
    }
}
