/*
 * Finds and creates the macrodef generator registered for a build platform through the Eclipse
 * extension registry. getInstance creates one factory object lazily and reuses it. Each
 * getMacrodefGenerator call rescans the extension point and builds a new generator from the first
 * matching "generator" element. The caller gets null when no element matches or the created object
 * is unusable.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class MacrodefGeneratorFactory {

    // class fields
    private static MacrodefGeneratorFactory instance;

    /**
     * Private empty constructor
     */
    private MacrodefGeneratorFactory() {
    }

    /**
     * Get the instance of MacrodefGeneratorFactory
     */

    public static MacrodefGeneratorFactory getInstance() {
        if (instance == null) {
            instance = new MacrodefGeneratorFactory();
        }
        return instance;
    }

    /**
     * Get the IMacrodefGenerator for the given platform
     *
     * @param buildPlatform: Build platform
     * @return Instantiated IMacrodefGenerator
     */
    public IMacrodefGenerator getMacrodefGenerator(String buildPlatform) {
        IMacrodefGenerator macrodefGenerator = null;
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint convertor = registry.getExtensionPoint("com.ibm.team.enterprise.build.preprocess.service.macrodefGenerator");
        IConfigurationElement[] elements = convertor.getConfigurationElements();

        boolean found = false;
        // The loop stops at the first match. If several elements declare the same platform, only
        // the earliest one in registry order is used.
        for (int i = 0; i < elements.length && !found; i++) {
            IConfigurationElement element = elements[i];
            if (element.getName().equals("generator")) {
                // The comparison is an exact, case-sensitive equals between the element's platform
                // attribute and the requested platform.
                if (element.getAttribute("platform").equals(buildPlatform)) {
                    macrodefGenerator = createMacrodefGenerator(element);
                    found = true;
                }
            }
        }

        // Stays null when no generator element declares the requested platform.
        return macrodefGenerator;
    }

    /**
     * Create IMacrodefGenerator from the configuration element.
     *
     * @param element
     * @return the instance of IMacrodefGenerator
     */
    private IMacrodefGenerator createMacrodefGenerator(IConfigurationElement element) {
        try {
            // The platform instantiates the class named in the element's "class" attribute. An
            // object that does not implement IMacrodefGenerator gives null rather than a
            // ClassCastException.
            Object macrodefGenerator = element.createExecutableExtension("class");
            if (!(macrodefGenerator instanceof IMacrodefGenerator)) {
                return null;
            }


            return (IMacrodefGenerator) macrodefGenerator;
        }
        catch (CoreException e) {
            // A creation failure is turned into null, so callers cannot tell it apart from having
            // no registered generator.
            return null;
        }
    }
}
