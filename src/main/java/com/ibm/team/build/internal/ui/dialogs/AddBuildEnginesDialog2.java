/*
 * Offers a list of build engine ids that can be added to a build definition, leaving out the
 * engines that already support it. The constructor copies the id-to-project-area map, removes the
 * supporting ids, collects the ids whose area name equals the current one as the starting subset,
 * and groups the remaining engines by their process area item UUID. The overridden hooks then give
 * the surrounding dialog its items, labels, sort order, descriptions and filtered lists, and
 * getChangedBuildEngineIds hands back what the dialog reports as changed.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.ui.AbstractBuildItemViewerComparator;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class AddBuildEnginesDialog2 extends AbstractBuildItemsEditDialog {

    /**
     * May be null; it is used as the top project for sorting and is returned as the process area
     * name.
     */
    protected String fCurrentProjectAreaName;

    /**
     * Holds the ids of engines that are not yet supporting and whose area name equals the current
     * one; if it is not empty, the dialog starts in subset mode.
     */
    protected Collection<String> fProjectAreaEngineIds;

    /** maps buildEngineId -> project area name */
    protected Map<String, String> fIdNameMap;
    
    /**
     * Looked up by engine id to give a description for a single selected engine.
     */
    protected Map<String, IBuildEngine> fBuildEngines;

    private String fBuildProcessAreaItemId;
    private ITeamRepository fTeamRepository;
    
    /** maps buildProcessAreaItemId -> Collection<buildEngineIds> */
    private Map<String, ArrayList<String>> fProcessAreaItemIdToEngineMap = new HashMap<String, ArrayList<String>>();
    /**
     * Holds the supporting ids as a set, so addEngineToMap can skip those engines with a hash
     * lookup.
     */
    private Set<String> fSupportingEngines;

    public AddBuildEnginesDialog2(Shell parentShell, Map<String, String> buildEngineIdsToProjectAreaName, Collection<String> supportingBuildEngineIds, String currentProjectAreaName, Map<String, IBuildEngine> buildEngines, ITeamRepository repository, String processAreaItemId) {
        super(parentShell);
        
		fTeamRepository = repository;
		fBuildProcessAreaItemId = processAreaItemId;
		
        fCurrentProjectAreaName = currentProjectAreaName;
        fBuildEngines = buildEngines;
        
        fProjectAreaEngineIds = new LinkedList<String>();
        
        // A null supporting collection leaves this set empty, so no engine is skipped.
        fSupportingEngines = new HashSet<String>();
        if (supportingBuildEngineIds != null) {
        	for (Iterator<String> iterator = supportingBuildEngineIds.iterator(); iterator.hasNext();) {
				String id = iterator.next();
				fSupportingEngines.add(id);
			}
        }
        
        if (buildEngineIdsToProjectAreaName != null) {
            // remove the engines that are already supporting this build definition
            fIdNameMap = new HashMap<String, String>(buildEngineIdsToProjectAreaName);
            if (supportingBuildEngineIds != null) {
                for (String engineId : supportingBuildEngineIds) {
                    fIdNameMap.remove(engineId);
                }
            }
            
            // find all the engines that are in the current build definition's project area
            if (currentProjectAreaName != null && !fCurrentProjectAreaName.equals(BuildUIMessages.UNKNOWN_PROJECT_AREA)) {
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
        
        // This runs after fSupportingEngines is filled, because addEngineToMap checks that set.
        if (buildEngines != null) {
        	for (IBuildEngine buildEngine : buildEngines.values()) {
    			addEngineToMap(buildEngine);
    		}
        }
    }

    /** gathers the engines together according to their buildProcessAreaItemId. */
    private void addEngineToMap(IBuildEngine buildEngineOuter) {
    	IBuildEngine buildEngine = buildEngineOuter;
    	
    	// Null engines and engines that already support the definition are not grouped.
    	if (!(buildEngine != null && !fSupportingEngines.contains(buildEngine.getId()))) {
    		return;	// short-circuit because of an unwanted engine
    	}
    	
    	IProcessAreaHandle areaHandle = buildEngine.getProcessArea();
		// Engines with no process area are grouped under the UNKNOWN_PROJECT_AREA text as their
		// key.
		String uuidValue = BuildUIMessages.UNKNOWN_PROJECT_AREA;
		if (areaHandle != null) {
			uuidValue = areaHandle.getItemId().getUuidValue();
		}
		
		// Each UUID's list is created the first time an engine with that UUID is seen, and later
		// engines are appended to it.
		if (fProcessAreaItemIdToEngineMap.get(uuidValue) == null) {
			fProcessAreaItemIdToEngineMap.put(uuidValue, new ArrayList<String>());
		}
		fProcessAreaItemIdToEngineMap.get(uuidValue).add(buildEngine.getId());
	}

	private String formatWithProjectArea(Object element) {
        // The element's toString is taken as the engine id. An id with no area name in the map is
        // labelled with the unknown-area text.
        String engineId = element.toString(); 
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

    protected LabelProvider getLabelProvider(final boolean isSubSetDisplayed) {
        return new LabelProvider() {
            public final String getText(Object element) {
                // The subset holds only one area's engines, so the plain text is enough; the full
                // list mixes areas, so each id gets its area name.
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
        // Gives the comparator the current area name and looks up each id's area name in
        // fIdNameMap. Ids with no entry get null.
        return new AbstractBuildItemViewerComparator() {
            protected String getTopProject() {
                return fCurrentProjectAreaName;
            }

            protected String getProject(Object object) {
                return fIdNameMap.get(object);
            }
        };
    }

    protected String[] getAllItems() {
        // Every id that is not already supporting; the order follows HashMap iteration and is not
        // sorted.
        return fIdNameMap.keySet().toArray(new String[fIdNameMap.size()]);
    }

    protected String[] getInitialItems() {
        // No engine is preselected, so only the ones the user picks count as changed.
        return new String[0];
    }

    protected boolean isStartInSubSet() {
        //if there are build engines supporting this project area, show those, otherwise show all
        if (fProjectAreaEngineIds.size() > 0) {
            return true;
        }else {
            return false;
        }
    }

    protected String getDescription(IStructuredSelection selection) {
        // A description is given only when exactly one engine is selected and its id is in
        // fBuildEngines; otherwise null is returned.
        if (selection.size() == 1) {
            String engineId = (String) selection.getFirstElement();
            IBuildEngine engine = fBuildEngines.get(engineId);
            if (engine != null) {
                return engine.getDescription();
            }
        }
        return null;
    }
    
	@Override
	protected ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	@Override
	protected String getBuildProcessAreaItemId() {
		return fBuildProcessAreaItemId;
	}

	@Override
	protected List<String> getFilteredItems(String buildProcessAreaItemId) {
		// A null item id, or a UUID with no grouped engines, gives null rather than an empty list.
		return buildProcessAreaItemId == null ? null : fProcessAreaItemIdToEngineMap.get(buildProcessAreaItemId);
	}

	@Override
	protected String getBuildProcessAreaName() {
		return fCurrentProjectAreaName;
	}

	@Override
	protected String getMatchingItemsLabel() {
		// Label text for the matching-engines count, used with getMatchingItemsMaxedLabel for the
		// case where that count hits its limit.
		return BuildUIDialogMessages.AddBuildEnginesDialog_MATCHING_ENGINES_LABEL;
	}

	@Override
	protected String getMatchingItemsMaxedLabel() {
		return BuildUIDialogMessages.AddBuildEnginesDialog_MATCHING_ENGINES_LABEL_MAX_LIMIT;
	}
}
