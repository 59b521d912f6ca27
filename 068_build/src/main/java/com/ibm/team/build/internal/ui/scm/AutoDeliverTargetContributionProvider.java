/*
 * Adds a summary entry to the build result editor that names the workspace stored in the build's
 * "autoDeliverTarget" contribution. initializeContributionProvider loads that workspace into
 * fDeliverTarget. The summary text, the link flag, link activation and the drag adapter all read
 * that field, so initialization must run before them. When there is no contribution or the item is
 * missing, the field stays null and the summary shows a "no deliver target" message with no link.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;

public class AutoDeliverTargetContributionProvider extends AbstractBuildResultContributionProvider {

	/**
	 * Fully fetched workspace, or null when there is no contribution or the item could not be
	 * found.
	 */
	private IWorkspace fDeliverTarget;
	
	public AutoDeliverTargetContributionProvider(FormEditor buildEditor, String id, IBuildResultContext context) {
		super(buildEditor, id, context);
	}

	/**
	 * No separate page is contributed; this provider only supplies the summary line.
	 */
	public AbstractBuildResultPage getBuildResultPage() {
		return null;
	}

	public BuildStatus getStatus() {
		return BuildStatus.INFO;
	}

	public String getSummaryText() {
		if (fDeliverTarget == null) {
			return Messages.AutoDeliverTargetContributionProvider_NO_DELIVER_TARGET;
		} else {
			return fDeliverTarget.getName();
		}
	}

	public String getSummaryTitle() {
		return Messages.AutoDeliverTargetContributionProvider_SUMMARY_TITLE;
	}

	public void initializeContributionProvider(IProgressMonitor monitor)
			throws Exception {
		// Cleared first so that a second initialization never keeps a workspace from an earlier
		// run.
		fDeliverTarget = null;
		ITeamRepository repository = getBuildResultContext().getTeamRepository();
		IBuildResultContribution[] contributions = getContributions();
		if (contributions.length > 0) {
			try {
				// Fetches the complete item so that getName is available for the summary text.
				// Only the first contribution is used.
				fDeliverTarget = (IWorkspace)repository.itemManager().fetchCompleteItem(contributions[0].getExtendedContribution(), IItemManager.DEFAULT, monitor);
			} catch (ItemNotFoundException e) {
				// leave as null
			}
		}
	}
	
	/**
	 * The summary becomes a link only when a workspace was loaded.
	 */
	public boolean isSummaryLink() {
		if (fDeliverTarget != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the workspace in its editor in the active page, and does nothing when there is no
	 * active window or page.
	 */
	public void summaryLinkActivated() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				TeamPlacePart2.open(page, TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(fDeliverTarget)));
			}
		}
	}

	/**
	 * The drag carries the wrapped workspace through LocalSelectionTransfer. dragStart sets the
	 * selection, dragSetData hands it over when the data type matches, and dragFinished clears it.
	 * Without a target, no adapter is returned.
	 */
	public DragSourceAdapter getSummaryLinkDragAdapter() {
		if (fDeliverTarget != null) {
			return new DragSourceAdapter() {

				public void dragStart(DragSourceEvent event) {
					AbstractPlaceWrapper wrapper = AbstractPlaceWrapper.newWrapper(fDeliverTarget);
					ISelection selection = new StructuredSelection(wrapper);
					LocalSelectionTransfer.getTransfer().setSelection(selection);
				}
				public void dragSetData(DragSourceEvent event) {
					if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) 
						event.data = LocalSelectionTransfer.getTransfer().getSelection();
				}
				public void dragFinished(DragSourceEvent event) {
					LocalSelectionTransfer.getTransfer().setSelection(null);
				}
			
			};
		}
		return null;
	}

	/**
	 * Declares the single extended contribution type id that this provider reads.
	 */
	public String[] getExtendedContributionIds() {
		return new String[] { "autoDeliverTarget" }; //$NON-NLS-1$
	}

}
