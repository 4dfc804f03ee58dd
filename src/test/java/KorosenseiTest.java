/*
 * Behaviour tests of the Korosensei entity on a shared host that is cleared before each test. Each
 * test summons him through summon, drives the world with host commands, and reads results from the
 * entity, its data text or the player. The tests cover that a second one is removed, and that an
 * attack from a non-student turns him hostile. Thrown knives are dodged, parts broken over
 * anti-sensei blocks fall as remnants and regrow, and the saved tag loads back unchanged. A push
 * carries him when no student needs him, a falling student is caught, and under assassins he goes
 * into full defense. Finally, he pursues a player who killed a student.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentEntity;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KorosenseiTest {
    private static final ExampleHost HOST = new ExampleHost().start();
    /**
     * Data text of a Korosensei with every part at 100 integrity, so containing it means no part
     * is damaged.
     */
    private static final String WHOLE = "PartIntegrity:{head:100.0f,core:100.0f,left_tentacle:100.0f,right_tentacle:100.0f,lower_body:100.0f}";

    @BeforeEach
    void clear() {
        HostTestSupport.clear(HOST);
    }

    private static KorosenseiEntity summon(double x, double z) {
        return (KorosenseiEntity) HOST.level.m_6815_(HostTestSupport.summon(HOST, "korosensei", x, 1, z));
    }

    private static void aimAt(Entity target) {
        // Aims at 1.5 above the target's m_20186_.
        HOST.run("look " + target.m_20185_() + " " + (target.m_20186_() + 1.5) + " " + target.m_20189_());
    }

    private static String detached(String data) {
        // Cuts the data text from "PartDetached:" up to the next closing brace, so checks for "1b"
        // look only at the detached flags. If the key is absent, substring throws.
        return data.substring(data.indexOf("PartDetached:"), data.indexOf('}', data.indexOf("PartDetached:")));
    }

    @Test
    void onlyOneLivesAndAnUnauthorisedAttackerMakesHimHostile() {
        KorosenseiEntity korosensei = summon(0.5, 12);
        // Two ticks let the first one settle, and then a second summon must already be removed.
        HOST.run("tick 2");
        assertTrue(HOST.level.m_6815_(HostTestSupport.summon(HOST, "korosensei", 5, 1, 12)).m_213877_());

        // The cleared player has no Student ID, so this attack is unauthorised: HostileTicks
        // becomes 1200, the player becomes his target, and 40 ticks later the player has been
        // hurt.
        HOST.run("attack " + korosensei.m_19879_());
        assertTrue(HOST.run("data " + korosensei.m_19879_()).contains("HostileTicks:1200"));
        assertSame(HOST.player, korosensei.m_5448_());
        HOST.run("tick 40");
        assertTrue(HOST.player.m_21223_() < 20.0F, HOST.run("status"));
    }

    @Test
    void dodgesKnivesThrownFromSeveralAngles() {
        HOST.run("give student_id");
        KorosenseiEntity korosensei = summon(0.5, 10);
        HostTestSupport.hold(HOST, "anti_sensei_knife", 16);
        // Three throws from offsets (0, -8), (8, 0) and (-8, 0). Each one passes if a dodge timer
        // shows within 10 ticks or he moved more than 1 block.
        for (double[] side : new double[][] {{0, -8}, {8, 0}, {-8, 0}}) {
            HOST.run("tp " + (korosensei.m_20185_() + side[0]) + " 1 " + (korosensei.m_20189_() + side[1]));
            aimAt(korosensei);
            Vec3 before = korosensei.m_20182_();
            int dodging = 0;
            HOST.run("use");
            for (int tick = 0; tick < 10; tick++) {
                HOST.run("tick");
                dodging = Math.max(dodging, korosensei.getDodgingTicks());
            }
            assertTrue(dodging > 0 || korosensei.m_20182_().m_82554_(before) > 1.0, HOST.run("status"));
        }
        // At least one dodge event was counted, and m_21223_ still reads 500, so no knife landed.
        assertTrue(korosensei.getDodgeEventId() > 0 && korosensei.m_21223_() == 500.0F);
    }

    @Test
    void brokenPartsFallAsRemnantsAndRegrowAndASaveLoadsBack() {
        // Puts a 17x17 floor of anti-sensei blocks at y 0 under him, then ticks up to 20 times
        // until a remnant exists.
        padAround(30, 30, "anti_sensei_block");
        KorosenseiEntity korosensei = summon(30.5, 30.5);
        for (int tick = 0; tick < 20 && HostTestSupport.count(HOST, "korosensei_remnant") == 0; tick++) {
            HOST.run("tick");
        }
        String data = HOST.run("data " + korosensei.m_19879_());
        // His lower reading and a detached flag show that he lost a part on that floor.
        assertTrue(korosensei.m_21223_() < 500.0F && detached(data).contains("1b") && !data.contains(WHOLE), data);
        Entity remnant = HOST.level.entities().stream().filter(e -> HostTestSupport.isType(e, "korosensei_remnant")).findFirst().orElseThrow();
        // The floor is swapped to stone, and the remnant then gets 30 ticks to come to rest on it.
        padAround(30, 30, "stone");
        HOST.run("tick 30");
        assertTrue(remnant.m_20096_(), HOST.run("data " + remnant.m_19879_()));

        // 400 more ticks must be enough for every part to return to 100 integrity and for every
        // detached flag to clear.
        HOST.run("tick 400");
        data = HOST.run("data " + korosensei.m_19879_());
        assertTrue(data.contains(WHOLE) && !detached(data).contains("1b"), data);
        // Builds a second entity from his type, loads into it through m_20258_ the tag his
        // m_20240_ writes, and expects the tag it writes in turn to print exactly as his data
        // text. Any field that is written but not read back breaks this.
        Entity loaded = korosensei.m_6095_().m_20615_(HOST.level);
        loaded.m_20258_(korosensei.m_20240_(new CompoundTag()));
        assertEquals(data, loaded.m_20240_(new CompoundTag()).toString());
    }

    private static void padAround(int x, int z, String block) {
        // Covers x-8 to x+8 and z-8 to z+8 at y 0, so centre 30, 30 lies under the summon at 30.5,
        // 30.5.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                HOST.run("setblock " + (x + dx) + " 0 " + (z + dz) + " " + block);
            }
        }
    }

    @Test
    void aJumpOrKnockbackCarriesHimWhenNoStudentNeedsHim() {
        KorosenseiEntity korosensei = summon(0.5, 12);
        HOST.run("tick 5");
        // No Student ID is held after clear, so no student needs him. After the vector 0.8, 0.6, 0
        // is set through m_20256_, he must be past 2.5 on both x and y three ticks later.
        korosensei.m_20256_(new Vec3(0.8, 0.6, 0.0));
        HOST.run("tick 3");
        assertTrue(korosensei.m_20186_() > 2.5 && korosensei.m_20185_() > 2.5, korosensei.m_20182_().toString());
    }

    @Test
    void catchesAFallingStudentAndSetsThemDownFarAway() {
        HOST.run("give student_id");
        // The player first stands on the ground 8 blocks from him and is then lifted to y 20 to
        // fall. After 80 ticks the player must be unhurt, standing, riding nothing and past z -10,
        // over 30 blocks from the drop.
        HOST.run("tp 0.5 1 -40");
        KorosenseiEntity korosensei = summon(0.5, -32);
        HOST.run("tick 5");
        HOST.run("tp 0.5 20 -40");
        HOST.run("tick 80");
        assertEquals(20.0F, HOST.player.m_21223_());
        assertTrue(HOST.player.m_20189_() > -10 && HOST.player.m_20096_() && HOST.player.m_20202_() == null, HOST.run("status") + HOST.run("data " + korosensei.m_19879_()));
    }

    @Test
    void inWaterHitsLandAndUnderAssassinsHeTurnsToFullDefense() {
        HOST.run("give student_id");
        // A 5x5 pool, three blocks deep, from x -24 to -20 and z 20 to 24, that he is summoned
        // into.
        for (int x = -24; x <= -20; x++) {
            for (int z = 20; z <= 24; z++) {
                for (int y = 1; y <= 3; y++) {
                    HOST.run("setblock " + x + " " + y + " " + z + " water");
                }
            }
        }
        KorosenseiEntity korosensei = summon(-21.5, 22.5);
        HOST.run("tick 5");
        // The rounds are held first and the rifle second, so the rifle stays selected for use
        // while the rounds sit in another slot.
        HostTestSupport.hold(HOST, "anti_sensei_round", 64);
        HostTestSupport.hold(HOST, "anti_sensei_rifle", 1);
        HOST.run("tp -21.5 1 12");
        aimAt(korosensei);
        // A 10-tick burst from 10.5 blocks away must take him below 495 while he is in water.
        HOST.run("use 10");
        assertTrue(korosensei.m_21223_() < 495.0F, HOST.run("data " + korosensei.m_19879_()));

        for (int i = 0; i < 4; i++) {
            // Four assassin_god entities, 12 apart along x and 20 back on z. Up to 1200 ticks are
            // allowed for full defense to start.
            HostTestSupport.summon(HOST, "assassin_god", korosensei.m_20185_() + (i - 1.5) * 12, 1, korosensei.m_20189_() - 20);
        }
        for (int tick = 0; tick < 1200 && !korosensei.isFullDefenseActive(); tick++) {
            HOST.run("tick");
        }
        assertTrue(korosensei.isFullDefenseActive());
        float health = korosensei.m_21223_();
        HostTestSupport.hold(HOST, "anti_sensei_knife", 1);
        // In full defense, a knife attack must not lower his reading.
        HOST.run("attack " + korosensei.m_19879_());
        assertTrue(korosensei.m_21223_() >= health);
    }

    @Test
    void huntsThePlayerWhoKilledAStudent() {
        // Uses the register to spawn a student near the player, then attacks every 11 ticks, at
        // most 40 times, until the student is at 1.5 or below.
        HostTestSupport.hold(HOST, "class_e_student_register", 1);
        HOST.run("use");
        ClassEStudentEntity student = HOST.level.m_45976_(ClassEStudentEntity.class, HOST.player.m_20191_().m_82400_(8)).get(0);
        for (int hit = 0; hit < 40 && student.m_21223_() > 1.5F; hit++) {
            HOST.run("attack " + student.m_19879_());
            HOST.run("tick 11");
        }
        // Korosensei is summoned only now, so the killing blows land while he is present.
        KorosenseiEntity korosensei = summon(30, 30);
        HOST.run("tick 2");
        for (int hit = 0; hit < 5 && student.m_6084_(); hit++) {
            HOST.run("attack " + student.m_19879_());
            HOST.run("tick 11");
        }
        HOST.run("tick 40");
        String data = HOST.run("data " + korosensei.m_19879_());
        // After the kill, his data shows RelentlessVendetta with 2 respawn charges, and within 40
        // ticks the player is at 0 or below.
        assertTrue(HOST.player.m_21223_() <= 0.0F && data.contains("RelentlessVendetta:1b") && data.contains("VendettaRespawnCharges:2"), data);

        // After the respawn he keeps after the player, who has been hurt again within 20 ticks.
        HOST.run("respawn");
        HOST.run("tick 20");
        assertTrue(HOST.player.m_21223_() < 20.0F, HOST.run("data " + korosensei.m_19879_()));
    }
}
