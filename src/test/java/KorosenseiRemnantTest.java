/*
 * Follows two remnants in a fresh host. The one summoned at y 4 lands at y 1 within 20 ticks,
 * shows Durability 1 after five attacks and breaks on the sixth. The untouched one reads Lifetime
 * 5990 after 20 + 5970 ticks, and 10 ticks later, at 6000, it is removed and gone from the status.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

class KorosenseiRemnantTest {
    @Test
    void aPartFallsBreaksUnderHitsAndDisappearsInTime() {
        ExampleHost host = new ExampleHost().start();
        Entity hit = host.level.m_6815_(HostTestSupport.summon(host, "korosensei_remnant", 2.5, 4, 2.5));
        Entity left = host.level.m_6815_(HostTestSupport.summon(host, "korosensei_remnant", 5.5, 3, 5.5));
        host.run("tick 20");
        String data = host.run("data " + hit.m_19879_());
        assertTrue(data.contains("Pos:[2.5d, 1.0d, 2.5d]") && data.contains("OnGround:1b"), data);

        for (int blow = 0; blow < 5; blow++) {
            host.run("attack " + hit.m_19879_());
        }
        assertEquals(1.0, HostTestSupport.number(host.run("data " + hit.m_19879_()), "Durability"));
        host.run("attack " + hit.m_19879_());
        assertTrue(hit.m_213877_());

        host.run("tick 5970");
        assertEquals(5990.0, HostTestSupport.number(host.run("data " + left.m_19879_()), "Lifetime"));
        host.run("tick 10");
        assertTrue(left.m_213877_() && !host.run("status").contains("korosensei_remnant"));
    }
}
