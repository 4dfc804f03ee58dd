/*
 * Throws two kinds of grenade and counts the bullet entities each burst creates: a normal grenade
 * must give 140 and a powder-packed one 240. throwAndBurst also checks that the grenade does not
 * move once it has landed and that its fuse runs out within 40 ticks.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class AntiSenseiGrenadeTest {
    private static final ExampleHost host = new ExampleHost().start();

    @Test
    void grenadesStickWhereTheyLandThenBurstIntoPelletsAndExplode() {
        host.run("give student_id");
        int assassin = HostTestSupport.summon(host, "assassin_beginner", 2.5, 1, 6.5);
        HostTestSupport.hold(host, "anti_sensei_grenade", 2);
        host.run("look 0.5 1 8.5");
        assertEquals(140, throwAndBurst(), "normal grenade: 28 pellets in 5 rings");
        float health = ((LivingEntity) host.level.m_6815_(assassin)).m_21223_();
        assertTrue(health < 31.0F, "hurt by the explosion: " + health);
        // Two grenades were held, so exactly one must be left after the first throw.
        assertTrue(HostTestSupport.inventory(host).contains("=1 ansatsu_classroom:anti_sensei_grenade"));

        HostTestSupport.hold(host, "powder_packed_anti_sensei_grenade", 1);
        assertEquals(240, throwAndBurst(), "powder-packed grenade: 40 pellets in 6 rings");
    }

    private static long throwAndBurst() {
        host.run("use");
        host.run("tick 10");
        Entity grenade = host.level.entities().stream().filter(entity -> HostTestSupport.isType(entity, "anti_sensei_grenade")).findFirst().orElseThrow();
        Vec3 stuck = grenade.m_20182_();
        host.run("tick 10");
        // An unchanged position after ten more ticks shows that the grenade has stuck.
        assertEquals(stuck, grenade.m_20182_());
        // The highest entity id is recorded before each tick, so after the tick that removes the
        // grenade it marks where the burst starts; only bullets with larger ids are counted, which
        // leaves out bullets from earlier throws.
        int lastId = 0;
        for (int tick = 0; tick < 40 && !grenade.m_213877_(); tick++) {
            lastId = host.level.entities().stream().mapToInt(Entity::m_19879_).max().orElse(0);
            host.run("tick");
        }
        assertTrue(grenade.m_213877_(), "the fuse ran out");
        int before = lastId;
        return host.level.entities().stream().filter(entity -> entity.m_19879_() > before && HostTestSupport.isType(entity, "anti_sensei_bullet")).count();
    }
}
