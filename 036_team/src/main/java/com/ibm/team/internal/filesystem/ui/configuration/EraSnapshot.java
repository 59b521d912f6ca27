/*
 * Adapts an EraDescriptor into a configuration wrapper for a non-live item context. Child listing
 * and root lookup are forwarded to the descriptor, and the configuration of the era's change
 * history is exposed when the era has one.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class EraSnapshot extends AbstractConfigurationWrapper {

	private IItemContext context;
	private EraDescriptor era;
    
    public EraSnapshot(IItemContext context, EraDescriptor era) {
    	// Both arguments are required and live contexts are rejected, so this wrapper serves only
    	// fixed-era contexts such as EraContext.
    	if (context == null || era == null) {
    		throw new IllegalArgumentException();
    	}
    	if (context.isLive()) {
    		throw new IllegalArgumentException();
    	}
        this.context = context;
        this.era = era;
    }
    
    public IItemContext getContext() {
        return context;
    }
    
    public Map<String, ItemId<IVersionable>> fetchChildren(ItemId<IFolder> handle, IProgressMonitor monitor) throws TeamRepositoryException {
    	return era.fetchChildren(handle, monitor);
    }
    
    public ItemId<IFolder> getRoot(IProgressMonitor monitor) throws TeamRepositoryException {
    	return era.getRoot(monitor);
    }
    
    public IConfiguration getConfiguration() {
    	IChangeHistory changeHistory = era.getChangeHistory();
		// Null when the era has no change history.
		return changeHistory != null ? changeHistory.configuration() : null;
    }

}
