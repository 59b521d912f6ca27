/*
 * Opens the build history of one build definition when a hyperlink is clicked. The constructor
 * captures the definition id, handle, repository and workbench page, and linkActivated builds a
 * by-definition build query from them and passes it to the build query view for display on that
 * page.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.build.internal.ui.views.query.AdaptableBuildQueryRow;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

public class BuildDefinitionHistoryHyperlinkListener extends HyperlinkAdapter implements IHyperlinkListener {

    private final String fBuildDefinitionId;
    private final IBuildDefinitionHandle fBuildDefinitionHandle;
    private final ITeamRepository fRepository;
    private final IWorkbenchPage fPage;

    public BuildDefinitionHistoryHyperlinkListener(String buildDefinitionId, IBuildDefinitionHandle buildDefinitionHandle, ITeamRepository teamRepository, IWorkbenchPage page) {
        fBuildDefinitionHandle = buildDefinitionHandle;
        fBuildDefinitionId = buildDefinitionId;
        fRepository = teamRepository;
        fPage = page;
    }

    /**
     * Show the build history of the definition in the build query view.
     */
    public void linkActivated(HyperlinkEvent e) {
        // A new query object is built on every click from the same captured fields; the second
        // argument is passed as null and result rows are made by AdaptableBuildQueryRow.Factory.
        BuildQuery query = new BuildQueryByDefinition(fBuildDefinitionId, null, AdaptableBuildQueryRow.Factory, fBuildDefinitionHandle, fRepository);
        BuildQueryView.displayQuery(query, fPage);
    }
}
