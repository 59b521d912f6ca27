package com.ibm.team.build.extensions.toolkit.ant;

import com.ibm.team.build.extensions.common.debug.DebugGroup;

import org.apache.tools.ant.Task;

/**
 * Often referred to as a "marker class", the class provides the annotation for Debug objects default debug group name for Base Ant Toolkit artifacts.
 */
@DebugGroup("gateway")
public class DebugTask extends Task {
    
    public DebugTask() {

       // Binds to the shared project, which is null if setProject has not been called yet.
       this.setProject(AntInstance.getInstance().getProject());
    }
}
