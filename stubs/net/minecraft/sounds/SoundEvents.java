// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11705_ = of("entity.blaze.shoot");
    public static final SoundEvent f_11736_ = of("block.beacon.activate");
    public static final SoundEvent f_11739_ = of("block.beacon.power_select");
    public static final SoundEvent f_11745_ = of("block.chain.place");
    public static final SoundEvent f_11847_ = of("item.crossbow.shoot");
    public static final SoundEvent f_11852_ = of("entity.enderman.teleport");
    public static final SoundEvent f_11909_ = of("entity.generic.burn");
    public static final SoundEvent f_11913_ = of("entity.generic.explode");
    public static final SoundEvent f_11928_ = of("entity.firework_rocket.blast");
    public static final SoundEvent f_12089_ = of("entity.lightning_bolt.impact");
    public static final Holder.Reference<SoundEvent> f_12211_ = new Holder.Reference<>(of("block.note_block.chime"));
    public static final SoundEvent f_12317_ = of("entity.player.attack.sweep");
    public static final SoundEvent f_12324_ = of("entity.player.hurt_drown");
    public static final SoundEvent f_12331_ = of("block.sand.break");
    public static final SoundEvent f_12392_ = of("block.slime_block.place");
    public static final SoundEvent f_12444_ = of("block.stone_button.click_on");
    public static final SoundEvent f_12473_ = of("entity.snowball.throw");
    public static final SoundEvent f_12507_ = of("entity.villager.no");
    public static final SoundEvent f_12513_ = of("item.totem.use");
    public static final SoundEvent f_12520_ = of("item.trident.throw");
    public static final SoundEvent f_12524_ = of("block.tripwire.click_on");
    public static final SoundEvent f_12639_ = of("block.wool.break");
    public static final SoundEvent f_12642_ = of("block.wool.place");

    /**
     * Creates unregistered events; Minecraft registers each in the sound event registry.
     */
    private static SoundEvent of(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
