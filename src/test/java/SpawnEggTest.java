/*
 * Both tests share one host and clear it first. The first uses each of five spawn eggs on a block
 * and expects CONSUME and exactly one mob of that type. The second expects the Korosensei egg to
 * FAIL on a block and in the air while one lives, keeping both eggs and sending the refusal twice.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpawnEggTest {
    private static ExampleHost host;

    @BeforeAll
    static void start() {
        host = new ExampleHost().start();
    }

    @Test
    void eggsSpawnKorosenseiAndTheFourAssassinTiers() {
        HostTestSupport.clear(host);
        String[] types = {"korosensei", "assassin_beginner", "assassin_intermediate", "assassin_pro", "assassin_god"};
        for (int i = 0; i < types.length; i++) {
            HostTestSupport.hold(host, types[i] + "_spawn_egg", 1);
            // x = 2i - 4 gives -4, -2, 0, 2, 4, a separate block per egg.
            assertEquals("useon CONSUME", host.run("useon " + (2 * i - 4) + " 0 6"));
            assertEquals(1, HostTestSupport.count(host, types[i]), types[i]);
        }
        // Nothing between the inventory header and its newline means all five single eggs were
        // spent.
        assertTrue(host.run("status").contains("inventory:\n"), "every egg was spent");
    }

    @Test
    void korosenseiEggIsRefusedWhileOneLives() {
        HostTestSupport.clear(host);
        HostTestSupport.summon(host, "korosensei", 0, 1, -6);
        int egg = HostTestSupport.hold(host, "korosensei_spawn_egg", 2);
        assertEquals("useon FAIL", host.run("useon 3 0 -6"));
        assertEquals("use FAIL", host.run("use"));
        String status = host.run("status");
        assertTrue(status.contains(egg + "=2 ansatsu_classroom:korosensei_spawn_egg")
                && status.contains("[Korosensei is already in this world.] [Korosensei is already in this world.]"), status);
        assertEquals(1, HostTestSupport.count(host, "korosensei"));
    }
}
