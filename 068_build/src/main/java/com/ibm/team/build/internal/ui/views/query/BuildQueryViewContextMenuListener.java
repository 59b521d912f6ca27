/*
 * Builds the context menu of a build query view each time it is about to open, then makes the open
 * action the menu's default item once SWT has shown it. menuAboutToShow takes a snapshot of the
 * view's selected rows and adds actions according to how many rows are selected and, for a single
 * row, its build definition and build state. Between the actions it adds group markers and named
 * separators that other contributions can use as insertion points. menuShown then walks the
 * realized SWT items to find the OpenSelectedBuildsAction added earlier. Every action reaches the
 * view through getBuildQueryView.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.actions.EditBuildDefinitionActionDelegate;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;

public class BuildQueryViewContextMenuListener implements IMenuListener, MenuListener {

    /**
     * Holds the rows captured when the menu was built and hands them to openSelectedBuilds when
     * run; menuShown finds this action by its type.
     */
    public class OpenSelectedBuildsAction extends Action {

        private final BuildQueryRow[] fSelectedRows;

        public OpenSelectedBuildsAction(BuildQueryRow[] selectedRows) {
            super(BuildUIQueryMessages.BuildQueryView_PopupAction_Open);

            // A null array is rejected at construction; an empty one would pass, but
            // menuAboutToShow only creates this action when at least one row is selected.
            ValidationHelper.validateNotNull("selectedRows", selectedRows); //$NON-NLS-1$
            fSelectedRows = selectedRows;
        }

        @Override
        public void run() {
            getBuildQueryView().openSelectedBuilds(fSelectedRows);
        }

    }

    private final BuildQueryView fBuildQueryView;

    public BuildQueryViewContextMenuListener(BuildQueryView buildQueryView) {
        ValidationHelper.validateNotNull("buildQueryView", buildQueryView); //$NON-NLS-1$
        fBuildQueryView = buildQueryView;
    }

    /*
     * @see IMenuListener#menuAboutToShow(IMenuManager)
     */
    public void menuAboutToShow(IMenuManager manager) {
        // The whole menu is derived from this one snapshot; with no selection only separators and
        // groups are added.
        final BuildQueryRow[] selectedRows = getBuildQueryView().getSelectedRows();

        // open action
        if (selectedRows.length > 0 && getBuildQueryView().areOpenableBuilds(selectedRows))
            manager.add(new OpenSelectedBuildsAction(selectedRows));

        // separator
        manager.add(new Separator());

        // these actions are only supported for one selected item
        if (selectedRows.length == 1) {
            // The history action is added for any single row, while the request actions below also
            // depend on canRequestFromBaseBuildUI.
            manager.add(new ShowHistoryAction(selectedRows[0].getBuildResultRecord().getBuildDefinition()));

            IBuildDefinition buildDefinition = selectedRows[0].getBuildResultRecord().getBuildDefinition();
            // check if build definition can be requested from the
            // Build View
            if (EnterpriseHelper.canRequestFromBaseBuildUI(buildDefinition)) {
                // Request Build menu
                RequestBuildAction requestBuildAction = new RequestBuildAction(getBuildQueryView().getViewer(),
                        getBuildQueryView().getShell(), false, fBuildQueryView.getSite());
                manager.add(requestBuildAction);

                // only if build has run
                if (selectedRows[0].getBuildResult().getState() != BuildState.NOT_STARTED) {
                    // Request Re-Run Build (not for promotion templates)
                    String templateID = EnterpriseHelper.getTemplateId(buildDefinition);
                    if (!EnterpriseHelper.isPromotionTemplate(templateID)) {
                        RequestRebuildAction requestRebuildAction = new RequestRebuildAction(getBuildQueryView()
                                .getViewer(), getBuildQueryView().getShell(), false, fBuildQueryView.getSite());
                        manager.add(requestRebuildAction);
                    }
                }
            }
        }

        // group for build administration
        manager.add(new GroupMarker("buildAdminActions")); //$NON-NLS-1$

        // For one or more rows, the open-definition action calls the edit delegate once per row,
        // so two rows sharing a definition call it twice.
        if (selectedRows.length > 0) {
            // separator
            manager.add(new Separator());
            manager.add(getOpenBuildDefinitionAction(selectedRows, getBuildQueryView().getViewSite().getPage()));
        }

        // group for build results SCM actions
        manager.add(new Separator("buildScmActions")); //$NON-NLS-1$

        // group for build-related
        // export/import/publish/subscribe actions
        manager.add(new Separator("buildTransferActions")); //$NON-NLS-1$

        // separator
        manager.add(new Separator());

        // group for delete
        manager.add(new Separator("buildDeleteActions")); //$NON-NLS-1$

        // append group
        manager.add(new Separator("additions")); //$NON-NLS-1$
    }

    public void menuHidden(MenuEvent e) {

    }

    /**
     * Runs after SWT has created the menu items, so each item's data can be checked for the
     * ActionContributionItem that wraps OpenSelectedBuildsAction. The first match becomes the
     * default item and the loop stops; if the open action was not added, no default is set.
     */
    public void menuShown(MenuEvent e) {
        Object source = e.getSource();

        if (source instanceof Menu) {
            Menu menu = (Menu) source;
            for (MenuItem currentItem : menu.getItems()) {
                if (currentItem.getData() instanceof ActionContributionItem) {
                    if (((ActionContributionItem) currentItem.getData()).getAction() instanceof OpenSelectedBuildsAction) {
                        menu.setDefaultItem(currentItem);
                        break;
                    }
                }
            }
        }
    }

    protected BuildQueryView getBuildQueryView() {
        return fBuildQueryView;
    }

    /**
     * The action's label comes from an overridden getText instead of from a constructor argument;
     * run uses the rows and page passed here, not the selection at run time.
     */
    protected Action getOpenBuildDefinitionAction(final BuildQueryRow[] selectedRows, final IWorkbenchPage page) {
        return new Action() {
            @Override
            public void run() {
                for (BuildQueryRow row : selectedRows) {
                    EditBuildDefinitionActionDelegate.run(row.getBuildResultRecord().getBuildDefinition(), page);
                }
            }

            @Override
            public String getText() {
                return BuildUIQueryMessages.BuildQueryViewContextMenuListener_OPEN_DEFINITION_ACTION;
            }
        };
    }
}
