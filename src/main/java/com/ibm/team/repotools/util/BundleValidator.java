/*
 * Collects the framework's bundles that are still only in the INSTALLED state, with two cases
 * accepted. isValidState checks in order: any state other than INSTALLED passes, and an installed
 * bundle whose symbolic name begins with the Equinox launcher prefix passes. The single jdbc4
 * bundle also passes when the running Java version starts with "1.5". getInvalidBundles returns
 * every other installed bundle in the order the context lists them.
 */
package com.ibm.team.repotools.util;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class BundleValidator {
    private static final String JAVA_VERSION_PROPERTY_KEY = "java.version"; //$NON-NLS-1$
    private BundleContext context;

    public BundleValidator(BundleContext context) {
        super();
        setBundleContext(context);
    }

    private BundleContext getBundleContext() {
        return this.context;
    }

    public List<Bundle> getInvalidBundles() {
        BundleContext context = getBundleContext();
        Bundle[] bundles = context.getBundles();
        int length = bundles.length;
        // Sized for the worst case, where every bundle is invalid.
        List<Bundle> invalidBundles = new ArrayList<Bundle>(length);

        for (Bundle bundle : bundles) {
            boolean valid = isValidState(bundle);

            if (!valid) {
                invalidBundles.add(bundle);
            }
        }

        return invalidBundles;
    }

    private String getJavaVersion() {
        return System.getProperty(JAVA_VERSION_PROPERTY_KEY);
    }

    private boolean isEquinoxLauncherBundle(Bundle bundle) {
        String symbolicName = bundle.getSymbolicName();
        boolean match = symbolicName.startsWith("org.eclipse.equinox.launcher."); //$NON-NLS-1$
        return match;
    }

    private boolean isJavaVersion(String version) {
        String javaVersion = getJavaVersion();
        // A plain prefix test: "1.5.0_22" matches "1.5", "1.6.0" does not, and an unset property
        // never matches.
        boolean match = (javaVersion != null) && javaVersion.startsWith(version);
        return match;
    }

    private boolean isJdbc4Bundle(Bundle bundle) {
        String symbolicName = bundle.getSymbolicName();
        boolean match = symbolicName.equals("com.ibm.team.repository.service.jdbc4"); //$NON-NLS-1$
        return match;
    }

    private boolean isValidState(Bundle bundle) {
        int state = bundle.getState();
        boolean valid = (state != Bundle.INSTALLED);

        if (valid) {
            return true;
        }

        valid = isEquinoxLauncherBundle(bundle);

        if (valid) {
            return true;
        }

        valid = isJavaVersion("1.5") && isJdbc4Bundle(bundle); //$NON-NLS-1$

        if (valid) {
            return true;
        }

        return false;
    }

    private void setBundleContext(BundleContext context) {
        this.context = context;
    }
}
