/*
 * Tests the anti-sensei knife. The first test throws one at an assassin and checks the cooldown on
 * a second use, the small health loss and the stack dropping from 4 to 3. It then nets Korosensei
 * with the capture launcher so that a thrown knife lands and earns a hit reward. The second test
 * throws while sneaking and while standing at different ranks, counting the knife entities each
 * use adds until the slot is empty.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class AntiSenseiKnifeTest {
    private static final ExampleHost host = new ExampleHost().start();

    @Test
    void aThrownKnifeHurtsOtherMobsByATenthAndKorosenseiByTheAntiSenseiRules() {
        host.run("give student_id");
        host.run("tp 0.5 1 0.5");
        int assassin = HostTestSupport.summon(host, "assassin_beginner", 0.5, 1, 6.5);
        int knives = HostTestSupport.hold(host, "anti_sensei_knife", 4);
        host.run("look 0.5 2 6.5");
        host.run("use");
        assertTrue(host.run("use").endsWith("is cooling down"));
        host.run("tick 10");
        float health = ((LivingEntity) host.level.m_6815_(assassin)).m_21223_();
        // Health must fall from 32 by less than 0.1, which is a tenth of a point reduced by
        // armour, as the failure message says.
        assertTrue(health < 32.0F && health > 31.9F, "0.1 less the armour: " + health);
        assertTrue(host.run("status").contains(knives + "=3 ansatsu_classroom:anti_sensei_knife"));
        host.level.m_6815_(assassin).m_146870_();

        // Korosensei dodges knives unless held: a net first, then a knife.
        HostTestSupport.hold(host, "anti_sensei_capture_launcher", 1);
        int korosensei = HostTestSupport.summon(host, "korosensei", 0.5, 1, 8.5);
        host.run("look 0.5 1 6.5");
        host.run("use");
        host.run("tick 6");
        host.run("select " + knives);
        HostTestSupport.lookAt(host, korosensei);
        host.run("use");
        host.run("tick 6");
        assertTrue(host.run("status").contains("[Assassination hit! +500 EXP"));
        host.level.m_6815_(korosensei).m_146870_();
    }

    @Test
    void sneakingThrowsAVolleyAsLargeAsTheRankAllowsAndTheStackHolds() {
        // Removes PlayerPersisted from the shared player's persistent data so that the rank checks
        // below start from the no-rank case the first assertion expects.
        host.player.getPersistentData().m_128473_("PlayerPersisted");
        host.run("tp -20.5 1 0.5");
        host.run("look -20.5 2 -30.5");
        int slot = HostTestSupport.hold(host, "anti_sensei_knife", 6);
        host.run("sneak on");
        assertEquals(1, throwKnives(), "no rank: one knife");
        // Three rewardHit calls, each worth 500 EXP going by the hit message, lift the player to
        // the intermediate rank that the next assertion expects.
        AssassinationProgression.rewardHit(host.player);
        AssassinationProgression.rewardHit(host.player);
        AssassinationProgression.rewardHit(host.player);
        assertEquals(3, throwKnives(), "intermediate rank: three knives");
        host.run("sneak off");
        assertEquals(1, throwKnives(), "standing: one knife");
        host.run("sneak on");
        // Of the 6 knives, 1 + 3 + 1 have been thrown, so this sneaking volley is capped at the
        // single knife left and the slot ends up empty.
        assertEquals(1, throwKnives(), "the last knife of the stack");
        assertTrue(host.player.m_150109_().f_35974_.get(slot).m_41619_());
        host.run("sneak off");
        host.run("tick 20");
    }

    private static long throwKnives() {
        // Twenty ticks first let the knife cooldown pass, so the difference in count is the number
        // of knife entities spawned by one use.
        host.run("tick 20");
        long before = HostTestSupport.count(host, "anti_sensei_knife");
        host.run("use");
        return HostTestSupport.count(host, "anti_sensei_knife") - before;
    }
}
