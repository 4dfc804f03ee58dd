/*
 * Summons two students from the register: sugaya first, then, after 15 more sneak uses, one that
 * must be RITSU at a separate spot. With Korosensei summoned, after 80 ticks both must target him,
 * both must have fired bullets and both must hold their profile's main-hand item. Sugaya must be
 * more than 6 blocks from home and ritsu within 2.5. Once Korosensei is removed, 200 ticks must
 * bring sugaya back within 6 blocks of home.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentEntity;
import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentProfile;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiBulletEntity;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ClassEStudentTest {
    @Test
    void registeredStudentsAnswerFightByProfileAndGoHome() {
        ExampleHost host = new ExampleHost().start();
        HostTestSupport.hold(host, "class_e_student_register", 1);
        host.run("sneak on");
        host.run("use");
        host.run("sneak off");
        host.run("use");
        host.run("tick 10");
        // Taken before the second student exists, so the 5-block search can only return sugaya.
        ClassEStudentEntity sugaya = host.level.m_45976_(ClassEStudentEntity.class, host.player.m_20191_().m_82400_(5)).get(0);
        host.run("interact " + sugaya.m_19879_());
        String status = host.run("status");
        assertTrue(status.contains("[菅谷 創介 - 工作と偽装が得意な器用型。包囲時の読み合いに強い。]"), status);

        host.run("sneak on");
        for (int step = 0; step < 15; step++) {
            host.run("use");
        }
        host.run("sneak off");
        // Moving 10 blocks away lets the 5-block search below pick up the new student instead of
        // sugaya.
        host.run("tp 10.5 1 0.5");
        host.run("use");
        ClassEStudentEntity ritsu = host.level.m_45976_(ClassEStudentEntity.class, host.player.m_20191_().m_82400_(5)).get(0);
        assertEquals(ClassEStudentProfile.RITSU, ritsu.getProfile());

        Entity korosensei = host.level.m_6815_(HostTestSupport.summon(host, "korosensei", 5, 1, 30));
        Set<Entity> shooters = new HashSet<>();
        for (int tick = 0; tick < 80; tick++) {
            host.run("tick");
            // The owner of every bullet alive on each tick is collected, so a student counts as a
            // shooter if any of its bullets was seen.
            host.level.entities().stream().filter(e -> e instanceof AntiSenseiBulletEntity).forEach(e -> shooters.add(((AntiSenseiBulletEntity) e).m_19749_()));
        }
        for (ClassEStudentEntity student : new ClassEStudentEntity[] {sugaya, ritsu}) {
            assertSame(korosensei, student.m_5448_());
            assertTrue(shooters.contains(student));
            assertEquals(ForgeRegistries.ITEMS.getKey(student.getProfile().createMainHandDisplay().m_41720_()), ForgeRegistries.ITEMS.getKey(student.m_21205_().m_41720_()));
        }
        // Distance from each home anchor separates the student that charged from the one that held
        // its position.
        assertTrue(sugaya.m_20182_().m_82554_(sugaya.getHomeAnchor()) > 6.0 && ritsu.m_20182_().m_82554_(ritsu.getHomeAnchor()) < 2.5);

        korosensei.m_146870_();
        host.run("tick 200");
        assertTrue(sugaya.m_20182_().m_82554_(sugaya.getHomeAnchor()) <= 6.0, host.run("status"));
    }
}
