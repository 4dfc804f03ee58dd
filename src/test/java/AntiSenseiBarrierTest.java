/*
 * Tests the barrier built from four anti_sensei_barrier_anchor blocks at the corners of a 7 by 7
 * square, which are linked one by one with the connector item. Each test places anchors and
 * redstone, links them and ticks, then finds the spawned field entity by its x position and reads
 * DeployProgress from its data. The first test checks deployment timing, that Korosensei cannot
 * reach a player inside and is stepped back out when fast, and that the field collapses when power
 * goes. The second checks the selection rules and that missing power or a missing anchor stops the
 * field or removes it. Both tests share one host, so each builds on its own patch of ground.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class AntiSenseiBarrierTest {
    private static final ExampleHost host = new ExampleHost().start();

    @Test
    void fourPoweredAnchorsLinkedByTheConnectorDeployABarrierThatKeepsKorosenseiOutUntilPowerGoes() {
        placeAnchors(10, 10, true);
        HostTestSupport.hold(host, "anti_sensei_barrier_connector", 1);
        link(10, 10);
        assertEquals("[Barrier field linked.]", lastMessage());
        host.run("tick 50");
        double progress = progress(10);
        // After 50 ticks the field must be only partway up, and after 110 ticks in total it must
        // be full.
        assertTrue(progress > 0.3 && progress < 0.7, "deploying: " + progress);
        host.run("tick 60");
        assertEquals(1.0, progress(10), 0.001);

        // Inside the barrier, a player without a student ID angers Korosensei with a knife; he cannot reach the player.
        host.run("tp 13.5 1 13.5");
        HostTestSupport.hold(host, "anti_sensei_knife", 1);
        int korosensei = HostTestSupport.summon(host, "korosensei", 13.5, 1, 26.5);
        host.run("look 13.5 2 26.5");
        float health = host.player.m_21223_();
        host.run("use");
        host.run("tick 60");
        assertTrue(host.player.m_21223_() >= health, "unhurt");
        host.level.m_6815_(korosensei).m_146870_();

        // Korosensei fast enough to pass the shell in one tick is stepped back out.
        Entity fast = host.level.m_6815_(HostTestSupport.summon(host, "korosensei", 13.5, 3.2, 22.5));
        // A velocity of -8 along z from z 22.5 would carry it past the shell in a single tick, and
        // the assertion expects it pushed back out to a z above 19.5.
        fast.m_20256_(new Vec3(0.0, 0.0, -8.0));
        host.run("tick 2");
        assertTrue(fast.m_20189_() > 19.5, "stepped back out: " + fast.m_20182_());
        fast.m_146870_();

        // (17, 1, 16) is the redstone block beside the (16, 16) corner anchor of the square at 10,
        // so removing it unpowers one anchor and progress must drop to 0.
        host.run("setblock 17 1 16 air");
        host.run("tick 10");
        assertEquals(0.0, progress(10), 0.001);
    }

    @Test
    void onlyFourDistinctStandingAnchorsLinkAndTheBarrierDeploysOnlyWhileAllArePowered() {
        placeAnchors(-30, 10, false);
        HostTestSupport.hold(host, "anti_sensei_barrier_connector", 1);
        String messages = lastMessage();
        // The block at (-40, 0, 10) is not an anchor, so clicking it must leave the last message
        // unchanged.
        host.run("useon -40 0 10");
        assertEquals(messages, lastMessage(), "stone is no anchor");
        host.run("useon -30 1 10");
        host.run("useon -30 1 10");
        assertEquals("[That anchor is already selected.]", lastMessage());
        host.run("sneak on");
        host.run("useon -30 1 10");
        host.run("sneak off");
        assertEquals("[Barrier anchor selection cleared.]", lastMessage());

        link(-30, 10);
        host.run("tick 20");
        assertEquals(0.0, progress(-30), 0.001, "the fourth anchor has no redstone");
        // In the square at -30 the (6, 6) corner got no redstone, so this adds it one block east
        // of the anchor at x -24.
        host.run("setblock -23 1 16 redstone_block");
        host.run("tick 20");
        assertTrue(progress(-30) > 0.1);
        // Removing that anchor block itself makes field(-30) find no live field entity.
        host.run("setblock -24 1 16 air");
        host.run("tick 5");
        assertTrue(field(-30).isEmpty(), "an anchor is gone");
    }

    // Anchors at the corners of a 7 by 7 square from (x, z), each with a redstone block outside it (the last one only if powered).
    private static void placeAnchors(int x, int z, boolean powered) {
        for (int[] corner : new int[][] {{0, 0}, {6, 0}, {0, 6}, {6, 6}}) {
            host.run("setblock " + (x + corner[0]) + " 1 " + (z + corner[1]) + " anti_sensei_barrier_anchor");
            // corner[0] + corner[1] is 12 only for the (6, 6) corner, so an unpowered square
            // leaves just that anchor without redstone. The redstone goes one block west of the x
            // offset 0 anchors and one block east of the x offset 6 anchors.
            if (powered || corner[0] + corner[1] < 12) {
                host.run("setblock " + (x + (corner[0] == 0 ? -1 : 7)) + " 1 " + (z + corner[1]) + " redstone_block");
            }
        }
    }

    private static void link(int x, int z) {
        for (int[] corner : new int[][] {{0, 0}, {6, 0}, {0, 6}, {6, 6}}) {
            host.run("useon " + (x + corner[0]) + " 1 " + (z + corner[1]));
        }
    }

    private static double progress(int x) {
        // Fails with an exception when no matching field exists, because orElseThrow is called on
        // the Optional.
        return HostTestSupport.number(field(x).map(entity -> host.run("data " + entity.m_19879_())).orElseThrow(), "DeployProgress");
    }

    private static Optional<Entity> field(int x) {
        // A field matches by type, by not being removed, and by an x within 1 of the square's
        // centre at x + 3.5, which keeps the fields of the two tests apart.
        return host.level.entities().stream().filter(entity -> HostTestSupport.isType(entity, "anti_sensei_barrier_field")
                && !entity.m_213877_() && Math.abs(entity.m_20185_() - x - 3.5) < 1.0).findFirst();
    }

    private static String lastMessage() {
        String messages = host.run("status").lines().filter(line -> line.startsWith("messages:")).findFirst().orElseThrow();
        // Keeps the text after the last " [" on the messages line, which is the newest bracketed
        // message; when there is none, lastIndexOf gives -1, the start becomes 0 and the whole
        // line is returned.
        return messages.substring(Math.max(0, messages.lastIndexOf(" [") + 1));
    }
}
