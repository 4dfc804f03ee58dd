/*
 * Summons Korosensei and one assassin of each of the four tiers 35 to 40 blocks away, one on each
 * side, then runs 80 ticks. Every assassin must target him, hold its tier's weapon, fire bullets
 * that carry only its tier's Korosensei damage factor, and close in during the first 20 ticks.
 * Bullets are grouped by owner into sets of damage factors, so any single wrong factor changes the
 * set.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.soldemex.ansatsuclassroom.world.entity.AssassinEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiBulletEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class AssassinTest {
    @Test
    void eachTierClosesInOnKorosenseiAndFiresItsWeapons() {
        ExampleHost host = new ExampleHost().start();
        Entity korosensei = host.level.m_6815_(HostTestSupport.summon(host, "korosensei", 0.5, 1, 10));
        String[][] tiers = {{"beginner", "anti_sensei_knife", "0.14"}, {"intermediate", "anti_sensei_rifle", "0.18"},
                {"pro", "anti_sensei_sniper", "0.24"}, {"god", "ai_targeting_handgun", "0.3"}};
        double[][] starts = {{40, 10}, {-39, 10}, {0.5, 45}, {0.5, -30}};
        AssassinEntity[] assassins = new AssassinEntity[4];
        double[] approach = new double[4];
        for (int tier = 0; tier < 4; tier++) {
            assassins[tier] = (AssassinEntity) host.level.m_6815_(HostTestSupport.summon(host, "assassin_" + tiers[tier][0], starts[tier][0], 1, starts[tier][1]));
        }
        Map<Entity, Set<Float>> fired = new HashMap<>();
        for (int tick = 0; tick < 80; tick++) {
            Vec3[] before = Arrays.stream(assassins).map(Entity::m_20182_).toArray(Vec3[]::new);
            host.run("tick");
            // All entities are scanned every tick, so a bullet that lives for several ticks is
            // added more than once, which the set absorbs.
            for (Entity entity : host.level.entities()) {
                if (entity instanceof AntiSenseiBulletEntity bullet) {
                    fired.computeIfAbsent(bullet.m_19749_(), owner -> new HashSet<>()).add(bullet.korosenseiDamageFactor());
                }
            }
            for (int tier = 0; tier < 4 && tick < 20; tier++) {
                // Each tick adds the drop in distance to Korosensei; for example, 39.5 before and
                // 39.2 after adds 0.3. Only the first 20 ticks count, and the total must exceed 5
                // blocks.
                approach[tier] += before[tier].m_82554_(korosensei.m_20182_()) - assassins[tier].m_20182_().m_82554_(korosensei.m_20182_());
            }
        }
        for (int tier = 0; tier < 4; tier++) {
            AssassinEntity assassin = assassins[tier];
            assertSame(korosensei, assassin.m_5448_());
            assertEquals("ansatsu_classroom:" + tiers[tier][1], ForgeRegistries.ITEMS.getKey(assassin.m_21205_().m_41720_()).toString());
            // Float.parseFloat turns "0.14" into the float value the bullet must report, so the
            // set comparison is exact.
            assertEquals(Set.of(Float.parseFloat(tiers[tier][2])), fired.get(assassin), tiers[tier][0]);
            assertTrue(approach[tier] > 5.0, tiers[tier][0] + " closed in by " + approach[tier]);
        }
    }
}
