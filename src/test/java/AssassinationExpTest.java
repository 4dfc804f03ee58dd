/*
 * Tests progression on one host shared by all three tests, each of which begins by setting EXP and
 * the mask of unlocked nodes. The first drives a real attempt and hit on Korosensei and checks the
 * rank up, messages, advancement, health, attributes and a skill effect. The second checks that
 * the killing_form node scales EXP gains. The third walks through the unlock results for points,
 * prerequisites, unknown names and repeated unlocks.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationSkillTree;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationSkillTree.UnlockResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AssassinationExpTest {
    private static ExampleHost host;

    @BeforeAll
    static void start() {
        host = new ExampleHost().start();
    }

    /**
     * Overwrites the shared player's EXP and unlocked-node mask, which is the reset each test
     * relies on.
     */
    private static void setExp(int exp, long mask) {
        AssassinationProgression.applyClientSync(host.player, exp, mask);
    }

    @Test
    void attemptsAndAHitRaiseTheRankWithHealMessageAdvancementAndBonuses() {
        setExp(0, 0L);
        host.run("give anti_sensei_knife");
        host.run("give student_id");
        host.run("give anti_sensei_capture_launcher");
        String id = host.run("summon korosensei 3 1 0.5").replaceAll(".* as ", "");
        host.run("select 2");
        host.run("look 3 1 0.5");
        // Slot 2 holds the launcher from the third give, so this use nets Korosensei before the
        // knife in slot 0 strikes him.
        host.run("use");
        host.run("tick 10");
        host.run("select 0");
        host.run("attack " + id);
        String status = host.run("status");
        // The hit's 500 on top of the 100 already gained makes 600, past the 300 beginner
        // threshold.
        assertTrue(status.contains("AssassinationExp:600,") && status.contains("AppliedRank:\"beginner\""), status);
        assertTrue(status.contains("[Assassination rank up: Beginner Assassin] [Assassination hit! +500 EXP (total 600)]"), status);
        assertTrue(status.contains("advancements: [ansatsu_classroom:ranks/beginner]"), status);
        assertEquals(24.0F, host.player.m_21223_());
        assertTrue(host.player.m_21233_() > 25.0F && host.player.m_21051_(Attributes.f_22281_).m_22135_() > 2.4, status);
        assertTrue(host.player.m_274421_() > 0.72F);

        AssassinationProgression.rewardHit(host.player);
        assertEquals(UnlockResult.SUCCESS, AssassinationProgression.unlockSkillNode(host.player, "agility_1"));
        host.run("tick 1");
        assertNotNull(host.player.m_21124_(MobEffects.f_19603_));
    }

    @Test
    void expGainScalesWithTheSkillBonus() {
        setExp(0, 0L);
        AssassinationProgression.rewardAttempt(host.player);
        assertEquals(50, AssassinationProgression.getExp(host.player));
        // 1L << index sets only killing_form's bit in the unlocked mask.
        setExp(0, 1L << AssassinationSkillTree.node("killing_form").index());
        AssassinationProgression.rewardAttempt(host.player);
        AssassinationProgression.rewardHit(host.player);
        // With killing_form, the 50-point attempt gives 51 and the 500-point hit gives 510, both
        // 2% higher.
        assertEquals(51 + 510, AssassinationProgression.getExp(host.player));
    }

    @Test
    void unlockNeedsPointsAndPrerequisitesAndOnlyOnce() {
        // 999 EXP gives no evolution point yet, so the unlock fails on points before prerequisites
        // are considered.
        setExp(999, 0L);
        assertEquals(0, AssassinationProgression.getAvailableEvolutionPoints(host.player));
        assertEquals(UnlockResult.NO_POINTS, AssassinationProgression.unlockSkillNode(host.player, "stealth_1"));
        // 3000 EXP pays for stealth_1, stealth_2 and silent_steps but leaves nothing for
        // blind_spot, as the last unlock shows.
        setExp(3000, 0L);
        assertEquals(UnlockResult.PREREQUISITE_MISSING, AssassinationProgression.unlockSkillNode(host.player, "stealth_2"));
        assertEquals(UnlockResult.INVALID, AssassinationProgression.unlockSkillNode(host.player, "no_such_node"));
        assertEquals(UnlockResult.SUCCESS, AssassinationProgression.unlockSkillNode(host.player, "stealth_1"));
        assertEquals(UnlockResult.ALREADY_UNLOCKED, AssassinationProgression.unlockSkillNode(host.player, "stealth_1"));
        assertEquals(UnlockResult.SUCCESS, AssassinationProgression.unlockSkillNode(host.player, "stealth_2"));
        assertEquals(UnlockResult.SUCCESS, AssassinationProgression.unlockSkillNode(host.player, "silent_steps"));
        // canUnlock is false even with 100,000 points, so phantom_presence still needs a node that
        // is locked.
        assertFalse(AssassinationSkillTree.canUnlock(100_000, AssassinationSkillTree.unlockedMask(host.player), AssassinationSkillTree.node("phantom_presence")));
        assertEquals(UnlockResult.NO_POINTS, AssassinationProgression.unlockSkillNode(host.player, "blind_spot"));
        assertTrue(host.run("status").contains("[Skill unlocked: Stealth I]"));
    }
}
