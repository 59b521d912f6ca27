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

	boolean isSetCurrentAcceptFlow();

	UUID getDefaultAcceptFlow();

	void setDefaultAcceptFlow(UUID value);

	void unsetDefaultAcceptFlow();

	boolean isSetDefaultAcceptFlow();

	UUID getCurrentDeliverFlow();

	void setCurrentDeliverFlow(UUID value);

	void unsetCurrentDeliverFlow();

	boolean isSetCurrentDeliverFlow();

	UUID getDefaultDeliverFlow();

	void setDefaultDeliverFlow(UUID value);

	void unsetDefaultDeliverFlow();

	boolean isSetDefaultDeliverFlow();
}
