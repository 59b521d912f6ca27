/*
 * Shows a build report item as an informational summary entry in the build result editor, with no
 * page of its own. initializeContributionProvider copies the label and URL property of the first
 * contribution into fields. The summary getters then return that label and report INFO status. A
 * non-empty URL turns the summary into a link that opens through the editor's site when activated.
 */
package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ui.helper.URLHelper;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.forms.editor.FormEditor;

/*
 * This contribution provider simply displays summary text and link
 * for build report items.
 * 
 */
public class BuildReportContributionProvider extends AbstractBuildResultContributionProvider {

	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	/**
	 * Both fields start empty, so the summary text is empty and no link is offered when there are
	 * no contributions or before initialization runs.
	 */
	private String label = ZERO_LENGTH_STRING;
	private String url = ZERO_LENGTH_STRING;
	private IBuildResultContribution[] fContributions;
	
	
	public BuildReportContributionProvider(FormEditor buildEditor, String id, IBuildResultContext buildResult) {
		super(buildEditor, id, buildResult);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getExtendedContributionIds()
	 */
	public String[] getExtendedContributionIds() {
		// A one-element array holding the extended contribution id this provider declares.
		return new String[] { "com.ibm.team.enterprise.build.buildReport" }; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getBuildResultPage()
	 */
	public AbstractBuildResultPage getBuildResultPage() {
		// A separate page is not supported
		return null;

	}
	
	/**
	 * Must run before the summary getters return real data; until then they see the empty
	 * defaults.
	 */
	public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
		this.fContributions = this.getContributions();
		if ( this.fContributions != null && this.fContributions.length > 0 ) {
			// Only the first contribution is read; any others are ignored, so several report items
			// show as one summary.
			IBuildResultContribution ibrc = this.fContributions[0];
			this.label = ibrc.getLabel();
			// The URL property may be null; the link checks treat null the same as empty.
			this.url = ibrc.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
		}
	}
	
	public String getSummaryText() {
		return this.label;
	}

	public String getSummaryTitle() {
		return Messages.BuildReportContributionProvider_SUMMARY_TITLE;
	}
	
	public BuildStatus getStatus() {
		return BuildStatus.INFO;
	}
	
	public boolean isSummaryLink() {
		// The summary is a link only when a URL with at least one character was found.
		if ( this.url != null && this.url.length() > 0 ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void summaryLinkActivated() {
		// Repeats the URL check so that activating a plain-text summary does nothing.
		if ( this.url != null && this.url.length() > 0 ) {
			URLHelper.openURL(this.url, true, this.getBuildResultEditor().getEditorSite());
		}
	}
	
}
