/*
 * Fixed table of five body parts, each holding tuning numbers that are read through plain
 * accessors. byIndex turns a stored ordinal back into a constant; KorosenseiRemnantEntity uses it
 * both to save and to sync which part a remnant shows.
 */
package jp.soldemex.ansatsuclassroom.world.entity;

import net.minecraft.world.phys.Vec3;

public enum KorosenseiBodyPart {
    /**
     * Constant order is part of the data format: KorosenseiRemnantEntity saves and syncs
     * ordinal(). Reordering or inserting constants would change which part existing saves and
     * synced values decode to. Only the two tentacles and LOWER_BODY set canDetach to true. The
     * tentacles mirror each other, with x offsets of -0.95 and 0.95.
     */
    HEAD("head", 0.10F, 24.0F, 16.0F, false, 16, 84, new Vec3(0.0, 2.35, 0.0), 1.05F),
    CORE("core", 0.08F, 18.0F, 12.0F, false, 18, 96, new Vec3(0.0, 1.35, -0.08), 1.00F),
    LEFT_TENTACLE("left_tentacle", 0.05F, 12.0F, 7.0F, true, 2, 24, new Vec3(-0.95, 1.10, 0.0), 0.92F),
    RIGHT_TENTACLE("right_tentacle", 0.05F, 12.0F, 7.0F, true, 2, 24, new Vec3(0.95, 1.10, 0.0), 0.92F),
    LOWER_BODY("lower_body", 0.07F, 16.0F, 10.0F, true, 14, 76, new Vec3(0.0, 0.45, 0.08), 1.08F);

    private final String id;
    private final float damageFraction;
    private final float integrityLoss;
    private final float fatigueGain;
    private final boolean canDetach;
    private final int baseRecoveryDelayTicks;
    private final int regrowthDurationTicks;
    /**
     * A single shared Vec3 per constant. Every caller of detachOffset() receives the same
     * instance.
     */
    private final Vec3 detachOffset;
    private final float remnantScale;

    KorosenseiBodyPart(
        String id,
        float damageFraction,
        float integrityLoss,
        float fatigueGain,
        boolean canDetach,
        int baseRecoveryDelayTicks,
        int regrowthDurationTicks,
        Vec3 detachOffset,
        float remnantScale
    ) {
        this.id = id;
        this.damageFraction = damageFraction;
        this.integrityLoss = integrityLoss;
        this.fatigueGain = fatigueGain;
        this.canDetach = canDetach;
        this.baseRecoveryDelayTicks = baseRecoveryDelayTicks;
        this.regrowthDurationTicks = regrowthDurationTicks;
        this.detachOffset = detachOffset;
        this.remnantScale = remnantScale;
    }

    public String id() {
        return this.id;
    }

    public float damageFraction() {
        return this.damageFraction;
    }

    public float integrityLoss() {
        return this.integrityLoss;
    }

    public float fatigueGain() {
        return this.fatigueGain;
    }

    public boolean canDetach() {
        return this.canDetach;
    }

    public int baseRecoveryDelayTicks() {
        return this.baseRecoveryDelayTicks;
    }

    public int regrowthDurationTicks() {
        return this.regrowthDurationTicks;
    }

    public Vec3 detachOffset() {
        return this.detachOffset;
    }

    public float remnantScale() {
        return this.remnantScale;
    }

    /**
     * An index that is negative or too large falls back to CORE instead of throwing. For example,
     * -1 and 5 both give CORE, while 4 gives LOWER_BODY. values() makes a new array on each call.
     */
    public static KorosenseiBodyPart byIndex(int index) {
        KorosenseiBodyPart[] values = values();
        if (index < 0 || index >= values.length) {
            return CORE;
        }
        return values[index];
    }
}
