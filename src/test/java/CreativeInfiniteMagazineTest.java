/*
 * Checks that carrying the creative infinite magazine lets the rifle fire with no rounds, and that
 * rounds in the inventory are spent before it. Each test aims at its own spot, gives the magazine
 * and holds the rifle in the slot HostTestSupport.hold reports. It then runs use for 10 ticks and
 * reads the status or inventory line.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CreativeInfiniteMagazineTest {
    /**
     * One host is built for the class and shared by both tests, so items given in one test are
     * still there when the other runs.
     */
    private static final ExampleHost host = new ExampleHost().start();

    @Test
    void whileTheMagazineIsCarriedTheRifleFiresWithoutRounds() {
        host.run("look 0.5 2 20.5");
        host.run("give creative_infinite_magazine");
        int rifle = HostTestSupport.hold(host, "anti_sensei_rifle", 1);
        // The bullet count is taken before firing, so the final check sees only the bullet
        // entities this use spawned.
        long bullets = HostTestSupport.count(host, "anti_sensei_bullet");
        // With no rounds at all, use still reports CONSUME, and the rifle takes 6 durability
        // points in the 10 ticks.
        assertEquals("use CONSUME, released after 10 ticks", host.run("use 10"));
        String status = host.run("status");
        assertTrue(status.contains(rifle + "=1 ansatsu_classroom:anti_sensei_rifle{Damage:6}") && !status.contains("No ammo"), status);
        assertTrue(HostTestSupport.count(host, "anti_sensei_bullet") > bullets);
    }

    @Test
    void roundsCarriedAreSpentFirstAndTheMagazineTakesOverWhenTheyRunOut() {
        host.run("look 0.5 2 -20.5");
        host.run("give creative_infinite_magazine");
        int rifle = HostTestSupport.hold(host, "anti_sensei_rifle", 1);
        // Worked count: 8 rounds are given and the first 10-tick use leaves 2, so 6 were spent.
        // The second use spends those 2 and the rifle still reaches Damage:12, so the magazine
        // covered the last 4 shots.
        host.run("give anti_sensei_round 8");
        host.run("use 10");
        assertTrue(HostTestSupport.inventory(host).contains("=2 ansatsu_classroom:anti_sensei_round"));
        host.run("use 10");
        String status = HostTestSupport.inventory(host);
        assertTrue(!status.contains("anti_sensei_round") && status.contains(rifle + "=1 ansatsu_classroom:anti_sensei_rifle{Damage:12}"), status);
    }
}
