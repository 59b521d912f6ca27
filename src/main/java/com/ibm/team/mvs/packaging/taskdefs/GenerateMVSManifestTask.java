package com.ibm.team.mvs.packaging.taskdefs;

import org.apache.tools.ant.Task;

/**
 * Ant task with no implementation of its own.
 */
public class GenerateMVSManifestTask extends Task {

}
