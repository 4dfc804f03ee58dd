/*
 * Both tests share one host and clear it first. The first sets a 1200-tick catastrophe countdown
 * on Korosensei and ticks one at a time, recording each change of CatastrophePhase, and builds
 * stone around him when ASCENT begins. It expects IDLE, ASCENT, DIVE, IDLE, with ASCENT at tick
 * 1201, a countdown of -1, and the floor and pillar gone. The second walks the item's presets and
 * their wrap.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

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
        // From no preset, this use selects 1 min, which is the 1200 ticks of countdown checked
        // below.
        host.run("use");
        assertEquals("interact CONSUME", host.run("interact " + korosensei));
        assertTrue(host.run("data " + korosensei).contains("CatastropheCountdown:1200L"));

        // 1199 ticks leave it just short, so the loop records from tick 1200 on.
        host.run("tick 1199");
        StringBuilder phases = new StringBuilder("IDLE");
        int ascentTick = 0;
        BlockPos ground = null;
        // Ends once the phases read DIVE IDLE; tick 1300 bounds the wait if they never do.
        for (int tick = 1200; tick <= 1300 && !phases.toString().endsWith("DIVE IDLE"); tick++) {
            host.run("tick");
            // The regex cuts the data text down to the quoted word after CatastrophePhase:.
            String phase = host.run("data " + korosensei).replaceAll(".*CatastrophePhase:\"(\\w+)\".*", "$1");
            // A phase is appended only when it differs from the last one, so phases lists changes
            // rather than ticks.
            if (!phases.toString().endsWith(phase)) {
                phases.append(' ').append(phase);
                if (phase.equals("ASCENT")) {
                    Entity entity = host.level.m_6815_(korosensei);
                    ascentTick = tick;
                    // Ground is his x and z at y 0.
                    ground = BlockPos.m_274561_(entity.m_20185_(), 0, entity.m_20189_());
                    // A roof overhead that he rises through, and a pillar underground beside him that the crater digs out.
                    box(ground, -40, 20, -40, 40, 20, 40).forEach(pos -> host.run("setblock " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " stone"));
                    box(ground, -1, -28, 5, 1, -1, 7).forEach(pos -> host.run("setblock " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " stone"));
                }
            }
        }
        assertEquals("IDLE ASCENT DIVE IDLE", phases.toString());
        assertEquals(1201, ascentTick);
        assertTrue(host.run("data " + korosensei).contains("CatastropheCountdown:-1L"));
        assertTrue(host.level.m_8055_(ground).m_60795_(), "the impact blew the floor away");
        assertEquals(0L, box(ground, -1, -28, 5, 1, -1, 7).stream().filter(pos -> !host.level.m_8055_(pos).m_60795_()).count(), "the crater dug the pillar out");
    }

    /**
     * x and z are offsets from origin but y is used as given, so y bounds are absolute: -28..-1
     * lies below y 0 and 20 is the roof height.
     */
    private static List<BlockPos> box(BlockPos origin, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        List<BlockPos> positions = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    positions.add(new BlockPos(origin.m_123341_() + x, y, origin.m_123343_() + z));
                }
            }
        }
        return positions;
    }

    @Test
    void useCyclesThroughThePresetsAndWrapsAround() {
        HostTestSupport.clear(host);
        int slot = HostTestSupport.hold(host, "world_end_setter", 1);
        // From None, seven uses give 1, 5, 10, 30, 60 min, None, then 1 min again.
        for (int i = 0; i < 7; i++) {
            host.run("use");
        }
        String status = host.run("status");
        assertTrue(status.contains("[World end countdown: 1 min] [World end countdown: 5 min] [World end countdown: 10 min]"
                + " [World end countdown: 30 min] [World end countdown: 60 min] [World end countdown: None] [World end countdown: 1 min]\n"), status);
        // The 1 min preset is stored on the item as 60 seconds.
        assertTrue(status.contains(slot + "=1 ansatsu_classroom:world_end_setter{SelectedSeconds:60}"), status);
    }
}
