package com.ibm.team.enterprise.automation.common.summary;

/**
 * Root for container outputs and modelmap outputs.
 */
public interface IAdditionalOutputsNode extends INode {

}
