/*
 * Base class for configuration wrappers. getNameOf fetches the item's current state with a full
 * profile through getContext and returns its name. getAdapter always returns null, so wrappers
 * built on it expose no adapters unless they override it.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.namespace.IConfigurationWrapper;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Base class for configuration wrappers.
 */
public abstract class AbstractConfigurationWrapper implements IConfigurationWrapper {

    /**
     * {@inheritDoc}
     */
    public String getNameOf(ItemId handle, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor rep = SubMonitor.convert(mon, 100);
        // Only 25 of the 100 progress units go to this fetch.
        IVersionable item = ItemFetcher.fetchCurrent(getContext(), handle, FetchProfile.createFullProfile(), false, rep.newChild(25));
        return item.getName();
    }

    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class adapter) {
        return null;
    }

}
