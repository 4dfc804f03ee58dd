// Stand-in for Minecraft's RandomSource: a random number source.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    public RandomSource() {
        this.random = new Random();
    }

    public static RandomSource m_216327_() {
        return new RandomSource();
    }

    public boolean m_188499_() {
        return this.random.nextBoolean();
    }

    public double m_188500_() {
        return this.random.nextDouble();
    }

    public float m_188501_() {
        return this.random.nextFloat();
    }

    public int m_188503_(int bound) {
        return this.random.nextInt(bound);
    }

    public double m_188583_() {
        return this.random.nextGaussian();
    }
}
