/*
 * Lays pads of anti_sensei_block and checks two cases: an assassin standing on one must lose
 * health within 12 ticks, and Korosensei standing on one must, within 3 ticks, fall below 500
 * health and have a PartIntegrity entry at 0.0.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class AntiSenseiBlockTest {
    @Test
    void korosenseiTouchingItIsWeakenedAndOtherMobsAreHurt() {
        ExampleHost host = new ExampleHost().start();
        HostTestSupport.pad(host, "anti_sensei_block", 6, 4);
        int assassin = HostTestSupport.summon(host, "assassin_beginner", 6.5, 2, 4.5);
        host.run("tick 12");
        assertTrue(((LivingEntity) host.level.m_6815_(assassin)).m_21223_() < 32.0F, host.run("status"));

        host.level.m_6815_(assassin).m_146870_();
        HostTestSupport.pad(host, "anti_sensei_block", 0, 4);
        int korosensei = HostTestSupport.summon(host, "korosensei", 0.5, 2, 4.5);
        host.run("tick 3");
        String data = host.run("data " + korosensei);
        // The regex looks for a 0.0f value anywhere inside the PartIntegrity compound.
        assertTrue(HostTestSupport.number(data, "Health") < 500 && data.matches(".*PartIntegrity:\\{[^}]*:0\\.0f.*"), data);
    }
}
