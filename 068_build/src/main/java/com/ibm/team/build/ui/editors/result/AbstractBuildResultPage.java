package com.ibm.team.build.ui.editors.result;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditor;
import com.ibm.team.build.internal.ui.editors.result.InternalBuildResultPage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Clients contributing to a build result page should extend this class. 
 * <p>
 * Clients MUST implement the following methods: <br>
 * <ul>
 * <li>{@link #getPageGroup()}
 * <li>{@link #createPageContent(Composite)}
 * </ul>
 * </p>
 * <p>
 * Clients may override the following methods for custom behavior: <br>
 * <ul>
 * <li>{@link #doHandleBuildResultChanged(IBuildResult)}
 * <li>{@link #performGlobalAction(String)}
 * <li>{@link #getContextHelpId()}
 * </ul>
 * </p>
 */
public abstract class AbstractBuildResultPage extends InternalBuildResultPage {

	/**
	 * The page group is used to group build result pages together in the header
	 * of the build result.
	 */
	public enum PageGroup {
		SUMMARY,
		ACTIVITIES,
		COMPILATION,
		TESTS,
		ANALYSIS,
		DOWNLOADS,
		ADDITIONS,
		LAST
	}
	
	/**
	 * Constructs an abstract build result page.
	 * 
	 * @param editor - the form editor to which this build result page is added
	 * @param id - the unique build result page identifier
	 * @param title - the build result page title
	 * @param contributionIds - the ids of the contributions shown on this page
	 * @param buildResultContext - the context of the build result being viewed
	 */
	public AbstractBuildResultPage(FormEditor editor, String id, String title, String [] contributionIds, IBuildResultContext buildResultContext) {
		// The editor must be a BuildResultEditor, or construction fails with ClassCastException.
		super((BuildResultEditor) editor, id, title, contributionIds, buildResultContext);
	}
	
	/**
	 * The page group for this page.
	 * 
	 * @return the group
	 */
	public abstract PageGroup getPageGroup();
	
	/**
	 * Clients should implement this method to create the content of the page into the
	 * given parent.
	 * 
	 * @param parent the parent composite
	 */
	protected abstract void createPageContent(final Composite parent);
	
	/**
	 * This method will be called when the build result changes, on the UI thread, and
	 * should be overridden by clients wanting to update the page. This method will only be called
	 * if the page content exists and is not disposed.
	 * 
	 * @param previousBuildResult the previous build result
	 */
	protected void doHandleBuildResultChanged(IBuildResult previousBuildResult) {}
	
	/**
	 * Called when the underlying build result changes.
	 * @final
	 * 
	 * @param previousBuildResult the previous build result
	 */
	public final void handleBuildResultChanged(IBuildResult previousBuildResult) {
		// This may be called off the UI thread. The work is queued with asyncExec, so this returns
		// before doHandleBuildResultChanged runs. It requires the editor site and shell to be
		// available at call time.
		Display display = getEditorSite().getShell().getDisplay();
		display.asyncExec(getRunnable(previousBuildResult));
	}
	
	protected Runnable getRunnable(final IBuildResult previousBuildResult) {
		return new Runnable() {
			public void run() {
				// Checked when the runnable runs, not when it is queued. The page may have been
				// disposed or never created in between, and in that case the change is dropped
				// with no retry.
				if(getManagedForm() != null &&
				   getContentContainer() != null && !getContentContainer().isDisposed()) { 
					doHandleBuildResultChanged(previousBuildResult); 
				}
			}
		};
	}
	
	/**
	 * Called when a global action is selected in the Eclipse menu bar. This action can be used
	 * to handle global-actions (e.g. cut/copy/paste).
	 * <p>
	 * Subclasses <b>must</b> return <code>true</code> if the action was performed, or <code>false</code>
	 * if not.
	 * </p>
	 * 
	 * @param id
	 * @return boolean <code>true</code> when actions was performed, <code>false</code> if no action was taken
	 */
	public boolean performGlobalAction(String id) { return false; }
	
	/**
	 * Get the build result context that this page is viewing. 
	 * 
	 * @return the build result context
	 */
	public final IBuildResultContext getBuildResultContext() {
		return super.getBuildResultContext();
	}

	/**
	 * Get the build result that this page is viewing. This could be a working copy if changes
	 * were made in the build result editor.
	 * 
	 * @return the build result
	 */
	public final IBuildResult getBuildResult() {
		return getBuildResultContext().getBuildResult();
	}
	
	/**
	 * Get the build result record that this page is viewing. This is the server view of the
	 * build result and will not contain any un-flushed changes.
	 * 
	 * @return the build result record
	 */
	public final IBuildResultRecord getBuildResultRecord() {
		return getBuildResultContext().getBuildResultRecord();
	}
	
	/**
	 * Provide the contributions to this page.
	 * @return the contributions to this page
	 */
	protected IBuildResultContribution[] getContributions() {
		// Contributions come back in the order of getContributionIds.
		return getBuildResultContext().getBuildResultContributions(getContributionIds());
	}
	
	/**
	 * Returns the status image descriptor of this page. The image descriptor
	 * is null unless the status is {@link BuildStatus#WARNING} or {@link BuildStatus#ERROR}.
	 * 
	 * @return the status icon image descriptor
	 */
	public ImageDescriptor getStatusImageDescriptor() {
		BuildStatus status = getPageStatus();
		ImageDescriptor descriptor = null;
		// getPageStatus always returns a value starting from OK, so equals is never called on null
		// here. Statuses other than WARNING and ERROR get no image.
		if(status.equals(BuildStatus.WARNING))
			descriptor = BuildUIPlugin.getImageDescriptor("icons/ovr16/warn_ovr.gif");
		else if(status.equals(BuildStatus.ERROR))
			descriptor = BuildUIPlugin.getImageDescriptor("icons/ovr16/failed_ovr.gif");
		return descriptor;
	}

	/**
	 * Returns the status of this page. The status is computed from the
	 * contributions of this page.
	 * 
	 * @return BuildStatus
	 */
	protected BuildStatus getPageStatus() {
		// ERROR outranks WARNING, which outranks OK. The loop stops at the first ERROR, and any
		// other status leaves the running value unchanged. For example, [OK, WARNING, ERROR,
		// WARNING] gives ERROR, [WARNING, OK] gives WARNING, and no contributions gives OK.
		BuildStatus pageStatus = BuildStatus.OK;
		for(IBuildResultContribution contribution : getContributions()) {
			BuildStatus status = contribution.getStatus();
			if(status.equals(BuildStatus.WARNING))
				pageStatus = BuildStatus.WARNING;
			else if(status.equals(BuildStatus.ERROR)) {
				pageStatus = BuildStatus.ERROR;
				break;
			}
		}
		return pageStatus;
	}

	public void setActive(boolean active) {
		super.setActive(active);
		// The help context is registered on every activation, so an overriding getContextHelpId
		// takes effect the next time the page is shown.
		if(active)
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getManagedForm().getForm(), getContextHelpId());
	}
	
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_buildresult";
	}
}
