/*
 * Summons a remnant, one assassin per tier and a Class E student into one shared host. It uses the
 * student register item once while sneaking and once not, then after a tick checks the textures
 * the host counted as drawn for each entity. Assassins and the student only need some output under
 * their own texture, while the remnant's count is exact.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RemnantAssassinStudentRendererTest {
    private static final ExampleHost HOST = new ExampleHost().start();

    @Test
    void remnantsShowTheirPartAssassinsTheirTierAndStudentsTheirProfile() {
        int remnant = HostTestSupport.summon(HOST, "korosensei_remnant", 3, 1, 3);
        String[] tiers = {"beginner", "intermediate", "pro", "god"};
        int[] assassins = new int[tiers.length];
        for (int i = 0; i < tiers.length; i++) {
            // x runs -12, -4, 4, 12, keeping the four tiers eight blocks apart.
            assassins[i] = HostTestSupport.summon(HOST, "assassin_" + tiers[i], -12 + 8 * i, 1, -10);
        }
        int nagisa = HostTestSupport.summon(HOST, "class_e_student", 6, 1, 0);
        HostTestSupport.hold(HOST, "class_e_student_register", 1);
        HOST.run("sneak on");
        HOST.run("use");
        HOST.run("sneak off");
        HOST.run("use");
        HOST.run("tick");

        // 48 = 2 × 24, the count the message ties to a core remnant that draws only its shell and
        // red plate.
        assertEquals(2 * 24, HostTestSupport.drawn(HOST, remnant, "entity_translucent ansatsu_classroom:textures/entity/korosensei.png"),
                "a core remnant: its shell and red plate, none of the other parts");
        for (int i = 0; i < tiers.length; i++) {
            assertTrue(HostTestSupport.drawn(HOST, assassins[i], "entity_cutout_no_cull ansatsu_classroom:textures/entity/assassin_" + tiers[i] + ".png") > 0);
        }
        assertTrue(HostTestSupport.drawn(HOST, nagisa, "entity_cutout_no_cull ansatsu_classroom:textures/entity/students/nagisa_shiota.png") > 0);
        String status = HOST.run("status");
        assertTrue(status.contains("[Summoned E-12 ") && status.contains("students/sosuke_sugaya.png: 168]"), status);
    }
}
