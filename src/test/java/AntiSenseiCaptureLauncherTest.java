/*
 * Fires the capture launcher at a point short of Korosensei. Korosensei must then have more than
 * 40 RestraintTicks, an assassin three blocks to the side must have MobEffects.f_19597_, and the
 * launcher must have taken one point of damage.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class AntiSenseiCaptureLauncherTest {
    private static final ExampleHost host = new ExampleHost().start();

    @Test
    void theNetCapturesKorosenseiNearWhereItLandsAndSlowsOtherLivingThings() {
        host.run("give student_id");
        int launcher = HostTestSupport.hold(host, "anti_sensei_capture_launcher", 1);
        int korosensei = HostTestSupport.summon(host, "korosensei", 0.5, 1, 8.5);
        int assassin = HostTestSupport.summon(host, "assassin_beginner", 3.5, 1, 8.5);
        // Aiming at z 6.5, two blocks short of Korosensei, shows that the net catches near where
        // it lands and does not need a direct hit.
        host.run("look 0.5 1 6.5");
        host.run("use");
        host.run("tick 5");
        String data = host.run("data " + korosensei);
        assertTrue(HostTestSupport.number(data, "RestraintTicks") > 40, data);
        assertTrue(((LivingEntity) host.level.m_6815_(assassin)).m_21023_(MobEffects.f_19597_));
        assertTrue(HostTestSupport.inventory(host).contains(launcher + "=1 ansatsu_classroom:anti_sensei_capture_launcher{Damage:1}"));
    }
}
