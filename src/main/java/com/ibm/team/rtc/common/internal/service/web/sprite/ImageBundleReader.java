/*
 * Finds the bundle and folders that hold the images for a sprite. getImageBundle first searches
 * the extensions of the sprite image provider extension point. It matches the given ID against
 * either the contributing bundle's symbolic name or its "bundleentry/" alias, and reads that
 * extension's image folders and big-sprite setting. If no extension matches, an installed bundle
 * with that symbolic name is used, with the default "/icons" folder and big sprites off. It
 * returns null when neither lookup succeeds. The lookup keeps no state, and each call creates a
 * new reader.
 */
package com.ibm.team.rtc.common.internal.service.web.sprite;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;

class ImageBundleReader {

    static class ImageFolder {
        final String imageContainerPath; // Path inside the plugin jars.
                                         // For example "/icons"
        final String rootPath; // If non-null, then prepend this path when
                              // referring to icons in html, relative to site
                              // root.

        public ImageFolder(String imageContainerPath, String rootPath) {
            this.imageContainerPath = imageContainerPath;
            this.rootPath = rootPath;
        }
    }

    static class ImageBundleInfo {

        final Bundle bundle; // The Bundle instance
        final String name; // The bundle's Bundle-SymbolicName. E.g., "com.ibm.team.ui.images"
        final String alias; // A symbolic alias name for the bundle that can be used by clients to
                            // reference e.g. the bundle's root directory: "bundleentry/" followed
                            // by the bundle id

        final Collection<ImageFolder> imageFolders; // Paths inside the bundle with an accompanying URI prefix
        /**
         * Boxed from the constructor's primitive argument, so it is never null.
         */
        final Boolean allowBigSprites;

        ImageBundleInfo(Bundle bundle, String name, String alias, Collection<ImageFolder> imageFolders, boolean allowBigSprites) {
            this.bundle = bundle;
            this.name = name;
            this.alias = alias;
            this.imageFolders = imageFolders;
            this.allowBigSprites = allowBigSprites;
        }
    }

    static class ImageBundleExtensionReader {

        public ImageBundleExtensionReader() {
        }

        public ImageBundleInfo getImageBundle(String id) {
            IExtensionRegistry registry = RegistryFactory.getRegistry();

            IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.team.rtc.common.spriteImageProvider"); //$NON-NLS-1$
            if (extensionPoint != null) {
                IExtension[] extensions = extensionPoint.getExtensions();
                // Extensions are checked in registry order, and the first one that matches is
                // returned.
                for (final IExtension extension : extensions) {

                    String bundleId = extension.getNamespaceIdentifier();
                    Bundle bundle = Platform.getBundle(bundleId);
                    // The alias is computed before matching so that an ID such as "bundleentry/42"
                    // can select the bundle whose numeric ID is 42.
                    String alias = getBundleAlias(bundle);
                    // Reset for each extension, so a settings element of one extension never
                    // carries over to another.
                    boolean allowBigSprites = false;

                    if (id.equals(bundleId) || id.equals(alias)) {
                        ArrayList<ImageFolder> imageFolders = new ArrayList<ImageFolder>();
                        for (IConfigurationElement element : extension.getConfigurationElements()) {
                            // Configuration elements other than imageFolder and settings are
                            // ignored.
                            if (element.getName().equals("imageFolder")) { //$NON-NLS-1$
                                String path = element.getAttribute("path"); //$NON-NLS-1$
                                String root = element.getAttribute("root"); //$NON-NLS-1$
                                imageFolders.add(new ImageFolder(path, root));
                            } else if (element.getName().equals("settings")) { //$NON-NLS-1$
                                // Only the exact string "true" turns on big sprites, and a missing
                                // attribute leaves them off. When there are several settings
                                // elements, the last one wins.
                                allowBigSprites = "true".equals(element.getAttribute("bigSprites")); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                        // An extension that declares no folders gets "/icons" with no root prefix,
                        // which is the same default as the non-extension path.
                        if (imageFolders.isEmpty()) {
                            imageFolders.add(new ImageFolder("/icons",null)); //$NON-NLS-1$
                        }
                        return new ImageBundleInfo(bundle, bundleId, alias, imageFolders, allowBigSprites);
                    }
                }
            }

            // Fallback for a bundle that contributes no extension: it is looked up by symbolic
            // name alone.
            Bundle bundle = Platform.getBundle(id);
            if (bundle != null) {
                String alias = getBundleAlias(bundle);
                ArrayList<ImageFolder> imageFolders = new ArrayList<ImageFolder>();
                imageFolders.add(new ImageFolder("/icons", null)); //$NON-NLS-1$
                return new ImageBundleInfo(bundle, id, alias, imageFolders, false);
            }

            return null;
        }
    }

    private static String getBundleAlias(Bundle bundle) {
        // Built from the bundle's numeric ID; for example, ID 42 gives "bundleentry/42".
        return "bundleentry/" + bundle.getBundleId();
    }

    public static ImageBundleInfo getImageBundle(String id) {
        return new ImageBundleExtensionReader().getImageBundle(id);
    }
}
