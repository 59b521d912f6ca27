/*
 * Exposes a parsed indexer declaration: the extension service that supplies the
 * IJRSResourceIndexer and the content types it handles, plus constants for the element name and
 * plugin id.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jrs.service.IJRSResourceIndexer;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import java.util.List;

public interface IJrsIndexerDescriptor {
	String ELEMENT = "indexer"; //$NON-NLS-1$
	
	String PLUGIN_ID = "com.ibm.team.jrs"; //$NON-NLS-1$
	
	IExtensionServiceElementDescriptor<IJRSResourceIndexer> getExtensionServiceElementDescriptor();
	
	List<IHandlesContentTypeDescriptor> getHandlesContentTypeDescriptors();

}
