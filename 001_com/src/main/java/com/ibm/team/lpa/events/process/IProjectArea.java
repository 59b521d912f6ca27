/*
 * Marks a process area that is also a project-area handle.
 */
package com.ibm.team.lpa.events.process;

public interface IProjectArea extends IProcessArea, IProjectAreaHandle {

}
