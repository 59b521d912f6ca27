/*
 * Supplies the web UI bootstrap with this application's identity, URLs and localized texts. URL
 * methods fetch the server description service from the OSGi services manager on every call and
 * rethrow registry failures as unchecked RuntimeExceptions. The name and description come from
 * Messages in the requested locale, while the version ignores the locale.
 */
package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.util.Locale;

import net.galbenia.ajax.AbstractBootstrapProperties;

public class RTCWebUIBootstrapProperties extends AbstractBootstrapProperties {

    private static final String CCM_APP_ID = "http://galbenia.net/application/ccm";
    
    @Override
    public String getDiscoveryServiceUrl(String fromUrl) {
        try {
            IServerDescriptionService descSvc = (IServerDescriptionService) OsgiServicesManager.INSTANCE
                    .getServiceByClass(IServerDescriptionService.class);
            return descSvc.getJazzTeamServerDiscoveryService();
        } catch (TeamServiceRegistryException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getFrontsideUrl() {
        try {
            IServerDescriptionService descSvc = (IServerDescriptionService) OsgiServicesManager.INSTANCE
                    .getServiceByClass(IServerDescriptionService.class);
            return descSvc.getPublicUriRoot();
        } catch (TeamServiceRegistryException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getApplicationName(Locale l) {
        return Messages.getClientString("RTCWebUIBootstrapProperties.NAME", l);
    }

    @Override
    public String getApplicationIdentifier() {
        return CCM_APP_ID;
    }

    @Override
    public String getApplicationVersion(Locale l) {
        return ProductRegistry.getApplicationVersion();
    }

    @Override
    public String getApplicationDescription(Locale l) {
        return Messages.getClientString("RTCWebUIBootstrapProperties.DESCRIPTION", l);
    }

    /**
     * Adds a slash only when the root lacks one, so a root ending in ccm becomes ccm/ before the
     * image path is appended. Either way exactly one separator appears between root and path.
     */
    @Override
    public String getApplicationIconUrl() {
        String frontsideUrl = getFrontsideUrl();
        if(!frontsideUrl.endsWith("/"))
            frontsideUrl += "/";
        return frontsideUrl + "web/com.ibm.team.rtc.web/ui/graphics/UICustomizations/RTC_16.png";
    }

    /**
     * No auth token is offered; callers receive null.
     */
    @Override
    public String getApplicationAuthToken() {
        return null;
    }

}
