/*
 * Renders a preview for one search target of a locate-change-sets result. It shows a bold heading
 * naming the stream, repository workspace, snapshot or baseline (a link for the first three), then
 * three sections listing change sets included directly, included through an equivalent change set,
 * and not included. The target kept from construction is dispatched by runtime type; each per-type
 * method writes its heading and then calls createControlSearchTarget, which walks the result maps
 * per repository and calls addChangeSetLink for each change set. addChangeSetLink fetches
 * component and author from the repository, so rendering can block on the repository and reports
 * through the given progress monitor.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetEntry;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetStreamEntry;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.HistoryBin;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;

import java.net.URI;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;

/**
 * Generates the content for the search targets list
 */
public class LCSSearchTargetsHTMLGenerator extends HTMLGenerator {

	/**
	 * Search target to render; only the four SearchTarget*Entry types produce output, and any
	 * other object yields no elements.
	 */
	private Object fObject;

	public LCSSearchTargetsHTMLGenerator(Object object) {
		super();
		fObject = object;
	}

	/**
	 * Accepts only stream, repository workspace, snapshot and baseline entries, and only while
	 * their repository is logged in, since rendering fetches items from it; anything else,
	 * including null, returns false.
	 */
	public static boolean isSupported(Object object) {
		if (object instanceof SearchTargetStreamEntry || 
				object instanceof SearchTargetRepositoryWorkspaceEntry || 
				object instanceof SearchTargetSnapshotEntry ||
				object instanceof SearchTargetBaselineEntry) {
			SearchTargetEntry entry = (SearchTargetEntry) object;
			if (((SearchTargetEntry)entry).getRepository().loggedIn()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Without a monitor, addChangeSetLink converts null into a fresh SubMonitor, so fetches run
	 * without progress reporting.
	 */
	protected void createControl(Composite composite){
		createTheControl(composite, null);
	}

	protected void createControl(Composite composite, IProgressMonitor monitor){
		createTheControl(composite, monitor);
	}

	/**
	 * Dispatches on the runtime type of fObject through independent if checks; an object matching
	 * none of them adds nothing.
	 */
	private void createTheControl(Composite composite, IProgressMonitor monitor){
		if (fObject instanceof SearchTargetStreamEntry ) {
			createControlStream(composite, (SearchTargetStreamEntry)fObject, monitor);
		}
		if (fObject instanceof SearchTargetRepositoryWorkspaceEntry ) {
			createControlWorkspace(composite, (SearchTargetRepositoryWorkspaceEntry)fObject, monitor);
		}
		if (fObject instanceof SearchTargetSnapshotEntry ) {
			createControlSnapshot(composite, (SearchTargetSnapshotEntry)fObject, monitor);
		}
		if (fObject instanceof SearchTargetBaselineEntry ) {
			createControlBaseline(composite, (SearchTargetBaselineEntry)fObject, monitor);
		}
	}

	/**
	 * Writes a bold heading, then the stream name as a link to the stream's absolute repository
	 * URI, two line breaks, then the shared change set sections; the workspace and snapshot
	 * variants follow the same layout.
	 */
	private void createControlStream(Composite composite, SearchTargetStreamEntry streamEntry, IProgressMonitor monitor) {
        
		new Label(this, composite, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_Strem)).setFont(null, SWT.DEFAULT, false, true);
		URI streamURI = Location.itemLocation(streamEntry.getStream(), streamEntry.getRepository().getRepositoryURI()).toAbsoluteUri();
		Link link = new Link(this, composite, streamURI.toString());
		new Label(this, link, XMLString.createFromPlainText(streamEntry.getStream().getName()));
		new LineBreak(this, composite);
		new LineBreak(this, composite);
		createControlSearchTarget(composite, streamEntry, monitor);
	}

	private void createControlWorkspace(Composite composite, SearchTargetRepositoryWorkspaceEntry workspaceEntry, IProgressMonitor monitor) {
		new Label(this, composite, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_RepositoryWorkspace)).setFont(null, SWT.DEFAULT, false, true);
		URI workspaceURI = Location.itemLocation(workspaceEntry.getRepositoryWorkspace(),workspaceEntry.getRepository().getRepositoryURI()).toAbsoluteUri();
		Link link = new Link(this, composite, workspaceURI.toString());
		new Label(this, link, XMLString.createFromPlainText(workspaceEntry.getRepositoryWorkspace().getName()));
		new LineBreak(this, composite);
		new LineBreak(this, composite);
		createControlSearchTarget(composite, workspaceEntry, monitor);
	}

	private void createControlSnapshot(Composite composite, SearchTargetSnapshotEntry snapshotEntry, IProgressMonitor monitor) {
		new Label(this, composite, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_Snapshot)).setFont(null, SWT.DEFAULT, false, true);
		URI snapshotURI = Location.itemLocation(snapshotEntry.getSnapshot(),snapshotEntry.getRepository().getRepositoryURI()).toAbsoluteUri();
		Link link = new Link(this, composite, snapshotURI.toString());
		new Label(this, link, XMLString.createFromPlainText(snapshotEntry.getSnapshot().getName()));
		new LineBreak(this, composite);
		new LineBreak(this, composite);
		createControlSearchTarget(composite, snapshotEntry, monitor);
	}

	/**
	 * Baselines get no link: the name is bound into the bold heading text, and the change set
	 * sections follow after two line breaks.
	 */
	private void createControlBaseline(Composite composite, SearchTargetBaselineEntry baselineEntry, IProgressMonitor monitor) {
		String baselineName = baselineEntry.getBaseline().getName();
		new Label(this, composite, XMLString.createFromPlainText(NLS.bind(Messages.LCSSearchTargetsHTMLGenerator_Baseline, baselineName))).setFont(null, SWT.DEFAULT, false, true);
		new LineBreak(this, composite);
		new LineBreak(this, composite);
		createControlSearchTarget(composite, baselineEntry, monitor);
	}
	
	/**
	 * Reads three result maps, keyed by repository and then by change set UUID, and renders them
	 * in a fixed order: direct, via equivalence, not included. Each section gets a bold heading
	 * and then either one bullet list covering all repositories or, when the map is empty, a None
	 * label; the first two sections add trailing breaks, the last does not because nothing follows
	 * it.
	 */
	private void createControlSearchTarget(Composite composite, SearchTargetEntry entry, IProgressMonitor monitor) {
		// included directly
		Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> includedDirectly = entry.getResultEntry().getChangeSetsIncluded();
		Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> includedIndirectly = entry.getResultEntry().getChangeSetsWithEquivalenceIncluded();
		Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> notIncluded = entry.getResultEntry().getChangeSetsNotIncluded();
		new Label(this, composite, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_ChangeSetsIncludedDirectly)).setFont(null, SWT.DEFAULT, false, true);
		// size() counts repositories, not change sets, so a repository whose inner map is empty
		// still creates a bullet list with no items.
		if (includedDirectly.size() != 0) {
			BulletList includedBulletList = new BulletList(this, composite);
			for (Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsInRepo : includedDirectly.entrySet()) {
				for (Entry<UUID, LcsEditorChangeSetEntry> changeSetEntry : changeSetsInRepo.getValue().entrySet()) {
					addChangeSetLink(includedBulletList, changeSetsInRepo.getKey(), changeSetEntry.getValue().getChangeSet(), null, monitor);
				}
			}
		} else {
			new LineBreak(this, composite);
			new Label(this, composite, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_None));
			new LineBreak(this, composite);
			new LineBreak(this, composite);
		}

		// included via porting
		new Label(this, composite, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_ChangeSetsIncludedIndirectly)).setFont(null, SWT.DEFAULT, false, true);
		if (includedIndirectly.size() != 0) {
			// Looked up with the same repository and UUID keys as the indirect map, giving the
			// equivalent change set that is shown beneath each entry.
			Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSetToEquivalenceMap = entry.getResultEntry().getChangeSetToEquivalenceMap();
			BulletList includedBulletList = new BulletList(this, composite);
			for (Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsInRepo : includedIndirectly.entrySet()) {
				for (Entry<UUID, LcsEditorChangeSetEntry> changeSetEntry : changeSetsInRepo.getValue().entrySet()) {
					IChangeSetHandle equivalentChangeSet = null;
					Map<UUID, IChangeSetHandle> equivMap = changeSetToEquivalenceMap.get(changeSetsInRepo.getKey());
					// A change set is listed only when its repository has an equivalence map; if
					// that map lacks its UUID, the handle is null and the entry appears without a
					// porting sub-item.
					if (equivMap != null) {
						equivalentChangeSet = equivMap.get(changeSetEntry.getKey());
						addChangeSetLink(includedBulletList, changeSetsInRepo.getKey(), changeSetEntry.getValue().getChangeSet(), equivalentChangeSet, monitor);
					}
				}
			}
		} else {
			new LineBreak(this, composite);
			new Label(this, composite, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_None));
			new LineBreak(this, composite);
			new LineBreak(this, composite);
		}

		// not included
		new Label(this, composite, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_ChangeSetsNotIncluded)).setFont(null, SWT.DEFAULT, false, true);
		if (notIncluded.size() != 0) {
			BulletList notIncludedBulletList = new BulletList(this, composite);
			for (Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsInRepo : notIncluded.entrySet()) {
				for (Entry<UUID, LcsEditorChangeSetEntry> changeSetEntry : changeSetsInRepo.getValue().entrySet()) {
					addChangeSetLink(notIncludedBulletList, changeSetsInRepo.getKey(), changeSetEntry.getValue().getChangeSet(), null, monitor);
				}
			}
		} else {
			new LineBreak(this, composite);
			new Label(this, composite, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_None));
		}
	}

	/**
	 * Builds the bullet text from up to four parts, each skipped when missing or when its fetch
	 * throws TeamRepositoryException: component name, then " - " and author name, then " - " and
	 * comment, then a space and the formatted last change date. For example, component Core,
	 * author Dev and comment Fix NPE give "Core - Dev - Fix NPE" followed by the date; if the
	 * component fetch fails, the text starts with " - Dev". The text becomes a link to the change
	 * set, and an equivalent handle adds a nested list under the same bullet.
	 */
	private void addChangeSetLink(BulletList bulletList, ITeamRepository repo, IChangeSet changeSet, IChangeSetHandle equivalentChangeSetHandle, IProgressMonitor monitor) {
		// Each repository fetch below takes a 50-unit child of this 100-unit monitor.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		String changeSetText = ""; //$NON-NLS-1$
		try {
			IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(changeSet.getComponent(), IItemManager.DEFAULT, progress.newChild(50));
			if (component != null && component.getName() != null && component.getName().length() > 0) {
				changeSetText += component.getName();
			}
		} catch (TeamRepositoryException e) {
			// swallow
		}
		try {
			// The author comes from ChangeSetUtil and is turned into a handle so the full
			// contributor record, with its name, can be fetched.
			IContributor contributor = (IContributor) repo.itemManager().fetchCompleteItem((IContributorHandle)ChangeSetUtil.getAuthor(changeSet).toHandle(), IItemManager.DEFAULT, progress.newChild(50));
			if (contributor != null && contributor.getName() != null && contributor.getName().length() > 0) {
				changeSetText += " - " + contributor.getName(); //$NON-NLS-1$
			}
		} catch (TeamRepositoryException e) {
			// swallow
		}
		String comment = changeSet.getComment();
		if (comment != null && comment.length() > 0) {
			changeSetText += " - " + comment; //$NON-NLS-1$
		}
		Date date = changeSet.getLastChangeDate();
		if (date != null ) {
			changeSetText += " " + HistoryBin.formatDif(date, true, true); //$NON-NLS-1$
		}

		// Each bullet is a Composite, so the link and any nested porting list share one list item.
		Composite bulletEntry = new Composite(this, bulletList);
		URI changeSetURI = Location.itemLocation(changeSet, repo.getRepositoryURI()).toAbsoluteUri();
		Link changeSetLink = new Link(this, bulletEntry, changeSetURI.toString());
		new Label(this, changeSetLink, XMLString.createFromPlainText(changeSetText));
		
		if (equivalentChangeSetHandle != null) {
			// Reset so the equivalent's text is built from scratch instead of being appended to
			// the original's.
			changeSetText = ""; //$NON-NLS-1$
			BulletList equivalentBulletList = new BulletList(this, bulletEntry);
			Composite equivalentChangeSetLine = new Composite(this, equivalentBulletList);
			new Label(this, equivalentChangeSetLine, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_IncludedViaPortingLabel));
			// changeSet is reused for the equivalent; nulling it first means a failed fetch falls
			// through to the unknown-change-set label.
			changeSet = null;
			try {
				changeSet = (IChangeSet) repo.itemManager().fetchCompleteItem(equivalentChangeSetHandle, IItemManager.DEFAULT, progress.newChild(50));
			} catch (TeamRepositoryException e1) {
				// swallow
			}
			if (changeSet != null) {
				try {
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(changeSet.getComponent(), IItemManager.DEFAULT, progress.newChild(50));
					if (component != null && component.getName() != null && component.getName().length() > 0) {
						changeSetText += component.getName();
					}
				} catch (TeamRepositoryException e) {
					// swallow
				}
				try {
					IContributor contributor = (IContributor) repo.itemManager().fetchCompleteItem((IContributorHandle)ChangeSetUtil.getAuthor(changeSet).toHandle(), IItemManager.DEFAULT, progress.newChild(50));
					if (contributor != null && contributor.getName() != null && contributor.getName().length() > 0) {
						changeSetText += " - " + contributor.getName(); //$NON-NLS-1$
					}
				} catch (TeamRepositoryException e) {
					// swallow
				}
				comment = changeSet.getComment();
				if (comment != null && comment.length() > 0) {
					changeSetText += " - " + comment; //$NON-NLS-1$
				}
				date = changeSet.getLastChangeDate();
				if (date != null ) {
					changeSetText += " " + HistoryBin.formatDif(date, true, true); //$NON-NLS-1$
				}
				changeSetURI = Location.itemLocation(changeSet, repo.getRepositoryURI()).toAbsoluteUri();
				changeSetLink = new Link(this, equivalentChangeSetLine, changeSetURI.toString());
				new Label(this, changeSetLink, XMLString.createFromPlainText(changeSetText));
			} else {
				// When the equivalent cannot be fetched, the porting line shows a fixed unknown
				// label instead of a link.
				new Label(this, equivalentChangeSetLine, XMLString.createFromPlainText(Messages.SearchTargetsHTMLGenerator_UnknownChangeSet));
			}
		}
	}
}
