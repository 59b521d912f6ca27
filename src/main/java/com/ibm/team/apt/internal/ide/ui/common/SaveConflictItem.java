/*
 * Wraps one reconcile report from a failed save. It exposes the outgoing work item's type, id and
 * summary, plus the contributor who made the incoming change. That contributor comes from the
 * repository's item cache when it is known there; otherwise a TeamFuture lookup starts and the
 * getter returns null. Until the lookup ends, getMissingMessage supplies a loading or failure
 * text; when it ends, the item's row in the connected viewer is refreshed.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureAdapter;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;
import com.ibm.team.apt.internal.ide.ui.util.ItemResolver;
import com.ibm.team.apt.internal.ide.ui.util.RefreshRunnable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IReconcileReport;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Represent a pending conflict during a save. The base, outgoing and incoming
 * states are read from the <code>IReconcileReport</code> (<code>getBase()</code>,
 * <code>getOutgoing()</code> and <code>getIncoming()</code>) and are expected to be
 * non null.
 */
public class SaveConflictItem {
	
	private TableViewer fViewer;
	private IReconcileReport fReport;
	/**
	 * Volatile so that values written by the lookup callbacks are seen by later reads from the
	 * table's label provider.
	 */
	private volatile IContributor fLastModifiedBy;
	private volatile String fMissingMessage;

	/**
	 * Construct a new SaveConflictItem object.
	 * 
	 */
	public SaveConflictItem(IReconcileReport report) {
		fReport= report;
		fMissingMessage= Messages.SaveConflictItem_CONTRIBUTOR_NAME_LOADING;
	}
	
	/**
	 * Every lookup callback refreshes the viewer stored here, so it needs to be set before a
	 * lookup can finish.
	 */
	public  void conntectTo(TableViewer viewer) {
		fViewer= viewer;
	}
	
	public String getItemType() {
		return getOutgoing().getWorkItemType();
	}
	
	public int getId() {
		return getOutgoing().getId();
	}
	
	public String getSummary() {
		return getOutgoing().getHTMLSummary().getPlainText();
	}
	
	public IWorkItem getBase() {
		return (IWorkItem)fReport.getBase();
	}
	
	public IWorkItem getOutgoing() {
		return (IWorkItem)fReport.getOutgoing();
	}
	
	public IWorkItem getIncoming() {
		return (IWorkItem)fReport.getIncoming();
	}
	
	public IReconcileReport getReconcileReport() {
		return fReport;
	}
	
	public IContributor getLastModifiedBy() {
		if (fLastModifiedBy != null)
			return fLastModifiedBy;
		// The repository comes from the base state's origin but the handle from the incoming
		// state, so the contributor is whoever last modified the incoming version.
		ITeamRepository repository= (ITeamRepository)fReport.getBase().getOrigin();
		IContributorHandle handle= getIncoming().getModifiedBy();
		fLastModifiedBy= (IContributor)repository.itemManager().getSharedItemIfKnown(handle);
		if (fLastModifiedBy != null)
			return fLastModifiedBy;
		// The contributor is not cached yet, so it is resolved through a TeamFuture and null is
		// returned for now; each outcome refreshes only this item's row through an asynchronous
		// runnable.
		TeamFuture future= new TeamFuture(new ItemResolver(handle, null));
		future.addListener(new TeamFutureAdapter() {
			public void resolvingFailed(TeamFutureEvent event) {
				fMissingMessage= Messages.SaveConflictItem_CONTRIBUTOR_NAME_LOADING_FAILED;
				new RefreshRunnable(fViewer, SaveConflictItem.this).asyncExec();
			}
			public void resolvingDone(TeamFutureEvent event) {
				fLastModifiedBy= (IContributor)event.getTeamFuture().getResult();
				new RefreshRunnable(fViewer, SaveConflictItem.this).asyncExec();
			}
			@Override
			public void resolvingCanceled(TeamFutureEvent event) {
				fMissingMessage= Messages.SaveConflictItem_CONTRIBUTOR_NAME_LOADING_FAILED;
				new RefreshRunnable(fViewer, SaveConflictItem.this).asyncExec();
			}
		});
		return null;
	}
	
	public String getMissingMessage() {
		return fMissingMessage;
	}

}
