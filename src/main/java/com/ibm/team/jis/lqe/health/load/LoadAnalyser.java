package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.health.load.LoadLevel;

/**
 * Load utility functions used to produce the "load" and "status" health metrics, over the health
 * metrics' {@link LoadLevel}. The same rules over the metrics' own LoadLevel stand in
 * com.ibm.team.jis.lqe.load.LoadAnalyser; the callers of each package take their own enum.
 */
class LoadAnalyser {

    /**
     * @param loads
     *            Each element of this array should be the output of a call to {@link #getUsageLoad(float, int, int)}
     * @return If ANY element is HIGH then HIGH is returned. Else if ANY element is MEDIUM then MEDIUM is returned. Else
     *         if ANY element is LOW then LOW is returned. Else UNKNOWN is returned.
     */
    static LoadLevel computeOverallLoad(LoadLevel... loads) {
        // The three passes give HIGH precedence over MEDIUM, and MEDIUM over LOW, whatever the
        // argument order. For example, (LOW, UNKNOWN, MEDIUM) yields MEDIUM. No arguments yield
        // UNKNOWN, and a null element throws NullPointerException.
        for (LoadLevel load : loads) {
            if (load.equals(LoadLevel.HIGH)) {
                return LoadLevel.HIGH;
            }
        }

        for (LoadLevel load : loads) {
            if (load.equals(LoadLevel.MEDIUM)) {
                return LoadLevel.MEDIUM;
            }
        }

        for (LoadLevel load : loads) {
            if (load.equals(LoadLevel.LOW)) {
                return LoadLevel.LOW;
            }
        }

        return LoadLevel.UNKNOWN;
    }

    /**
     * @param used
     *            The current amount of used resources, expressed as a percentage (0-100)
     * @param lowWatermark
     *            The low watermark, expressed as a percentage (0-100) (cannot be more than high watermark)
     * @param highWatermark
     *            The high watermark, expressed as a percentage (0-100) (cannot be less than low watermark)
     * @return UNKNOWN if used < 0 or >100 or if either watermark is <=0 or >= 100 or if highWatermark < lowWatermark.
     *         HIGH level usage if used >= highWatermark MEDIUM-level usage if lowWatermark <= used < highWatermark
     *         LOW-level usage if used < lowWatermark
     */
    static LoadLevel getUsageLoad(float used, int lowWatermark, int highWatermark) {
        // Watermarks of exactly 0 or 100 are rejected. Equal watermarks are accepted, but then
        // MEDIUM can never be returned.
        if (lowWatermark <= 0 || lowWatermark >= 100 || highWatermark <= 0 || highWatermark >= 100
                || highWatermark < lowWatermark) {
            return LoadLevel.UNKNOWN;
        }

        // A NaN usage fails every comparison, including the ones below, so it passes this check
        // and ends as MEDIUM.
        if (used < 0 || used > 100) {
            return LoadLevel.UNKNOWN;
        }

        // HIGH is tested first, so usage equal to the high watermark is HIGH. With low 60 and high
        // 85: 85 is HIGH, 80 is MEDIUM, 59.9 is LOW.
        if (used >= highWatermark) {
            return LoadLevel.HIGH;
        }

        if (used < lowWatermark) {
            return LoadLevel.LOW;
        }

        return LoadLevel.MEDIUM;
    }
}
