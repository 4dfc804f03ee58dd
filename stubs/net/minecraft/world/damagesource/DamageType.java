// Stand-in for Minecraft's DamageType: the kind of damage that damage type tags group.
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() {
    }
}
