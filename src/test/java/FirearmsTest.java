/*
 * Exercises the guns on a shared host. Each test places the player, holds a weapon through
 * HostTestSupport.hold, gives ammunition, and then checks the rounds left, the durability the
 * weapon lost and the bullets spawned. The rifle case also checks that firing with no rounds fails
 * with a No ammo message and that the target was hurt. The shotgun and sniper case compares bullet
 * entity counts taken just before and after one use.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class FirearmsTest {
    /**
     * Shared by both tests, and each test works at its own position in the world.
     */
    private static final ExampleHost host = new ExampleHost().start();

    @Test
    void theRifleNeedsRoundsAndWhileHeldFiresBurstsThatSpendRoundsAndDurabilityAndHurt() {
        host.run("tp 0.5 1 0.5");
        int assassin = HostTestSupport.summon(host, "assassin_beginner", 0.5, 1, 10.5);
        int rifle = HostTestSupport.hold(host, "anti_sensei_rifle", 1);
        host.run("look 0.5 2 10.5");
        assertEquals("use FAIL", host.run("use"));
        assertTrue(host.run("status").contains("[No ammo.]"));

        host.run("give anti_sensei_round 16");
        // Worked count: 16 rounds and a 10-tick use leave 10, so 6 were spent, which matches the
        // rifle's Damage:6. That is one round per durability point.
        host.run("use 10");
        String status = host.run("status");
        assertTrue(status.contains("=10 ansatsu_classroom:anti_sensei_round"), status);
        assertTrue(status.contains(rifle + "=1 ansatsu_classroom:anti_sensei_rifle{Damage:6}"), status);
        assertTrue(((LivingEntity) host.level.m_6815_(assassin)).m_21223_() < 32.0F);
        // The assassin is removed so it does not stay in the shared world for the other test.
        host.level.m_6815_(assassin).m_146870_();
    }

    @Test
    void theShotgunSpendsAShellOnPelletsAndTheSniperAHeavyRoundOnOneBullet() {
        host.run("tp 30.5 1 0.5");
        host.run("look 30.5 2 20.5");
        int shotgun = HostTestSupport.hold(host, "anti_sensei_shotgun", 1);
        host.run("give anti_sensei_shell 2");
        long bullets = HostTestSupport.count(host, "anti_sensei_bullet");
        host.run("use");
        // One shell yields 7 bullet entities: of the 2 shells given, 1 is left, and the shotgun
        // has taken 1 durability point.
        assertEquals(bullets + 7, HostTestSupport.count(host, "anti_sensei_bullet"));
        String status = host.run("status");
        assertTrue(status.contains("=1 ansatsu_classroom:anti_sensei_shell"), status);
        assertTrue(status.contains(shotgun + "=1 ansatsu_classroom:anti_sensei_shotgun{Damage:1}"), status);

        int sniper = HostTestSupport.hold(host, "anti_sensei_sniper", 1);
        host.run("give anti_sensei_heavy_round 1");
        bullets = HostTestSupport.count(host, "anti_sensei_bullet");
        // One heavy round yields exactly one bullet and is used up, and the sniper takes 1
        // durability point.
        host.run("use");
        assertEquals(bullets + 1, HostTestSupport.count(host, "anti_sensei_bullet"));
        status = HostTestSupport.inventory(host);
        assertTrue(!status.contains("anti_sensei_heavy_round") && status.contains(sniper + "=1 ansatsu_classroom:anti_sensei_sniper{Damage:1}"), status);
    }
}
