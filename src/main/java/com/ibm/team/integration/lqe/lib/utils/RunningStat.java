package com.ibm.team.integration.lqe.lib.utils;

/**
 * The running statistics (count, total, min, max, mean, variance, timed starts and stops) of the
 * library: those of {@link com.ibm.team.jis.lqe.util.RunningStat}.
 */
public class RunningStat extends com.ibm.team.jis.lqe.util.RunningStat {
}
