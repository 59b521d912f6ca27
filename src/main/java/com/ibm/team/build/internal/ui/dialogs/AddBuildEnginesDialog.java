/*
 * Deprecated counterpart of AddBuildEnginesDialog2 built on AbstractEditItemsDialog. It builds the
 * same id-to-area-name map with supporting engines removed and the same list of engines in the
 * current area, and does no grouping by process area item id. The base dialog reads these through
 * getAllItems, getSubSetItems and isStartInSubSet. The label provider and comparator read the area
 * names.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.ui.AbstractBuildItemViewerComparator;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * @deprecated Use {@link AddBuildEnginesDialog2}.
 */
@Deprecated
public class AddBuildEnginesDialog extends AbstractEditItemsDialog {

    private String fCurrentProjectAreaName;
    /**
     * Candidate engine ids whose area name matches the current area; returned directly as the
     * subset.
     */
    private Collection<String> fProjectAreaEngineIds;
    /**
     * Engine id to area name for candidates only, after supporting engines are removed.
     */
    private Map<String, String> fIdNameMap;
    /**
     * The annotation silences the warning that this field hides an inherited field of the same
     * name.
     */
    @SuppressWarnings("hiding")
    private Map<String, IBuildEngine> fBuildEngines;

    public AddBuildEnginesDialog(Shell parentShell, Map<String, String> buildEngineIdsToProjectAreaName, Collection<String> supportingBuildEngineIds, String currentProjectAreaName, Map<String, IBuildEngine> buildEngines) {
        super(parentShell);
        fCurrentProjectAreaName = currentProjectAreaName;
        fBuildEngines = buildEngines;
        fProjectAreaEngineIds = new LinkedList<String>();
        // A null map leaves fIdNameMap empty, so no engines are offered and the subset is empty.
        if (buildEngineIdsToProjectAreaName != null) {
            // remove the all engines that are already supporting this build definition
            fIdNameMap = new HashMap<String, String>(buildEngineIdsToProjectAreaName);
            if (supportingBuildEngineIds != null) {
                for (String engineId : supportingBuildEngineIds) {
                    fIdNameMap.remove(engineId);
                }
            }
            
            // find all the engines that are in the current build definition's project area
            if (currentProjectAreaName != null && !fCurrentProjectAreaName.equals(BuildUIMessages.UNKNOWN_PROJECT_AREA)) {
                // An unknown or null current area name leaves the subset empty, so the dialog
                // opens showing all engines.
                for (String engineId : fIdNameMap.keySet()) {
                    String projectAreaName = fIdNameMap.get(engineId);
                    if (fCurrentProjectAreaName.equals(projectAreaName)){
                         fProjectAreaEngineIds.add(engineId);
                    }
                }
            }
        } else {
            fIdNameMap = new HashMap<String, String>();
        }
    }

    private String formatWithProjectArea(Object element) {
        String engineId = element.toString(); 
        // Any id not in the candidate map is labelled with the unknown-area text.
        String areaName = (String)fIdNameMap.get(engineId);
        if (areaName == null){
            areaName = BuildUIMessages.UNKNOWN_PROJECT_AREA;
        }
        return NLS.bind(BuildUIMessages.EXTENDED_LABEL, engineId, areaName);
    }

    /**
     * Get the build engines that were added to this build definition
     * @return the ids of the changed build engines
     */
    public Set<String> getChangedBuildEngineIds() {
        return getChangedItems();
    }

    /**
     * The plain id from the default getText is used in the subset view, where every engine shares
     * the current area; the full list adds the area name.
     */
    protected LabelProvider getLabelProvider(final boolean isSubSetDisplayed) {
        return new LabelProvider() {
            public final String getText(Object element) {
                if (isSubSetDisplayed) {
                    return super.getText(element);
                }
                else {
                    return formatWithProjectArea(element);
                }
            }
            
            public Image getImage(Object element) {
                return BuildUIPlugin.getImage("icons/obj16/build_engine_obj.gif"); //$NON-NLS-1$;
            }
        };
    }
    
    protected String getDialogTitle() {
        return BuildUIDialogMessages.AddBuildEnginesDialog_TITLE;
    }
    
    protected String getDialogDescription() {
        return BuildUIDialogMessages.AddBuildEnginesDialog_DESCRIPTION;
    }
    
    protected String getShowAllLabel() {
        return BuildUIDialogMessages.AddBuildEnginesDialog_SHOW_ALL_LABEL;
    }
    
    protected String getShowSubSetLabel() {
        return BuildUIDialogMessages.AddBuildEnginesDialog_SHOW_PROJECT_AREA_LABEL;
    }

    protected ViewerComparator getTableViewerComparator() {
        return new AbstractBuildItemViewerComparator() {
            protected String getTopProject() {
                return fCurrentProjectAreaName;
            }

            protected String getProject(Object object) {
                // Returns null for ids not in fIdNameMap.
                return fIdNameMap.get(object);
            }
        };
    }

    protected String[] getAllItems() {
        // Only engines not already supporting the definition are listed.
        return fIdNameMap.keySet().toArray(new String[fIdNameMap.size()]);
    }

    protected String[] getInitialItems() {
        return new String[0];
    }

    /**
     * Returns the live list rather than a copy.
     */
    protected Collection<String> getSubSetItems() {
        return fProjectAreaEngineIds;
    }

    /**
     * True only if at least one candidate engine belongs to the current project area.
     */
    protected boolean isStartInSubSet() {
        //if there are build engines supporting this project area, show those, otherwise show all
        if (fProjectAreaEngineIds.size() > 0) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns the engine description only for a single selected id found in fBuildEngines,
     * otherwise null.
     */
    protected String getDescription(IStructuredSelection selection) {
        if (selection.size() == 1) {
            String engineId = (String) selection.getFirstElement();
            IBuildEngine engine = fBuildEngines.get(engineId);
            if (engine != null) {
                return engine.getDescription();
            }
        }
        return null;
    }
}
