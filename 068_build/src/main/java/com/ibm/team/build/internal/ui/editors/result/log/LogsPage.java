/*
 * Lists log contributions in a tree, reusing the downloads page machinery with the log
 * contribution id as its only type, and places itself in the downloads page group. Three toolbar
 * buttons each pair a status icon with a StatusFilter. When a button changes, the page records its
 * on/off state in a show flag and then passes the change to the superclass. The flags start true
 * and give each button its initial state when the toolbar is built.
 */
package com.ibm.team.build.internal.ui.editors.result.log;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.download.AbstractDownloadsPage;
import com.ibm.team.build.internal.ui.editors.result.download.DownloadContributionNode;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.editor.FormEditor;

public class LogsPage extends AbstractDownloadsPage {

	protected boolean fShowOKLogs = true;
	protected boolean fShowWarningLogs = true;
	protected boolean fShowErrorLogs = true;

	public LogsPage(FormEditor editor, String extensionId, String pageTitle,
			IBuildResultContext buildResultPageInput) {
		super(editor, extensionId, pageTitle, new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID },
				buildResultPageInput);
	}

	@Override
	public AbstractBuildResultPage.PageGroup getPageGroup() {
		return AbstractBuildResultPage.PageGroup.DOWNLOADS;
	}

	@Override
	protected String getPageContributionTypeId() {
		return IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID;
	}

	@Override
	protected String getSectionTitle() {
		return Messages.LogsPage_SECTION_TITLE;
	}

	@Override
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editorpage_buildresultlog"; //$NON-NLS-1$
	}

	@Override
	protected void populateToolbar(ToolBar toolbar) {
		// One base log icon is decorated per status, so the three buttons differ only by their
		// status overlay.
		Image baseImage = BuildUIPlugin.getImage("icons/obj16/buildart_obj.gif"); //$NON-NLS-1$
		Image okImage = BuildCompositeImageRegistry.getImage(baseImage, BuildStatus.OK, true);
		Image warningImage = BuildCompositeImageRegistry.getImage(baseImage, BuildStatus.WARNING, true);
		Image errorImage = BuildCompositeImageRegistry.getImage(baseImage, BuildStatus.ERROR, true);
		createFilterButton(okImage, Messages.LogsPage_SHOW_SUCCESSFUL_LOGS, toolbar, fOKLogsFilter, fTreeViewer,
				fShowOKLogs);
		createFilterButton(warningImage, Messages.LogsPage_SHOW_WARNING_LOGS, toolbar, fWarningLogsFilter, fTreeViewer,
				fShowWarningLogs);
		createFilterButton(errorImage, Messages.LogsPage_SHOW_ERROR_LOGS, toolbar, fErrorLogsFilter, fTreeViewer,
				fShowErrorLogs);
	}

	/**
	 * The successful-logs filter covers both OK and INFO, so informational logs are shown or
	 * hidden together with successful ones.
	 */
	protected StatusFilter fOKLogsFilter = new StatusFilter(BuildStatus.OK, BuildStatus.INFO);
	protected StatusFilter fWarningLogsFilter = new StatusFilter(BuildStatus.WARNING);

	protected StatusFilter fErrorLogsFilter = new StatusFilter(BuildStatus.ERROR);

	/**
	 * Filters are matched by identity against the three fields, so only those instances update a
	 * show flag; any other filter still reaches the superclass.
	 */
	protected void toggleFilter(boolean buttonSelected, StructuredViewer viewer, ViewerFilter filter) {
		// Remember the settings
		if (filter == fOKLogsFilter) {
			fShowOKLogs = buttonSelected;
		} else if (filter == fWarningLogsFilter) {
			fShowWarningLogs = buttonSelected;
		} else if (filter == fErrorLogsFilter) {
			fShowErrorLogs = buttonSelected;
		}
		super.toggleFilter(buttonSelected, viewer, filter);
	}

	/**
	 * Rejects tree nodes whose contribution status equals one of its statuses, so while it is
	 * active on the viewer the matching logs drop out.
	 */
	private static class StatusFilter extends ViewerFilter {
		final BuildStatus[] expectedStatus;

		public StatusFilter(BuildStatus... status) {
			expectedStatus = status;
		}

		public boolean select(Viewer viewer, Object parent, Object node) {
			if (node instanceof DownloadContributionNode) {
				IBuildResultContribution contribution = ((DownloadContributionNode) node).getContribution();
				BuildStatus status = contribution.getStatus();
				for (BuildStatus expected : expectedStatus) {
					// Statuses are compared with ==, treating each BuildStatus value as a single
					// instance.
					if (status == expected) {
						return false;
					}
				}
				return true;
			}
			// Tree nodes that are not contribution nodes always pass, whatever statuses the filter
			// holds.
			return true;
		}
	}
}
