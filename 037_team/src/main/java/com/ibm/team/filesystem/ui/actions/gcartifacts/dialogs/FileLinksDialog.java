/*
 * Shows a file's external links in a tree dialog whose content comes from an IShareableLinks
 * source. VersionableOutgoingLinks fetches a versionable's outgoing links from the repository, and
 * ShareableOutgoingLinks fetches them through a local shareable. VersionableAllLinks wraps either
 * one and appends incoming links. Each getLinks returns the links together with a LinkStatus that
 * records which fetch failed, and logs the error instead of throwing it. The dialog reads the
 * title, message and OK label from the source when it is built, hands the source to its tree part,
 * and keeps OK disabled until the part's validation status is OK.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.IScmTreeDialogPart;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ScmTreeDialog;
import com.ibm.team.filesystem.ui.actions.gcartifacts.FileLinkDialogInput;
import com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.ExternalLinksWithStatus.LinkStatus;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.internal.RelatedArtifactsUtils;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.RelatedArtifacts;
import com.ibm.team.scm.common.internal.gc.GCUriUtils;
import com.ibm.team.scm.common.internal.gc.OslcFileLink;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public final class FileLinksDialog extends ScmTreeDialog {
	final private String fTitle;
	final private String fMessage;
	/**
	 * The source handed to the tree part; the three texts above were read from it once.
	 */
	final private IShareableLinks orgLinks;
	final private String okButtonLabel;
	/**
	 * VersionableOutgoingLinks is a representation of outgoing links given a versionable.
	 */
	public static class VersionableOutgoingLinks implements IShareableLinks
	{
		/**
		 * getTitle, getMessage and getOKButtonLabel all return texts taken from this input.
		 */
		final private FileLinkDialogInput fDlgInput;
		final private ITeamRepository fRepo;
		final private IVersionableHandle fVersionable;


		public VersionableOutgoingLinks(IVersionableHandle inVersionable, ITeamRepository repository, FileLinkDialogInput input)
		{
			// Only the repository is asserted non-null; the versionable is stored as given.
			Assert.isNotNull(repository);
			this.fDlgInput = input;
			this.fVersionable = inVersionable;
			this.fRepo = repository;
		}
		
		/**
		 * Return the associated versionable
		 * @return IVersionableHandle
		 */
		public IVersionableHandle getVersionableHandle()
		{
			return this.fVersionable;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getDialogInput()
		 */
		public FileLinkDialogInput getDialogInput()
		{
			return this.fDlgInput;
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getRepository()
		 */
		public ITeamRepository getRepository()
		{
			return fRepo;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getLinks(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
		 */		
		public ExternalLinksWithStatus getLinks(final String gcContext, IProgressMonitor monitor) {
			
			// Stays an empty list when the query returns no entry or fails, so this class never
			// returns a null list.
			List<OslcFileLink> links = NewCollection.arrayList();
			LinkStatus status = LinkStatus.ok;
			try {
				// Asks only for the outgoing links of this one versionable within the given
				// configuration context; only the values of the returned map are used.
				Collection<RelatedArtifacts> relatedArtifacts = RelatedArtifactsUtils.getRelatedArtifacts(
						Collections.singleton(this.fVersionable),
                        GCUriUtils.optionalUri(gcContext),
                        IScmService.FETCH_OUTGOING_LINKS_ONLY,
						this.fRepo, 
						monitor).values();
				// Since a single versionable was queried, the first value is its entry; an empty
				// result keeps the empty list.
				if (!relatedArtifacts.isEmpty())
				{
					RelatedArtifacts r = relatedArtifacts.iterator().next();
					links = r.getRelatedArtifacts();
				}
			} catch (TeamRepositoryException e) {
				// A failure is logged and reported through the status rather than thrown, so the
				// caller still gets a result.
				status = LinkStatus.outgoing_failed;
				StatusUtil.log(StatusUtil.newStatus(FileLinksDialog.class, IStatus.ERROR,
						NLS.bind(Messages.FileExternalLink_FAILURE_TO_FETCH_OUTGOING, "", new Object[0]), e));
			} 
			return new ExternalLinksWithStatus(links, status);
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getMessage()
		 */
		public String getMessage()
		{
			return this.fDlgInput.getMessage();
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getOKButtonLabel()
		 */
		public String getOKButtonLabel()
		{
			return this.fDlgInput.getOKButtonLabel();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getTitle()
		 */
		public String getTitle()
		{
			return this.fDlgInput.getTitle();
		}
	}

	public static class ShareableOutgoingLinks extends VersionableOutgoingLinks
	{
		final private IShareable fShareable;
		
		/**
		 * The versionable is resolved from the shareable once, here, which can throw
		 * FileSystemException; the superclass stores it, and VersionableAllLinks later uses it for
		 * the incoming-link query.
		 */
		public ShareableOutgoingLinks(IShareable inShareable, IProgressMonitor monitor, ITeamRepository repository, FileLinkDialogInput input) throws FileSystemException
		{
			super(inShareable.getVersionable(monitor), repository, input);
			this.fShareable = inShareable;
		}
		
		/**
		 * Reads the outgoing links through the shareable instead of through the repository query
		 * that the superclass uses.
		 */
		public ExternalLinksWithStatus getLinks(final String gcContext, IProgressMonitor monitor)
		{
			RelatedArtifacts r = null;
			LinkStatus status = LinkStatus.ok;
			try {
				r = fShareable.getRelatedArtifacts(gcContext, monitor);
			} catch (FileSystemException e) {
				status = LinkStatus.outgoing_failed;
				StatusUtil.log(StatusUtil.newStatus(FileLinksDialog.class, IStatus.ERROR,
						NLS.bind(Messages.FileExternalLink_FAILURE_TO_FETCH_OUTGOING, "", new Object[0]), e));
			}
			// Unlike the superclass, this returns a null list when the fetch failed;
			// VersionableAllLinks treats null as empty.
			return new ExternalLinksWithStatus(r == null ? null : r.getRelatedArtifacts(), status);
		}
	}
	
	/**
	 * Adds incoming links fetched from the repository to the outgoing links of the wrapped source;
	 * the repository and all the texts come from the wrapped source.
	 */
	public static class VersionableAllLinks implements IShareableLinks
	{
		final private VersionableOutgoingLinks versionableOutgoingLinks;
		
		public VersionableAllLinks(IVersionableHandle inVersionable, ITeamRepository repository, FileLinkDialogInput input) throws FileSystemException
		{
			this.versionableOutgoingLinks = new VersionableOutgoingLinks(inVersionable, repository, input);
		}

		/**
		 * Uses the shareable-based outgoing fetch, but the versionable is still resolved, so
		 * incoming links can be queried by handle.
		 */
		public VersionableAllLinks(IShareable inShareable, IProgressMonitor monitor, ITeamRepository repository, FileLinkDialogInput input) throws FileSystemException
		{
			this.versionableOutgoingLinks = new ShareableOutgoingLinks(inShareable, monitor, repository, input);
		}
		
		public ExternalLinksWithStatus getLinks(final String gcContext, IProgressMonitor monitor) {
			// Two work units: one for the outgoing fetch and one for the incoming fetch.
			SubMonitor progress = SubMonitor.convert(monitor, 2);
		
			ExternalLinksWithStatus linksWithStatus = versionableOutgoingLinks.getLinks(gcContext, progress.newChild(1));
			List<OslcFileLink> links;
			LinkStatus status;
			status = linksWithStatus.getStatus();
			// Copies the outgoing links into a new list, so the incoming links are added to this
			// copy and not to the list the outgoing source returned; a null list becomes empty.
			links = linksWithStatus.getExternalLinks() == null ? new ArrayList<OslcFileLink>() : new ArrayList<OslcFileLink>(linksWithStatus.getExternalLinks());
			
			try {
				links = getIncomingOSLCLinksForVersionable(links, gcContext, progress.newChild(1));
			}
			catch (TeamRepositoryException e) {
				// Combines the two outcomes: outgoing ok with incoming failed gives
				// incoming_failed, and outgoing_failed with incoming failed gives
				// outgoing_incoming_failed. When the incoming fetch succeeds, the outgoing status
				// stands. After a failure the outgoing links are still returned.
				if (linksWithStatus.getStatus() == LinkStatus.ok) {
					status = LinkStatus.incoming_failed;
				} else {
					status = LinkStatus.outgoing_incoming_failed;
					
				}
				StatusUtil.log(StatusUtil.newStatus(FileLinksDialog.class, IStatus.ERROR,
						NLS.bind(Messages.FileExternalLink_FAILURE_TO_FETCH_INCOMING, "", new Object[0]), e));
			}
			return new ExternalLinksWithStatus(links, status);
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getDialogInput()
		 */
		public FileLinkDialogInput getDialogInput()
		{
			return this.versionableOutgoingLinks.getDialogInput();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getRepository()
		 */
		public ITeamRepository getRepository()
		{
			return this.versionableOutgoingLinks.getRepository();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getTitle()
		 */
		public String getTitle()
		{
			return this.versionableOutgoingLinks.getTitle();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getMessage()
		 */
		public String getMessage()
		{
			return this.versionableOutgoingLinks.getMessage();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog.IShareableLinks#getOKButtonLabel()
		 */
		public String getOKButtonLabel()
		{
			return this.versionableOutgoingLinks.getOKButtonLabel();
		}
				
		
		/**
		 * Appends the incoming links to the given list in place and returns that same list,
		 * creating it first when null.
		 */
		private List<OslcFileLink> getIncomingOSLCLinksForVersionable(List<OslcFileLink> links, String gcContext, IProgressMonitor monitor) throws TeamRepositoryException {
			
			SubMonitor progress = SubMonitor.convert(monitor, 1);
				
			if(links == null){
				links = NewCollection.arrayList();
			}

			IVersionableHandle vH = this.versionableOutgoingLinks.getVersionableHandle();
			// The incoming query runs only for a versionable that has a state id and a non-empty
			// configuration context; otherwise the list comes back unchanged.
			if(vH !=null && vH.hasStateId() && gcContext != null && !gcContext.isEmpty()){
				
				ITeamRepository repo = this.getRepository();
				Collection<RelatedArtifacts> artifacts;
				artifacts = RelatedArtifactsUtils.getRelatedArtifacts(
							Collections.singleton(vH),
		                    GCUriUtils.optionalUri(gcContext),
							IScmService.FETCH_INCOMING_LINKS_ONLY,
							repo,
							progress.newChild(1)).values();

				// Only the first entry is read, matching the single versionable that was queried.
				if(!artifacts.isEmpty())
				{
					RelatedArtifacts a = artifacts.iterator().next();
					Collection<OslcFileLink> incomingLinks = a.getRelatedArtifacts();
					links.addAll(incomingLinks);
				}

			}

			return links;
		}

	}
		
	/**
	 * Supplies the links and the texts shown by the dialog.
	 */
	public interface IShareableLinks {
		FileLinkDialogInput getDialogInput();
		
		ITeamRepository getRepository();
		
		ExternalLinksWithStatus getLinks(final String gcContext, IProgressMonitor monitor);

		String getTitle();
		
		String getMessage();
		
		String getOKButtonLabel();
	}
		
	/**
	 * Constructor, creates a dialog with the title, message and OK label of the given links.
	 * @param shell the parent shell
	 * @param shareableLinks the links to show
	 */
	public FileLinksDialog( final Shell shell, final IShareableLinks shareableLinks) {
		super(shell);
		// The texts are read once, here, so later changes in the source do not reach the dialog.
		this.fTitle = shareableLinks.getTitle();
		this.fMessage = shareableLinks.getMessage();
		this.orgLinks = shareableLinks;
		this.okButtonLabel = shareableLinks.getOKButtonLabel();
		
	}

	@Override
	protected IScmTreeDialogPart getCustomPart(Composite parent) {
		// The tree part receives the same source, and its validation status drives the OK button.
		return new FileLinkDialogPart(parent, this.orgLinks);
	}

	@Override
	protected String getDialogTitle() {
		return this.fTitle;
	}
	
	@Override
	protected String getDialogMessage() {
		return this.fMessage;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent)
	{
	      // OK starts disabled and is enabled only by the validation listener below.
	      createButton(parent, IDialogConstants.OK_ID, this.okButtonLabel, true).setEnabled(false);
	      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected Point getInitialSize() {
		// The computed size is replaced by a fixed 650 by 550.
		Point pt = super.getInitialSize();
		pt.x = 650;
		pt.y = 550;
		return pt;
	}
	
	@Override
	protected void addChangeListener() {
		// On every change of the part's validation status, OK is enabled exactly when the status
		// is OK. An OK status also clears the error message, while any other status leaves the
		// message as it is.
		getPart().getValidationStatus().addChangeListener(new IChangeListener() {
			public void handleChange(ChangeEvent event) {
				// Reads the current value from the part rather than from the event.
				IStatus status =  (IStatus) part.getValidationStatus().getValue();
				boolean ok = status.isOK();
				if (ok) setErrorMessage(null);
				getButton(IDialogConstants.OK_ID).setEnabled(ok);
			}
		});
	}

}
