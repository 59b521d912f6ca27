package com.ibm.team.build.extensions.toolkit.ant;

/**
 * Marks an Ant task or type of the toolkit that traces through a {@link DebuggerAnt}, so that its
 * debug output goes to the Ant log of the task.
 */
public interface IDebugAnt {
}
