package com.ibm.team.build.ui.editors.result;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ui.editors.result.BuildResultContributionProviderBase;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Base class which provides the content in a summary section of a build result page.
 */
public abstract class AbstractBuildResultContributionProvider
     extends BuildResultContributionProviderBase {

	/**
	 * All three fields are assigned only in the constructor and have no setters.
	 */
	private IBuildResultContext fContext;
	private FormEditor fBuildEditor;
	private String fExtensionId;

	/**
	 * Constructor for delegate
	 * 
	 * @see {@link IBuildResultContributionProviderDelegate}
	 * @param buildEditor
	 * @param extensionId
	 * @param context
	 */
	public AbstractBuildResultContributionProvider(FormEditor buildEditor, String extensionId, IBuildResultContext context) {
		// Arguments are stored without null checks. A null context makes getContributions and
		// isContributionPresent throw NullPointerException.
		fBuildEditor = buildEditor;
		fExtensionId = extensionId;
		fContext = context;
	}
	
	public IBuildResultContext getBuildResultContext() {
		return fContext;
	}
	
	/**
	 * Subclasses should return the build result contribution ids to which this class contributes.
	 * 
	 *  @return String[] the ids
	 */
	public abstract String[] getExtendedContributionIds();

	/**
	 * Subclasses should return a reference to their build result page class for which this class contributes.
	 * 
	 *  @return class
	 */
	public abstract AbstractBuildResultPage getBuildResultPage();

	/**
	 * This method is called to initialize the contents of this provider.
	 * <p>
	 * <b>Note:</b>This method must be overridden.
	 * </p>
	 * 
	 * @param monitor
	 * @throws Exception
	 */
	public abstract void initializeContributionProvider(IProgressMonitor monitor) throws Exception;
	

	/**
	 * This method can be used to hide the summary area when not desired. By default
	 * the summary is not hidden.
	 * 
	 * @return true if the summary area should be hidden, false otherwise
	 */
	public boolean shouldHideSummary() {
		// By default the summary is shown. Subclasses return true to suppress it.
		return false;
	}

	/**
	 * Get the summary text. This text will appear in the summary section of the build result page.
	 * <p><b>Note:</b>This method must be overridden.</p>
	 * 
	 * @return String
	 */
	public abstract String getSummaryText();
	
	/**
	 * Get the summary title. This title will be displayed at the beginning of the summary.
	 * <p><b>Note:</b>This method must be overridden.</p>
	 * 
	 * @return String
	 */
	public abstract String getSummaryTitle();
	
	/**
	 * Get the current summary status. This value will be used to determine what image is displayed
	 * in the summary area.
	 * <p><b>Note:</b>This method must be overridden.</p>

	 * @return the status
	 */
	public abstract BuildStatus getStatus();
	
	/**
	 * Returns true if the summary title is to be rendered as a link; false otherwise.
	 * 
	 * @return boolean
	 */
	public boolean isSummaryLink() {
		// Defaults to plain text. A link also needs summaryLinkActivated, and optionally a drag
		// adapter.
		return false;
	}
	
	/**
	 * Override this method to perform the click action on the summary link. By default
	 * this does nothing.
	 * 
	 * <p><b>Note:</b>This method must be overridden along with {@link #isSummaryLink()} and {@link #getSummaryLinkDragAdapter()}
	 * in order to serve as additional navigational link.</p>
	 * 
	 */
	public void summaryLinkActivated() {
	}
	
	/**
	 * To make this summary link a draggable drag source, return the drag source adapter here which will
	 * fill the selection transfer.
	 * 
	 * @return {@link DragSourceAdapter} or null
	 */
	public DragSourceAdapter getSummaryLinkDragAdapter() {
		return null;
	}
	
	/**
	 * Returns false if this provider extends contribution ids but no contributions
	 * are found for them; true otherwise. Sub classes may override.
	 * 
	 * @return boolean, true if the contribution is present
	 */
	public boolean isContributionPresent(){
		// Returns false only when ids are declared and none match. With no ids, the &&
		// short-circuits, so the context is never queried and the result is true. For example, ids
		// {"x"} with zero contributions gives false, and ids {} gives true.
		if((getExtendedContributionIds().length != 0) && (getContributions().length == 0)){
			return false;
		}
		return true;
	}
	
	/**
	 * Return the build result editor for this contribution provider.
	 * @return the editor for this contribution provider.
	 */
	protected FormEditor getBuildResultEditor() {
		return fBuildEditor;
	}

	/**
	 * Return the extension id for this contribution provider.
	 * @return the extension id
	 */
	public String getExtensionId() {
		return fExtensionId;
	}

	/**
	 * Returns all of the build result contributions that this
	 * provider extends.
	 * @return all contributions extending this provider
	 * @see #getExtendedContributionIds()
	 */
	protected IBuildResultContribution[] getContributions() {
		// Results follow the order of getExtendedContributionIds. Under the IBuildResultContext
		// contract, an identifier with no contributions raises IllegalArgumentException instead of
		// yielding an empty entry.
		return getBuildResultContext().getBuildResultContributions(getExtendedContributionIds());
	}
}
