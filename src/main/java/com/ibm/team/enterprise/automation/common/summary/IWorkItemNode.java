package com.ibm.team.enterprise.automation.common.summary;

/**
 * A work item that was included in the build.
 */
public interface IWorkItemNode extends INode {

}
