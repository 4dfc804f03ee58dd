/*
 * Korosensei stands on a pad in one fresh host. Wound salt is refused with PASS before any wound.
 * After three ticks on an anti_sensei_block pad, which is then set to air, salt is consumed, sets
 * SaltTicks 240 and gives 50 EXP. A puzzle ring then sets FlusterTicks 160, takes one Damage and
 * raises EXP to 100.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WoundSaltAndPuzzleRingTest {
    @Test
    void usedOnKorosenseiTheySaltHisWoundsOrPanicHimRewardExpAndAreSpent() {
        ExampleHost host = new ExampleHost().start();
        HostTestSupport.pad(host, "anti_sensei_block", 0, 4);
        int korosensei = HostTestSupport.summon(host, "korosensei", 0.5, 2, 4.5);
        int salt = HostTestSupport.hold(host, "wound_salt", 3);
        assertEquals("interact PASS", host.run("interact " + korosensei), "no wound yet: refused");

        host.run("tick 3");
        HostTestSupport.pad(host, "air", 0, 4);
        assertEquals("interact CONSUME", host.run("interact " + korosensei));
        assertTrue(host.run("data " + korosensei).contains("SaltTicks:240"));
        String status = host.run("status");
        // One salt of three is spent and the one use adds 50 EXP.
        assertTrue(status.contains(salt + "=2 ansatsu_classroom:wound_salt") && status.contains("AssassinationExp:50"), status);

        int ring = HostTestSupport.hold(host, "puzzle_ring", 1);
        assertEquals("interact CONSUME", host.run("interact " + korosensei));
        assertTrue(host.run("data " + korosensei).contains("FlusterTicks:160"));
        status = host.run("status");
        assertTrue(status.contains(ring + "=1 ansatsu_classroom:puzzle_ring{Damage:1}") && status.contains("AssassinationExp:100"), status);
    }
}
