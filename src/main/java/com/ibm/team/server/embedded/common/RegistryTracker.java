/*
 * Reads web app contexts, resource contributions and custom user realms from the Eclipse extension
 * registry, builds config objects from them and reports them to registered Listeners. As a
 * ServiceTrackerCustomizer it captures the PackageAdmin and IExtensionRegistry services, and
 * start() uses both without null checks. start() loads existing extensions in a fixed order
 * (Equinox resources, webapp contributions, contexts, realms) and then subscribes to change
 * events; registryChanged applies deltas in the same order. Contributions are cached per extension
 * id so a context can copy them when it is built. Contexts are cached so a removal hands listeners
 * the object they were given on add.
 */
package com.ibm.team.server.embedded.common;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.mortbay.jetty.security.UserRealm;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class RegistryTracker implements ServiceTrackerCustomizer, IRegistryChangeListener {

    private static Log logger = LogFactory.getLog(RegistryTracker.class);

    /**
     * Extension point ids are built as namespace plus '.' plus identifier, e.g. this namespace
     * with "webAppContext" gives "com.ibm.team.server.embedded.jetty.webAppContext".
     */
    private static final String NAMESPACE = "com.ibm.team.server.embedded.jetty";

    /**
     * Namespace of the Equinox HTTP registry, whose "resources" point is read as another source of
     * contributions.
     */
    private static final String EQUINOX_NAMESPACE = "org.eclipse.equinox.http.registry";

    private static final String CONTEXT_IDENTIFIER = "webAppContext";

    private static final String CONTRIBUTON_IDENTIFIER = "webAppContribution";

    private static final String EQUINOX_CONTRIBUTOR_IDENTIFIER = "resources";

    private static final String CUSTOM_USER_REALMS_IDENTIFIER = "customUserRealms";
    
    private static final String REALM_NAME_IDENTIFIER = "realmName";

    /**
     * Names from here down are element and attribute names read from configuration elements, not
     * extension point ids.
     */
    private static final String RESOURCE_IDENTIFIER = "resource";

    private static final String CONTEXT_ATTR_IDENTIFIER = "context";

    private static final String NAME_IDENTIFIER = "name";

    private static final String PATH_IDENTIFIER = "path";

    private static final String ALL_CONTRIBUTIONS_IDENTIFIER = "allContributions";

    private static final String CONTRIBUTORS_IDENTIFIER = "contributors";

    private static final String CONTRIBUTOR_IDENTIFIER = "contributor";

    private static final String ID_IDENTIFIER = "id";

    /**
     * The Equinox "resource" element gives its bundle path in base-name and its URL prefix in
     * alias.
     */
    private static final String BASE_NAME_IDENTIFIER = "base-name";

    private static final String ALIAS_IDENTIFIER = "alias";

    /**
     * A "contribution" element gives path, prefix and type instead of base-name and alias.
     */
    private static final String CONTRIBUTON_ATTR_IDENTIFIER = "contribution";

    private static final String PREFIX_IDENTIFIER = "prefix";

    private static final String TYPE_IDENTFIER = "type";

    private static final String IMPLEMENTATION_CLASS_IDENTIFIER = "implementationClass";

    private BundleContext context;

    /**
     * Set by addingService; start() dereferences it directly, so the registry service must be
     * tracked before start() is called.
     */
    private IExtensionRegistry registry;

    /**
     * Used only by getBundle to turn an extension's namespace into a bundle.
     */
    private PackageAdmin packageAdmin;

    /**
     * Not synchronized; it is iterated in start(), registryChanged and loadUserRealm.
     */
    private List listenerList = null;

    /**
     * Maps an extension's unique id to the List of WebAppContributionConfig built from it;
     * contributor ids in a context are looked up against these keys.
     */
    private Map contributionConfigMap = null;

    /**
     * Maps a context extension's unique id to its WebAppContextConfig, so a REMOVED delta can find
     * the object to pass to contextRemoved.
     */
    private Map contextConfigMap = null;

    /**
     * Starts true so the first start() runs; start() and stop() check it to make repeated calls
     * no-ops.
     */
    private boolean stopped = true;

    public RegistryTracker(BundleContext context) {
        this.context = context;
        listenerList = new ArrayList();
        contributionConfigMap = new HashMap();
        contextConfigMap = new HashMap();
    }

    public synchronized void start() {
        // A second start() while running returns here, so extensions are not loaded twice and
        // listeners are not notified twice.
        if (!stopped) {
            return;
        }

        // Read all of the resource extension points to configure the OSGi contribution list
        IExtensionPoint point = registry.getExtensionPoint(EQUINOX_NAMESPACE + '.'
                + EQUINOX_CONTRIBUTOR_IDENTIFIER);
        // Contributions are loaded before contexts because getWebAppContext copies them out of
        // contributionConfigMap when it builds a context.
        if (point != null) {
            IExtension[] extensions = point.getExtensions();
            for (int i = 0; i < extensions.length; i++) {
                loadContributions(extensions[i]);
            }
        }

        // Read the webapp contributions
        point = registry.getExtensionPoint(NAMESPACE + '.' + CONTRIBUTON_IDENTIFIER);
        if (point != null) {
            IExtension[] extensions = point.getExtensions();
            for (int i = 0; i < extensions.length; i++) {
                loadContributions(extensions[i]);
            }
        }

        // Read all of the webapp extension points
        point = registry.getExtensionPoint(NAMESPACE + '.' + CONTEXT_IDENTIFIER);
        if (point != null) {
            IExtension[] extensions = point.getExtensions();
            for (int i = 0; i < extensions.length; i++) {
                // Extensions whose bundle cannot be found are skipped without a log message.
                Bundle extensionBundle = getBundle(extensions[i].getNamespaceIdentifier());
                if (extensionBundle != null) {
                    logger.info("Adding Context from " + extensions[i].getUniqueIdentifier());
                    WebAppContextConfig contextConfig = getWebAppContext(extensions[i],
                            extensionBundle);
                    // Null means no "context" element had a path that resolved in the bundle, so
                    // nothing is stored or announced.
                    if (contextConfig != null) {
                        contextConfigMap.put(extensions[i].getUniqueIdentifier(), contextConfig);
                        Iterator itr = listenerList.iterator();
                        while (itr.hasNext()) {
                            Listener listener = (Listener) itr.next();
                            listener.contextAdded(contextConfig);
                        }
                    }
                }
            }
        }

        // Read all of the webapp user realms
        point = registry.getExtensionPoint(NAMESPACE + '.' + CUSTOM_USER_REALMS_IDENTIFIER);
        if (point != null) {
            IExtension realmExtensions[] = point.getExtensions();
            // Only the first customUserRealms extension is loaded at startup; any others present
            // now are not read here.
            if (realmExtensions.length > 0) {
                loadUserRealm(realmExtensions[0]);
            }
        }

        // The flag is set before subscribing, so a stop() that runs after this point will
        // unsubscribe.
        stopped = false;
        registry.addRegistryChangeListener(this, NAMESPACE);
        registry.addRegistryChangeListener(this, EQUINOX_NAMESPACE);

    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }

        stopped = true;
        // One call drops the listener from both namespaces it was added under in start().
        registry.removeRegistryChangeListener(this);

    }

    /**
     * The first PackageAdmin and the first IExtensionRegistry seen are kept and later ones are
     * ignored. Every service is still returned so the tracker keeps tracking it, and
     * removedService can compare it by identity.
     */
    public Object addingService(ServiceReference reference) {
        Object service = context.getService(reference);
        if (service instanceof PackageAdmin && packageAdmin == null) {
            packageAdmin = (PackageAdmin) service;
        } else if (service instanceof IExtensionRegistry && registry == null) {
            registry = (IExtensionRegistry) service;
        }
        return service;
    }

    /**
     * Nothing prevents duplicates: a listener added twice gets every callback twice.
     */
    public void addListener(RegistryTracker.Listener listener) {
        listenerList.add(listener);
    }

    public void removeListener(RegistryTracker.Listener listener) {
        listenerList.remove(listener);
    }

    public void modifiedService(ServiceReference reference, Object service) {
    }

    public void removedService(ServiceReference reference, Object service) {
        // Identity comparison: only the exact instance captured in addingService clears the field,
        // and no replacement service is picked up afterwards.
        if (service == registry) {
            registry = null;
        } else if (service == packageAdmin) {
            packageAdmin = null;
        }
    }

    /**
     * Runs on the registry's notification thread. The method itself is not synchronized, although
     * the helpers it calls that load contributions and build contexts are.
     */
    public void registryChanged(IRegistryChangeEvent event) {

        // We process these extension points in order.  Equinox bundle contributions, then
        // webapp contributions and then the webapps themselves.
        
        // Update the OSGi based bundle contributions
        IExtensionDelta[] deltas = event.getExtensionDeltas(EQUINOX_NAMESPACE,
                EQUINOX_CONTRIBUTOR_IDENTIFIER);
        for (int i = 0; i < deltas.length; i++) {
            IExtensionDelta delta = deltas[i];
            IExtension extension = delta.getExtension();
            switch (delta.getKind()) {
                // ADDED:
                case IExtensionDelta.ADDED:
                    logger
                            .info("Adding Contribution from "
                                    + extension.getUniqueIdentifier());
                    loadContributions(extension);
                    break;

                // REMOVED:
                case IExtensionDelta.REMOVED:
                    logger.info("Removing Contribution from "
                            + extension.getUniqueIdentifier());
                    // Contexts already built keep their copies of this extension's contributions;
                    // only contexts built later are affected.
                    contributionConfigMap.remove(extension.getUniqueIdentifier());
                default:
                    break;
            }
        }

        // Update the webapp based bundle contributions
        deltas = event.getExtensionDeltas(NAMESPACE, CONTRIBUTON_IDENTIFIER);
        for (int i = 0; i < deltas.length; i++) {
            IExtensionDelta delta = deltas[i];
            IExtension extension = delta.getExtension();
            switch (delta.getKind()) {
                // ADDED:
                case IExtensionDelta.ADDED:
                    logger
                            .info("Adding Contribution from "
                                    + extension.getUniqueIdentifier());
                    loadContributions(extension);
                    break;

                // REMOVED:
                case IExtensionDelta.REMOVED:
                    logger.info("Removing Contribution from "
                            + extension.getUniqueIdentifier());
                    contributionConfigMap.remove(extension.getUniqueIdentifier());
                default:
                    break;
            }
        }

        // Now update the webapps contexts
        deltas = event.getExtensionDeltas(NAMESPACE, CONTEXT_IDENTIFIER);
        for (int i = 0; i < deltas.length; i++) {
            IExtensionDelta delta = deltas[i];
            IExtension extension = delta.getExtension();
            switch (delta.getKind()) {
                // ADDED:
                case IExtensionDelta.ADDED:
                    // Same lookup as in start(); a bundle that cannot be resolved means the added
                    // context is skipped.
                    Bundle extensionBundle = getBundle(extension
                            .getNamespaceIdentifier());
                    if (extensionBundle != null) {
                        logger.info("Adding Context from "
                                + extension.getUniqueIdentifier());
                        WebAppContextConfig contextConfig = getWebAppContext(
                                extension, extensionBundle);
                        contextConfigMap.put(extension.getUniqueIdentifier(),
                                contextConfig);
                        Iterator itr = listenerList.iterator();
                        while (itr.hasNext()) {
                            Listener listener = (Listener) itr.next();
                            listener.contextAdded(contextConfig);
                        }
                    }
                    break;

                // REMOVED:
                case IExtensionDelta.REMOVED:
                    logger.info("Removing Context from "
                            + extension.getUniqueIdentifier());
                    // remove returns the stored object, so listeners get the same instance they
                    // saw in contextAdded; an id never stored yields null.
                    WebAppContextConfig contextConfig = (WebAppContextConfig) contextConfigMap
                            .remove(extension.getUniqueIdentifier());
                    Iterator itr = listenerList.iterator();
                    while (itr.hasNext()) {
                        Listener listener = (Listener) itr.next();
                        listener.contextRemoved(contextConfig);
                    }
                default:
                    break;
            }
        }
        
        // Now update the user realms
        deltas = event.getExtensionDeltas(NAMESPACE, CUSTOM_USER_REALMS_IDENTIFIER);
        for (int i = 0; i < deltas.length; i++) {
            IExtensionDelta delta = deltas[i];
            IExtension realmExtension = delta.getExtension();
            switch (delta.getKind()) {
                // ADDED:
                case IExtensionDelta.ADDED:
                    loadUserRealm(realmExtension);
                    break;

                // REMOVED:
                case IExtensionDelta.REMOVED:
                    // The realm is identified only by the realmName attribute of the first
                    // configuration element, not by the realm object created when it was added.
                    IConfigurationElement[] config = realmExtension.getConfigurationElements();
                    String realmName = config[0].getAttribute(REALM_NAME_IDENTIFIER);
                    if(realmName != null) {
                        Iterator itr = listenerList.iterator();
                        while(itr.hasNext()) {
                            Listener listener = (Listener)itr.next();
                            listener.realmRemoved(realmName);
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Builds a context from the extension's "context" elements. Each one that resolves replaces
     * the previous result, so with several such elements the last resolvable one wins.
     * Contributions come either from every cached contribution or from an explicit list of
     * contributor ids.
     */
    private synchronized WebAppContextConfig getWebAppContext(IExtension extension,
            Bundle extensionBundle) {
        WebAppContextConfig webAppContextConfig = null;
        IConfigurationElement[] configurationElements = extension.getConfigurationElements();
        for (int i = 0; i < configurationElements.length; i++) {
            if (configurationElements[i].getName().equals(CONTEXT_ATTR_IDENTIFIER)) {
                try {
                    String contextRoot = configurationElements[i].getAttribute(NAME_IDENTIFIER);
                    String pathAttr = configurationElements[i].getAttribute(PATH_IDENTIFIER);

                    URL pathURL = extensionBundle.getEntry(pathAttr);
                    if (pathURL != null) {
                        // FileLocator.toFileURL turns the bundle entry URL into a file: URL on
                        // disk, e.g. a path attribute "/web" becomes the absolute directory of
                        // that entry.
                        String path = new File(FileLocator.toFileURL(
                                pathURL)
                                .getFile()).getAbsolutePath();
                        webAppContextConfig = new WebAppContextConfig(contextRoot, path,
                                extensionBundle.getBundleId());
                        String allContributions = configurationElements[i]
                                .getAttribute(ALL_CONTRIBUTIONS_IDENTIFIER);
                        // "true" matches in any case ("TRUE", "True"); a missing attribute or any
                        // other value falls back to the explicit contributor list.
                        if (allContributions != null
                                && allContributions.equalsIgnoreCase(String.valueOf(true))) {
                            Iterator itr = contributionConfigMap.values().iterator();
                            while (itr.hasNext()) {
                                List contributionConfigList = (List) itr.next();
                                Iterator itr2 = contributionConfigList.iterator();
                                while (itr2.hasNext()) {
                                    WebAppContributionConfig config = (WebAppContributionConfig) itr2
                                            .next();
                                    webAppContextConfig.addContributor(config);
                                }
                            }
                        } else {

                            // Now add the contributions
                            IConfigurationElement[] contributors = configurationElements[i]
                                    .getChildren(CONTRIBUTORS_IDENTIFIER);
                            for (int j = 0; j < contributors.length; j++) {
                                IConfigurationElement[] contributorsConfigElements = contributors[j]
                                        .getChildren(CONTRIBUTOR_IDENTIFIER);
                                for (int k = 0; k < contributorsConfigElements.length; k++) {
                                    // The id must equal the unique identifier of the extension
                                    // that supplied the contribution, since that is the key
                                    // loadContributions stores under.
                                    String id = contributorsConfigElements[k].getAttribute(ID_IDENTIFIER);
                                    List contributionConfigList = (List) contributionConfigMap
                                            .get(id);
                                    if (contributionConfigList != null) {
                                        Iterator itr = contributionConfigList.iterator();
                                        while (itr.hasNext()) {
                                            WebAppContributionConfig config = (WebAppContributionConfig) itr
                                                    .next();
                                            webAppContextConfig.addContributor(config);
                                        }
                                    } else {
                                        logger
                                                .error("Unable to find contribution with id "
                                                        + id);
                                    }
                                }
                            }

                        }
                    } else {
                        logger.error("Path [" + pathAttr + "] cannot be located in bundle ["
                                + extensionBundle.getSymbolicName() + ']');
                    }
                } catch (IOException e) {
                    // An IOException from resolving the path skips this element only; other
                    // context elements are still tried.
                    logger.error("IOException : ", e);
                }
            }
        }
        // Null when the extension has no "context" element or none of them resolved.
        return webAppContextConfig;
    }

    /**
     * Handles both Equinox "resource" elements (type defaults to "resource") and "contribution"
     * elements with an explicit type. Elements with any other name leave prefix null and are
     * skipped. Entries missing from the bundle are dropped without logging.
     */
    private synchronized void loadContributions(IExtension extension) {
        List contributionConfigList = null;
        Bundle contributorBundle = getBundle(extension.getNamespaceIdentifier());
        IConfigurationElement[] configurationElements = extension.getConfigurationElements();
        for (int i = 0; i < configurationElements.length; i++) {
            String baseName = null;
            String prefix = null;
            String type = RESOURCE_IDENTIFIER;
            if (configurationElements[i].getName().equals(RESOURCE_IDENTIFIER)) {
                baseName = configurationElements[i].getAttribute(BASE_NAME_IDENTIFIER);
                prefix = configurationElements[i].getAttribute(ALIAS_IDENTIFIER);

            }

            else if (configurationElements[i].getName().equals(CONTRIBUTON_ATTR_IDENTIFIER)) {
                baseName = configurationElements[i].getAttribute(PATH_IDENTIFIER);
                prefix = configurationElements[i].getAttribute(PREFIX_IDENTIFIER);
                type = configurationElements[i].getAttribute(TYPE_IDENTFIER);

            }
            // prefix is non-null only for the two recognised element names that carry a prefix or
            // alias, so this check also filters out unknown elements.
            if (prefix != null) {
                try {
                    URL baseURL = contributorBundle
                            .getEntry(baseName);
                    if (baseURL != null) {
                        String path = new File(FileLocator.toFileURL(
                                contributorBundle
                                        .getEntry(baseName)).getFile())
                                .getAbsolutePath();
                        // Stores the base relative to the bundle root, e.g. "/images" becomes
                        // "images" while "images" stays unchanged.
                        if(baseName.charAt(0) == '/') {
                            baseName = baseName.substring(1);
                        }
                        // The type string is mapped to RESOURCE_TYPE or TLDJAR_TYPE by this
                        // constructor.
                        WebAppContributionConfig config = new WebAppContributionConfig(type,
                                path, prefix, baseName, contributorBundle.getBundleId());
                        if (contributionConfigList == null) {
                            contributionConfigList = new ArrayList();
                        }
                        contributionConfigList.add(config);
                    }
                } catch (IOException e) {
                    logger.error("IOException : ", e);
                }
            }
        }
        // A map entry is written only when at least one contribution resolved. It replaces any
        // earlier list under the same extension id, and an extension yielding nothing leaves an
        // earlier entry in place.
        if (contributionConfigList != null) {
            contributionConfigMap
                    .put(extension.getUniqueIdentifier(), contributionConfigList);
        }
    }
    
    /**
     * Only the first configuration element is read, and both implementationClass and realmName
     * must be present. createExecutableExtension instantiates the named class, and listeners hear
     * of it only if it is a UserRealm whose getName() equals realmName. An object of any other
     * type is ignored without logging.
     */
    private void loadUserRealm(IExtension extension) {
        IConfigurationElement[] config = extension.getConfigurationElements();
        String implName = config[0].getAttribute(IMPLEMENTATION_CLASS_IDENTIFIER);
        String realmName = config[0].getAttribute(REALM_NAME_IDENTIFIER);
        if(implName != null && realmName != null) {
            try {
                Object o = config[0].createExecutableExtension(IMPLEMENTATION_CLASS_IDENTIFIER);
                if(o instanceof UserRealm) {
                    UserRealm realm = (UserRealm)o;
                    if(realm.getName().equals(realmName)) {
                        Iterator itr = listenerList.iterator();
                        while(itr.hasNext()) {
                            Listener listener = (Listener)itr.next();
                            listener.realmAdded(realm);
                        }                        
                    } else {
                        logger.error("Realm Name in Realm object does not match extension realm name");
                    }
                }
            } catch(CoreException e) {
                logger.error(e);
            }
        }
    }

    /**
     * The namespace identifier is passed to PackageAdmin as a bundle symbolic name with no version
     * range. With no match the result is null; otherwise only the first returned bundle is used.
     */
    private Bundle getBundle(String namespaceIdentifier) {
        Bundle[] bundles = packageAdmin.getBundles(namespaceIdentifier, null);
        if (bundles == null) {
            return null;
        }
        return bundles[0];
    }

    /**
     * Callbacks run synchronously on the thread calling start() or registryChanged, so a slow
     * listener delays processing of the remaining extensions.
     */
    public interface Listener {

        public void contextAdded(WebAppContextConfig contextConfig);

        public void contextRemoved(WebAppContextConfig contextConfig);
        
        /**
         * The realm's name has already been checked against the extension's realmName attribute.
         */
        public void realmAdded(UserRealm realm);
        
        /**
         * Only the name is passed, taken from the removed extension's first configuration element.
         */
        public void realmRemoved(String realmName);

    }

}
