/*
 * Rewrites the string extension stored under "name" on an OAuth consumer registration. On fetch
 * the mapping service turns it from JPI form into a URL, and on save it turns a URL back into JPI
 * form, so the two methods are inverse steps around storage.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.IRepositoryItemURLRewriter;

public class OAuthConsumerRegistrationItemURLRewriterExtension implements
IRepositoryItemURLRewriter<OAuthConsumerRegistration> {
    private static final String CONSUMER_EXTENSION_NAME = "name";

    @Override
    public void rewriteItemOnFetch(IJPIMappingService mappingService,
            OAuthConsumerRegistration registration)
            throws TeamRepositoryException {
        // The cast throws ClassCastException if the registration does not implement
        // IExtensibleItem. A null extension means none is set, and the item is then left
        // unchanged.
        String jpiScrLocation = ((IExtensibleItem) registration)
                .getStringExtension(CONSUMER_EXTENSION_NAME);
        if (jpiScrLocation != null) {
            String urlScrLocation = mappingService.jpiToUrl(jpiScrLocation);
            ((IExtensibleItem) registration).setStringExtension(
                    CONSUMER_EXTENSION_NAME, urlScrLocation);
        }
    }

    @Override
    public void rewriteItemOnSave(IJPIMappingService mappingService,
            OAuthConsumerRegistration registration) throws TeamRepositoryException {
        String urlScrLocation = ((IExtensibleItem) registration)
                .getStringExtension(CONSUMER_EXTENSION_NAME);
        // As on fetch, a registration without the extension is left as it is; only a non-null
        // value is passed to urlToJpi and written back.
        if (urlScrLocation != null) {
            String jpiScrLocation = mappingService.urlToJpi(urlScrLocation);
            ((IExtensibleItem) registration).setStringExtension(
                    CONSUMER_EXTENSION_NAME, jpiScrLocation);
        }
    }
}
