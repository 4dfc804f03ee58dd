// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mod spawns.
package net.minecraft.core.particles;

/**
 * Builds unregistered instances; Minecraft registers each type in the particle type registry.
 */
public final class ParticleTypes {
    public static final SimpleParticleType f_123747_ = new SimpleParticleType("minecraft:flash");
    public static final SimpleParticleType f_123748_ = new SimpleParticleType("minecraft:happy_villager");
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>("minecraft:item");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("minecraft:smoke");
    public static final SimpleParticleType f_123763_ = new SimpleParticleType("minecraft:sneeze");
    public static final SimpleParticleType f_123766_ = new SimpleParticleType("minecraft:sweep_attack");
    public static final SimpleParticleType f_123769_ = new SimpleParticleType("minecraft:splash");
    public static final SimpleParticleType f_123777_ = new SimpleParticleType("minecraft:campfire_cosy_smoke");
    public static final SimpleParticleType f_123792_ = new SimpleParticleType("minecraft:angry_villager");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("minecraft:cloud");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("minecraft:crit");
    public static final SimpleParticleType f_123799_ = new SimpleParticleType("minecraft:dragon_breath");
    public static final SimpleParticleType f_123809_ = new SimpleParticleType("minecraft:enchant");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType f_123812_ = new SimpleParticleType("minecraft:explosion_emitter");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("minecraft:explosion");
    public static final SimpleParticleType f_175828_ = new SimpleParticleType("minecraft:wax_on");
    public static final SimpleParticleType f_175829_ = new SimpleParticleType("minecraft:wax_off");
    public static final SimpleParticleType f_175830_ = new SimpleParticleType("minecraft:electric_spark");
}
