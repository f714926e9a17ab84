// Stand-in for MineColonies's ServerConfiguration (host stand-in, not the real game).
package com.minecolonies.api.configuration;

/** The raid timing settings of MineColonies' server config, with MineColonies' defaults (10 and 14 nights). */
public class ServerConfiguration {
    public final IntValue minimumNumberOfNightsBetweenRaids = new IntValue(10);
    public final IntValue averageNumberOfNightsBetweenRaids = new IntValue(14);

    /** A config value holder. */
    public static class IntValue {
        private int value;

        IntValue(int value) {
            this.value = value;
        }

        public Integer get() {
            return value;
        }

        /** Host: changes the value. */
        public void set(int value) {
            this.value = value;
        }
    }
}
