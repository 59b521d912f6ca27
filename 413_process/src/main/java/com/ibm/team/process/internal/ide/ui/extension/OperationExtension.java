/*
 * Builds the tree of actions that an operation configuration point declares and caches it. Plain
 * action children of the configuration element become nested nodes. dynamicActions children are
 * filled by provider classes registered under dynamicActionProviders for this operation's
 * identifier, and these need a process container working copy. A tree with no dynamic part is
 * computed once without a working copy and shared. Otherwise loadActions builds the tree per
 * working copy and keeps up to five results, keyed by the content id of the container's compiled
 * process data, most recently used first. getCachedActions only reads that cache, so a
 * per-container tree comes from it only after loadActions has stored one for the same content.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.ide.ui.AbstractDynamicActionProvider;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class OperationExtension extends ConfigurationPointExtension {

    /**
     * Node in the action tree. The parent link is fixed at construction and children are appended
     * afterwards, so getActionPath can walk upward. The description is set only by the enclosing
     * class and stays null when none was given.
     */
    public static class ActionElement {

        private String fId;
        private String fLabel;
        private OperationExtension fOperation;
        private ActionElement fParentAction;
        /**
         * Live list returned as is by getChildActions, so callers see later additions.
         */
        private List fChildActions;
        private String fDescription;
        
        public ActionElement(String id, String label, OperationExtension operation, ActionElement parentAction) {
            fId = id;
            fLabel = label;
            fOperation = operation;
            fParentAction = parentAction;
            fChildActions = new LinkedList();
        }
        
        public void addChildAction(ActionElement child) {
            fChildActions.add(child);
        }
        
        public String getId() {
            return fId;
        }
        
        public String getLabel() {
            return fLabel;
        }
        
        public OperationExtension getOperation() {
            return fOperation;
        }
        
        public ActionElement getParentAction() {
            return fParentAction;
        }
        
        public List getChildActions() {
            return fChildActions;
        }
        
        /**
         * Joins ids from the root down with a slash. For example, a root with id deliver and a
         * child with id check give deliver/check; a null id below the root appears as the text
         * null.
         */
        public String getActionPath() {
            return fParentAction == null ? getId() : fParentAction.getActionPath() + "/" + getId(); //$NON-NLS-1$
        }
        
        public String getDescription() {
            return fDescription;
        }
        
        private void setDescription(String description) {
            fDescription = description;
        }
        
    }
    
    /**
     * Element and attribute names from the extension point schema, read from the configuration
     * elements below.
     */
    private static final String TAG_ACTION = "action"; //$NON-NLS-1$
    private static final String TAG_DYNAMIC_ACTIONS = "dynamicActions"; //$NON-NLS-1$
    private static final String ATTR_ACTION_PROVIDER_OPERATION_ID = "operationId"; //$NON-NLS-1$
    
    private static final String ATTR_ACTION_ID = "id"; //$NON-NLS-1$
    private static final String ATTR_ACTION_LABEL = "label"; //$NON-NLS-1$
    
    private static final String ATTR_ALLOWS_BEHAVIOR_SPECIFICATION = "allowsBehaviorSpecification"; //$NON-NLS-1$
    private static final String ATTR_ALLOWS_PERMISSION_SPECIFICATION = "allowsPermissionSpecification"; //$NON-NLS-1$
    
    /**
     * Returned by loadActions when it has no working copy; every such caller gets this same
     * instance.
     */
    private static final List EMPTY_LIST = new ArrayList();
    
    /**
     * Maps an operation id to the dynamicActionProviders elements that name it. It stays null
     * until the first lookup fills it from the extension registry, and is not rebuilt afterwards.
     */
    private static Map fgActionProviderExtensions = null;
    
    /**
     * One cached tree, tagged with the UUID value of the content it was built from.
     */
    private class CacheEntry {
        public String contentId;
        public List actions;
    }
    
    /**
     * Holds the most recently used entry at index 0. Every access synchronizes on this list, and
     * loadActions trims it to MAX_CACHE_SIZE.
     */
    private volatile LinkedList fActionCache = new LinkedList();
    private static final int MAX_CACHE_SIZE = 5;
    /**
     * Holds the tree built without a working copy. It stays null while that build yields null, so
     * each call that reaches the fallback retries it.
     */
    private volatile List fStaticActions = null;

    public OperationExtension(IConfigurationElement element, URI schemaURI, boolean isClientDefined) {
        super(element, schemaURI, isClientDefined);
    }
    
    /**
     * Never computes anything per container. It returns the shared static tree if known, else a
     * cached entry whose content id matches the container's compiled process data, else the result
     * of building the static tree. That last result is null when any dynamic actions are declared.
     * A null working copy skips the cache lookup.
     */
    public List getCachedActions(IProcessContainerWorkingCopy specificationContainerWorkingCopy) {
        if (fStaticActions != null) {
            return fStaticActions;
        }
        
        IContent content = null;
        if (specificationContainerWorkingCopy != null) {
            IProcessContainer processContainer = (IProcessContainer) specificationContainerWorkingCopy.getUnderlyingProcessItem();
            content = (IContent) processContainer.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
        }

        if (content != null) {
            String contentId = content.getContentId().getUuidValue();

            synchronized (fActionCache) {
                Iterator iterator = fActionCache.iterator();
                while (iterator.hasNext()) {
                    CacheEntry entry = (CacheEntry) iterator.next();
                    String cachedContentId = entry.contentId;
                    if (cachedContentId != null && cachedContentId.equals(contentId)) {
                        // Moves the hit to the front to keep most-recently-used order. Returning
                        // at once means the iterator is not advanced over the list it just
                        // changed.
                        fActionCache.remove(entry);
                        fActionCache.add(0, entry);
                        return entry.actions;
                    }
                }
            }
        }
        
        // Reached on a cache miss, or when there is no content id to look up.
        List staticActions = computeStaticActions();
        fStaticActions = staticActions;
        return fStaticActions;

    }

    /**
     * Builds with no working copy and no monitor. It returns null when the declared actions
     * include dynamic ones anywhere in the tree, since those need a working copy.
     */
    private List computeStaticActions() {
        try {
            return computeActionHierarchy(null, null);
        } catch (TeamRepositoryException e) {
            // Should not happen as we don't get a process container
        }
        return null;
    }
    
    /**
     * Returns the action tree for the given container. The tree is computed with the monitor only
     * when getCachedActions yields null, and the result is recorded in the content-keyed cache.
     * With a null working copy, the shared empty list is returned and nothing is cached. With a
     * non-null working copy, computeActionHierarchy never takes its null-returning branches, so a
     * cached list is never null.
     */
    public List loadActions(IProcessContainerWorkingCopy specificationContainerWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
        List actions;

        IContent content = null;
        
        if (specificationContainerWorkingCopy != null) {
            actions = getCachedActions(specificationContainerWorkingCopy);
            if (actions == null) {
                actions = computeActionHierarchy(specificationContainerWorkingCopy, monitor);
            }
            IProcessContainer processContainer = (IProcessContainer) specificationContainerWorkingCopy.getUnderlyingProcessItem();
            content = (IContent) processContainer.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
        } else {
            actions = EMPTY_LIST;
        }
        
        if (content != null) {
            String contentId = content.getContentId().getUuidValue();

            // Older entries for the same content id are dropped before the new one goes to the
            // front, so each id appears once. The least recently used entries at the tail are then
            // removed until at most MAX_CACHE_SIZE remain.
            synchronized (fActionCache) {
                Iterator iterator = fActionCache.iterator();
                while (iterator.hasNext()) {
                    CacheEntry entry = (CacheEntry) iterator.next();
                    String cachedContentId = entry.contentId;
                    if (cachedContentId != null && cachedContentId.equals(contentId)) {
                        iterator.remove();
                    }
                }
                
                CacheEntry entry = new CacheEntry();
                entry.contentId = contentId;
                entry.actions = actions;
                fActionCache.add(0, entry);
                while (fActionCache.size() > MAX_CACHE_SIZE) {
                    fActionCache.remove(fActionCache.size() - 1);
                }
            }
        }

        return actions;
    }
    
    /**
     * Each action child of this configuration element becomes a subtree, then providers may append
     * dynamic actions at the root level. It returns null as soon as a subtree, or the root-level
     * dynamic part, needs a working copy that was not given. The finally block finishes the
     * monitor on the null and exception paths too.
     */
    private List computeActionHierarchy(IProcessContainerWorkingCopy specificationContainerWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("", 1000); //$NON-NLS-1$
        ArrayList actionHierarchy = new ArrayList();
        try {

            IConfigurationElement[] actions = fConfigurationElement.getChildren(TAG_ACTION);

            for(int i=0; i<actions.length; i++) {
                // Each top-level action gets its own 800-tick share of the monitor. The root path
                // is empty, so child paths start from the action id.
                ActionElement childAction = createActionElement(actions[i], new Path(""), null, specificationContainerWorkingCopy, new SubProgressMonitor(monitor, 800)); //$NON-NLS-1$
                if (childAction == null) {
                    return null;
                }
                actionHierarchy.add(childAction);
            }
            
            IConfigurationElement[] dynamic = fConfigurationElement.getChildren(TAG_DYNAMIC_ACTIONS);
            if (dynamic.length > 0) {
                if (specificationContainerWorkingCopy != null) {
                    // Providers are created anew on every build and initialized with this working
                    // copy.
                    AbstractDynamicActionProvider[] actionProviders = getActionProviders(specificationContainerWorkingCopy, this.getIdentifier());
                    if (actionProviders.length > 0) {
                        ActionElement[] dynamicActions = createDynamicActions(new Path(""), null, actionProviders, new SubProgressMonitor(monitor, 200)); //$NON-NLS-1$
                        for(int i=0; i<dynamicActions.length; i++) {
                            actionHierarchy.add(dynamicActions[i]);
                        }
                    }
                } else {
                    return null;
                }
            }
            
            return actionHierarchy;
        } finally {
            monitor.done();
        }

    }

    /**
     * Recursively builds one node: nested actions first, then the value of the description child,
     * then dynamic children under this node's path. parentPath carries the ids from the root; for
     * example, an action b nested in a is built with parentPath a, and its dynamic children are
     * computed at a/b. It returns null when this node or any descendant declares dynamic actions
     * without a working copy, and callers then discard the whole tree.
     */
    private ActionElement createActionElement(IConfigurationElement element, IPath parentPath, ActionElement parentAction, IProcessContainerWorkingCopy processContainerWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask("", 1000); //$NON-NLS-1$
        String actionId = element.getAttribute(ATTR_ACTION_ID);
        ActionElement action = new ActionElement(actionId, element.getAttribute(ATTR_ACTION_LABEL), this, parentAction);
        
        try {
            IConfigurationElement[] childActions = element.getChildren(TAG_ACTION);
            for(int i=0; i<childActions.length; i++) {
                ActionElement childAction = createActionElement(childActions[i], parentPath.append(actionId), action, processContainerWorkingCopy, new SubProgressMonitor(monitor, 800));
                if (childAction == null) {
                    return null;
                }
                action.addChildAction(childAction);
            }
    
            IConfigurationElement[] descriptions = element.getChildren("description"); //$NON-NLS-1$
            // Only the first description element is used.
            if (descriptions.length > 0) {
                action.setDescription(descriptions[0].getValue());
            }
            
            IConfigurationElement[] dynamic = element.getChildren(TAG_DYNAMIC_ACTIONS);
            if (dynamic.length > 0) {
                if (processContainerWorkingCopy != null) {
                    AbstractDynamicActionProvider[] actionProviders = getActionProviders(processContainerWorkingCopy, this.getIdentifier());
                    if (actionProviders.length > 0) {
                        ActionElement[] dynamicActions = createDynamicActions(parentPath.append(actionId), action, actionProviders, new SubProgressMonitor(monitor, 200));
                        for(int i=0; i<dynamicActions.length; i++) {
                            action.addChildAction(dynamicActions[i]);
                        }
                    }
                } else {
                    return null;
                }
            }
    
            return action;
        } finally {
            monitor.done();
        }
    }

    /**
     * Asks every provider for the actions under parentPath and turns each result into a child
     * node. It then recurses at each new node's path with the same providers, so providers can
     * supply deeper levels. Descent happens only when the id adds at least one segment: parentPath
     * a with id b recurses at a/b, while an id that adds no segment stops there.
     */
    private ActionElement[] createDynamicActions(IPath parentPath, ActionElement parentAction, AbstractDynamicActionProvider[] actionProviders, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask("", 1000); //$NON-NLS-1$
        List actionElements = new ArrayList();
        try {
            for(int i=0; i<actionProviders.length; i++) {
                final AbstractDynamicActionProvider actionProvider = actionProviders[i];
                // The one-slot array lets the anonymous runnable hand back its result, since it
                // cannot assign a local of the enclosing method.
                final Object[] result = new Object[1];
                // SafeRunner catches any exception from the provider and passes it to the empty
                // handler. That leaves result[0] null, so the provider contributes nothing at this
                // level.
                SafeRunner.run(new ISafeRunnable() {
        
                    public void handleException(Throwable exception) {
                    }
        
                    public void run() throws Exception {
                        result[0] = actionProvider.computeActions(parentPath, new SubProgressMonitor(monitor, 800));
                    }
                    
                });
                AbstractDynamicActionProvider.DynamicAction[] actions = (AbstractDynamicActionProvider.DynamicAction[]) result[0];
                if (actions != null) {
                    IProgressMonitor actionMonitor = new SubProgressMonitor(monitor, 200);
                    // Each returned action gets 1000 ticks of this 200-tick share for its own
                    // subtree.
                    actionMonitor.beginTask("", actions.length * 1000); //$NON-NLS-1$
                    for(int j=0; j<actions.length; j++) {
                        AbstractDynamicActionProvider.DynamicAction dynamicAction = actions[j];
                        
                        String id = dynamicAction.getId();
                        String label = dynamicAction.getLabel();
                        String description = dynamicAction.getDescription();
                        ActionElement action = new ActionElement(id, label, this, parentAction);
                        action.setDescription(description);
                        actionElements.add(action);
                       
                        IPath newPath = parentPath.append(id);
                        if (newPath.segmentCount() > parentPath.segmentCount()) {
                            ActionElement[] children = createDynamicActions(newPath, action, actionProviders, new SubProgressMonitor(actionMonitor, 1000));
                            for(int k=0; k<children.length; k++) {
                                action.addChildAction(children[k]);
                            }
                        }
                    }
                }
            }
        } finally {
            monitor.done();
        }
        return (ActionElement[])actionElements.toArray(new ActionElement[actionElements.size()]);
    }

    /**
     * Creates a fresh provider from the class attribute of each registered element for the
     * operation id, and initializes it with the working copy. An element that fails with
     * CoreException is logged and skipped. It returns an empty array when nothing is registered
     * for the id.
     */
    public static AbstractDynamicActionProvider[] getActionProviders(IProcessContainerWorkingCopy processContainerWorkingCopy, String operationId) {
        List actionProviders = new ArrayList();
        List extensionElements = getActionProviderExtensions(operationId);
        if (extensionElements != null) {
            Iterator iterator = extensionElements.iterator();
            while (iterator.hasNext()) {
                IConfigurationElement element = (IConfigurationElement) iterator.next();
                try {
                    AbstractDynamicActionProvider actionProvider = (AbstractDynamicActionProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
                    actionProvider.initialize(processContainerWorkingCopy);
                    actionProviders.add(actionProvider);
                } catch (CoreException e) {
                    ProcessIdeUIPlugin.getDefault().log(e.getStatus());
                }
            }
        }
        return (AbstractDynamicActionProvider[]) actionProviders.toArray(new AbstractDynamicActionProvider[actionProviders.size()]);
    }
    
    /**
     * On the first call, groups all dynamicActionProviders elements by their operationId and keeps
     * the map for later calls. Elements without an operationId are logged and left out. It returns
     * null when no element names the given id.
     */
    private static List getActionProviderExtensions(String operationId) {
        if (fgActionProviderExtensions == null) {
            
            fgActionProviderExtensions = new HashMap();
            IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.team.process.ide.ui", "dynamicActionProviders"); //$NON-NLS-1$ //$NON-NLS-2$
            for (int i = 0; i < configurationElements.length; i++) {
                IConfigurationElement element = configurationElements[i];
                String actionProviderOperationId = element.getAttribute(ATTR_ACTION_PROVIDER_OPERATION_ID);
                if (actionProviderOperationId == null) {
                    ProcessIdeUIPlugin.getDefault().log(NLS.bind(Messages.OperationExtension_0, new Object[]{ element.getDeclaringExtension().getExtensionPointUniqueIdentifier(), element.getNamespaceIdentifier(), ATTR_ACTION_PROVIDER_OPERATION_ID }), null);
                } else {
                    List elements = (List) fgActionProviderExtensions.get(actionProviderOperationId);
                    if (elements == null) {
                        elements = new ArrayList();
                        fgActionProviderExtensions.put(actionProviderOperationId, elements);
                    }
                    elements.add(element);
                }
            }
        }
        return (List) fgActionProviderExtensions.get(operationId);
    }
    
    /**
     * A missing attribute means true. Otherwise only the text true, in any letter case, gives
     * true; yes, for example, gives false.
     */
    public boolean allowsBehaviorSpecification() {
        String allowsBehavior = fConfigurationElement.getAttribute(ATTR_ALLOWS_BEHAVIOR_SPECIFICATION);
        if (allowsBehavior != null) {
            return Boolean.valueOf(allowsBehavior).booleanValue();
        }
        return true;
    }

    /**
     * Follows the same rule as allowsBehaviorSpecification, but reads the
     * allowsPermissionSpecification attribute.
     */
    public boolean allowsPermissionSpecification() {
        String allowsBehavior = fConfigurationElement.getAttribute(ATTR_ALLOWS_PERMISSION_SPECIFICATION);
        if (allowsBehavior != null) {
            return Boolean.valueOf(allowsBehavior).booleanValue();
        }
        return true;
    }

    public boolean isStatic() {
        return false;
    }
}
