// Stand-in for Minecraft's RandomSource (host stand-in, not the real game).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create: a new randomly seeded source. */
    static RandomSource m_216327_() {
        Random random = new Random();
        return new RandomSource() {
            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long m_188505_() {
                return random.nextLong();
            }
        };
    }

    /** nextDouble: in [0, 1). */
    double m_188500_();

    /** nextInt: in [0, bound); the bound must be positive. */
    int m_188503_(int bound);

    /** nextLong */
    long m_188505_();
}
