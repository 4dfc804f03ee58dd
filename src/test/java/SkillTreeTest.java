import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import org.junit.jupiter.api.Test;

class SkillTreeTest {
    @Test
    void keyOpensTheTreeAndAClickUnlocksOnlyAnUnlockableNode() {
        ExampleHost host = new ExampleHost().start();
        AssassinationProgression.rewardHit(host.player);
        AssassinationProgression.rewardHit(host.player);
        assertTrue(host.run("key key.ansatsu_classroom.open_skill_tree").endsWith("screen SkillTreeScreen"));
        assertTrue(host.run("status").contains("EXP: 1000, Points: 1 / 1"));

        host.run("click 130 85");
        String status = host.run("status");
        assertTrue(status.contains("Points: 1 / 1") && status.contains("Stealth II, Raises attack speed and stealth., Cost: 1, Locked]"), status);

        host.run("press 87");
        host.run("press 87");
        host.run("press 87");
        host.run("click 130 85");
        status = host.run("status");
        // UnlockedSkillMask:1L: only bit 0 is set, for the single unlocked skill.
        assertTrue(status.contains("[Skill unlocked: Stealth I]") && status.contains("UnlockedSkillMask:1L"), status);
        assertTrue(status.contains("Points: 0 / 1") && status.contains("Stealth I, Raises stealth., Cost: 1, Unlocked]"), status);
    }
}
