// Stand-in for Minecraft's RandomSource (host stand-in, not the real game).
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random = new Random();

    private RandomSource() {
    }

    /** create: a new randomly seeded source. */
    public static RandomSource m_216327_() {
        return new RandomSource();
    }

    /** nextDouble: in [0, 1). */
    public double m_188500_() {
        return random.nextDouble();
    }

    /** nextInt: in [0, bound); the bound must be positive. */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    /** nextLong */
    public long m_188505_() {
        return random.nextLong();
    }
}
