package com.ibm.team.repository.service.internal.auth.proxy;

import com.ibm.team.jfs.app.util.oauth.OAuthAccessTokenStorageService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 *  Registers the OAuthAccessTokenStorageService implementation while the bundle is active.
 */
public class Activator implements BundleActivator {

    public void start(BundleContext context) throws Exception {
        // install the proxy-backed OAuthAccessTokenStorageService instance
        OAuthAccessTokenStorageService.setInstance(new OAuthAccessTokenStorageServiceImpl());
    }

    public void stop(BundleContext context) throws Exception {
        // Clearing the shared instance on stop means callers no longer reach this implementation
        // once the bundle is inactive.
        OAuthAccessTokenStorageService.setInstance(null);
    }

}
