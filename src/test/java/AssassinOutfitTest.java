/*
 * Wears the latest outfit by using it and checks that it moves to slot 38, sets three attribute
 * values and adds two effects. Using a second copy then puts that one on and returns the first to
 * the inventory.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class AssassinOutfitTest {
    @Test
    void useWearsTheOutfitWithItsModifiersAndEffects() {
        ExampleHost host = new ExampleHost().start();
        HostTestSupport.hold(host, "assassin_outfit_latest", 1);
        assertEquals("use CONSUME", host.run("use"));
        host.run("tick 2");

        // The outfit must be the only item listed, sitting in slot 38, and the trailing newline
        // rules out any later entry.
        assertTrue(host.run("status").contains("inventory: 38=1 ansatsu_classroom:assassin_outfit_latest\n"));
        assertEquals(7.0, host.player.m_21051_(Attributes.f_22284_).m_22135_());
        assertEquals(2.65, host.player.m_21051_(Attributes.f_22281_).m_22135_(), 1.0E-9);
        assertEquals(0.111, host.player.m_21051_(Attributes.f_22279_).m_22135_(), 1.0E-6);
        String data = host.run("data " + host.player.m_19879_());
        assertTrue(data.contains("{Id:\"jump_boost\",Amplifier:1") && data.contains("{Id:\"resistance\",Amplifier:0"), data);

        // A second copy of the same outfit is put on and the worn one comes back to the inventory.
        HostTestSupport.hold(host, "assassin_outfit_latest", 1);
        host.run("use");
        // The regex requires exactly two entries: the returned outfit in some slot and the newly
        // worn one in 38.
        assertTrue(HostTestSupport.inventory(host).matches("inventory: \\d+=1 ansatsu_classroom:assassin_outfit_latest 38=1 ansatsu_classroom:assassin_outfit_latest"),
                HostTestSupport.inventory(host));
    }
}
