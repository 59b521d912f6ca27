/*
 * Creates platform-specific service objects by reflection. A subclass names the bundle and class
 * for each service, and createInstance loads that class from the named OSGi bundle and builds it
 * with its no-argument constructor. CURRENT_PLATFORM holds the JFS variant, which points both the
 * template loader and the query service at classes in the same bundle.
 */
package com.ibm.team.vvc.server.common.services;

import com.ibm.team.vvc.server.common.util.ITemplateLoader;

import org.eclipse.core.runtime.Platform;

/**
 * Manages platform-dependent features.
 */
public abstract class PersistencePlatform {

    public static PersistencePlatform CURRENT_PLATFORM = new JfsPersistencePlatform();

    static class ClassInfo {
        String bundle;
        String className;

        ClassInfo(String plugin, String className) {
            this.bundle = plugin;
            this.className = className;
        }
    }

    public ITemplateLoader getTemplateLoader() {
        ClassInfo info = getTemplateLoaderClassInfo();
        return createInstance(info);
    }

    public QueryService getQueryService() {
        ClassInfo info = getQueryServiceClassInfo();
        return createInstance(info);
    }

    /**
     * The cast is unchecked, so the class is never checked against the caller's expected type T; a
     * wrongly named class only fails with a ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    private <T> T createInstance(ClassInfo info) {
        try {
            // A null from Platform.getBundle, meaning no bundle by that name, fails on loadClass,
            // and the catch below handles that failure together with loading and construction
            // errors.
            Class<T> clazz = (Class<T>) Platform.getBundle(info.bundle)
                    .loadClass(info.className);
            return clazz.newInstance();
        } catch (Exception e) {
            ServerRuntimeException.propagate(e);
            return null;
        }
    }

    protected abstract ClassInfo getTemplateLoaderClassInfo();

    protected abstract ClassInfo getQueryServiceClassInfo();

    public static class JfsPersistencePlatform extends PersistencePlatform {

        @Override
        protected ClassInfo getTemplateLoaderClassInfo() {
            return new ClassInfo(
                    "com.ibm.team.vvc.server.common",
                    "com.ibm.team.vvc.server.common.util.SparqlQueryTemplateLoader");
        }

        @Override
        protected ClassInfo getQueryServiceClassInfo() {
            return new ClassInfo(
                    "com.ibm.team.vvc.server.common",
                    "com.ibm.team.vvc.server.common.services.jfs.internal.JfsQueryServiceAdapter");
        }

    }

}
