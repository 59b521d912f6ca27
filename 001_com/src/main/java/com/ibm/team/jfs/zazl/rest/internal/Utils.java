/*
 * Scans the context's bundles in order and returns the first one whose symbolic name matches, or
 * null.
 */
package com.ibm.team.jfs.zazl.rest.internal;

import unnamed.Bundle;
import unnamed.BundleContext;

public class Utils {

    public static Bundle findBundle(String namespace, BundleContext context) {
        final Bundle[] bundles = context.getBundles();
        for (Bundle bundle : bundles) {
            // A null namespace matches the first bundle with no symbolic name.
            if (namespace == null) {
                if (bundle.getSymbolicName() == null) {
                    return bundle;
                }
            } else if (namespace.equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        return null;
    }

}
