import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WorldEndSetterTest {
    private static ExampleHost host;

    @BeforeAll
    static void start() {
        host = new ExampleHost().start();
    }

    @Test
    void usedOnKorosenseiItSetsTheCountdownThatRunsToAscentDiveAndImpact() {
        HostTestSupport.clear(host);
        int korosensei = HostTestSupport.summon(host, "korosensei", 5, 1, 5);
        HostTestSupport.hold(host, "world_end_setter", 1);
        host.run("use");
        assertEquals("interact CONSUME", host.run("interact " + korosensei));
        assertTrue(host.run("data " + korosensei).contains("CatastropheCountdown:1200L"));

        host.run("tick 1199");
        StringBuilder phases = new StringBuilder("IDLE");
        int ascentTick = 0;
        BlockPos ground = null;
        for (int tick = 1200; tick <= 1300 && !phases.toString().endsWith("DIVE IDLE"); tick++) {
            host.run("tick");
            String phase = host.run("data " + korosensei).replaceAll(".*CatastrophePhase:\"(\\w+)\".*", "$1");
            if (!phases.toString().endsWith(phase)) {
                phases.append(' ').append(phase);
                if (phase.equals("ASCENT")) {
                    Entity entity = host.level.m_6815_(korosensei);
                    ascentTick = tick;
                    ground = BlockPos.m_274561_(entity.m_20185_(), 0, entity.m_20189_());
                }
            }
        }
        assertEquals("IDLE ASCENT DIVE IDLE", phases.toString());
        assertEquals(1201, ascentTick);
        assertTrue(host.run("data " + korosensei).contains("CatastropheCountdown:-1L"));
        assertTrue(host.level.m_8055_(ground).m_60795_(), "the impact blew the floor away");
    }

    @Test
    void useCyclesThroughThePresetsAndWrapsAround() {
        HostTestSupport.clear(host);
        int slot = HostTestSupport.hold(host, "world_end_setter", 1);
        for (int i = 0; i < 7; i++) {
            host.run("use");
        }
        String status = host.run("status");
        assertTrue(status.contains("[World end countdown: 1 min] [World end countdown: 5 min] [World end countdown: 10 min]"
                + " [World end countdown: 30 min] [World end countdown: 60 min] [World end countdown: None] [World end countdown: 1 min]\n"), status);
        assertTrue(status.contains(slot + "=1 ansatsu_classroom:world_end_setter{SelectedSeconds:60}"), status);
    }
}
