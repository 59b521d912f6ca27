package com.ibm.team.repository.common.model.impl;

import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TypeRegistryTest {

    /**
     * A model whose factory is touched before its package, once the item type registry has
     * registered the program's packages: the package gets that factory. The classes are loaded
     * afresh, with EMF's registry, so that no other test has touched the package first.
     */
    @Test
    public void factoryTouchedFirstIsThePackagesFactory() throws Exception {
        List<URL> urls = new ArrayList<URL>();
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")); //$NON-NLS-1$ //$NON-NLS-2$
        for (String entry : classPath.split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), ClassLoader.getSystemClassLoader().getParent())) {
            Class<?> registry = Class.forName("com.ibm.team.repository.common.IItemType$IRegistry", true, loader); //$NON-NLS-1$
            Object types = registry.getField("INSTANCE").get(null); //$NON-NLS-1$
            registry.getMethod("getItemType", String.class, String.class).invoke(types, "Contributor", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            Object factory = Class.forName("com.ibm.team.qp.views.services.model.ModelFactory", true, loader).getField("eINSTANCE").get(null); //$NON-NLS-1$ //$NON-NLS-2$
            Object ePackage = Class.forName("com.ibm.team.qp.views.services.model.ModelPackage", true, loader).getField("eINSTANCE").get(null); //$NON-NLS-1$ //$NON-NLS-2$

            assertSame(factory, ePackage.getClass().getMethod("getEFactoryInstance").invoke(ePackage)); //$NON-NLS-1$
        }
    }
}
