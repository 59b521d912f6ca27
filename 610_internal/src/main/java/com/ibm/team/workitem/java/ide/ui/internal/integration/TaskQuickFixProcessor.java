/*
 * Offers, in the Java editor, one quick fix per problem location that creates a work item from the
 * source text at that location. getCorrections first needs an active window, page and part, and
 * returns an empty array if any is missing. It slices each location's text from the compilation
 * unit buffer and wraps it in a proposal together with the resource and the captured part. When
 * applied, the proposal runs a CreateWorkItemAction subclass whose initialization replaces the
 * inherited one. That subclass sets the trimmed text as summary, a message with the resource path
 * as description, and a related-artifact link to the resource.
 */
package com.ibm.team.workitem.java.ide.ui.internal.integration;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.AdditionalInformationInput;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.CompletionProposal;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.integration.CreateWorkItemAction;
import com.ibm.team.workitem.java.ide.ui.internal.WorkItemJavaIDEUIPlugin;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jdt.ui.text.java.IProblemLocation;
import org.eclipse.jdt.ui.text.java.IQuickFixProcessor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Quick Fix processor that provides quick fixes (like "Creates Work Item...") for Tasks in Java Editors
 *  
 */
public class TaskQuickFixProcessor implements IQuickFixProcessor {

	/**
	 * Holds all inputs when proposals are computed; apply ignores the document, trigger and offset
	 * and works only from these fields.
	 */
	static class ConvertTaskToWorkItemProposal extends CompletionProposal implements IJavaCompletionProposal {

		final String fTaskText;
		final IResource fResource;
		private final IWorkbenchPart fPart;

		public ConvertTaskToWorkItemProposal(IResource resource, String displayString, String taskText, Image image,
				IWorkbenchPart activePart) {
			super(displayString, image);
			fResource = resource;
			fTaskText = taskText;
			fPart = activePart;
		}

		@Override
		public void apply(IDocument document, char trigger, int offset) {
			CreateWorkItemAction action = new CreateWorkItemAction(false) {
				// Left empty so selection changes never alter the enabled state of this action,
				// which is run directly below.
				@Override
				protected void updateEnablement(IAction action, ISelection selection) { // Silent override
				}

				// Does not call the inherited initialization, so only the fields set here are
				// filled; with null task text the work item is left as is.
				@Override
				protected void initializeWorkItem(WorkItemWorkingCopy workingCopy, ISelection selection,
						IProgressMonitor monitor) throws TeamRepositoryException {
					String summary = extractSummary();
					if (summary == null) {
						return;
					}
					IWorkItem workItem = workingCopy.getWorkItem();
					workItem.setHTMLSummary(XMLString.createFromPlainText(summary.trim()));
					String content = extractContent(selection);
					if (content != null) {
						workItem.setHTMLDescription(XMLString.createFromPlainText(content.trim()));
					}
					addLink(workingCopy, fResource);
				}

				private String extractSummary() {
					return fTaskText;
				}

				// Ignores the selection: the description depends only on the resource and is null
				// without one, in which case no description is set.
				@Override
				protected String extractContent(ISelection selection) {
					if (fResource != null) {
						return NLS.bind(Messages.TaskQuickFixProcessor_RESOURCE, fResource.getFullPath().toString());
					}
					return null;
				}

				private void addLink(final WorkItemWorkingCopy workingCopy, final IResource resource) {
					if (resource != null) {
						SafeRunnable.run(new ISafeRunnable() {
							public void handleException(Throwable exception) {
								WorkItemIDEUIPlugin.getDefault().log(exception.getMessage(), exception);
							}
							public void run() throws Exception {
								// The resource's location URI is preferred; the hyperlink
								// reference supplies the display name and a fallback URI, and no
								// link is added if it is null.
								URI uri = resource.getLocationURI();
								URIReference uriReference = Hyperlinks.create(resource, null);
								if (uriReference != null) {
									IReference reference = IReferenceFactory.INSTANCE.createReferenceFromURI(uri != null ? uri : uriReference.getURI(), uriReference.getName());
									workingCopy.getReferences().add(WorkItemEndPoints.RELATED_ARTIFACT, reference);
								}
							}
						});
					}					
				}

			};
			// Uses the part captured when the proposals were computed, not whatever is active when
			// the proposal is applied.
			action.setActivePart(null, fPart);
			action.run(null);
		}

		/**
		 * Returns null, so no additional information input is provided for this proposal.
		 */
		@Override
		protected AdditionalInformationInput getAdditionaInformationInput(IProgressMonitor monitor) {
			return null;
		}

		/**
		 * @see com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.CompletionProposal#isValidFor(org.eclipse.jface.text.IDocument, int)
		 */
		@Override
		public boolean isValidFor(IDocument document, int offset) {
			return true;
		}

		/**
		 * @see com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.CompletionProposal#getRelevance()
		 */
		@Override
		public int getRelevance() {
			return 0;
		}
	}

	/**
	 * Images for proposals are allocated through this manager, which is layered on the shared
	 * JFace resource registry.
	 */
	private ResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());

	/**
	 * The icon descriptor is resolved once per processor instance, and an image is created from it
	 * for each proposal.
	 */
	private ImageDescriptor fImage = WorkItemJavaIDEUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.java.ide.ui", "icons/elcl16/crtworkitem.gif");  //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Claims corrections for every problem id; getCorrections alone decides what is offered.
	 */
	public boolean hasCorrections(ICompilationUnit unit, int problemId) {
		return true;
	}

	public IJavaCompletionProposal[] getCorrections(IInvocationContext context, IProblemLocation[] locations)
			throws CoreException {
		List<IJavaCompletionProposal> proposals = new ArrayList<IJavaCompletionProposal>();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return new IJavaCompletionProposal[0];
		}
		IWorkbenchPage activePage = window.getActivePage();
		if (activePage == null) {
			return new IJavaCompletionProposal[0];
		}
		IWorkbenchPart activePart = activePage.getActivePart();
		if (activePart == null) {
			return new IJavaCompletionProposal[0];
		}
		// One proposal per location; all share the same compilation unit, resource and part and
		// differ only in their text.
		for (IProblemLocation location : locations) {
			ICompilationUnit cu = context.getCompilationUnit();
			// Reads exactly the characters from the location's offset for its length out of the
			// unit's buffer.
			String taskText = cu.getBuffer().getText(location.getOffset(), location.getLength());
			ConvertTaskToWorkItemProposal proposal = new ConvertTaskToWorkItemProposal(cu.getResource(),
					Messages.TaskQuickFixProcessor_NEW_WORK_ITEM, taskText, fResources.createImage(fImage), activePart);
			proposals.add(proposal);
		}
		return proposals.toArray(new IJavaCompletionProposal[proposals.size()]);
	}

}
