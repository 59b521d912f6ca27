/*
 * Supplies the build result editor's entry for build properties, read from the build definition
 * instance of the request that started the build. initializeContributionProvider must run first,
 * because it fills the property list that the summary text, the presence check and the page all
 * read. The summary is always hidden, so the properties are reached only through the page built by
 * getBuildResultPage.
 */
package com.ibm.team.build.internal.ui.editors.result.properties;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.helper.BuildResultTextHelper;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.forms.editor.FormEditor;

public class BuildPropertiesContributionProvider extends AbstractBuildResultContributionProvider {

	/**
	 * Raw list of IBuildProperty; null before initialization, and empty when no start request is
	 * found.
	 */
	private List fBuildProperties;

	public BuildPropertiesContributionProvider(FormEditor buildEditor, String extensionId, IBuildResultContext context) {
		super(buildEditor, extensionId, context);
	}

	public AbstractBuildResultPage getBuildResultPage() {
		return new BuildPropertiesPage(getBuildResultEditor(), getExtensionId(),
				Messages.BuildPropertiesContributionProvider_TAB_TEXT, getExtendedContributionIds(),
				getBuildResultContext(), fBuildProperties);
	}

	public String[] getExtendedContributionIds() {
		return new String[0];
	}

	public boolean isContributionPresent() {
		// Present only if at least one property allows generic editing; a null or empty list, or
		// one with no editable property, gives false.
		if (fBuildProperties != null) {
			for (Iterator iterator = fBuildProperties.iterator(); iterator.hasNext();) {
				IBuildProperty buildProperty = (IBuildProperty) iterator.next();
				if (buildProperty.isGenericEditAllowed()) {
					return true;
				}
			}
		}
		return false;
	}

	public BuildStatus getStatus() {
		return BuildStatus.INFO;
	}

	public String getSummaryText() {
		// Bound to the property count, so five properties put 5 into the summary text.
		return NLS.bind(Messages.BuildPropertiesContributionProvider_SUMMARY_TEXT, Integer.valueOf(fBuildProperties
				.size()));
	}

	public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
		// The start request comes from the result record's requests; without one the list is set
		// empty rather than left null, so later size and page calls still work.
		IBuildRequest startRequest = getStartRequest(getBuildResultContext().getBuildResultRecord().getBuildRequests());
		if (startRequest != null) {
			fBuildProperties = startRequest.getBuildDefinitionInstance().getProperties();
		} else {
			fBuildProperties = new ArrayList();
		}
	}

	private IBuildRequest getStartRequest(IBuildRequest[] allRequests) {
		// The first request whose action id is the requestBuild action wins; any later match is
		// ignored.
		for (IBuildRequest currentRequest : allRequests) {
			if (currentRequest.getBuildAction().getAction()
					.equals("com.ibm.team.build.action.requestBuild")) { //$NON-NLS-1$
				return currentRequest;
			}
		}
		// Reached only when no request matched; the miss is logged with the build result's label
		// and null is returned for the caller to handle.
		BuildUIPlugin
				.log(NLS.bind(Messages.BuildPropertiesContributionProvider_NO_REQUEST, BuildResultTextHelper
						.getLabel(getBuildResultContext().getBuildResult())));
		return null;
	}

	public String getSummaryTitle() {
		return Messages.BuildPropertiesContributionProvider_SUMMARY_TITLE;
	}

	public boolean isSummaryLink() {
		return true;
	}

	public void summaryLinkActivated() {
		getBuildResultEditor().setActivePage(getExtensionId());
	}

	/**
	 * Don't show this. To view build properties, go to the Build Properties
	 * page.
	 */
	public boolean shouldHideSummary() {
		return true;
	}
}
