/*
 * Lets the user choose which build definitions are supported. It starts from a map of definition
 * to project-area name and the definitions already supported. The constructor indexes the
 * definitions by ID, records each ID's area and collects the IDs from the build's own area as the
 * subset. The base dialog works only with these ID strings: the hooks supply the full list,
 * initial selection, subset, labels, sort order and descriptions. getChangedBuildDefinitions maps
 * the changed IDs back to definition objects.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.AbstractBuildItemViewerComparator;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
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

public class EditBuildDefinitionsDialog extends AbstractEditItemsDialog {

    /**
     * map of definition IDs to their definition for all build definitions
     */
    private Map<String, IBuildDefinition> fAllBuildDefinitionsMap = new HashMap<String, IBuildDefinition>();

    /**
     * map of definition IDs to their project area name for all build definitions
     */
    private Map<String, String> fIdNameMap = new HashMap<String, String>();

    /**
     * definition IDs for build definitions defined in current project area
     */
    private Collection<String> fProjectAreaBuildDefinitionIds = new LinkedList<String>();

    /**
     * definition IDs of the supported build definitions
     */
    private String[] fSupportedBuildDefinitionIds;

    /**
     * name of the initial project area
     */
    private String fBuildProjectAreaName;

    public EditBuildDefinitionsDialog(Shell shell, Map<IBuildDefinition, String> buildDefinitionToProjectAreaName, IBuildDefinition[] supportedBuildDefinitions, String buildProjectAreaName) {
        super(shell);

        fBuildProjectAreaName = buildProjectAreaName;

        if (buildDefinitionToProjectAreaName != null) {
            // In this branch the subset stays empty, so isStartInSubSet returns false.
            if (fBuildProjectAreaName == null || fBuildProjectAreaName.equals(BuildUIMessages.UNKNOWN_PROJECT_AREA)) {
                // Build definition's project area is not known - put all the build definitions from
                // all the project areas into a flat list

                for (Iterator<IBuildDefinition> iterator = buildDefinitionToProjectAreaName.keySet().iterator(); iterator.hasNext();) {
                    IBuildDefinition definition = iterator.next();
                    addDefinition(definition, buildDefinitionToProjectAreaName.get(definition));
                }
            } else {
                for (Iterator<IBuildDefinition> iterator = buildDefinitionToProjectAreaName.keySet().iterator(); iterator.hasNext();) {
                    IBuildDefinition definition = iterator.next();
                    String projectAreaName = buildDefinitionToProjectAreaName.get(definition);
                    addDefinition(definition, projectAreaName);
                    // Example: with areas {d1→A, d2→B} and build area A, only d1 joins the subset,
                    // while both go into the full maps.
                    if (fBuildProjectAreaName.equals(projectAreaName)) {
                        fProjectAreaBuildDefinitionIds.add(definition.getId());
                    }
                }
            }
        }

        if (supportedBuildDefinitions != null) {
            // Only the IDs are kept, in array order; a null array gives no initial items.
            fSupportedBuildDefinitionIds = new String[supportedBuildDefinitions.length];
            for (int i = 0; i < supportedBuildDefinitions.length; i++) {
                String id = supportedBuildDefinitions[i].getId();
                fSupportedBuildDefinitionIds[i] = id;
            }
        } else {
            fSupportedBuildDefinitionIds = new String[0];
        }
    }

    private void addDefinition(IBuildDefinition definition, String areaName) {
        String id = definition.getId();
        // Two definitions with the same ID overwrite each other in both maps, and the later one in
        // iteration order wins.
        fIdNameMap.put(id, areaName);
        fAllBuildDefinitionsMap.put(id, definition);
    }

    /**
     * Same label rule as the engine dialog: the ID plus its area, or the unknown-area text when no
     * area is recorded.
     */
    private String formatWithProjectArea(Object input) {
        String id = input.toString();
        String projectAreaName = fIdNameMap.get(id);
        if (projectAreaName == null) {
            projectAreaName = BuildUIMessages.UNKNOWN_PROJECT_AREA;
        }
        return NLS.bind(BuildUIMessages.EXTENDED_LABEL, id, projectAreaName);
    }

    public Set<IBuildDefinition> getChangedBuildDefinitions() {
        HashSet<IBuildDefinition> changedDefinitions = new HashSet<IBuildDefinition>();
        for (Iterator<String> iterator = getChangedItems().iterator(); iterator.hasNext();) {
            // Each changed ID is looked up in the full map, so callers get definition objects
            // rather than IDs.
            changedDefinitions.add(fAllBuildDefinitionsMap.get(iterator.next()));
        }
        return changedDefinitions;
    }

    @Override
    protected String getDialogDescription() {
        return BuildUIDialogMessages.EditBuildDefinitionsDialog_DESCRIPTION;
    }

    @Override
    protected String getDialogTitle() {
        return BuildUIDialogMessages.EditBuildDefinitionsDialog_TITLE;
    }

    @Override
    protected LabelProvider getLabelProvider(final boolean isSubSetDisplayed) {
        return new LabelProvider() {
            @Override
            public final String getText(Object input) {
                if (isSubSetDisplayed) {
                    return super.getText(input);
                } else {
                    return formatWithProjectArea(input);
                }
            }

            @Override
            public Image getImage(Object input) {
                return BuildUIPlugin.getImage("icons/obj16/build_type_obj.gif"); //$NON-NLS-1$
            }
        };
    }

    @Override
    protected String getShowAllLabel() {
        return BuildUIDialogMessages.EditBuildDefinitionsDialog_SHOW_ALL_LABEL;
    }

    @Override
    protected String getShowSubSetLabel() {
        return BuildUIDialogMessages.EditBuildDefinitionsDialog_SHOW_PROJECT_AREA_LABEL;
    }

    @Override
    protected String[] getAllItems() {
        // Every definition ID from the input map; empty when the map was null.
        return fAllBuildDefinitionsMap.keySet().toArray(new String[fAllBuildDefinitionsMap.size()]);
    }

    @Override
    protected String[] getInitialItems() {
        return fSupportedBuildDefinitionIds;
    }

    @Override
    protected Collection<String> getSubSetItems() {
        // The subset view lists only the definitions in the build's own project area.
        return fProjectAreaBuildDefinitionIds;
    }

    @Override
    protected boolean isStartInSubSet() {
        // Example: subset {d1,d3} with supported {d1} gives true, with {d1,d2} false; with no
        // supported IDs, a non-empty subset is enough.
        if ((fProjectAreaBuildDefinitionIds.size() > 0) && fProjectAreaBuildDefinitionIds.containsAll(Arrays.asList(fSupportedBuildDefinitionIds))) {
            return true;
        }
        return false;
    }

    @Override
    protected ViewerComparator getTableViewerComparator() {
        // Sorting is handed to the shared comparator, with the build's area as the top project and
        // each ID's area from the map.
        return new AbstractBuildItemViewerComparator() {

            @Override
            protected String getTopProject() {
                return fBuildProjectAreaName;
            }

            @Override
            protected String getProject(Object element) {
                return fIdNameMap.get(element);
            }
        };
    }

    @Override
    protected String getDescription(IStructuredSelection selection) {
        // Only a single selection with a known ID gets a description; otherwise the result is
        // null.
        if (selection.size() == 1) {
            String id = (String) selection.getFirstElement();
            IBuildDefinition buildDefinition = fAllBuildDefinitionsMap.get(id);
            if (buildDefinition != null) {
                return buildDefinition.getDescription();
            }
        }
        return null;
    }
}
