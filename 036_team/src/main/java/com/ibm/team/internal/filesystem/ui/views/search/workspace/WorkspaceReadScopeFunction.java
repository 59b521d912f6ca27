/*
 * Supplies the read scope, shown as visibility, for each workspace wrapper in a viewer's element
 * set, and refreshes it when the scope changes. As wrappers enter and leave the set, elementAdded
 * and elementRemoved register and unregister one shared item-change listener on each wrapper's
 * item with that repository's item manager. The listener marks a row dirty when a change alters
 * the read scope. getReadScopes and doComputeResult read the scope straight from the wrapped
 * workspace.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ReadScopeWrapper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.ReadScopeUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads the workspace read scope
 */
public class WorkspaceReadScopeFunction extends ReadScopeFunction<AbstractPlaceWrapper> {
    
    /**
     * Compares only events for workspaces that have both a before and an after state, so creations
     * and deletions are skipped. Scopes are compared with ReadScopeUtils.equals, and a new wrapper
     * for the shared item is passed to markDirty.
     */
    private ISharedItemChangeListener fListener= new ISharedItemChangeListener() {
        
        public void itemsChanged(List events) {
            for (Iterator iterator = events.iterator(); iterator.hasNext();) {
                Object obj= iterator.next();
                if (obj instanceof ISharedItemChangeEvent) {
                    ISharedItemChangeEvent event= (ISharedItemChangeEvent)obj;
                    if ((event.getSharedItem() instanceof IWorkspace)) {
                        IWorkspace beforeState= (IWorkspace)event.getBeforeState();
                        IWorkspace afterState= (IWorkspace)event.getAfterState();
                        if (beforeState != null && afterState != null) {
                            IReadScope beforeScope= beforeState.getReadScope();
                            IReadScope afterScope= afterState.getReadScope();
                            if (!ReadScopeUtils.equals(beforeScope, afterScope)) {
                                AbstractPlaceWrapper changed= AbstractPlaceWrapper.newWrapper((IWorkspace)event.getSharedItem());
                                markDirty(changed);
                            }
                        }
                    }
                }
            }
        }
    };

    public WorkspaceReadScopeFunction(ISetWithListeners<AbstractPlaceWrapper> domain, IOperationRunner runner) {
        super(domain, runner);
    }
    
    @Override
    protected void elementAdded(AbstractPlaceWrapper wrapper) {
        IItemManager mgr= wrapper.getRepository().itemManager();
        // The listener is registered before the base class handles the element; elementRemoved
        // unregisters it in the same order.
        mgr.addItemChangeListener(wrapper.getItem(), fListener);
        super.elementAdded(wrapper);
    }

    @Override
    protected void elementRemoved(AbstractPlaceWrapper wrapper) {
        IItemManager mgr= wrapper.getRepository().itemManager();
        mgr.removeItemChangeListener(wrapper.getItem(), fListener);
        super.elementRemoved(wrapper);
    }

    @Override
    protected Map<AbstractPlaceWrapper, IReadScope> getReadScopes(Collection<AbstractPlaceWrapper> toFetch, IProgressMonitor monitor) {
        Map<AbstractPlaceWrapper, IReadScope> results= NewCollection.<AbstractPlaceWrapper, IReadScope>hashMap();
        for (AbstractPlaceWrapper wrapper : toFetch) {
            results.put(wrapper, wrapper.getWorkspace().getReadScope());
        }
        return results;
    }
    
    @Override
    public ReadScopeWrapper doComputeResult(AbstractPlaceWrapper element) {
        // The super call runs only when getContext resolves a locator for the scope. Either way,
        // the returned wrapper is built from the workspace's own scope.
        IReadScope scope= element.getWorkspace().getReadScope();
        ItemLocator context= getContext(scope, element.getRepository());
        if (context != null)
            super.doComputeResult(element);
        return ReadScopeWrapper.newWrapper(scope);
    }

}
