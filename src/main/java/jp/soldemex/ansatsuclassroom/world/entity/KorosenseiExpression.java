/*
 * Thirteen facial expressions, each with an explicit serializedId, a body RGB triple, an accent
 * RGB triple (every component between 0 and 1) and a stripe flag. The shows* predicates choose
 * overlay features by comparing constant identity. byId maps a stored id back to a constant.
 */
package jp.soldemex.ansatsuclassroom.world.entity;

public enum KorosenseiExpression {
    /**
     * Storage goes through serializedId, not ordinal, so constants can be reordered safely as long
     * as the ids stay unique. Today the ids equal the ordinals 0 to 12. Only SMUG has striped set
     * to true.
     */
    CALM(0, 0.98F, 0.88F, 0.18F, 0.98F, 0.88F, 0.18F, false),
    SMUG(1, 0.94F, 0.89F, 0.52F, 0.46F, 0.80F, 0.52F, true),
    RELAXED(2, 0.96F, 0.86F, 0.94F, 0.98F, 0.76F, 0.90F, false),
    ANGRY(3, 0.73F, 0.56F, 0.86F, 0.55F, 0.34F, 0.74F, false),
    FURIOUS(4, 0.26F, 0.12F, 0.18F, 0.16F, 0.05F, 0.08F, false),
    THINKING(5, 0.70F, 0.86F, 0.98F, 0.78F, 0.92F, 1.00F, false),
    BLANK(6, 0.95F, 0.94F, 0.76F, 0.95F, 0.94F, 0.76F, false),
    CORRECT(7, 0.98F, 0.56F, 0.22F, 1.00F, 0.68F, 0.26F, false),
    WRONG(8, 0.61F, 0.36F, 0.82F, 0.74F, 0.48F, 0.90F, false),
    SUNBURNED(9, 0.26F, 0.18F, 0.12F, 0.16F, 0.12F, 0.09F, false),
    PANICKED(10, 0.96F, 0.90F, 0.40F, 0.90F, 0.92F, 1.00F, false),
    CRYING(11, 0.98F, 0.90F, 0.28F, 0.70F, 0.84F, 1.00F, false),
    WET(12, 0.56F, 0.74F, 0.98F, 0.66F, 0.86F, 1.00F, false);

    private final int serializedId;
    private final float bodyRed;
    private final float bodyGreen;
    private final float bodyBlue;
    private final float accentRed;
    private final float accentGreen;
    private final float accentBlue;
    private final boolean striped;

    KorosenseiExpression(int serializedId, float bodyRed, float bodyGreen, float bodyBlue, float accentRed, float accentGreen, float accentBlue, boolean striped) {
        this.serializedId = serializedId;
        this.bodyRed = bodyRed;
        this.bodyGreen = bodyGreen;
        this.bodyBlue = bodyBlue;
        this.accentRed = accentRed;
        this.accentGreen = accentGreen;
        this.accentBlue = accentBlue;
        this.striped = striped;
    }

    public int serializedId() {
        return this.serializedId;
    }

    public float bodyRed() {
        return this.bodyRed;
    }

    public float bodyGreen() {
        return this.bodyGreen;
    }

    public float bodyBlue() {
        return this.bodyBlue;
    }

    public float accentRed() {
        return this.accentRed;
    }

    public float accentGreen() {
        return this.accentGreen;
    }

    public float accentBlue() {
        return this.accentBlue;
    }

    public boolean striped() {
        return this.striped;
    }

    /**
     * FURIOUS is the only constant that passes both this check and showsFuriousMask; ANGRY passes
     * only this one.
     */
    public boolean showsAngryBrows() {
        return this == ANGRY || this == FURIOUS;
    }

    public boolean showsTears() {
        return this == CRYING;
    }

    public boolean showsSweat() {
        return this == PANICKED;
    }

    public boolean showsFuriousMask() {
        return this == FURIOUS;
    }

    /**
     * Linear scan that returns the first constant with a matching id, so a duplicated id would
     * hide every later constant that uses it. An unknown id, such as 13 or -1, falls back to CALM.
     */
    public static KorosenseiExpression byId(int id) {
        for (KorosenseiExpression expression : values()) {
            if (expression.serializedId == id) {
                return expression;
            }
        }
        return CALM;
    }
}
