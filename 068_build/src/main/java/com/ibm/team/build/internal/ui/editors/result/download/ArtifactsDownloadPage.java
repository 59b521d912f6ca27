package com.ibm.team.build.internal.ui.editors.result.download;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * The page in the JBE that is displayed to the user when the user selects the
 * <b>Downloads</b> tab.
 *
 */
public class ArtifactsDownloadPage extends AbstractDownloadsPage {

    /**
     * Constructor for ArtifactsDownloadPage.  Sets the id, the title, and sets the
     * {@link IBuildResultContribution#ARTIFACT_EXTENDED_CONTRIBUTION_ID} as the settable
     * extended type id.
     *
     * @param editor the JBE to be associated with the page
     * @param id this page's id
     * @param title this page's title
     * @param buildResultPageInput the context for build results data
     */
    public ArtifactsDownloadPage(FormEditor editor, String id, String title, IBuildResultContext buildResultPageInput) {
        // The single-element array limits this page to artifact contributions. It must stay in
        // step with getPageContributionTypeId, which returns the same id.
        super(editor, id, title, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID }, buildResultPageInput);
    }

    @Override
    public AbstractBuildResultPage.PageGroup getPageGroup() {
        // Puts this page in the downloads group of the build result editor rather than among the
        // other result pages.
        return AbstractBuildResultPage.PageGroup.DOWNLOADS;
    }

    @Override
    protected String getPageContributionTypeId() {
        return IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID;
    }

    @Override
    protected String getSectionTitle() {
        return Messages.ArtifactsDownloadPage_SECTION_TITLE;
    }

    @Override
    protected String getContextHelpId() {
        return "com.ibm.team.build.ui.editorpage_buildresultartifact"; //$NON-NLS-1$
    }
}
