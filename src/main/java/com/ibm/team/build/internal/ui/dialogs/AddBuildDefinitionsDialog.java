/*
 * Backs a checklist dialog for choosing build definitions that are not yet supported, with every
 * row identified by its definition id string. The constructor indexes the passed definitions,
 * skipping supported ids, into id-to-project-area-name and id-to-definition maps, and separately
 * groups the unsupported ids by the item id of their process area. The inherited dialog then reads
 * these maps through the overridden hooks for items, filtering, labels, sorting and descriptions.
 * At the end, getChangedBuildDefinitions turns the changed id strings back into definitions.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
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

/**
 * This class allows a user to select one (or more) build definitions to add.
 * Definitions that are already supported are left out.
 */
public class AddBuildDefinitionsDialog extends AbstractBuildItemsEditDialog {

    /**
     * Maps a definition id to the project area name given in the constructor's map; it feeds the
     * extended labels and the comparator's project lookup.
     */
    private Map<String, String> fIdNameMap;
	private Map<String, IBuildDefinition> fAllBuildDefinitionsMap;
	/**
	 * Groups unsupported definition ids by the UUID value of their process area, or under
	 * UNKNOWN_PROJECT_AREA when a definition has none; getFilteredItems answers from this.
	 */
	private Map<String, ArrayList<String>> fProcessAreaItemIdToDefinitionMap;
	private HashSet<String> fSupportedBuildDefinitionIds;
	private String fBuildProjectAreaName;
	private ITeamRepository fTeamRepository;
	/**
	 * Holds the ids of added definitions whose project area name equals fBuildProjectAreaName;
	 * only its size is read, by isStartInSubSet.
	 */
	private Collection<String> fProjectAreaBuildDefinitionIds;
	private String fBuildProcessAreaItemId;

	public AddBuildDefinitionsDialog(Shell parentShell,
			Map<IBuildDefinition, String> allBuildDefinitions,
			IBuildDefinition[] supportedBuildDefinitions,
			String buildProjectAreaName, ITeamRepository teamRepository,
			String buildProjectAreaId) {
		super(parentShell);
		this.fIdNameMap = new HashMap<String, String>();
		this.fAllBuildDefinitionsMap = new HashMap<String, IBuildDefinition>();
		this.fProcessAreaItemIdToDefinitionMap = new HashMap<String, ArrayList<String>>();
		this.fProjectAreaBuildDefinitionIds = new LinkedList<String>();
		this.fBuildProcessAreaItemId = buildProjectAreaId;
		this.fTeamRepository = teamRepository;
		this.fBuildProjectAreaName = buildProjectAreaName;
		// put the id's into a set for later searching
		String supportedId;
		fSupportedBuildDefinitionIds = new HashSet<String>();
		// A null supported array excludes nothing, so every passed definition becomes addable.
		if (supportedBuildDefinitions != null) {
			for (int i = 0; i < supportedBuildDefinitions.length; i++) {
				supportedId = supportedBuildDefinitions[i].getId();
				fSupportedBuildDefinitionIds.add(supportedId);
			}
		}
		// With no definitions the maps stay empty, so the dialog lists nothing and starts in the
		// full view.
		if (allBuildDefinitions == null) return;
		// When the build's project area is unnamed or unknown, no definition is recorded as
		// belonging to it.
		if ((fBuildProjectAreaName == null) 
				|| (fBuildProjectAreaName.equals(BuildUIMessages.UNKNOWN_PROJECT_AREA))) {
			for (IBuildDefinition definition : allBuildDefinitions.keySet()) {
				addDefinition(definition, (String) allBuildDefinitions.get(definition), supportedBuildDefinitions);
			}
		} else {
			String projectAreaName;
			boolean definitionAdded;
			for (IBuildDefinition definition : allBuildDefinitions.keySet()) {
				projectAreaName = allBuildDefinitions.get(definition);
				definitionAdded = addDefinition(definition, (String) projectAreaName, supportedBuildDefinitions);
				// add definitions from build project area to start off with
				if (definitionAdded && (fBuildProjectAreaName.equals(projectAreaName))) { 
					fProjectAreaBuildDefinitionIds.add(definition.getId());
				}
			}
		}
		// This second pass builds the process-area grouping, checking supported ids through the
		// hash set instead of the array.
		for (IBuildDefinition definition : allBuildDefinitions.keySet()) {
			addDefinitionToMap(definition);
		}
	}

	/**
	 * A null definition is skipped, and a supported id is never grouped.
	 */
	private void addDefinitionToMap(IBuildDefinition definition) {
		if (definition != null) {
			// only add if it is not already supported by the build engine
			if (!fSupportedBuildDefinitionIds.contains(definition.getId())) {
				String processAreaItemId;
				IProcessAreaHandle projectArea = definition.getProcessArea();
				if (projectArea == null) {
					processAreaItemId = BuildUIMessages.UNKNOWN_PROJECT_AREA;
				} else {
					processAreaItemId = projectArea.getItemId().getUuidValue();
				}
				// The first unsupported id seen for a process area creates its list, and later ids
				// append to it.
				if (fProcessAreaItemIdToDefinitionMap.get(processAreaItemId) == null){
					fProcessAreaItemIdToDefinitionMap.put(processAreaItemId, new ArrayList<String>());
				}
				fProcessAreaItemIdToDefinitionMap.get(processAreaItemId).add(definition.getId());
			}
		}
	}

	/**
	 * Returns false and leaves the maps untouched when the id matches any supported definition.
	 * Otherwise it stores the name and the definition under the id, where a later definition with
	 * the same id replaces an earlier one.
	 */
	private boolean addDefinition(IBuildDefinition definition, String projectAreaName,
			IBuildDefinition[] supportedBuildDefinitions) {
		String definitionId = definition.getId();
		// only add if it is not already supported by the build engine
		if (supportedBuildDefinitions != null) {
			for (IBuildDefinition supportedDefinition : supportedBuildDefinitions) {
				if (supportedDefinition.getId().equals(definitionId)) return false;
			}
		}
		fIdNameMap.put(definitionId, projectAreaName);
		fAllBuildDefinitionsMap.put(definitionId, definition);
		return true;
	}

	/**
	 * The item is a definition id, and an id with no recorded name is shown with the
	 * unknown-project-area text, so id "nightly" in area "A" is bound into EXTENDED_LABEL as
	 * "nightly" and "A".
	 */
	private String formatWithProjectArea(Object item) {
		String id = item.toString();
		String projectArea = fIdNameMap.get(id);
		if (projectArea == null) projectArea = BuildUIMessages.UNKNOWN_PROJECT_AREA;
		return NLS.bind(BuildUIMessages.EXTENDED_LABEL, id, projectArea);
	}

	/**
	 * Return only newly selected (or deselected) build definitions.
	 * 
	 * @return build definitions whose checked state differs from the
	 *         initial items
	 */
	public Set<IBuildDefinition> getChangedBuildDefinitions() {
		// Each changed id string from the superclass is looked up in fAllBuildDefinitionsMap, and
		// the result set drops repeated definitions.
		Set<IBuildDefinition> definitions = new HashSet<IBuildDefinition>();
		Set<String> definitionStrings = getChangedItems();
		for (Iterator<String> itr = definitionStrings.iterator(); itr.hasNext();) {
			definitions.add(fAllBuildDefinitionsMap.get(itr.next()));
		}
		return definitions;
	}

	@Override
	protected String getDialogDescription() {
		return BuildUIDialogMessages.AddBuildDefinitionsDialog_DESCRIPTION;
	}

	@Override
	protected String getDialogTitle() {
		return BuildUIDialogMessages.AddBuildDefinitionsDialog_TITLE;
	}
	
	@Override
	protected LabelProvider getLabelProvider(boolean isSubSetDisplayed) {
		// the project area name is only added when all definitions are displayed
		LabelProvider provider = new LabelProvider() {
			@Override
			public final String getText(Object item) {
				// In the subset view every row shares one project area, so the plain id text is
				// enough.
				if (isSubSetDisplayed) {
					return super.getText(item);
	            }
	            return formatWithProjectArea(item);
	        }
			@Override
			public Image getImage(Object element) {
				return BuildUIPlugin.getImage("icons/obj16/build_type_obj.gif"); //$NON-NLS-1$
			}
		};
		return provider;
	}

	@Override
	protected String getShowAllLabel() {
		return BuildUIDialogMessages.AddBuildDefinitionsDialog_SHOW_ALL_LABEL;
	}

	@Override
	protected String getShowSubSetLabel() {	
		return BuildUIDialogMessages.AddBuildDefinitionsDialog_SHOW_PROJECT_AREA_LABEL;
	}

	@Override
	protected String[] getAllItems() {
        // Rows are the ids of unsupported definitions in hash-map order; the table comparator sets
        // the order shown.
        int allItemsSize = fAllBuildDefinitionsMap.size();
        return fAllBuildDefinitionsMap.keySet().toArray(new String[allItemsSize]);
    }
    
	@Override
	protected List<String> getFilteredItems(String processAreaItemId) {
		if (processAreaItemId == null) {
			return null;
		}
		// Returns the stored list itself, or null when the process area has no unsupported
		// definitions.
		return fProcessAreaItemIdToDefinitionMap.get(processAreaItemId);
	}
    
	/**
     * Start with an empty set of build definitions to add.
     */
	@Override
	protected String[] getInitialItems() {
		// Because nothing starts checked, every item the user checks is reported as changed.
		return new String[0];
	}

	@Override
	protected boolean isStartInSubSet() {
		// Opens the subset view only when at least one addable definition lies in the build's own
		// project area.
		if (fProjectAreaBuildDefinitionIds.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected ViewerComparator getTableViewerComparator() {
		// The comparator gets the build's project area name as the top project, and each row's
		// project name from fIdNameMap by id.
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
		// A description is shown only for one selected known id; an empty, multiple or unknown
		// selection yields null.
		if (selection.size() == 1) {
            String definitionId = (String) selection.getFirstElement();
            IBuildDefinition selectedDefinition = fAllBuildDefinitionsMap.get(definitionId);
            if (selectedDefinition !=null) {
                return selectedDefinition.getDescription();
            }
		}
		return null;
	}

	@Override
	protected ITeamRepository getTeamRepository() {
		return this.fTeamRepository;
	}

	@Override
	protected String getBuildProcessAreaItemId() {
		return fBuildProcessAreaItemId;
	}
	
	@Override
	protected String getBuildProcessAreaName() {
		return fBuildProjectAreaName;
	}
	
	@Override
	protected String getMatchingItemsLabel() {
		return BuildUIDialogMessages.AddBuildDefinitionsDialog_MATCHING_DEFINITIONS_LABEL;
	}
	
	@Override
	protected String getMatchingItemsMaxedLabel() {
		return BuildUIDialogMessages.AddBuildDefinitionsDialog_MATCHING_DEFINITIONS_LABEL_MAX_LIMIT;
	}
}
