package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Encapsulates the logic used to discover and load <strong>Result</strong>s
 * <strong>Request Build Dialog</strong> sections.
 */
public class RequestBuildDialogSectionExtensionManager {

    public static final String EXTENSION_POINT_ID = "com.ibm.team.build.ui.requestBuildDialogSections"; //$NON-NLS-1$

    /**
     * Created lazily by getInstance. Extensions are loaded only when the instance is built, so
     * contributions that appear later are not picked up.
     */
    protected static RequestBuildDialogSectionExtensionManager fManager = null;

    private RequestBuildDialogSectionExtension[] fExtensions;

    /**
     * Constructor.
     */
    protected RequestBuildDialogSectionExtensionManager() {
        this.fExtensions = loadExtensions();

        // Sort extension by order.
        Arrays.sort(this.fExtensions, new Comparator<RequestBuildDialogSectionExtension>() {

            @Override
            public int compare(RequestBuildDialogSectionExtension o1, RequestBuildDialogSectionExtension o2) {
                // Sorts by ascending order number, so orders 10 and 30 give -20 and 10 comes
                // first. Arrays.sort on objects is stable, so elements with equal orders keep
                // registry order.
                int result = o1.getOrderNumber() - o2.getOrderNumber();
                return result;
            }

        });

    }

    /**
     * Returns the singleton instance of this class.
     * 
     * @return the singleton instance of this class.
     */
    public static RequestBuildDialogSectionExtensionManager getInstance() {
        // Locking on the class object ensures only one instance is built, even when the first
        // calls arrive concurrently.
        synchronized (RequestBuildDialogSectionExtensionManager.class) {
            if (fManager == null) {
                fManager = new RequestBuildDialogSectionExtensionManager();
            }
        }
        return fManager;
    }

    /**
     * Returns a collection of the <strong>Result</strong> <strong>Request Build
     * Dialog</strong> sections.
     * 
     * @return a collection of the <strong>Result</strong>
     *         <strong>Request Build
     * Dialog</strong> sections.
     */
    public RequestBuildDialogSectionExtension[] getRequestBuildDialogSectionExtensions() {
        // Returns the internal sorted array itself. Any change a caller makes to it is seen by
        // every later caller.
        return fExtensions;
    }

    /**
     * Returns all configuration elements defined within the specified extension
     * point.
     * 
     * @param extensionPoint
     *            the specified extension point.
     * @return all configuration elements defined within the specified extension
     *         point.
     */
    protected IConfigurationElement[] getConfigurationElements(IExtensionPoint extensionPoint) {
        // The order of the returned elements decides which duplicate wins in loadExtensions.
        IConfigurationElement[] configElements = extensionPoint.getConfigurationElements();
        return configElements;
    }

    /**
     * Discovers and returns collection of the <strong>Result</strong>
     * <strong>Request Build Dialog</strong> sections.
     * 
     * @return a collection of the <strong>Result</strong>
     *         <strong>Request Build
     * Dialog</strong> sections.
     */
    private RequestBuildDialogSectionExtension[] loadExtensions() {
        // Allow duplicate extension definitions corresponding to the same class
        // attribute, but ensure that only unique extensions are returned.
        LinkedList<RequestBuildDialogSectionExtension> extensions = new LinkedList<RequestBuildDialogSectionExtension>();

        IExtensionRegistry reg = RegistryFactory.getRegistry();
        IExtensionPoint ep = reg.getExtensionPoint(EXTENSION_POINT_ID);
        // When no extension point is registered under this id, the result is an empty array.
        if (ep != null) {
            IConfigurationElement[] configurationElements = getConfigurationElements(ep);
            for (int i = 0; i < configurationElements.length; i++) {
                IConfigurationElement configElement = configurationElements[i];
                try {
                    RequestBuildDialogSectionExtension extension = new RequestBuildDialogSectionExtension(configElement);
                    // contains uses equals, which compares the class attribute only. The first
                    // element for a given class is kept, whatever its order. Later elements for
                    // that class are logged and dropped. The check scans the list once per
                    // element.
                    if (!extensions.contains(extension)) {
                        extensions.add(extension);
                    } else {
                        handleDuplicateExtensions(configElement);
                    }
                } catch (IllegalArgumentException exception) {
                    // An element with a missing or invalid attribute is logged and skipped, and
                    // loading continues with the next one.
                    handleIllegalArgumentException(exception, configElement);
                }
            }
        }

        return extensions.toArray(new RequestBuildDialogSectionExtension[extensions.size()]);
    }

    /**
     * Handles a duplicate set of extensions.
     * 
     * @param configElement
     *            the configuration element.
     */
    private void handleDuplicateExtensions(IConfigurationElement configElement) {
        // The bindings must stay in this order to match the message placeholders: extension name,
        // class, then contributor.
        Object[] bindings = new Object[] { getExtensionFQN(configElement), configElement.getAttribute(RequestBuildDialogSectionExtension.CLASS_ATTRIBUTE), configElement.getContributor().getName() };
        String message = NLS.bind(BuildResultEditorMessages.BuildContributionManager_DUPLICATE_EXTENSION_POINT, bindings);
        BuildUIPlugin.log(message);
    }

    /**
     * Handles an illegal argument exception by logging an error.
     * 
     * @param exception
     *            the illegal argument exception.
     * @param configElement
     *            the configuration element.
     */
    private void handleIllegalArgumentException(IllegalArgumentException exception, IConfigurationElement configElement) {
        Object[] bindings = new Object[] { getExtensionFQN(configElement), configElement.getContributor().getName() };
        String message = NLS.bind(BuildResultEditorMessages.BuildContributionManager_MISSING_OR_INVALID, bindings);
        BuildUIPlugin.log(message);
    }

    /**
     * Returns the extension's fully qualified name.
     * 
     * @param configElement
     *            the configuration element.
     * @return the extension's fully qualified name.
     */
    private String getExtensionFQN(IConfigurationElement configElement) {
        // A namespace a.b and an element name c give a.b.c.
        StringBuilder builder = new StringBuilder();
        builder.append(configElement.getNamespaceIdentifier());
        builder.append("."); //$NON-NLS-1$
        builder.append(configElement.getName());
        return builder.toString();
    }

}
