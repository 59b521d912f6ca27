package com.ibm.team.enterprise.automation.common.summary;

/**
 * Root of the Build Summary tree.
 */
public interface ISummaryNode extends INode {

}
