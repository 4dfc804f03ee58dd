/*
 * Uses the student register and roll call items on one shared host, and each test clears it first.
 * The first test selects a profile with a sneak use and summons that student. It then checks that
 * roll call summons the other 27, that a repeat roll call summons none, and that a repeat register
 * use fails. The second test cycles profiles with sneak uses and checks the wrap from the last
 * profile to the first.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClassEStudentRegisterTest {
    private static ExampleHost host;

    @BeforeAll
    static void start() {
        host = new ExampleHost().start();
    }

    @Test
    void registerSummonsItsProfileAndRollCallSummonsEveryMissingStudent() {
        HostTestSupport.clear(host);
        int register = HostTestSupport.hold(host, "class_e_student_register", 1);
        host.run("sneak on");
        // A single sneak use selects the profile that the data check then expects, sosuke_sugaya.
        host.run("use");
        host.run("sneak off");
        assertEquals("use CONSUME", host.run("use"));
        // The last entity in the list is taken to be the student just summoned.
        String data = host.run("data " + host.level.entities().get(host.level.entities().size() - 1).m_19879_());
        assertTrue(data.contains("\"sosuke_sugaya\""), data);

        HostTestSupport.hold(host, "class_e_roll_call", 1);
        host.run("use");
        assertEquals(28, HostTestSupport.count(host, "class_e_student"));
        host.run("tick 40");
        // After 40 ticks, a second roll call must find all 28 students present.
        host.run("use");
        host.run("select " + register);
        host.run("tick 10");
        // Using the register again while its student is nearby returns FAIL and adds the "already
        // nearby" message.
        assertEquals("use FAIL", host.run("use"));
        String status = host.run("status");
        assertTrue(status.contains("[Summoned E-12 菅谷 創介.] [Roll call: 27 students summoned, 1 already present.]"
                + " [Roll call: 0 students summoned, 28 already present.] [E-12 菅谷 創介 is already nearby.]"), status);
        assertEquals(28, HostTestSupport.count(host, "class_e_student"));
    }

    @Test
    void sneakUseCyclesTheProfilesInOrderAndWrapsAround() {
        HostTestSupport.clear(host);
        int register = HostTestSupport.hold(host, "class_e_student_register", 1);
        host.run("sneak on");
        // 17 sneak uses reach itona_horibe, E-28, and one more wraps to karma_akabane, E-1.
        for (int i = 0; i < 17; i++) {
            host.run("use");
        }
        assertTrue(host.run("status").contains(register + "=1 ansatsu_classroom:class_e_student_register{SelectedProfile:\"itona_horibe\"}"));
        host.run("use");
        String status = host.run("status");
        assertTrue(status.contains("[Selected student: E-28 堀部 糸成] [Selected student: E-1 赤羽 業]\n")
                && status.contains("{SelectedProfile:\"karma_akabane\"}"), status);
        host.run("sneak off");
    }
}
