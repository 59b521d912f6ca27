package com.ibm.team.workitem.rcp.ui.internal.explorer.view;

import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.part.Page;

/**
 * This class is used to create instances of {@link Page} using the
 * workItemViewPages extension point.
 * 
 */
public class WorkItemViewPageRegistry {

    /**
     * The id of the workItemViewPages extension point which is used to
     * determine the pages available on a work item view.
     */
    public static final String WORKITEM_VIEW_PAGES_EXTENSION_POINT= "workItemViewPages"; //$NON-NLS-1$

    /**
     * The id of the setup page.
     */
    public static final String SETUP_PAGE = "com.ibm.team.workitem.explorer.page.setup"; //$NON-NLS-1$

    /**
     * The id of the page which will be shown on a new view of the work item
     * explorer.
     */
    public static final String INITIAL_PAGE = "com.ibm.team.workitem.explorer.page.initial"; //$NON-NLS-1$

    /**
     * Created on the first call to getInstance() and reused after that.
     */
    private static WorkItemViewPageRegistry fgInstance;

    /**
     * This class is used to create the actual {@link Page} on demand only.
     * 
     */
    private static class PageProxy {

        /**
         * Names of the attributes read from each workItemViewPages contribution.
         */
        private static final String PROPERTY_CLASS= "class"; //$NON-NLS-1$

        private static final String PROPERTY_PAGE_ID= "pageId"; //$NON-NLS-1$

        private static final String PROPERTY_TARGET_ID= "targetId"; //$NON-NLS-1$

        private final IConfigurationElement fConfigurationElement;

        /**
         * Creates a new proxy.
         * 
         * @param element the element to create the page later.
         */
        public PageProxy(IConfigurationElement element) {
            fConfigurationElement = element;
        }

        /**
         * Determines whether this proxy is enabled for the given
         * <code>targetId</code> and <code>pageId</code>.
         * 
         * @param targetId the target id to check for applicability.
         * @param pageId the page id to check for applicability.
         * @return whether the ids match.
         */
        public boolean isEnabledFor(String targetId, String pageId) {
            // Every contribution must declare both targetId and pageId; they are dereferenced
            // without a null check.
            String pid = fConfigurationElement.getAttribute(PROPERTY_PAGE_ID);
            String tid= fConfigurationElement.getAttribute(PROPERTY_TARGET_ID);
            // Both ids must match exactly, including case.
            if (tid.equals(targetId) && pid.equals(pageId)) {
                return true;
            }
            return false;
        }

        /**
         * Creates a new {@link Page} which has to be enabled for the given
         * <code>targetId</code> and <code>pageId</code>.
         * 
         * @return the page to create.
         */
        public Page createPage() {
            try {
                // A new page instance is created on every call. The contributed class must extend
                // Page, or the cast fails with a ClassCastException.
                return (Page) fConfigurationElement.createExecutableExtension(PROPERTY_CLASS);
            } catch (CoreException e) {
                // A failed creation is logged and returns null, which the caller cannot tell apart
                // from no match.
                WorkItemRCPUIPlugin.getDefault().log(e.getStatus());
            }
            return null;
        }
    }

    /**
     * Returns the instance of this registry.
     * 
     * @return the page registry which is used to create the pages defined by
     *         the workItemViewPages extension point.
     */
    public static WorkItemViewPageRegistry getInstance() {
        if (fgInstance == null) {
            fgInstance= new WorkItemViewPageRegistry();
        }
        return fgInstance;
    }

    private List<PageProxy> fProxies;

    /**
     * Creates a new registry. There is no need to make this available for
     * clients.
     */
    private WorkItemViewPageRegistry() {
    }

    /**
     * Creates a new {@link Page} for the given <code>targetId</code> and
     * <code>pageId</code>.
     * 
     * @param targetId the target id to determine the page.
     * @param pageId the page id to determine the page.
     * @return the new created page or <code>null</code> if no page was found.
     */
    public Page createPage(String targetId, String pageId) {
        List<PageProxy> proxies = getPageProxies();
        // The first matching contribution wins, in the order the extension registry returns them.
        // Later duplicates are never used, not even when the first one fails to create its page.
        for (PageProxy pageProxy : proxies) {
            if (pageProxy.isEnabledFor(targetId, pageId)) {
                return pageProxy.createPage();
            }
        }
        return null;
    }

    /**
     * Returns a list of all proxies which were found on the extension point.
     * 
     * @return a list of {@link PageProxy} elements.
     */
    private List<PageProxy> getPageProxies() {
        // Contributions are read once and cached, so extensions added after the first call are not
        // seen.
        if (fProxies == null) {
            List<PageProxy> proxies= new ArrayList<PageProxy>();
            IExtensionRegistry extensionRegistry= Platform.getExtensionRegistry();
            // The extension point is looked up under the com.ibm.team.workitem.rcp.ui namespace.
            IExtensionPoint extensionPoint= extensionRegistry
                    .getExtensionPoint("com.ibm.team.workitem.rcp.ui", WORKITEM_VIEW_PAGES_EXTENSION_POINT); //$NON-NLS-1$
            IConfigurationElement[] elements= extensionPoint.getConfigurationElements();
            for (IConfigurationElement configurationElement : elements) {
                proxies.add(new PageProxy(configurationElement));
            }
            fProxies = proxies;
        }
        return fProxies;
    }
}
