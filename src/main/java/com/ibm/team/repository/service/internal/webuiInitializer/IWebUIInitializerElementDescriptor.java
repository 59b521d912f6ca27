package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IWebUIInitializer;

/**
 * A webuiInitializer extension element: the id its initialization data is
 * given under in the web UI's bootstrap data, and the extension service that
 * makes the data.
 */
public interface IWebUIInitializerElementDescriptor {

	public String getIdAttribute();

	public IExtensionServiceElementDescriptor<IWebUIInitializer> getExtensionServiceElementDescriptor();
}
