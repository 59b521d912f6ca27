package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.IChangeListener;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A view of one component's items, reached through an ItemNamespace. A live context covers every
 * item of a kind in the repository. An era context covers only the subset reachable from its era.
 */
public interface IItemContext {
	
	IConnection getConnection();
	
	ItemId<IComponent> getComponent();
	
	ItemNamespace getNamespace();

    IConfigurationWrapper getVersionableTree();

    IContextHistory getHistory();
    
    Map<ItemId<IVersionable>, VersionablePath> resolve(Collection<ItemId<IVersionable>> versionableIds, IProgressMonitor monitor) throws TeamRepositoryException;
    
    Collection<ItemId<IChangeSet>> changeSetsInHistory(Collection<ItemId<IChangeSet>> changeSets, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Decides which id set getStates accepts: all items for a live context, the era's reachable
	 * subset otherwise.
	 */
	boolean isLive();
     
	void refresh(IProgressMonitor monitor) throws TeamRepositoryException;

    String getName();

    // Return value of property PROP_STATE_ID will be a StateId<IFolder> 
    public Object PROP_STATE_ID = new String("PROP_STATE_ID");  //$NON-NLS-1$
    
    /**
     * A distinct String instance for the same reason as PROP_STATE_ID.
     */
    public Object PROP_HISTORY = new String("PROP_HISTORY"); //$NON-NLS-1$

	public EraDescriptor getChangeSets(IProgressMonitor monitor)
			throws TeamRepositoryException;

	public List<DeliveryInfo> findChangeSetsAffecting(ItemId<?> itemId,
			int maxPerComponent, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Fetches the ICurrent items identified by {@code ids}, using {@code fetchProfile}.
	 * If {@code force} is true then the resulting map contains a mapping for each
	 * id in {@code ids}. If {@code force} is false then the resulting map may be
	 * sparse even if all of the ids identify items in the repository.
	 * 
	 * @param <T> the item type for the requested items
	 * @param ids the item ids
	 * @param fetchProfile the fetch profile
	 * @param monitor the progress monitor
	 * @return a map of item id to item
	 * @throws TeamRepositoryException
	 */
	public abstract <T extends IItem> Map<ItemId<T>, T> fetchCurrents(
			final Collection<ItemId<T>> ids, final FetchProfile fetchProfile, boolean force,
			IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * This object computes a state id for each item and then fetches
	 * the corresponding state of the item. The ids in the given collection
	 * must correspond to the history of this context, for a live context
	 * this is every item of it's kind in the repo, for an era context this
	 * is the subset apparently reachable from the era when it was created.
	 * 
	 * @param ids
	 * @param returnVersionables
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public abstract <T extends IItem> Map<ItemId<T>, StateId<T>> getStates(
			final Collection<ItemId<T>> ids, final boolean returnVersionables, IProgressMonitor monitor)
			throws TeamRepositoryException;

	public void addHistoryListener(IChangeListener mainHistoryComboListener);

	public void removeHistoryListener(IChangeListener mainHistoryComboListener);

}
