/*
 * Reads the jrsIndexer extension point of the com.ibm.team.jrs plug-in. Each contributed indexer
 * becomes a subscription that pairs the content types it declares with its running implementation.
 * Adding an extension starts the indexer's service descriptor, builds the content-type list and
 * appends the subscription. Removing an extension stops the descriptor. Callers take the
 * subscriptions list to choose indexers by content type.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.internal.http.ContentTypeList;
import com.ibm.team.jrs.service.IJRSResourceIndexer;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class JrsIndexerRegistry extends ExtensionRegistryReader<IJrsIndexerDescriptor> {
    
    private static final String pluginId = "com.ibm.team.jrs"; //$NON-NLS-1$
    private static final String extensionPointId = "jrsIndexer"; //$NON-NLS-1$

    private List<Subscription> subscriptions;
    
    public JrsIndexerRegistry() {
        super(pluginId, extensionPointId);
    }
    
    protected void initialize() {
        super.initialize();
        // The list is created here, after the superclass set-up, and handleExtensionAdded appends
        // to it.
        subscriptions = new ArrayList<Subscription>(29);
    }

    public List<IJrsIndexerDescriptor> getDescriptors() {
        List<IJrsIndexerDescriptor> descriptors = super.getDescriptors();
        return descriptors;
    }
    
    public List<Subscription> getSubscriptions() {
        // Returns the live list rather than a copy, so callers see later additions.
        return subscriptions;
    }

    
    protected IJrsIndexerDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
        IJrsIndexerDescriptor descriptor = new JRSIndexerDescriptor(element);
        
        IExtensionServiceElementDescriptor<IJRSResourceIndexer> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        // The descriptor is started before getImplementation is called for the subscription below.
        extensionServiceElementDescriptor.start();
        
        List<IHandlesContentTypeDescriptor> handles = descriptor.getHandlesContentTypeDescriptors();
        ContentTypeList list = new ContentTypeList();
        // Every declared content type goes into one list; an indexer that declares none gets a
        // list with no types.
        for (IHandlesContentTypeDescriptor handlesDescriptor: handles) {
            String type = handlesDescriptor.getContentType();
            list.addContentType(type);
        }
        
        Subscription subscription = new Subscription(list, (IJRSResourceIndexer) extensionServiceElementDescriptor.getImplementation());
        getSubscriptions().add(subscription);
        return descriptor;
    }

    protected void handleExtensionRemoved(IConfigurationElement element, IJrsIndexerDescriptor descriptor) throws Exception {
        IExtensionServiceElementDescriptor<IJRSResourceIndexer> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        extensionServiceElementDescriptor.stop();        
    }
}
