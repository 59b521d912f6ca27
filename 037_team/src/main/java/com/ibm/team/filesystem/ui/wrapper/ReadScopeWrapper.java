package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.scm.client.IReadScopeDescriber;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.dto.AccessGroupScope;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;

/**
 * Adapts an IReadScope for viewers. Its label is the scope's short description, with the context's
 * name bound in when that context is fully fetched.
 */
public class ReadScopeWrapper extends PlatformObject {


    /**
     * The wrapped {@link IReadScope}.  Cannot be null.
     */
    private final IReadScope fScope;

    /**
     * The context object of this {@link ReadScopeWrapper} or null if no context.
     */
    private IAuditable fContext = null;

    /**
     * Private, so instances come only from the newWrapper factories. fScope is final, and nothing
     * here checks it for null.
     */
    private ReadScopeWrapper(IReadScope readScope) {
        fScope = readScope;
    }
    
    /**
     * Wrap an {@link IReadScope} in a {@link ReadScopeWrapper}.
     *
     * @param scope the {@link IReadScope} to wrap, cannot be null
     * @return a {@link ReadScopeWrapper} that wraps the given
     *         scope
     */
    public static ReadScopeWrapper newWrapper(IReadScope scope) {
        return new ReadScopeWrapper(scope);
    }
    
    /**
     * Construct a {@link ReadScopeWrapper} with the given context.
     *
     * @param context the {@link IAuditable} context of the scope or null
     */
    public static ReadScopeWrapper newWrapper(IReadScope scope, IAuditable context) {
        // Builds on the one-argument factory, so a null context gives the same wrapper as
        // newWrapper(scope).
        ReadScopeWrapper wrapper = newWrapper(scope);
        wrapper.setContext(context);
        return wrapper;
    }
    
    /**
     * @return the {@link IAuditableHandle} describing the context of this wrapper or null if no context is set
     */
    public IAuditableHandle getContextHandle() {
        // Prefer a conext literally passed to this wrapper.
        if (fContext != null)
            return fContext;
        
        // Attempt to get a context for a contributor deferring scope
        if (fScope instanceof IContributorDeferringScope) {
            // The checks run in this order and the first match wins. A scope that implements
            // several of these types yields the handle of the earliest one.
            return ((IContributorDeferringScope)fScope).getScope();
        }
        
        // Attempt to get a context for a project area private scope.
        if (fScope instanceof IProcessAreaScope) {
            return ((IProcessAreaScope)fScope).getProcessArea();
        }
        
        if (fScope instanceof AccessGroupScope) {
            return ((AccessGroupScope)fScope).getAccessGroup();
        }
        
        // Attempt to get a context for a team area private scope.
        if (fScope instanceof ITeamAreaPrivateScope) {
            return ((ITeamAreaPrivateScope)fScope).getTeamArea();
        }
        
        // Scopes of any other type have no context, and the label provider then shows only the
        // plain description.
        return null;
    }
    
    /**
     * Sets the context of this read scope wrapper.
     * @param context an the {@link IAuditable} context of the read scope wrapper.
     */
    private void setContext(IAuditable context) {
        this.fContext = context;
    }

    /**
     * @return a short description of the read scope.  This is the value used by {@link #getLabelProvider()}.
     */
    public String shortDescription() {
        return IReadScopeDescriber.FACTORY.shortDescription(fScope);
    }
    
    /**
     * @return an {@link IViewerLabelProvider} that provides labels for
     *         {@link ReadScopeWrapper}. See {@link #shortDescription()} for the
     *         format.
     */
    public static IViewerLabelProvider getLabelProvider() {
        // A new provider is built on each call. Elements that are not a ReadScopeWrapper leave the
        // label unchanged.
        return new BaseLabelProvider() {
            @Override
            public void updateLabel(ViewerLabel label, Object element) {
                if (element instanceof ReadScopeWrapper) {
                    ReadScopeWrapper wrapper = (ReadScopeWrapper) element;
                    IAuditableHandle contextHandle = wrapper.getContextHandle();
                    String shortDescription = wrapper.shortDescription();
                    
                    // If no context - emit unparameterized description
                    if (contextHandle == null || !contextHandle.hasFullState()) {
                        // A handle without full state carries no name to read, so it is treated
                        // the same as having no context.
                        label.setText(shortDescription);
                    }
                    else {
                        // Context is has full state -- do we have a pass
                        // able it's name?
                        String name = null;
                        
                        // Only process areas, contributors and access groups supply a name. Any
                        // other full-state context falls back to the plain description.
                        if (contextHandle instanceof IProcessArea)
                            name = ((IProcessArea)contextHandle).getName();
                        else if (contextHandle instanceof IContributor)
                            name = ((IContributor)contextHandle).getName();
                        else if (contextHandle instanceof IAccessGroup)
                            name = ((IAccessGroup)contextHandle).getName();
                        
                        if (name != null) {
                            // The name is bound into the message only when it is non-null. A null
                            // name from getName() also falls back to the plain description.
                            label.setText(NLS.bind(Messages.WorkspaceComponentLabelProvider_0, shortDescription, new Object[] { name }));
                        }
                        else {
                            label.setText(shortDescription);
                        }
                    }
                    
                }
            }
        };
    }

}
