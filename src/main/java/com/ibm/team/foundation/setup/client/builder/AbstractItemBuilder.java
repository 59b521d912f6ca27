/*
 * Base for builders that create one repository item per build. A subclass supplies doBuild. build
 * then registers the result in the shared setup context under an optional predefined descriptor
 * and notifies built listeners. Extensions are requested by class, created through the context,
 * cached, and run by subclasses through doApplyExtensions.
 */
package com.ibm.team.foundation.setup.client.builder;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SubProgressMonitor;

public abstract class AbstractItemBuilder<T extends IItem> implements IItemBuilder<T> {

    private ISetupContext fProjectSetupContext;

    private final ListenerList fBuiltListeners = new ListenerList();

    /**
     * Created lazily on the first extension request; LinkedHashMap keeps extensions in
     * first-request order, which is the order doApplyExtensions runs them.
     */
    private Map<Class<? extends IItemBuilderExtension<T>>, IItemBuilderExtension<T>> fBuilderExtensions;

    private IPredefinedArtifact<T> fItemDescriptor;

    public AbstractItemBuilder(ISetupContext projectSetupContext) {
        fProjectSetupContext = projectSetupContext;
    }

    @SuppressWarnings("unchecked")
    public <E extends IItemBuilderExtension<T>> E extension(Class<E> extensionClass) {
        if (fBuilderExtensions == null)
            fBuilderExtensions = new LinkedHashMap<Class<? extends IItemBuilderExtension<T>>, IItemBuilderExtension<T>>();

        IItemBuilderExtension<T> result = fBuilderExtensions.get(extensionClass);
        if (result == null) {
            result = fProjectSetupContext.createBuilderExtension(extensionClass);
            if (result != null)
                fBuilderExtensions.put(extensionClass, result);
        }

        return (E) result;
    }

    public void addItemBuiltListener(IItemBuiltListener<T> listener) {
        // ListenerList ignores a listener that is already registered, so each one is notified once
        // per build.
        fBuiltListeners.add(listener);
    }
    
    /**
     * Final so that registration and notification always follow doBuild; if doBuild throws,
     * nothing is registered or announced.
     */
    public final T build(IProgressMonitor monitor) throws TeamRepositoryException {
        T result = doBuild(monitor);
        
        doPostBuild(result);
        
        return result;
    }
    
    /**
     * Returns this for chaining; the descriptor is used only after doBuild succeeds.
     */
    protected IItemBuilder<T> setPredefined(IPredefinedArtifact<T> descriptor) {
        fItemDescriptor = descriptor;
        return this;
    }
    
    protected <A> A resolve(IPredefinedArtifact<A> predefinedArtifact) {
        return fProjectSetupContext.getArtifact(predefinedArtifact);
    }

    /**
     * Listeners run only after the item has been registered under its descriptor.
     */
    protected void doPostBuild(T result) {
        if (fItemDescriptor != null) {
            fProjectSetupContext.registerArtifact(fItemDescriptor, result);
        }
        
        doNotifyItemBuilt(result);
    }
    
    protected ISetupContext getProjectSetupContext() {
        return fProjectSetupContext;
    }

    /**
     * @param monitor
     * @throws TeamRepositoryException
     */
    protected abstract T doBuild(IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Call this method to run any helpers that have been registered with us. Returns a boolean
     * that indicates whether any helpers executed or not.
     * 
     * @param item the item to be updated
     * @param monitor
     * 
     * @return boolean indicating if the helper extensions have been executed or not.
     */
    protected boolean doApplyExtensions(T item, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            boolean hasExtensions = false;
    
            // With no extensions requested this returns false, and monitor.done() still runs
            // without a matching beginTask.
            if (fBuilderExtensions != null) {
                monitor.beginTask(Messages.AbstractItemBuilder_RUNNING_BUILDER_EXTENSIONS, fBuilderExtensions.size());
                
                for (IItemBuilderExtension<T> modifier : fBuilderExtensions.values()) {
                    // If an extension throws, later ones are skipped, and the finally block still
                    // ends the monitor.
                    modifier.applyTo(item, new SubProgressMonitor(monitor, 1));
                    hasExtensions = true;
                }
            }
    
            return hasExtensions;
        } finally {
            monitor.done();
        }
    }

    /**
     * When the context's createForTVTUse is true, "Name" becomes "<<Name>>"; otherwise the input
     * is returned unchanged.
     */
    protected String decorateForTVT(String input) {
        if (!fProjectSetupContext.createForTVTUse()) return input;

        StringBuilder builder = new StringBuilder("<<"); //$NON-NLS-1$
        return builder.append(input)
                .append(">>") //$NON-NLS-1$
                .toString(); 
    }

    protected String decorateHTMLForTVT(String input) {
        if (!fProjectSetupContext.createForTVTUse()) return input;

        // Same markers, escaped for HTML: "Name" becomes "&lt;&lt;Name&gt;&gt;".
        StringBuilder builder = new StringBuilder("&lt;&lt;"); //$NON-NLS-1$
        return builder.append(input)
                .append("&gt;&gt;") //$NON-NLS-1$
                .toString(); 
    }
    
    private void doNotifyItemBuilt(T item) {
    	// getListeners returns an array snapshot, so a listener added during notification is not
    	// called this round.
    	for (Object listener : fBuiltListeners.getListeners()) {
    		@SuppressWarnings("unchecked")
			IItemBuiltListener<T> builtListener = (IItemBuiltListener<T>) listener;
    		builtListener.built(item);
    	}
    }

}
