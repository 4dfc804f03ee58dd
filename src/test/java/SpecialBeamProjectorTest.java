/*
 * With a student ID given, the projector is aimed at Korosensei and held for ten ticks; afterwards
 * his SpecialBeamTicks is above zero and the projector carries a Damage tag.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpecialBeamProjectorTest {
    private static final ExampleHost host = new ExampleHost().start();

    @Test
    void holdingTheBeamOnKorosenseiWeakensHim() {
        host.run("give student_id");
        int projector = HostTestSupport.hold(host, "special_beam_projector", 1);
        int korosensei = HostTestSupport.summon(host, "korosensei", 0.5, 1, 10.5);
        // Aim one block above his summon point (0.5, 1, 10.5).
        host.run("look 0.5 2 10.5");
        assertTrue(host.run("use 10").endsWith("released after 10 ticks"));
        String data = host.run("data " + korosensei);
        assertTrue(HostTestSupport.number(data, "SpecialBeamTicks") > 0, data);
        assertTrue(HostTestSupport.inventory(host).contains(projector + "=1 ansatsu_classroom:special_beam_projector{Damage:"));
    }
}
