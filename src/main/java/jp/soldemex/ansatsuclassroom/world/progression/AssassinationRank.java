/*
 * Fixed assassination ranks, each pairing an experience threshold with a string id and a set of
 * per-rank stat values. fromExp maps an experience total to the highest rank whose threshold it
 * reaches.
 */
package jp.soldemex.ansatsuclassroom.world.progression;

public enum AssassinationRank {
    /**
     * Constants must stay in ascending requiredExp order, because fromExp keeps the last match in
     * declaration order.
     */
    NONE(0, "none", 1.0F, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0F, 0.100F, 0.050F, 1.00F, 0, 1),
    BEGINNER(300, "beginner", 1.12F, 2, 0.050, 1.20, 1.40, 4.0, 0.08, 0.12F, 0.113F, 0.058F, 0.94F, 1, 2),
    INTERMEDIATE(1_500, "intermediate", 1.30F, 4, 0.100, 2.80, 3.20, 8.0, 0.18, 0.22F, 0.126F, 0.067F, 0.82F, 2, 3),
    PRO(15_000, "pro", 1.60F, 6, 0.180, 5.20, 5.60, 16.0, 0.30, 0.34F, 0.145F, 0.082F, 0.68F, 3, 4);

    private final int requiredExp;
    private final String id;
    private final float throwSpeedMultiplier;
    private final int cooldownReduction;
    private final double movementSpeedBonus;
    private final double attackSpeedBonus;
    private final double attackDamageBonus;
    private final double maxHealthBonus;
    private final double knockbackResistanceBonus;
    private final float stepHeightBonus;
    private final float walkingSpeed;
    private final float flyingSpeed;
    /**
     * Goes from 1.00 at NONE down to 0.68 at PRO, while shotgunPelletBonus rises from 0 to 3.
     */
    private final float firearmSpreadMultiplier;
    private final int shotgunPelletBonus;
    private final int knifeVolleyCount;

    /**
     * Arguments follow the constant rows column for column, so a column placed out of order would
     * silently land in the wrong field.
     */
    AssassinationRank(int requiredExp, String id, float throwSpeedMultiplier, int cooldownReduction, double movementSpeedBonus, double attackSpeedBonus, double attackDamageBonus, double maxHealthBonus, double knockbackResistanceBonus, float stepHeightBonus, float walkingSpeed, float flyingSpeed, float firearmSpreadMultiplier, int shotgunPelletBonus, int knifeVolleyCount) {
        this.requiredExp = requiredExp;
        this.id = id;
        this.throwSpeedMultiplier = throwSpeedMultiplier;
        this.cooldownReduction = cooldownReduction;
        this.movementSpeedBonus = movementSpeedBonus;
        this.attackSpeedBonus = attackSpeedBonus;
        this.attackDamageBonus = attackDamageBonus;
        this.maxHealthBonus = maxHealthBonus;
        this.knockbackResistanceBonus = knockbackResistanceBonus;
        this.stepHeightBonus = stepHeightBonus;
        this.walkingSpeed = walkingSpeed;
        this.flyingSpeed = flyingSpeed;
        this.firearmSpreadMultiplier = firearmSpreadMultiplier;
        this.shotgunPelletBonus = shotgunPelletBonus;
        this.knifeVolleyCount = knifeVolleyCount;
    }

    public int requiredExp() { return requiredExp; }
    public String id() { return id; }
    public float throwSpeedMultiplier() { return throwSpeedMultiplier; }
    public int cooldownReduction() { return cooldownReduction; }
    public double movementSpeedBonus() { return movementSpeedBonus; }
    public double attackSpeedBonus() { return attackSpeedBonus; }
    public double attackDamageBonus() { return attackDamageBonus; }
    public double maxHealthBonus() { return maxHealthBonus; }
    public double knockbackResistanceBonus() { return knockbackResistanceBonus; }
    public float stepHeightBonus() { return stepHeightBonus; }
    public float walkingSpeed() { return walkingSpeed; }
    public float flyingSpeed() { return flyingSpeed; }
    public float firearmSpreadMultiplier() { return firearmSpreadMultiplier; }
    public int shotgunPelletBonus() { return shotgunPelletBonus; }

    /**
     * Rises from 1 at NONE to 4 at PRO.
     */
    public int knifeVolleyCount() {
        return knifeVolleyCount;
    }

    /**
     * Walks every rank and keeps the last one reached. For example, 1,499 gives BEGINNER and 1,500
     * gives INTERMEDIATE. Negative totals stay at the starting NONE.
     */
    public static AssassinationRank fromExp(int exp) {
        AssassinationRank result = NONE;
        for (AssassinationRank rank : values()) if (exp >= rank.requiredExp) result = rank;
        return result;
    }
}
