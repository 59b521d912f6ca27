/*
 * Adds no methods; implementers provide only the INode contract.
 */
package com.ibm.team.enterprise.automation.common.summary;

public interface ILinkedBuildableFileNode extends INode {

}
