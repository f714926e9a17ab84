// Stand-in for MineColonies's CitizenData (host stand-in, not the real game).
package com.minecolonies.core.colony;

/** A citizen's data; here only its job. */
public class CitizenData {
    private final String job;

    public CitizenData(String job) {
        this.job = job;
    }

    /** The job's name, e.g. guard or builder; null for a citizen without a job. */
    public String getJob() {
        return job;
    }
}
