/*
 * Checks AssassinationRank.fromExp at and just below each threshold: below 300 is NONE, 300 is
 * BEGINNER, 1,500 is INTERMEDIATE, and 15,000 up to Integer.MAX_VALUE is PRO. A negative value
 * also gives NONE.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import jp.soldemex.ansatsuclassroom.world.progression.AssassinationRank;
import org.junit.jupiter.api.Test;

class AssassinationRankTest {
    @Test
    void fromExpPicksTheHighestRankReachedAtEachThreshold() {
        assertEquals(AssassinationRank.NONE, AssassinationRank.fromExp(0));
        assertEquals(AssassinationRank.NONE, AssassinationRank.fromExp(299));
        assertEquals(AssassinationRank.BEGINNER, AssassinationRank.fromExp(300));
        assertEquals(AssassinationRank.BEGINNER, AssassinationRank.fromExp(1_499));
        assertEquals(AssassinationRank.INTERMEDIATE, AssassinationRank.fromExp(1_500));
        assertEquals(AssassinationRank.INTERMEDIATE, AssassinationRank.fromExp(14_999));
        assertEquals(AssassinationRank.PRO, AssassinationRank.fromExp(15_000));
        assertEquals(AssassinationRank.PRO, AssassinationRank.fromExp(Integer.MAX_VALUE));
        assertEquals(AssassinationRank.NONE, AssassinationRank.fromExp(-5));
    }
}
