/*
 * Plug-in class for the LPA bundle; its stop override does no work.
 */
package com.ibm.team.lpa.app;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The LPA Plugin.
 */
public class LPAActivator extends Plugin {
    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
