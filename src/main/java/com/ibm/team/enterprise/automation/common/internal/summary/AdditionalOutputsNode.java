/*
 * Node of type ADDITIONAL_OUTPUTS that collects output nodes in the summary tree; the factory
 * gives it a null id and writes it as an additionalOutputs element with no attributes.
 */
package com.ibm.team.enterprise.automation.common.internal.summary;

import com.ibm.team.enterprise.automation.common.helper.Messages;
import com.ibm.team.enterprise.automation.common.summary.IAdditionalOutputsNode;
import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.repository.common.UUID;

public class AdditionalOutputsNode extends AbstractNode implements IAdditionalOutputsNode {

	public AdditionalOutputsNode(INode parent, UUID nodeId) {
		// The label always comes from the common message bundle; it is not written to XML, so a
		// parsed node gets it afresh from the bundle.
		super(parent, nodeId, Messages
				.getCommonString("ImpactedOutputsNodeLabel")); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.automation.common.internal.summary.AbstractNode#getType()
	 */
	@Override
	public final Type getType() {
		return Type.ADDITIONAL_OUTPUTS;
	}
}
