/*
 * Tests the downed state that a student with a Student ID enters instead of dying while a
 * Korosensei lives. One host is shared by both tests. freshStudent respawns the player and can
 * give and use a Student ID, and hurt passes a raw amount to the player's m_6469_. The first test
 * follows a fall into the downed screen, a call for help, revival on the 200th tick after the
 * call, and a second fall ended with Give Up. The second test checks which hits down the player
 * and which do not.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.player.DownedPlayerHandler;
import net.minecraft.world.entity.Pose;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DownedStateTest {
    /**
     * Set once in start() and reused by every case, so each case opens with freshStudent.
     */
    private static ExampleHost host;

    @BeforeAll
    static void start() {
        host = new ExampleHost().start();
    }

    // A new player carrying a Student ID with student aid switched off, so Korosensei does not catch the fall.
    private static void freshStudent(boolean studentId) {
        // Called at the start of every case so no case depends on the player left by an earlier
        // one.
        host.run("respawn");
        if (studentId) {
            host.run("give student_id");
            host.run("use");
        }
    }

    private static boolean hurt(float amount) {
        return host.player.m_6469_(host.player.m_269291_().m_269425_(), amount);
    }

    @Test
    void aFallingStudentIsDownedCallsForRescueIsRevivedThenGivesUp() {
        freshStudent(true);
        host.run("summon korosensei 30 1 30");
        // The drop from y 40 is expected to be lethal, so after 60 ticks the student must be
        // downed but still reported alive by m_6084_, with the downed screen open.
        host.run("tp 0.5 40 0.5");
        host.run("tick 60");
        String status = host.run("status");
        assertTrue(status.contains("AnsatsuDowned:1b") && host.player.m_6084_(), status);
        assertTrue(status.contains("screen DownedScreen: [Call Korosensei, Give Up, You Are Down, Call Korosensei for help, or give up.]"), status);
        assertEquals(Pose.SWIMMING, host.player.m_20089_());

        // As the following status shows, the click at 336,270 hits Call Korosensei. The later
        // click at 518,270 is Give Up.
        host.run("click 336 270");
        assertTrue(host.run("status").contains("DownedScreen: [Call Korosensei, Give Up, You Are Down, Korosensei is on the way...]"));
        // The player is still downed 199 ticks after the call and is revived on the 200th, with
        // m_21223_ at 10 and no screen open. A change to the rescue delay breaks this pair of
        // checks.
        host.run("tick 199");
        assertTrue(DownedPlayerHandler.isDowned(host.player));
        host.run("tick 1");
        status = host.run("status");
        assertFalse(DownedPlayerHandler.isDowned(host.player) || status.contains("screen "), status);
        assertEquals(10.0F, host.player.m_21223_());

        // A second fall downs the player again, and this time Give Up ends the downed state
        // without rescue, so m_6084_ turns false and the screen closes.
        host.run("tp 0.5 40 0.5");
        host.run("tick 60");
        host.run("click 518 270");
        assertFalse(host.player.m_6084_());
        assertFalse(host.run("status").contains("screen "));
    }

    @Test
    void onlyALethalHitOnAStudentWhileKorosenseiLivesDownsThePlayer() {
        freshStudent(true);
        host.run("summon korosensei 30 1 30");
        // 5 takes the reading from 20 to 15 without downing, and 100 downs the player. After a
        // further 200 while downed, the reading is still 15, so hits on a downed student change
        // nothing.
        hurt(5.0F);
        assertEquals(15.0F, host.player.m_21223_());
        assertFalse(DownedPlayerHandler.isDowned(host.player));
        hurt(100.0F);
        assertTrue(DownedPlayerHandler.isDowned(host.player) && host.player.m_6084_());
        hurt(200.0F);
        assertEquals(15.0F, host.player.m_21223_());

        // Armour (the assassin outfit) that takes a hit below lethal keeps the student up.
        freshStudent(true);
        // One tick after use lets the equipped outfit take effect before the value is set to 3.4
        // and a 3.5 hit lands. The outfit must reduce the hit so the result stays between 0 and
        // 3.4.
        HostTestSupport.hold(host, "assassin_outfit", 1);
        host.run("use");
        host.run("tick 1");
        host.player.m_21153_(3.4F);
        host.player.m_6469_(host.player.m_269291_().m_269325_(), 3.5F);
        assertFalse(DownedPlayerHandler.isDowned(host.player));
        assertTrue(host.player.m_21223_() > 0.0F && host.player.m_21223_() < 3.4F);

        // Without a Student ID, the lethal hit is not intercepted: the player is neither left
        // alive nor downed.
        freshStudent(false);
        hurt(100.0F);
        assertFalse(host.player.m_6084_() || DownedPlayerHandler.isDowned(host.player));

        freshStudent(true);
        // Every KorosenseiEntity the query returns around the player is removed, and one tick lets
        // the removal apply before the lethal hit. With none present, that hit is not turned into
        // a downing.
        host.level.m_6443_(KorosenseiEntity.class, host.player.m_20191_().m_82400_(64.0), k -> true).forEach(KorosenseiEntity::m_146870_);
        host.run("tick 1");
        hurt(100.0F);
        assertFalse(host.player.m_6084_() || DownedPlayerHandler.isDowned(host.player));
    }
}
