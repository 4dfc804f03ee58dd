// Stand-in for Minecraft's Abilities: a player's creative building flag and walking/flying speeds.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
    private float walkingSpeed = 0.1F;
    private float flyingSpeed = 0.05F;

    public float m_35947_() {
        return this.walkingSpeed;
    }

    public void m_35948_(float speed) {
        this.walkingSpeed = speed;
    }

    public float m_35942_() {
        return this.flyingSpeed;
    }

    public void m_35943_(float speed) {
        this.flyingSpeed = speed;
    }
}
