/*
 * Adapts an Ant Task to ILoggingInterface, so code that writes through that interface lands in the
 * task's log. Each method forwards its message at the matching Ant priority, from MSG_ERR down to
 * MSG_DEBUG.
 */
package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.teamz.build.ant.zos.utils.ILoggingInterface;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Used to map Task Log to ILoggingInterface
 *
 */
public class TaskLog implements ILoggingInterface {

    private Task task;

    public TaskLog(Task task)
    {
        this.task=task;
    }

    @Override
    public void err(String msg) {
        task.log(msg,Project.MSG_ERR);
    }

    @Override
    public void warn(String msg) {
        task.log(msg,Project.MSG_WARN);
    }

    @Override
    public void info(String msg) {
        task.log(msg,Project.MSG_INFO);
    }

    @Override
    public void verbose(String msg) {
        task.log(msg,Project.MSG_VERBOSE);
    }

    @Override
    public void debug(String msg) {
        task.log(msg,Project.MSG_DEBUG);
    }
}
