package com.ibm.team.enterprise.automation.common.summary;

/**
 * A changeset that was included in the build.
 */
public interface IChangeSetNode extends INode {

}
