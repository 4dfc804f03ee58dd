/*
 * Both tests share one host and clear it first. The first places a basic turret at (0, 1, 3) and
 * an advanced one at (-6, 1, 3), then checks facing, burst sizes and cooldown against Korosensei,
 * and that the saved tag loads back unchanged. The second checks that an assassin, and a
 * Korosensei 56 blocks away, are not tracked, and that a stone wall stops firing though not
 * tracking.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.soldemex.ansatsuclassroom.world.level.block.entity.StudentTurretBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StudentTurretTest {
    private static ExampleHost host;

    @BeforeAll
    static void start() {
        host = new ExampleHost().start();
    }

    @Test
    void placedTurretsFaceThePlayerTrackKorosenseiAndFireBursts() {
        HostTestSupport.clear(host);
        HostTestSupport.hold(host, "student_turret", 1);
        host.run("useon 0 0 3");
        HostTestSupport.hold(host, "advanced_student_turret", 1);
        host.run("useon -6 0 3");
        BlockState state = host.level.m_8055_(new BlockPos(0, 1, 3));
        assertEquals(Direction.NORTH, state.m_61143_(HorizontalDirectionalBlock.f_54117_));

        int korosensei = HostTestSupport.summon(host, "korosensei", -2.5, 1, 12);
        // After one tick each turret has fired once, hence two bullets. The basic turret has 1 of
        // a 2-shot burst left, the advanced one 4 of 5.
        host.run("tick");
        assertEquals(2, HostTestSupport.count(host, "anti_sensei_bullet"));
        String turret = host.run("data 0 1 3");
        String advanced = host.run("data -6 1 3");
        assertTrue(turret.contains("BurstShotsRemaining:1,") && turret.contains("TrackedTargetId:" + korosensei + ","), turret);
        assertTrue(advanced.contains("BurstShotsRemaining:4,") && advanced.contains("TrackedTargetId:" + korosensei + ","), advanced);

        // Three more ticks spend the last basic shot; the turret then sits in a Cooldown above 20.
        host.run("tick 3");
        turret = host.run("data 0 1 3");
        assertTrue(HostTestSupport.number(turret, "Cooldown") > 20 && turret.contains("BurstShotsRemaining:0,"), "burst of two, then cooldown: " + turret);

        // Saving, loading into a fresh block entity and saving again must give identical text, so
        // any field saved but not read back fails here.
        CompoundTag saved = host.level.m_7702_(new BlockPos(0, 1, 3)).m_187482_();
        StudentTurretBlockEntity loaded = new StudentTurretBlockEntity(new BlockPos(0, 1, 3), state);
        loaded.m_142466_(saved);
        assertEquals(saved.toString(), loaded.m_187482_().toString());
        // The turrets are removed so they do not stay in the shared world for the other test.
        host.run("setblock 0 1 3 air");
        host.run("setblock -6 1 3 air");
    }

    @Test
    void turretTargetsOnlyKorosenseiInRangeAndFiresOnlyWithSight() {
        HostTestSupport.clear(host);
        HostTestSupport.hold(host, "student_turret", 1);
        host.run("useon 0 0 -20");
        HostTestSupport.summon(host, "assassin_beginner", 0.5, 1, -10);
        // 36 - (-20) = 56 blocks, past the 48-block range the message names.
        HostTestSupport.summon(host, "korosensei", 0.5, 1, 36);
        host.run("tick");
        assertTrue(host.run("data 0 1 -20").contains("TrackedTargetId:-1,"), "neither an assassin nor Korosensei beyond 48 blocks");

        HostTestSupport.clear(host);
        // A 3 by 3 stone wall at z -15 (x -1..1, y 1..3) lies between the turret at z -20 and
        // Korosensei at z -10.
        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 3; y++) {
                host.run("setblock " + x + " " + y + " -15 stone");
            }
        }
        int korosensei = HostTestSupport.summon(host, "korosensei", 0.5, 1, -10);
        host.run("tick");
        String turret = host.run("data 0 1 -20");
        assertTrue(turret.contains("TrackedTargetId:" + korosensei + ",") && turret.contains("BurstShotsRemaining:0,"), turret);
        assertEquals(0, HostTestSupport.count(host, "anti_sensei_bullet"), "no shot through the wall");
    }
}
