/*
 * Each use of the held student ID flips AnsatsuStudentAidDisabled. With aid on and Korosensei
 * summoned, a fall from y 20 leaves m_21223_ at 20.0F, which the message reads as his catch. After
 * a third use turns aid off, a fall from y 40 leaves the player alive but AnsatsuDowned.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StudentIdTest {
    @Test
    void carryingItMakesAnAuthorisedStudentAndUseSwitchesStudentAid() {
        ExampleHost host = new ExampleHost().start();
        HostTestSupport.hold(host, "student_id", 1);
        host.run("use");
        assertTrue(host.run("status").contains("AnsatsuStudentAidDisabled:1b"));
        host.run("use");
        assertFalse(host.run("status").contains("AnsatsuStudentAidDisabled"));

        HostTestSupport.summon(host, "korosensei", -15, 1, -15);
        host.run("tp -20 20 -20");
        host.run("look 25 20 25");
        host.run("tick 100");
        assertEquals(20.0F, host.player.m_21223_(), "Korosensei caught the falling student: " + host.run("status"));

        host.run("use");
        host.run("tp 0.5 40 0.5");
        host.run("tick 40");
        String status = host.run("status");
        assertTrue(host.player.m_6084_() && status.contains("AnsatsuStudentAidDisabled:1b,AnsatsuDowned:1b"), status);
    }
}
