/*
 * Client library factory whose only job is building a ResourcePreviewManager tied to the supplied
 * library context.
 */
package com.ibm.team.calm.foundation.client.internal.preview;

import com.ibm.team.calm.foundation.client.preview.ResourcePreviewManager;
import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class ResourcePreviewManagerFactory extends ClientLibraryFactory {

    @Override
    public Object createClientLibrary (IClientLibraryContext context) {
        // Each call constructs a fresh manager; this factory caches nothing itself.
        return new ResourcePreviewManager(context);
    }

}
