/*
 * Declares one entry in an item's history: its repository, the contributors and times for creation
 * and delivery, the change set, the target item, and an optional baseline. Flag methods report
 * what an entry carries before the matching getter is used. Entries are Comparable through a raw
 * type, so implementations decide the ordering.
 */
package com.ibm.team.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IHistoryEntry extends Comparable {

	public ITeamRepository getRepository();

	public ItemId<IContributor> getDeliveredBy();

	public ItemId<IContributor> getCreatedBy();

	public Date getDeliveryTime();

	public Date getCreationTime();

	public ChangeSetWrapper getChangeSet();

	public AbstractFileSystemItemWrapper getTargetItem();

	public boolean hasSnapshot();

	public boolean hasTargetItem();

	public boolean hasConnection();

	public boolean isWritable();

	public boolean hasChangeSemantics();

	public ItemNamespace getStaticNamespace();

	public IItemContext getDynamicContext();

	public Object getDomainElement();

	/**
	 * Declares TeamRepositoryException and takes a progress monitor, so an implementation may
	 * contact the repository to find the earlier entry.
	 */
	public IHistoryEntry getPrevious(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Lets a caller attach the earlier entry directly, so getPrevious need not work it out.
	 */
	public void setPrevious(IHistoryEntry previous);

	public int getIndex();

	public ItemId<IBaseline> getBaselineHandle();

	public IBaseline getBaseline();

	public boolean isBaseline();

	public boolean isConflictPoint();

}
