/*
 * Lets the user pick which build engines support a build, feeding a shared selection dialog its
 * items, labels, sorting and descriptions. The constructor keeps the engine-ID-to-project-area map
 * and the supporting IDs, and collects the engines whose project area matches the current one.
 * That list decides through isStartInSubSet whether the dialog opens in the subset view, and in
 * the full view each label gets the engine's project area appended.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.ui.AbstractBuildItemViewerComparator;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class EditBuildEnginesDialog extends AddBuildEnginesDialog2 {

    /**
     * IDs of the build engines supporting the build
     */
    private String[] fSupportingBuildEngineIds;

    public EditBuildEnginesDialog(Shell parentShell, Map<String, String> buildEngineIdsToProjectAreaName, Collection<String> supportingBuildEngineIds,
            String currentProjectAreaName, Map<String, IBuildEngine> buildEngines, ITeamRepository teamRepository, String projectAreaItemId) {
        super(parentShell, buildEngineIdsToProjectAreaName, supportingBuildEngineIds, currentProjectAreaName, buildEngines, teamRepository, projectAreaItemId);

        fCurrentProjectAreaName = currentProjectAreaName;
        fBuildEngines = buildEngines;
        fProjectAreaEngineIds = new LinkedList<String>();

        if (buildEngineIdsToProjectAreaName != null) {
            fIdNameMap = buildEngineIdsToProjectAreaName;
            // The list of current-area engines stays empty when the current area name is null or
            // the unknown placeholder, so isStartInSubSet then returns false.
            if (currentProjectAreaName != null && !fCurrentProjectAreaName.equals(BuildUIMessages.UNKNOWN_PROJECT_AREA)) {
                for (Iterator<String> iterator = buildEngineIdsToProjectAreaName.keySet().iterator(); iterator.hasNext();) {
                    String engineId = iterator.next();
                    String projectAreaName = buildEngineIdsToProjectAreaName.get(engineId);
                    if (fCurrentProjectAreaName.equals(projectAreaName)) {
                        fProjectAreaEngineIds.add(engineId);
                    }
                }
            }
        } else {
            // With no map, getAllItems returns an empty array and every label in the full view
            // falls back to the unknown project area.
            fIdNameMap = new HashMap<String, String>();
        }

        if (supportingBuildEngineIds != null) {
            // Copied into an array so getInitialItems can hand it out directly; a null collection
            // becomes an empty array rather than null.
            fSupportingBuildEngineIds = (String[]) supportingBuildEngineIds.toArray(new String[supportingBuildEngineIds.size()]);
        } else {
            fSupportingBuildEngineIds = new String[0];
        }
    }

    private String formatWithProjectArea(Object input) {
        String id = input.toString();
        // Example: id "e1" mapped to "Alpha" binds EXTENDED_LABEL with "e1" and "Alpha"; an id
        // absent from the map is bound with UNKNOWN_PROJECT_AREA instead.
        String projectAreaName = fIdNameMap.get(id);
        if (projectAreaName == null) {
            projectAreaName = BuildUIMessages.UNKNOWN_PROJECT_AREA;
        }
        return NLS.bind(BuildUIMessages.EXTENDED_LABEL, id, projectAreaName);
    }

    @Override
    public Set<String> getChangedBuildEngineIds() {
        return getChangedItems();
    }

    @Override
    protected String getDialogDescription() {
        return BuildUIDialogMessages.EditBuildEnginesDialog_DESCRIPTION;
    }

    @Override
    protected String getDialogTitle() {
        return BuildUIDialogMessages.EditBuildEnginesDialog_TITLE;
    }

    @Override
    protected String getShowAllLabel() {
        return BuildUIDialogMessages.EditBuildEnginesDialog_SHOW_ALL_LABEL;
    }

    @Override
    protected String getShowSubSetLabel() {
        return BuildUIDialogMessages.EditBuildEnginesDialog_SHOW_PROJECT_AREA_LABEL;
    }

    @Override
    protected LabelProvider getLabelProvider(final boolean isSubSetDisplayed) {
        return new LabelProvider() {
            @Override
            public final String getText(Object element) {
                // The subset view uses the element's default text, while the full view adds the
                // project area through formatWithProjectArea.
                if (isSubSetDisplayed) {
                    return super.getText(element);
                } else {
                    return formatWithProjectArea(element);
                }
            }

            @Override
            public Image getImage(Object input) {
                return BuildUIPlugin.getImage("icons/obj16/build_engine_obj.gif"); //$NON-NLS-1$
            }
        };
    }

    @Override
    protected ViewerComparator getTableViewerComparator() {
        // The comparator is given the current project area as the top project and reads each
        // element's area from the same map the labels use.
        return new AbstractBuildItemViewerComparator() {

            @Override
            protected String getTopProject() {
                return fCurrentProjectAreaName;
            }

            @Override
            protected String getProject(Object element) {
                return (String) fIdNameMap.get(element);
            }
        };
    }

    @Override
    protected String[] getAllItems() {
        // Every known engine ID, in the map's iteration order.
        return (String[]) fIdNameMap.keySet().toArray(new String[fIdNameMap.size()]);

    }

    @Override
    protected String[] getInitialItems() {
        return fSupportingBuildEngineIds;
    }

    @Override
    protected boolean isStartInSubSet() {
        // The size check matters because containsAll on an empty supporting list is true. Example:
        // area engines [a, b] with supporting [a] gives true; supporting [a, c] gives false; no
        // area engines gives false.
        if ((fProjectAreaEngineIds.size() > 0) && fProjectAreaEngineIds.containsAll(Arrays.asList(fSupportingBuildEngineIds))) {
            return true;
        }
        return false;
    }

    @Override
    protected String getDescription(IStructuredSelection selection) {
        // Only a single selection whose ID has a known engine yields a description; multiple or
        // empty selections and unknown IDs give null.
        if (selection.size() == 1) {
            String id = (String) selection.getFirstElement();
            IBuildEngine buildEngine = fBuildEngines.get(id);
            if (buildEngine != null) {
                return buildEngine.getDescription();
            }
        }
        return null;
    }
}
