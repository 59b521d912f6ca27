package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;

/**
 * The accept and deliver flows a workspace (or one of its components) currently uses and uses by
 * default, by the item id of the flow node.
 */
public interface CurrentFlows extends Helper {
	UUID getCurrentAcceptFlow();

	void setCurrentAcceptFlow(UUID value);

	void unsetCurrentAcceptFlow();

	UUID getDefaultAcceptFlow();

	void setDefaultAcceptFlow(UUID value);

	void unsetDefaultAcceptFlow();

	UUID getCurrentDeliverFlow();

	void setCurrentDeliverFlow(UUID value);

	void unsetCurrentDeliverFlow();

	UUID getDefaultDeliverFlow();

	void setDefaultDeliverFlow(UUID value);

	void unsetDefaultDeliverFlow();
}
