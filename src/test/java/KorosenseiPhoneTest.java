/*
 * Checks the phone in a fresh host. With no Korosensei, use fails. Once one is summoned about 42
 * blocks away, use succeeds, sets his RapidResponseTicks to 600 and costs the phone one durability
 * point. Within 20 ticks he comes closer than 6 to the player.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KorosenseiPhoneTest {
    @Test
    void callingBringsKorosenseiToTheCaller() {
        ExampleHost host = new ExampleHost().start();
        int phone = HostTestSupport.hold(host, "korosensei_phone", 1);
        assertEquals("use FAIL", host.run("use"), "nobody to answer");

        int korosensei = HostTestSupport.summon(host, "korosensei", 30, 1, 30);
        assertEquals("use CONSUME", host.run("use"));
        assertTrue(host.run("data " + korosensei).contains("RapidResponseTicks:600"));
        assertTrue(host.run("status").contains(phone + "=1 ansatsu_classroom:korosensei_phone{Damage:1}"));

        host.run("tick 20");
        assertTrue(host.level.m_6815_(korosensei).m_20270_(host.player) < 6.0F, host.run("status"));
    }
}
