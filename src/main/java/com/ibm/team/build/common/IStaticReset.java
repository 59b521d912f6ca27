package com.ibm.team.build.common;

/**
 * Marks a class that keeps state in static fields (singletons, caches, shared executors) across the
 * tasks of one build. Each such class clears that state in its own
 * <code>public static void staticMemoryReset()</code>, so that a build run after it in the same
 * virtual machine starts afresh.
 */
public interface IStaticReset {
}
