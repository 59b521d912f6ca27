package com.ibm.team.integration.lqe.lib.utils;

/**
 * The executors and executor shutdown of the library: those of
 * {@link com.ibm.team.jis.lqe.util.ThreadUtil}.
 */
public class ThreadUtil extends com.ibm.team.jis.lqe.util.ThreadUtil {
}
