/*
 * Keeps one IRepositoryItemURLRewriter per item type, read from rewriter elements contributed to
 * this plugin's itemURLRewriter extension point. handleExtensionAdded checks the element's name,
 * class and type attributes, creates the class and stores it in a concurrent map under the type.
 * handleExtensionRemoved drops the entry for the element's type. getItemValueRewriter reads that
 * map, so lookups reflect whatever additions and removals have been applied. The constructor is
 * private, so the static INSTANCE is the only registry.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.mapping.IRepositoryItemURLRewriter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry of {@link IRepositoryItemURLRewriter} extensions, keyed by item type.
 */
public class RepositoryItemURLRewriterRegistry extends ExtensionRegistryReader<IRepositoryItemURLRewriter> {

    private static final String EXTENSION_POINT_ID = "itemURLRewriter"; //$NON-NLS-1$
    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    private static final String ELEMENT_REWRITER = "rewriter"; //$NON-NLS-1$
    private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
    private static final String ATTRIBUTE_ITEM_TYPE = "type"; //$NON-NLS-1$

    private static final Log LOGGER = LogFactory.getLog(RepositoryItemURLRewriterRegistry.class);

    private static final String HASH = "#"; //$NON-NLS-1$

    /**
     * Concurrent map, so lookups can run while extensions are added or removed without extra
     * locking. A second rewriter for the same type replaces the first.
     */
    private Map<String, IRepositoryItemURLRewriter<IItem>> rewriterMap = new ConcurrentHashMap<String, IRepositoryItemURLRewriter<IItem>>();

    public static final RepositoryItemURLRewriterRegistry INSTANCE = new RepositoryItemURLRewriterRegistry();

    private RepositoryItemURLRewriterRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * Gets the {@link IRepositoryItemURLRewriter} for the item type
     * 
     * @param itemType
     *            the item type nsURI#itemId
     * @return returns the rewriter value or null if no rewriter has been configured
     */
    public IRepositoryItemURLRewriter<IItem> getItemValueRewriter(String itemType) {
        // Null and empty types are rejected with IllegalArgumentException before the map is
        // touched.
        if (itemType == null) {
            throw new IllegalArgumentException("itemType must not be null"); //$NON-NLS-1$
        }
        if (itemType.length() == 0) {
            throw new IllegalArgumentException("itemType must not be defined"); //$NON-NLS-1$
        }
        // Null when nothing is stored for the type, including when creating the rewriter failed.
        IRepositoryItemURLRewriter<IItem> rewriter = rewriterMap.get(itemType);
        return rewriter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected IRepositoryItemURLRewriter handleExtensionAdded(IConfigurationElement element) throws Exception {

        // An element with any other name fails before any attribute is read.
        if (!element.getName().equals(ELEMENT_REWRITER)) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was not named \"{0}\" as expected", ELEMENT_REWRITER)); //$NON-NLS-1$
        }

        // The class name is read only for the null check and the error message; creation goes
        // through createExecutableExtension using the attribute name.
        String rewriterClass = element.getAttribute(ATTRIBUTE_CLASS);
        if (rewriterClass == null) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was missing the \"{0}\" attribute", ATTRIBUTE_CLASS)); //$NON-NLS-1$
        }

        String itemType = element.getAttribute(ATTRIBUTE_ITEM_TYPE);
        if (itemType == null) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was missing the \"{0}\" attribute", ATTRIBUTE_ITEM_TYPE)); //$NON-NLS-1$
        }
        // A type such as "ns#Item" passes and "Item" is rejected. Only a hash somewhere is
        // required, so "ns#" also passes.
        checkItemType(itemType);

        IRepositoryItemURLRewriter<IItem> rewriter = null;
        try {
            // On CoreException the error is logged, nothing is stored and null is returned. put
            // runs only after a successful cast, so the map never holds a null value. A class that
            // is not a rewriter throws ClassCastException out of this method rather than being
            // logged.
            rewriter = (IRepositoryItemURLRewriter) element.createExecutableExtension(ATTRIBUTE_CLASS);
            rewriterMap.put(itemType, rewriter);
        } catch (CoreException e) {
            String message = NLS.bind("Error creating itemURLRewriter: \"{0}\"", rewriterClass); //$NON-NLS-1$
            LOGGER.error(message);
        }
        return rewriter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement, java.lang.Object)
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, IRepositoryItemURLRewriter rewriter) throws Exception {
        // Removal keys only on the type attribute, not on the rewriter argument, so it drops
        // whatever rewriter is currently mapped to that type.
        String itemType = element.getAttribute(ATTRIBUTE_ITEM_TYPE);
        if (itemType == null) {
            throw new IllegalArgumentException(NLS.bind("The configuration element was missing the \"{0}\" attribute", ATTRIBUTE_ITEM_TYPE)); //$NON-NLS-1$
        }
        rewriterMap.remove(itemType);
    }

    /**
     * Public, so callers can check a type string with the same rule used at registration. It looks
     * for the hash with indexOf and throws when the result is -1.
     */
    public void checkItemType(String itemType) {
        int index = itemType.indexOf(HASH);
        if (index == -1) {
            String message = NLS.bind(
                "The type attribute \"{0}\" is not properly formatted.  It should be nsURI#itemType", //$NON-NLS-1$
                itemType);
            throw new IllegalArgumentException(message);
        }
    }
}
