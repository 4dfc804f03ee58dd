/*
 * Checks what the Korosensei renderer draws by counting vertices per render type in the host's
 * status through HostTestSupport.drawn. A calm Korosensei draws only solid geometry, and a knife
 * attack adds translucent afterimages that are whole copies of the calm frame. The panicked
 * expression brought on by the puzzle ring adds three sweat drops. Nets detach parts, and each
 * missing part removes its boxes from the frame. Full defense draws only a small translucent
 * shape.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiBodyPart;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiExpression;
import org.junit.jupiter.api.Test;

class KorosenseiRendererTest {
    private static final ExampleHost HOST = new ExampleHost().start();
    /**
     * Render type and texture exactly as they appear in the status line, since drawn matches them
     * literally.
     */
    private static final String SOLID = "entity_cutout_no_cull ansatsu_classroom:textures/entity/korosensei.png";
    private static final String TRANSLUCENT = "entity_translucent ansatsu_classroom:textures/entity/korosensei.png";
    // Boxes of each detachable part in KorosenseiModel, 24 vertices (6 faces) each.
    private static final Map<KorosenseiBodyPart, Integer> BOXES =
            Map.of(KorosenseiBodyPart.LEFT_TENTACLE, 22, KorosenseiBodyPart.RIGHT_TENTACLE, 27, KorosenseiBodyPart.LOWER_BODY, 2);

    @Test
    void expressionsBrokenPartsAfterimagesAndFullDefenseChangeWhatIsDrawn() {
        HOST.run("give student_id");
        int id = HostTestSupport.summon(HOST, "korosensei", 0.5, 1, 4);
        KorosenseiEntity korosensei = (KorosenseiEntity) HOST.level.m_6815_(id);
        HOST.run("tick 5");
        int calm = HostTestSupport.drawn(HOST, id, SOLID);
        assertTrue(calm > 0 && HostTestSupport.drawn(HOST, id, TRANSLUCENT) == 0);

        HostTestSupport.hold(HOST, "anti_sensei_knife", 1);
        HOST.run("attack " + id);
        HOST.run("tick");
        int afterimages = HostTestSupport.drawn(HOST, id, TRANSLUCENT);
        // Afterimages must be whole calm frames: at least 5 of them and an exact multiple. For
        // example, a calm count of 1000 allows 5000 or 6000 but not 5500.
        assertTrue(afterimages >= 5 * calm && afterimages % calm == 0, HOST.run("status"));

        // Waits at least 5 and at most 200 ticks for the expression to return to CALM, so the
        // sweat drops are measured against the calm frame.
        for (int tick = 0; tick < 200 && (korosensei.getExpression() != KorosenseiExpression.CALM || tick < 5); tick++) {
            HOST.run("tick");
        }
        HostTestSupport.hold(HOST, "puzzle_ring", 1);
        HOST.run("interact " + id);
        HOST.run("tick");
        assertEquals(KorosenseiExpression.PANICKED, korosensei.getExpression());
        // Each sweat drop is one box of 24 vertices, added on top of the calm count.
        assertEquals(calm + 3 * 24, HostTestSupport.drawn(HOST, id, SOLID), "three sweat drops");

        // Nets break parts, then drive him into full defense. A frame missing a detached part draws that part's boxes
        // fewer than a whole frame with the same expression.
        HostTestSupport.hold(HOST, "anti_sensei_capture_launcher", 1);
        // whole records, per expression, the solid count of a frame in which every detachable part
        // is drawn. A later frame with a lost part is compared only with a frame of the same
        // expression.
        Map<KorosenseiExpression, Integer> whole = new EnumMap<>(KorosenseiExpression.class);
        KorosenseiBodyPart lost = null;
        // Every 32 ticks, the player is moved to 4 less on z from him and fires a net aimed 1.5 in
        // front of him at y 1. The loop stops at full defense or after 1600 ticks.
        for (int tick = 0; tick < 1600 && !korosensei.isFullDefenseActive(); tick++) {
            if (tick % 32 == 0) {
                HOST.run("tp " + korosensei.m_20185_() + " 1 " + (korosensei.m_20189_() - 4));
                HOST.run("look " + korosensei.m_20185_() + " 1 " + (korosensei.m_20189_() - 1.5));
                HOST.run("use");
            }
            HOST.run("tick");
            // Detachable parts drawn below scale 0.1 are listed as low. A frame with none updates
            // whole. The first frame with exactly one part at scale 0, and a known whole count for
            // its expression, is checked once.
            List<KorosenseiBodyPart> low = Arrays.stream(KorosenseiBodyPart.values())
                    .filter(part -> part.canDetach() && korosensei.getRenderPartScale(part) < 0.1F).toList();
            Integer expected = whole.get(korosensei.getExpression());
            if (korosensei.isFullDefenseActive()) {
                break;
            } else if (low.isEmpty()) {
                whole.put(korosensei.getExpression(), HostTestSupport.drawn(HOST, id, SOLID));
            } else if (lost == null && expected != null && low.size() == 1 && korosensei.getRenderPartScale(low.get(0)) == 0.0F) {
                lost = low.get(0);
                // For example, a lost LEFT_TENTACLE of 22 boxes must draw 22 * 24 = 528 fewer
                // solid vertices than the whole frame.
                assertEquals(expected - BOXES.get(lost) * 24, HostTestSupport.drawn(HOST, id, SOLID), lost + " is not drawn");
            }
        }
        assertNotNull(lost);
        assertTrue(korosensei.isFullDefenseActive());
        int shrunken = HostTestSupport.drawn(HOST, id, TRANSLUCENT);
        // In full defense, nothing is solid, and the translucent count is above zero but below
        // half the calm frame.
        assertTrue(HostTestSupport.drawn(HOST, id, SOLID) == 0 && shrunken > 0 && shrunken < calm / 2, HOST.run("status"));
    }
}
