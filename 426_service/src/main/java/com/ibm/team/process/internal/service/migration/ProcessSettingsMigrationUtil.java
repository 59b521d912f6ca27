/*
 * Rewrites process specification and team customization XML text during a repository migration,
 * using edit rules supplied by the registered migration helpers. Each pass parses the current text
 * into a model that records element offsets. It then collects Replacement records (start, end, new
 * text) against those offsets and applies them from the highest position down, so the positions of
 * edits not yet applied stay valid. The passes run in a fixed order, and most of them reparse the
 * string the previous pass returned, because every edit shifts later offsets. Helpers are loaded
 * and initialized once per instance, then given the current container before each migration.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.ModelGenerator;
import com.ibm.team.process.internal.common.model.ModelParsingException;
import com.ibm.team.process.internal.common.model.customization.IterationTypeConfiguration;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationModel;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorRoleElement;
import com.ibm.team.process.internal.common.model.settings.IPermissionActionParent;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationPermissionsConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionActionElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.service.migration.IProcessMigrationHelper.Replacement;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;

public class ProcessSettingsMigrationUtil {
	
	/**
	 * Filled by getMigrationHelpers on first use and reused after that. Null means the helpers
	 * have not been loaded yet. It is an instance field, so every ProcessSettingsMigrationUtil
	 * loads and initializes its own helpers.
	 */
	private IProcessMigrationHelper[] fgMigrationHelpers;
	
	/**
	 * These four services are not used directly by the migration passes. They are handed to every
	 * ProcessMigrationHelperContext created in getMigrationHelpers.
	 */
	private IMigrationDataStore fDataStore;
	private IMigrationInfoService fInfoService;
	private IRepositoryItemService fItemService;
	private IQueryService fQueryService;
	
	/**
	 * Only stores the services. No helper is loaded until the first call that needs one.
	 */
	public ProcessSettingsMigrationUtil(IMigrationDataStore store, IMigrationInfoService infoService, IRepositoryItemService itemService,
			IQueryService queryService) {
		
		fDataStore = store;
		fInfoService = infoService;
		fItemService = itemService;
		fQueryService = queryService;
	}
	
	/**
	 * @param isSpecification true if the originalXml is a project/server process specification; false if a team area customization
	 */
	public String migrateProcessSettings(IProcessContainer container, String originalXml, boolean isSpecification) throws TeamRepositoryException {
		
		// Must run before either branch. It triggers the one-time helper load and writes the
		// container into each helper's context, so helper callbacks made during this call see this
		// container.
		updateMigrationHelpers(container);
		
		// The migrated text starts as the original. The original is still passed separately, so
		// each helper can compare the partly migrated text with the untouched input.
		String migratedXml = originalXml;
		
		if (isSpecification) {
			migratedXml = migrateProcessSpecification(originalXml, migratedXml);
		}
		else { // team area customization
			migratedXml = migrateTeamCustomization(originalXml, migratedXml);
		}
		
		return migratedXml;
	}
	
	/**
	 * Returns the state XML unchanged. No helper is consulted.
	 */
	public String migrateProcessState(String stateXml) throws TeamRepositoryException {
		return stateXml;
	}
	
	/**
	 * Stores the current process container in the context of each migration helper, so that
	 * the helpers can query it while migrating.
	 */
	protected void updateMigrationHelpers(IProcessContainer container) throws TeamRepositoryException {
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		// The cast assumes each helper's context is the ProcessMigrationHelperContext installed in
		// getMigrationHelpers. That one context object serves every container, so each call
		// overwrites the previous container.
		for (int i = 0; i < helpers.length; i++) {
			((ProcessMigrationHelperContext) helpers[i].getContext()).setCurrentContainer(container);
		}
	}
	
	/**
	 * Each step returns a new string that the next step works on. The built-in structural edits
	 * run first, then renameIds, then each helper's own migrateSpecification in registry order.
	 * Helpers therefore see ids that have already been renamed and operations that have already
	 * been added, split or moved.
	 */
	protected String migrateProcessSpecification(String originalXml, String migratedXml) throws TeamRepositoryException {
		
		IProcessMigrationHelper[] migrationHelpers = getMigrationHelpers();
		
		// Removal comes before addition. generateTeamOperationsBlock skips any id whose text still
		// occurs somewhere in the XML, so an id that is both removed and added can only be written
		// again if removal has cleared every occurrence.
		migratedXml = removeTeamOperationsFromSpecification(migratedXml);
		migratedXml = addTeamOperationsToSpecification(migratedXml);
		migratedXml = removeProjectOperationsFromSpecification(migratedXml);
		migratedXml = addProjectOperationsToSpecification(migratedXml);
		migratedXml = splitProjectOperationsInSpecification(migratedXml);
		// This move runs after the team additions. A team-configuration element created by
		// addTeamOperationsToSpecification can therefore receive the moved operations. If none
		// exists by then, addOperationsToTeamConfiguration skips every role.
		migratedXml = moveProjectOperationsToTeamConfiguration(migratedXml);
		// Renaming follows the structural steps, so the remove, add and split tables are matched
		// against ids as they stood before renaming. Any id written by those steps that equals an
		// old id is renamed as well.
		migratedXml = renameIds(migratedXml);
		
		for (int i = 0; i < migrationHelpers.length; i++) {
			IProcessMigrationHelper migrationHelper = migrationHelpers[i];
			// Each helper receives the previous helper's output together with the original,
			// unmigrated text.
			migratedXml = migrationHelper.migrateSpecification(migratedXml, originalXml);
		}
		
		return migratedXml;
	}
	
	protected String migrateTeamCustomization(String originalXml, String migratedXml) throws TeamRepositoryException {
		
		IProcessMigrationHelper[] migrationHelpers = getMigrationHelpers();
		
		// A team area customization only gets removal, team-operation splitting and renaming
		// before the helpers run. Nothing is added to it or moved into it.
		migratedXml = removeTeamOperationsFromCustomization(migratedXml);
		// This parses the customization text with a specification model. It only changes something
		// when that model reports a team-configuration element.
		migratedXml = splitTeamOperationsInSpecification(migratedXml);
		migratedXml = renameIds(migratedXml);
		
		for (int i = 0; i < migrationHelpers.length; i++) {
			IProcessMigrationHelper migrationHelper = migrationHelpers[i];
			migratedXml = migrationHelper.migrateCustomization(migratedXml, originalXml);
		}
		
		return migratedXml;
	}
	
	/**
	 * Applies every helper's old/new id pairs, helper by helper and pair by pair. Each pair works
	 * on the output of the earlier ones. For example, a pair renaming a to b followed by a pair
	 * renaming b to c turns a into c.
	 */
	private String renameIds(String settingsXml) throws TeamRepositoryException {
		
		IProcessMigrationHelper[] migrationHelpers = getMigrationHelpers();
		
		for (int i = 0; i < migrationHelpers.length; i++) {
			
			IProcessMigrationHelper helper = migrationHelpers[i];
			
			// Each row is read as an [oldId, newId] pair. Only its first two entries are used.
			String[][] idsToRename = helper.getIdsToRename();
			for (int j = 0; j < idsToRename.length; j++) {
				
				String oldId = idsToRename[j][0];
				String newId = idsToRename[j][1];
				
				// find all instances of id="oldId" and replace the id value
				Pattern pattern = Pattern.compile("id\\s*=\\s*\"(" + oldId + ")\"", Pattern.MULTILINE);
				Matcher matcher = pattern.matcher(settingsXml);
				
				// Matches are found and pushed in ascending position. processReplacements pops the
				// last match first, so earlier match offsets stay correct even when newId differs
				// in length from oldId.
				Stack replacements = new Stack();
				while (matcher.find()) {
					int start = matcher.start(1);
					int end = matcher.end(1);
					replacements.push(new Replacement(start, end, newId));
				}
				
				// The text is rewritten after every pair, so the next pattern searches the already
				// renamed text.
				settingsXml = processReplacements(settingsXml, replacements);
			}
		}
		
		return settingsXml;
	}
	
	private String removeProjectOperationsFromSpecification(String specificationXml) throws TeamRepositoryException {
		
		// The union of every helper's project-operation ids to remove, with duplicates dropped.
		String[] idsToRemove = loadRemovedProjectOperationIds();
		
		return removeProjectOperationsFromSpecification(specificationXml, idsToRemove);
	}
	
	/**
	 * Deletes every project operation element whose id is listed, in each role of
	 * project-configuration permissions and behavior. Each element's offset span is replaced with
	 * an empty string. An empty id array returns the input without parsing it.
	 * splitProjectOperationsInSpecification also calls this overload with its own id list.
	 */
	private String removeProjectOperationsFromSpecification(String specificationXml, String[] idsToRemove)
			throws TeamRepositoryException {
		if (idsToRemove.length > 0) {
			// A sorted set is used so the edits can be applied in a single pass. The loop below
			// walks it from the last element to the first.
			SortedSet replacements = new TreeSet();
			ProcessSpecificationModel model = newSpecificationModel();
			model.initialize(specificationXml);
			
			ProjectConfigurationElement projectConfiguration = model.getProjectConfiguration();
			// A specification without project-configuration yields no edits, and the text comes
			// back as it went in.
			if (projectConfiguration != null) {
				removeOperations(projectConfiguration.getPermissions(), idsToRemove, replacements);
				removeOperations(projectConfiguration.getBehavior(), idsToRemove, replacements);
			}
			
			Object[] array = replacements.toArray();
			
			StringBuffer buffer = new StringBuffer(specificationXml);
			// The same back-to-front walk as processReplacements(String, SortedSet). A deletion at
			// a later position never moves the start or end of an earlier one.
			for (int i = array.length - 1; i >= 0; i--) {
				Replacement replacement = (Replacement) array[i];
				
				buffer.replace(replacement.start, replacement.end, replacement.text);
			}
			
			return buffer.toString();
			
		} else {
			return specificationXml;
		}
	}
	
	/**
	 * Deletes the listed team operation ids from team-configuration permissions and behavior. It
	 * does the same for each development line's permissions, behavior and whole iteration tree.
	 * All edits use offsets from one parse and are applied together at the end.
	 */
	private String removeTeamOperationsFromSpecification(String specificationXml) throws TeamRepositoryException {
		
		String[] idsToRemove = loadRemovedTeamOperationIds();
		
		if (idsToRemove.length > 0) {
			SortedSet replacements = new TreeSet();
			ProcessSpecificationModel model = newSpecificationModel();
			model.initialize(specificationXml);
			
			TeamConfigurationElement teamConfiguration = model.getTeamConfiguration();
			if (teamConfiguration != null) {
				removeOperations(teamConfiguration.getPermissions(), idsToRemove, replacements);
				removeOperations(teamConfiguration.getBehavior(), idsToRemove, replacements);
				
				DevelopmentLineConfiguration[] lineConfigurations = teamConfiguration.getDevelopmentLineConfigurations();
				for (int i = 0; i < lineConfigurations.length; i++) {
					DevelopmentLineConfiguration lineConfiguration = lineConfigurations[i];
					
					removeOperations(lineConfiguration.getPermissions(), idsToRemove, replacements);
					removeOperations(lineConfiguration.getBehavior(), idsToRemove, replacements);
					// The IIterationConfiguration[] overload recurses through child iterations, so
					// nested iterations of any depth are cleaned.
					removeOperations(lineConfiguration.getIterations(), idsToRemove, replacements);
				}
			}
			
			Object[] array = replacements.toArray();
			
			StringBuffer buffer = new StringBuffer(specificationXml);
			for (int i = array.length - 1; i >= 0; i--) {
				Replacement replacement = (Replacement) array[i];
				
				buffer.replace(replacement.start, replacement.end, replacement.text);
			}
			
			return buffer.toString();
		}
		else {
			return specificationXml;
		}
		
	}
	
	/**
	 * The customization counterpart of team removal. It covers the customization's top-level
	 * permissions and behavior and every iteration configuration, down through its children.
	 */
	private String removeTeamOperationsFromCustomization(String customizationXml) throws TeamRepositoryException {
		String[] idsToRemove = loadRemovedTeamOperationIds();
		if (idsToRemove.length > 0) {
			
			TeamCustomizationModel model = newCustomizationModel();
			model.initialize(customizationXml);
			
			SortedSet replacements = new TreeSet();
			
			removeOperations(model.getPermissions(), idsToRemove, replacements);
			removeOperations(model.getBehavior(), idsToRemove, replacements);
			removeOperations(model.getIterationConfigurations(), idsToRemove, replacements);
			
			Object[] array = replacements.toArray();
			
			StringBuffer buffer = new StringBuffer(customizationXml);
			for (int i = array.length - 1; i >= 0; i--) {
				Replacement replacement = (Replacement) array[i];
				
				buffer.replace(replacement.start, replacement.end, replacement.text);
			}
			return buffer.toString();
		}
		else {
			return customizationXml;
		}
		
		
	}
	
	/**
	 * Each iteration's permissions and behavior are cleaned, then the method recurses on its child
	 * iterations. The cast requires each element to be an IterationConfiguration.
	 */
	private static void removeOperations(IIterationConfiguration[] iterationConfigurations, String[] idsToRemove, SortedSet replacements) {
		for (int i = 0; i < iterationConfigurations.length; i++) {
			IterationConfiguration iterationConfiguration = (IterationConfiguration) iterationConfigurations[i];
			
			removeOperations(iterationConfiguration.getPermissions(), idsToRemove, replacements);
			removeOperations(iterationConfiguration.getBehavior(), idsToRemove, replacements);
			removeOperations(iterationConfiguration.getChildIterations(), idsToRemove, replacements);
		}
	}
	
	/**
	 * A null permissions element contributes no edits. Otherwise every role's operations are
	 * checked.
	 */
	private static void removeOperations(PermissionsElement permissions, String[] idsToRemove, SortedSet replacements) {
		if (permissions != null) {
			PermissionsRoleElement[] roleElements = permissions.getRoleElements();
			for (int i = 0; i < roleElements.length; i++) {
				
				removeOperations(roleElements[i].getOperations(), idsToRemove, replacements);
			}
		}
		
	}
	 
	/**
	 * The behavior counterpart of the permissions overload. A null behavior contributes nothing.
	 */
	private static void removeOperations(BehaviorElement behavior, String[] idsToRemove, SortedSet replacements) {
		if (behavior != null) {
			BehaviorRoleElement[] roleElements = behavior.getRoleElements();
			for (int i = 0; i < roleElements.length; i++) {
				
				removeOperations(roleElements[i].getOperations(), idsToRemove, replacements);
			}
		}
	}
	
	/**
	 * Adds one deletion edit for each operation whose id is listed. The break stops at the first
	 * matching id, so an element never adds two edits. getId() is expected to be non-null, since
	 * equals is called on it.
	 */
	private static void removeOperations(OperationConfiguration[] operations, String[] idsToRemove, SortedSet replacements) {
		
		for (int j = 0; j < operations.length; j++) {
			OperationConfiguration operationConfiguration = operations[j];
			
			String id = operationConfiguration.getId();
			for (int k = 0; k < idsToRemove.length; k++) {
				String idToRemove = idsToRemove[k];
				
				if (id.equals(idToRemove)) {
					// Empty replacement text means deletion of the element's span. The whitespace
					// and line break around it are left in place.
					replacements.add(new Replacement(operationConfiguration.getStartOffset(), operationConfiguration.getEndOffset(), ""));
					break;
				}
			}
		}
	}

	/**
	 * Get a list of the operation IDs that need to be added to the team configuration
	 */
	private String[] loadNewTeamOperationIds() throws TeamRepositoryException {
		
		// The HashSet merges ids from all helpers. The returned array has no duplicates and no
		// defined order.
		Set ids = new HashSet();
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		for (int i = 0; i < helpers.length; i++) {
			String[] idsToRemove = helpers[i].getTeamOperationsToAdd();
			for (int j = 0; j < idsToRemove.length; j++) {
				ids.add(idsToRemove[j]);
			}
		}
		
		return (String[]) ids.toArray(new String[ids.size()]);
	}

	/**
	 * Get a list of the operation IDs that need to be added to the project configuration
	 */
	private String[] loadNewProjectOperationIds() throws TeamRepositoryException {
		
		// Same merge as for team ids, drawing on each helper's project-operation list.
		Set ids = new HashSet();
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		for (int i = 0; i < helpers.length; i++) {
			String[] idsToRemove = helpers[i].getProjectOperationsToAdd();
			for (int j = 0; j < idsToRemove.length; j++) {
				ids.add(idsToRemove[j]);
			}
		}
		
		return (String[]) ids.toArray(new String[ids.size()]);
	}
	
	/**
	 * Get a map between operations and roles, i.e., <id, List<role>>, in which the operations
	 * will be added to the team configuration for the roles
	 */
	private Map loadTeamOperationRolesMap() throws TeamRepositoryException {
		
		// putAll lets a later helper's entry replace an earlier helper's entry for the same
		// operation id. Role lists for one id are replaced, not combined.
		Map allOperationRoles = new HashMap();
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		for (int i = 0; i < helpers.length; i++) {
			Map operationRoles = helpers[i].getTeamOperationRolesMapping();
			if (operationRoles != null) {
				allOperationRoles.putAll(operationRoles);
			}
		}
		
		return allOperationRoles;
	}

	/**
	 * Get a map between operations and roles, i.e., <id, List<role>>, in which the operations
	 * will be added to the project configuration for the roles
	 */
	private Map loadProjectOperationRolesMap() throws TeamRepositoryException {
		
		// Same merge rule as loadTeamOperationRolesMap: the last helper to map an id decides its
		// roles.
		Map allOperationRoles = new HashMap();
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		for (int i = 0; i < helpers.length; i++) {
			Map operationRoles = helpers[i].getProjectOperationRolesMapping();
			if (operationRoles != null) {
				allOperationRoles.putAll(operationRoles);
			}
		}
		
		return allOperationRoles;
	}

	/**
	 * The union of every helper's team-operation ids to remove. It is used for both specifications
	 * and customizations.
	 */
	private String[] loadRemovedTeamOperationIds() throws TeamRepositoryException {
		
		Set ids = new HashSet();
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		for (int i = 0; i < helpers.length; i++) {
			String[] idsToRemove = helpers[i].getTeamOperationsToRemove();
			for (int j = 0; j < idsToRemove.length; j++) {
				ids.add(idsToRemove[j]);
			}
		}
		
		return (String[]) ids.toArray(new String[ids.size()]);
	}
	
	/**
	 * The union of every helper's project-operation ids to remove.
	 */
	private String[] loadRemovedProjectOperationIds() throws TeamRepositoryException {
		
		Set ids = new HashSet();
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		for (int i = 0; i < helpers.length; i++) {
			String[] idsToRemove = helpers[i].getProjectOperationsToRemove();
			for (int j = 0; j < idsToRemove.length; j++) {
				ids.add(idsToRemove[j]);
			}
		}
		
		return (String[]) ids.toArray(new String[ids.size()]);
	}

	/**
	 * Maps a project operation id to the list of ids it is split into at project level. A later
	 * helper's entry for the same id wins.
	 */
	private Map loadSplitProjectOperationIds() throws TeamRepositoryException {
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		Map allIdsToSplitMapping = new HashMap();
		
		for (int i = 0; i < helpers.length; i++) {
			Map idsToSplitMapping = helpers[i].getProjectOperationsToSplit();
			if (idsToSplitMapping != null) {
				allIdsToSplitMapping.putAll(idsToSplitMapping);
			}
		}
		
		return allIdsToSplitMapping;
	}
	
	/**
	 * Maps a project operation id to the list of team operation ids that replace it in
	 * team-configuration. Merged with the same last-helper-wins rule.
	 */
	private Map loadProjectOperationIdsToSplitIntoTeamOperations() throws TeamRepositoryException {
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		Map allIdsToSplitMapping = new HashMap();
		
		for (int i = 0; i < helpers.length; i++) {
			Map idsToSplitMapping = helpers[i].getProjectOperationsToSplitIntoTeamOperations();
			if (idsToSplitMapping != null) {
				allIdsToSplitMapping.putAll(idsToSplitMapping);
			}
		}
		
		return allIdsToSplitMapping;
	}
	
	/**
	 * Unlike the set-based loaders, this keeps helper order and duplicates, and it tolerates a
	 * null or empty array from a helper. No helpers gives an empty array.
	 */
	private String[] loadProjectOperationIdsToMoveToTeamConfiguration() throws TeamRepositoryException {
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();

		if (helpers != null && helpers.length > 0) {
			List<String> idList = new ArrayList<String>();
			for (IProcessMigrationHelper helper : helpers) {
				String[] ids = helper.getProjectOperationIdsMoveToTeamConfiguration();
				if (ids != null && ids.length > 0) {
					idList.addAll(Arrays.asList(ids));
				}
			}
			
			return idList.toArray(new String[0]);
		}
		
		
		return new String[0];
	}
	
	/**
	 * Maps a team operation id to its list of replacement ids. The last helper to map an id
	 * decides.
	 */
	private Map loadSplitTeamOperationIds() throws TeamRepositoryException {
		
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		Map allIdsToSplitMapping = new HashMap();
		
		for (int i = 0; i < helpers.length; i++) {
			Map idsToSplitMapping = helpers[i].getTeamOperationsToSplit();
			if (idsToSplitMapping != null) {
				allIdsToSplitMapping.putAll(idsToSplitMapping);
			}
		}
		
		return allIdsToSplitMapping;
	}
	
	/**
	 * Maps an operation id to an IPermissionActionParent that lists the reference action set.
	 * verifyAllActionsGranted compares a role's granted actions against it.
	 */
	private Map loadSplitOperationActionMaps() throws TeamRepositoryException {
		IProcessMigrationHelper[] helpers = getMigrationHelpers();
		
		Map allOperationActions = new HashMap();
		
		for (int i = 0; i < helpers.length; i++) {
			Map operationActions = helpers[i].getOperationActionMapping();
			if (operationActions != null) {
				allOperationActions.putAll(operationActions);
			}
		}
		
		return allOperationActions;
	}
	
	
	
	/**
	 * Loads the helper array from the registry on first use and initializes each helper. A
	 * CoreException is rethrown as TeamRepositoryException. If the registry lookup itself throws,
	 * the field stays null, so a later call tries again.
	 */
	private IProcessMigrationHelper[] getMigrationHelpers() throws TeamRepositoryException {
		
		if (fgMigrationHelpers == null) {
			try {
				fgMigrationHelpers = ProcessMigrationHelperRegistry.INSTANCE.getProcessMigrationHelpers();
				IProcessMigrationHelper[] helpers = fgMigrationHelpers;
				for (int i = 0; i < helpers.length; i++) {
					IProcessMigrationHelper helper = helpers[i];
					
					// Every helper gets its own new context wrapping this instance's services.
					// updateMigrationHelpers later writes the current container into that context.
					helper.initialize(new ProcessMigrationHelperContext(fDataStore, fInfoService, fItemService, fQueryService));
				}
			} catch (CoreException e) {
				throw new TeamRepositoryException(e);
			}
		}
		
		return fgMigrationHelpers;
	}

	/**
	 * Adds each helper-requested project operation, granting the 'any' action, to
	 * project-configuration permissions. Without a role map, all ids form one block placed in the
	 * 'default' role. With a map, each id gets its own block, inserted once for every role listed
	 * for it. The three-argument overload reparses the text for every insertion, since each one
	 * shifts the offsets.
	 */
	private String addProjectOperationsToSpecification(String settingsXml) throws TeamRepositoryException {
		
		String[] newIds = loadNewProjectOperationIds();
		
		// No new ids means no parsing and no change.
		if (newIds.length != 0) {
		
			Map operationToRolesMap = loadProjectOperationRolesMap();
			
			// If any helper supplied a mapping, every id takes the per-id path. Ids with no
			// mapping fall back to the 'default' role there.
			if (operationToRolesMap.size() != 0) {
				// we have operations which need to be added to specific role ids
				
				// loop through each operation needing to be added
				String[] idCopy = newIds;
				// Example: ids [a, b] with map {a: [r1, r2]} give three insertions: a into r1, a
				// into r2, and b into default.
				for (int ii=0, size=newIds.length; ii<size; ++ii) {
					String operationId = idCopy[ii];
					// generateProjectOperationsBlock does not skip ids already present in the
					// text. The same block therefore goes into every role listed for the id.
					String operationsBlock = generateProjectOperationsBlock(settingsXml, new String[] {operationId});
					List<String> roles = (List<String>) operationToRolesMap.get(operationId);
					
					if (roles != null && roles.size() > 0) {						
						for (String role : roles) {
							settingsXml = addProjectOperationsToSpecification(settingsXml, role, operationsBlock);
						}
					}
					else {
						// no role given, use the default role
						settingsXml = addProjectOperationsToSpecification(settingsXml, "default", operationsBlock);
					}
				}
			}
			else {
				// no roles were provided, so add all operations to the default role
				
				// generate the block of xml for all of the operations
				String operationsBlock = generateProjectOperationsBlock(settingsXml, newIds);
						
				settingsXml = addProjectOperationsToSpecification(settingsXml, "default", operationsBlock);
			}
		}
		
		return settingsXml;
	}
	
	/**
	 * Inserts a prepared operations block into one role under project-configuration permissions.
	 * It creates the role element, or the whole permissions element, when it is absent. A
	 * self-closing project-configuration or permissions element is not expanded: the input text is
	 * returned unchanged. Without project-configuration, nothing is inserted.
	 */
	private String addProjectOperationsToSpecification(String settingsXml, String roleId, String operationsBlock) throws TeamRepositoryException {
		
		String newLine = getNewLine(settingsXml);
	
		// navigate the model to find the project-configuration element
		ProcessSpecificationModel model = newSpecificationModel();
		model.initialize(settingsXml);
		
		ProjectConfigurationElement projectConfiguration = model.getProjectConfiguration();
		if (projectConfiguration != null) {
			
			Stack replacements = new Stack();
			StringBuffer block = new StringBuffer();
		
			
			PermissionsElement permissions = projectConfiguration.getPermissions();
			if (permissions == null) {
				// The position just after the start tag's closing character is the first position
				// inside the element. Permissions created here therefore come before any other
				// child.
				int insertIndex = projectConfiguration.getStartTagEndOffset() + 1;
				
				// check for whether record is <project-configuration ... />
				if (projectConfiguration.getEndOffset() == insertIndex) {
					// not supported
					return settingsXml;
				}
				
				// generate <permissions> block
				block.append(newLine).
						append("\t\t<permissions>").append(newLine).
						append("\t\t\t<role id=\"").append(roleId).append("\">");
				block.append(operationsBlock); // the generated operationsBlock starts with its own newline and indentation
				block.append(newLine).
						append("\t\t\t</role>").append(newLine).
						append("\t\t</permissions>");
				
				// A zero-length replacement, with start equal to end, is a pure insertion.
				replacements.push(new Replacement(insertIndex, insertIndex, block.toString()));
				
			}
			else {
				int regionStart = permissions.getStartOffset();
				int regionEnd = permissions.getEndOffset();
				
				// try to find the correct <role/>, and append it to the role since it already exists
				Pattern pattern = Pattern.compile("<role\\s*id\\s*=\\s*\"" + roleId + "\"\\s*(>)", Pattern.DOTALL); 
				Matcher matcher = pattern.matcher(settingsXml);
				
				// The region keeps the search inside the permissions element. A role with the same
				// id under behavior or elsewhere is not touched.
				matcher.region(regionStart, regionEnd);

				if (matcher.find()) {
					
					// Inserting right after the start tag puts the new operations ahead of the
					// role's existing ones.
					int insertIndex = matcher.end(1);
					replacements.push(new Replacement(insertIndex, insertIndex, operationsBlock));
				}
				
				// Reached only when no open role tag with that id was found in the permissions
				// region.
				if (replacements.isEmpty()) {
				
					// the role isn't there, so add an entire <role/> block
					int insertIndex = permissions.getStartTagEndOffset() + 1;
					
					// A self-closing <permissions/> on the project side is left as it is.
					if (permissions.getEndOffset() == insertIndex) {
						// not supported
						return settingsXml;
					}
					
					block.append(newLine).
							append("\t\t\t<role id=\"").append(roleId).append("\">");
					block.append(operationsBlock);
					block.append(newLine).
							append("\t\t\t</role>");	
					
					replacements.push(new Replacement(insertIndex, insertIndex, block.toString()));					
				}
				
			}
			
			// now process the replacements
			settingsXml = processReplacements(settingsXml, replacements);

		} // end project-configuration not null
		
		return settingsXml;
	}
	
	/**
	 * Uses the same per-role dispatch as the project variant, but through
	 * generateTeamOperationsBlock. The block is built once per id, before the role loop, from the
	 * text at that moment. It therefore reaches every listed role even after the first insertion
	 * has put the id into the text.
	 */
	private String addTeamOperationsToSpecification(String settingsXml) throws TeamRepositoryException {
		
		String[] newIds = loadNewTeamOperationIds();
		
		if (newIds.length != 0) {
		
			Map operationToRolesMap = loadTeamOperationRolesMap();
			
			if (operationToRolesMap.size() != 0) {
				// loop through each operation needing to be added
				String[] idCopy = newIds;
				for (int ii=0, size=newIds.length; ii<size; ++ii) {
					String operationId = idCopy[ii];
					// An id whose text already occurs anywhere in settingsXml yields an empty
					// block. The role is still located, or created, but receives no operation.
					String operationsBlock = generateTeamOperationsBlock(settingsXml, new String[] {operationId});
					List<String> roles = (List<String>) operationToRolesMap.get(operationId);
					
					if (roles != null && roles.size() > 0) {						
						for (String role : roles) {
							settingsXml = addTeamOperationsToSpecification(settingsXml, role, operationsBlock);
						}
					}
					else {
						// no role given, use the default role
						settingsXml = addTeamOperationsToSpecification(settingsXml, "default", operationsBlock);
					}
				}
			}
			else {
				// no roles were provided, so add all operations to the default role
				
				// generate the block of xml for all of the operations
				String operationsBlock = generateTeamOperationsBlock(settingsXml, newIds);
						
				settingsXml = addTeamOperationsToSpecification(settingsXml, "default", operationsBlock);
			}
		}

		return settingsXml;
	}
	
	/**
	 * The team counterpart of the project insertion, which also handles self-closing forms.
	 * <team-configuration/>, <permissions/> and <role .../> are each expanded into open and close
	 * tags. A missing team-configuration is created after project-configuration, or just inside
	 * the root.
	 */
	private String addTeamOperationsToSpecification(String settingsXml, String roleId, String operationsBlock) throws TeamRepositoryException {
	
		String newLine = getNewLine(settingsXml);
		
		// navigate the model to find the project-configuration/team-configuration elements
		ProcessSpecificationModel model = newSpecificationModel();
		model.initialize(settingsXml);
		
		Stack replacements = new Stack();
		StringBuffer block = new StringBuffer();
		
		TeamConfigurationElement teamConfiguration = model.getTeamConfiguration();
		if (teamConfiguration != null) {
			
			PermissionsElement permissions = teamConfiguration.getPermissions();			
			if (permissions == null) {
				
				int endIndex = teamConfiguration.getStartTagEndOffset() + 1;
				int startIndex = endIndex;
				
				// check for whether team configuration is <team-configuration ... />
				boolean addedTeamConfigurationBlock = false;
				// For a self-closing <team-configuration .../>, the edit spans from the element
				// start to its end. The whole tag is swapped for a bare <team-configuration> start
				// tag plus body, so attributes on the original tag are not carried over.
				if (endIndex == teamConfiguration.getEndOffset()) {
					
					addedTeamConfigurationBlock = true;
					
					startIndex = teamConfiguration.getStartOffset();
					block.append("<team-configuration>");
				}
				
				block.append(newLine).
						append("\t\t<permissions>").append(newLine).
						append("\t\t\t<role id=\"").append(roleId).append("\">");
				
				block.append(operationsBlock); // the generated operationsBlock starts with its own newline and indentation
							
				block.append(newLine).
						append("\t\t\t</role>").append(newLine).
						append("\t\t</permissions>");
				
				if (addedTeamConfigurationBlock) {
					block.append(newLine).append("\t</team-configuration>");
				}
				
				// In the normal case start equals end and this inserts. In the self-closing case
				// it replaces the old tag.
				replacements.push(new Replacement(startIndex, endIndex, block.toString()));
			}
			else {
				
				int regionStart = permissions.getStartOffset();
				int regionEnd = permissions.getEndOffset();
				
				// try to find the correct <role/>, and append it to the role since it already exists
				Pattern pattern = Pattern.compile("<role\\s*id\\s*=\\s*\"" + roleId + "\"\\s*(/?>)", Pattern.DOTALL); 
				Matcher matcher = pattern.matcher(settingsXml);
				
				matcher.region(regionStart, regionEnd);

				if (matcher.find()) {
					
					int groupStart = matcher.start(1);
					int groupEnd = matcher.end(1);

					StringBuffer blockToInsert = new StringBuffer(operationsBlock);
					// A two-character group is '/>'. For example, start 40 and end 42 pass 41 <
					// 42: the '/>' is replaced by '>', and the block gains a closing </role>. For
					// a plain '>' (start 40, end 41) the block is inserted as it is.
					if (groupStart + 1 < groupEnd) {
						
						// if the context is "/>", replace it with ">" and add the closing </role> tag
						replacements.push(new Replacement(groupStart, groupEnd, ">"));
						
						blockToInsert.append(newLine).append("\t\t\t</role>");
					}
					
					// Pushed last, so it is popped and applied first. The insertion at groupEnd
					// goes in before the '/>' swap at the lower offsets, and groupEnd is still
					// valid when it is used.
					replacements.push(new Replacement(groupEnd, groupEnd, blockToInsert.toString()));
				}
				else {
				
					// the role isn't there, so add an entire <role/> block
					int endIndex = permissions.getStartTagEndOffset() + 1;
					int startIndex = endIndex;
					
					boolean addedPermissionsBlock = false;
					// A self-closing <permissions/> is replaced whole by an open tag, the new role
					// and a closing tag.
					if (endIndex == permissions.getEndOffset()) {
						addedPermissionsBlock = true;
						
						startIndex = permissions.getStartOffset();
						block.append("<permissions>");
					}
					
					block.append(newLine).
							append("\t\t\t<role id=\"").append(roleId).append("\">");
					
					block.append(operationsBlock); // the generated operationsBlock starts with its own newline and indentation
					
					block.append(newLine).
							append("\t\t\t</role>");	
					
					if (addedPermissionsBlock) {
						block.append(newLine).append("\t\t</permissions>");
					}
					
					replacements.push(new Replacement(startIndex, endIndex, block.toString()));
				}
				
			}
		}
		else {
			
			int insertIndex;
			
			ProjectConfigurationElement projectConfiguration = model.getProjectConfiguration();
			// With project-configuration present, the new team-configuration goes immediately
			// after its end. Otherwise it goes just inside the root's start tag.
			if (projectConfiguration != null) {
				insertIndex = projectConfiguration.getEndOffset();
			}
			else {
				insertIndex = model.getRoot().getStartTagEndOffset() + 1;
				
				// A self-closing root gives nowhere to insert, so the text is returned unchanged.
				if (insertIndex == model.getRoot().getEndOffset()) {
					// not supported
					return settingsXml;
				}
			}
			
			// add a team-configuration block after the project-configuration block, or at the start of the root
			block.append(newLine).append("\t<team-configuration>");
			
			block.append(newLine).
					append("\t\t<permissions>").append(newLine).
					append("\t\t\t<role id=\"").append(roleId).append("\">");
			
			block.append(operationsBlock);
			block.append(newLine).
					append("\t\t\t</role>").append(newLine).
					append("\t\t</permissions>");
			
			block.append(newLine).append("\t</team-configuration>");
			
			replacements.push(new Replacement(insertIndex, insertIndex, block.toString()));
		}

		// now process the replacements
		settingsXml = processReplacements(settingsXml, replacements);
		
		return settingsXml;
	}
	
	/**
	 * For each id in the team split map, rewrites the operation in every role that grants all of
	 * its actions. This covers team-configuration permissions, each iteration type's permissions,
	 * each development line's permissions and the permissions of every nested iteration. Without a
	 * split map or a team-configuration, the text is returned unchanged.
	 */
	private String splitTeamOperationsInSpecification(String settingsXml) throws TeamRepositoryException {
		
		Map idsToSplitMapping = loadSplitTeamOperationIds();
		
		if (idsToSplitMapping == null || idsToSplitMapping.isEmpty()) {
			return settingsXml;
		}
		
		ProcessSpecificationModel model = newSpecificationModel();
		model.initialize(settingsXml);

		TeamConfigurationElement teamConfiguration = model.getTeamConfiguration();
		if (teamConfiguration != null) {
			
			// Every Replacement here refers to offsets in the same unmodified text. They are
			// merged into one sorted set and applied back to front in one pass.
			SortedSet replacements = new TreeSet();
			
			replacements.addAll(splitPermissionsOperations(settingsXml, teamConfiguration.getPermissions(), idsToSplitMapping, false));
			
			IterationTypeConfiguration[] iterationTypes = teamConfiguration.getIterationTypeConfigurations();
			for (int iterationTypeNum = 0; iterationTypeNum < iterationTypes.length; iterationTypeNum++) {
				IterationTypeConfiguration iterationType = iterationTypes[iterationTypeNum];

				replacements.addAll(splitPermissionsOperations(settingsXml, iterationType.getPermissions(), idsToSplitMapping, false));
			}
			
			DevelopmentLineConfiguration[] devLines = teamConfiguration.getDevelopmentLineConfigurations();
			for (int devLinesNum = 0; devLinesNum < devLines.length; devLinesNum++) {
				DevelopmentLineConfiguration devLine = devLines[devLinesNum];
				
				replacements.addAll(splitPermissionsOperations(settingsXml, devLine.getPermissions(), idsToSplitMapping, false));
				// The recursive helper returns its own sorted set for the whole iteration tree,
				// which is merged into this one.
				replacements.addAll(processIterationPermissionsRecursively(settingsXml, devLine.getIterations(), idsToSplitMapping));
				
			}
			
			settingsXml = processReplacements(settingsXml, replacements);
		}
		
		return settingsXml;
	}
	
	
	/**
	 * Walks the iteration tree depth-first, collecting split edits from each iteration's
	 * permissions and then from its children. Null or empty child arrays end the recursion on that
	 * branch.
	 */
	private SortedSet processIterationPermissionsRecursively(String settingsXml, IIterationConfiguration[] iterations, Map idsToSplitMapping) throws TeamRepositoryException {
		SortedSet replacements = new TreeSet();
		
		for (int iterationNum = 0; iterationNum < iterations.length; iterationNum++) {
			IterationConfiguration iteration = (IterationConfiguration)iterations[iterationNum];
			IIterationConfiguration[] childIterations = iteration.getChildIterations();
			
			replacements.addAll(splitPermissionsOperations(settingsXml, iteration.getPermissions(), idsToSplitMapping, false));
			if (childIterations != null && childIterations.length > 0) {
				replacements.addAll(processIterationPermissionsRecursively(settingsXml, childIterations, idsToSplitMapping));
			}
		}
		return replacements;
	}
	
	/**
	 * Works in up to three phases on project-configuration permissions. First it adds team
	 * operations to team-configuration for every role that fully grants the project operation.
	 * Then it splits project operations in place. Finally it deletes project operations that were
	 * only meant to become team operations. Nothing happens without project-configuration
	 * permissions, or when both split maps are empty.
	 */
	private String splitProjectOperationsInSpecification(String settingsXml) throws TeamRepositoryException {
		
		Map projectOperationsToTeamOperations = loadProjectOperationIdsToSplitIntoTeamOperations();
		Map projectOperationsToProjectOperations = loadSplitProjectOperationIds();
		
		if ((projectOperationsToTeamOperations == null || projectOperationsToTeamOperations.isEmpty()) && 
			(projectOperationsToProjectOperations == null || projectOperationsToProjectOperations.isEmpty() )) {
			return settingsXml;
		}
		
		ProcessSpecificationModel model = newSpecificationModel();
		model.initialize(settingsXml);
		
		ProjectConfigurationElement projectConfiguration = model.getProjectConfiguration();
		if (projectConfiguration == null || projectConfiguration.getPermissions() == null) {
			return settingsXml;
		}
		// Taken from the model parsed on entry. The project-level split below reads its role
		// elements and offsets from this parse.
		PermissionsElement permissions = projectConfiguration.getPermissions();
		
		// split project operations into team operations in the team configuration
		if (projectOperationsToTeamOperations != null && !projectOperationsToTeamOperations.isEmpty()) {
			// Adds team operations for qualifying roles. The project operations themselves are
			// left in place until the last phase.
			settingsXml = splitProjectOperationsInTeamConfiguration(settingsXml, projectOperationsToTeamOperations, permissions);
		}
		
		if (projectOperationsToProjectOperations != null && ! projectOperationsToProjectOperations.isEmpty()) {
			// split project operations at the project level
			SortedSet replacements = splitPermissionsOperations(settingsXml, permissions, projectOperationsToProjectOperations, true);
			settingsXml = processReplacements(settingsXml, replacements);
		}
		
		if (projectOperationsToTeamOperations != null && !projectOperationsToTeamOperations.isEmpty()) {
			// Project operations which only need to be split into team operations are removed from
			// the project configuration after the split. Operations which also have a split at the
			// project level are kept.
			Map teamOperationSplitsOnly = new HashMap(projectOperationsToTeamOperations);
			Iterator iterator = projectOperationsToProjectOperations.keySet().iterator();
			while (iterator.hasNext()) {
				teamOperationSplitsOnly.remove(iterator.next());
			}
			
			String[] idsToRemove = (String[]) teamOperationSplitsOnly.keySet().toArray(new String[teamOperationSplitsOnly.keySet().size()]);
		
			// This overload parses the text again, so its offsets match the text after the earlier
			// phases.
			settingsXml = removeProjectOperationsFromSpecification(settingsXml, idsToRemove);
		}
		
		return settingsXml;
	}
	
	/**
	 * For each project operation id, builds one team block from the text as it was on entry. Any
	 * role of the given permissions that has the operation and grants all of its actions receives
	 * the block in team-configuration. Only role ids and grants are read from these role elements,
	 * not offsets, so the text growing between insertions does not affect them.
	 */
	private String splitProjectOperationsInTeamConfiguration(String settingsXml, Map idsToSplitMapping, PermissionsElement permissions) throws TeamRepositoryException {
		Map operationActionMap = loadSplitOperationActionMaps();
		String originalSettingsXml = settingsXml;
		
		Iterator iterator = idsToSplitMapping.keySet().iterator();
		while (iterator.hasNext()) {
			String operationId = (String) iterator.next();
			// The mapped value is a List of new team ids, converted to an array for block
			// generation.
			String[] newIds = (String[]) ((List)idsToSplitMapping.get(operationId)).toArray(new String[((List)idsToSplitMapping.get(operationId)).size()]);
			// Building from the entry text means the already-present check ignores team operations
			// inserted earlier in this loop.
			String operationsBlock = generateTeamOperationsBlock(originalSettingsXml, newIds);
			
			PermissionsRoleElement[] permissionRoles = permissions.getRoleElements();
			for (int roleIndex = 0; roleIndex < permissionRoles.length; roleIndex++) {
				OperationPermissionsConfiguration operationElement = permissionRoles[roleIndex].getOperation(operationId);
				// A role qualifies only when it has the operation and grants either 'any' or the
				// same actions as the reference entry from the action map.
				boolean operationsGranted = verifyAllActionsGranted(operationElement, (IPermissionActionParent) operationActionMap.get(operationId));
				if (operationElement != null && operationsGranted) {
					String roleId = permissionRoles[roleIndex].getId();
					settingsXml = addTeamOperationsToSpecification(settingsXml, roleId, operationsBlock);
				}
			}
		}
		
		return settingsXml;
	}
	
	/**
	 * Moves the listed project operations into team-configuration. They are cut from project
	 * permissions and behavior, and their original text is kept per role. They are then re-added
	 * under the same role ids in team permissions and behavior. Without ids to move, the text is
	 * returned unchanged.
	 */
	private String moveProjectOperationsToTeamConfiguration(String settingsXml) throws TeamRepositoryException {

		String[] operationIdsToMove = loadProjectOperationIdsToMoveToTeamConfiguration();
		if (operationIdsToMove == null || operationIdsToMove.length <= 0) {
			return settingsXml;
		}
		
		// LinkedHashMap keeps roles in the order they appear in the project configuration, so they
		// are re-added to team-configuration in document order.
		Map<String, List<String>> roleIdToPermissionOperations = new LinkedHashMap<String, List<String>>();
		Map<String, List<String>> roleIdToBehaviorOperations = new LinkedHashMap<String, List<String>>();
		settingsXml = removeOperationsFromProjectConfiguration(
				settingsXml, operationIdsToMove, roleIdToPermissionOperations, roleIdToBehaviorOperations); // ProcessSpecificationModel initialized and used in here

		// Add the removed permissions operations to Team Configuration
		settingsXml = addOperationsToTeamConfiguration(settingsXml, roleIdToPermissionOperations, true);
		// Add the removed behavior operations to Team Configuration
		settingsXml = addOperationsToTeamConfiguration(settingsXml, roleIdToBehaviorOperations, false);
		
		return settingsXml;
	}

	
	private String removeOperationsFromProjectConfiguration(String settingsXml, String[] operationIdsToMove, 
			Map<String, List<String>> roleId2PermissionOperations, 
			Map<String, List<String>> roleId2BehaviorOperations) throws TeamRepositoryException {
		
		// navigate the model to find the project-configuration elements
		ProcessSpecificationModel model = newSpecificationModel();
		model.initialize(settingsXml);
		
		ProjectConfigurationElement projectConfiguration = model.getProjectConfiguration();
		if (projectConfiguration == null) {
			return settingsXml;
		}
		
		PermissionsElement permissions = projectConfiguration.getPermissions();
		// Permissions are cut first. The model is then rebuilt before behavior is handled, because
		// its offsets describe the text as it was before the cut.
		settingsXml = processReplacements(settingsXml, 
				removePermissionsOperations(settingsXml, permissions, operationIdsToMove, true, roleId2PermissionOperations));
		
		// Since the model is no longer valid after replacing/processing, re-initialize the model
		model = newSpecificationModel();
		model.initialize(settingsXml);
		
		// Now obtain the updated project configuration
		projectConfiguration = model.getProjectConfiguration();
		if (projectConfiguration == null) {
			return settingsXml;
		}
		
		BehaviorElement behavior = projectConfiguration.getBehavior();
		settingsXml = processReplacements(settingsXml, 
				removeBehaviorOperations(settingsXml, behavior, operationIdsToMove, true, roleId2BehaviorOperations));

		return settingsXml;
	}
	
	/**
	 * Records the source text of each matching operation under its role id, then returns deletion
	 * edits for the same elements. Every role gets a list entry, even one with nothing to move. An
	 * empty list later becomes an empty block, which addOperationsToTeamConfiguration skips.
	 */
	private SortedSet removePermissionsOperations(String settingsXml, PermissionsElement permissions, String[] idsToMove, 
												  boolean isProject, Map<String, List<String>> roleIdToPermissionOperations) {
		SortedSet replacements = new TreeSet();
		if (permissions != null) {
			PermissionsRoleElement[] roleElements = permissions.getRoleElements();
			for (int i = 0; i < roleElements.length; i++) {
				OperationPermissionsConfiguration[] operations = roleElements[i].getOperations();
				String roleId = roleElements[i].getId();
				List<String> operationList = null;
				if (roleIdToPermissionOperations.get(roleId) == null) {
					operationList = new ArrayList<String>();
					roleIdToPermissionOperations.put(roleId, operationList);
				} else {
					operationList = roleIdToPermissionOperations.get(roleId);
				}
				for (int j = 0; j < operations.length; j++) {
					// The copied substring covers the span from start to end offset that
					// removeOperations deletes. The moved text therefore keeps its nested action
					// elements.
					if (contains(idsToMove, ((OperationConfiguration)operations[j]).getId())) {
						int start = ((OperationConfiguration)operations[j]).getStartOffset();
						int end = ((OperationConfiguration)operations[j]).getEndOffset();
						String operation = settingsXml.substring(start, end);
						operationList.add(operation);
					}
				}
				removeOperations((OperationConfiguration[])operations, idsToMove, replacements);
			}
		}
		return replacements;
	}
	
	/**
	 * The behavior counterpart of removePermissionsOperations. It collects per-role behavior
	 * operation text into roleId2BehaviorOperations and returns the deletion edits.
	 */
	private SortedSet removeBehaviorOperations(String settingsXml, BehaviorElement behavior, String[] idsToMove, 
												boolean isProject, Map<String, List<String>> roleId2BehaviorOperations) {
		SortedSet replacements = new TreeSet();
		if (behavior != null) {
			BehaviorRoleElement[] roleElements = behavior.getRoleElements();
			for (int i = 0; i < roleElements.length; i++) {
				OperationBehaviorConfiguration[] operations = roleElements[i].getOperations();
				String roleId = roleElements[i].getId();
				List<String> operationList = null;
				if (roleId2BehaviorOperations.get(roleId) == null) {
					operationList = new ArrayList<String>();
					roleId2BehaviorOperations.put(roleId, operationList);
				} else {
					operationList = roleId2BehaviorOperations.get(roleId);
				}
				for (int j = 0; j < operations.length; j++) {
					if (contains(idsToMove, ((OperationConfiguration)operations[j]).getId())) {
						int start = ((OperationConfiguration)operations[j]).getStartOffset();
						int end = ((OperationConfiguration)operations[j]).getEndOffset() + 1;
						String operation = settingsXml.substring(start, end);
						operationList.add(operation);
					}
				}
				removeOperations((OperationConfiguration[])operations, idsToMove, replacements);
			}
		}
		return replacements;
	}
	
	/**
	 * Reparses the text for every role. It then does one of three things: creates the permissions
	 * or behavior section holding the role; appends to an existing open role tag, after dropping
	 * operations whose id the role already has; or adds a new role element inside the existing
	 * section. A role is skipped when there is no team-configuration or its block is blank.
	 */
	private String addOperationsToTeamConfiguration(String settingsXml, 
			Map<String, List<String>> roleIdToOperations, boolean isPermissions) throws TeamRepositoryException {

		if (roleIdToOperations == null || roleIdToOperations.size() <= 0) {
			return settingsXml;
		}
		
		String newLine = getNewLine(settingsXml);
		
		for (Map.Entry<String, List<String>> entry : roleIdToOperations.entrySet()) {

			// navigate the model to find the team-configuration elements 
			ProcessSpecificationModel model = newSpecificationModel();
			// Reparsing for every role is required because the previous role's insertion shifted
			// all later offsets.
			model.initialize(settingsXml);
			
			TeamConfigurationElement teamConfiguration = model.getTeamConfiguration();
			if (teamConfiguration == null) {
				continue;
			}
			
			Stack replacements = new Stack();
			AbstractElement element = null;
			List<String> projectOperations = entry.getValue();
			// The block starts with a newline, each operation is indented four tabs, and
			// project-operation tag names become operation.
			String operationsBlock = generateTeamOperationsBlock(projectOperations, newLine);
			
			if (operationsBlock == null || operationsBlock.trim().length() <= 0) {
				continue;
			}
			
			StringBuffer block = new StringBuffer();
			if (isPermissions) {
				element = teamConfiguration.getPermissions();
				
				if (element == null) {
					// A new permissions section goes directly inside the team-configuration start
					// tag.
					int insertIndex = teamConfiguration.getStartTagEndOffset() + 1;
					
					// generate <permissions> block
					block.append(newLine).
							append("\t\t<permissions>").append(newLine).
							append("\t\t\t<role id=\"").append(entry.getKey()).append("\">")
							.append(operationsBlock)
							.append("\t\t\t</role>").append(newLine).
							append("\t\t</permissions>");
					
					replacements.push(new Replacement(insertIndex, insertIndex, block.toString()));
					// Applied immediately, and the loop continues. The next role reparses a text
					// that now contains permissions and takes the existing-section path.
					settingsXml = processReplacements(settingsXml, replacements);
					continue;
				}
			} else {
				element = teamConfiguration.getBehavior();
				if (element == null) {
					PermissionsElement permissions = teamConfiguration.getPermissions();
					// A new behavior section goes after permissions when permissions exist,
					// otherwise directly inside the team-configuration start tag.
					int insertIndex = teamConfiguration.getStartTagEndOffset() + 1;
					if (permissions != null) {
						insertIndex = permissions.getEndOffset();
					}
					
					// generate <behavior> block
					block.append(newLine).
							append("\t\t<behavior>").append(newLine).
							append("\t\t\t<role id=\"").append(entry.getKey()).append("\">")
							.append(operationsBlock)
							.append("\t\t\t</role>").append(newLine).
							append("\t\t</behavior>");
					
					replacements.push(new Replacement(insertIndex, insertIndex, block.toString()));
					settingsXml = processReplacements(settingsXml, replacements);
					continue;
				}
			}
			
			int regionStart = element.getStartOffset();
			int regionEnd = element.getEndOffset();
			
			// try to find the correct <role id=".."/>, and add operations to it
			Pattern pattern = Pattern.compile("<role\\s*id\\s*=\\s*\"" + entry.getKey() + "\"\\s*(>)", Pattern.DOTALL); 
			Matcher matcher = pattern.matcher(settingsXml);
			
			matcher.region(regionStart, regionEnd);

			if (matcher.find()) {
				int insertIndex = matcher.end(1);
				if (isPermissions) {
					// Operations whose id this team role already lists are dropped. If every one
					// is dropped, nothing is inserted for this role.
					PermissionsRoleElement roleElement = teamConfiguration.getPermissions().getRoleElement(entry.getKey());
					operationsBlock = removeExistingOperations(projectOperations, roleElement, newLine);
					if (operationsBlock != null) { // null when all operations already exist in the role
						replacements.push(new Replacement(insertIndex, insertIndex, operationsBlock));
					}
				} else {
					BehaviorRoleElement roleElement = teamConfiguration.getBehavior().getRoleElement(entry.getKey());
					operationsBlock = removeExistingOperations(projectOperations, roleElement, newLine);
					if (operationsBlock != null) { // null when all operations already exist in the role
						replacements.push(new Replacement(insertIndex, insertIndex, operationsBlock));
					}
				}
			}
			else {
				// Couldn't find the <role id.../> so, try to add an entire <role/> block
				int insertIndex = element.getStartTagEndOffset() + 1;
				
				block.append(newLine).
						append("\t\t\t<role id=\"").append(entry.getKey()).append("\">");
				
				block.append(operationsBlock).append("\t\t\t</role>");

				replacements.push(new Replacement(insertIndex, insertIndex, block.toString()));
			}
			
			// now process the replacements
			settingsXml = processReplacements(settingsXml, replacements);
		}

		return settingsXml;
	}
	
	/**
	 * Takes each copied operation's id as the text between its first two double quotes. That is
	 * the id value when id is the first attribute: <project-operation id="x"> gives x. Operations
	 * whose id the team permissions role already has are dropped, the rest are rebuilt into one
	 * block, and null means none remain.
	 */
	private String removeExistingOperations(List<String> operationBlockList, 
			PermissionsRoleElement roleElement, String newLine) throws TeamRepositoryException {

		List<String> remainingOperationBlockList = new ArrayList<String>();
		
		for (int i = 0; i < operationBlockList.size(); ++i) {
			boolean duplicate = false;
			String operationBlock = operationBlockList.get(i);
			int start = operationBlock.indexOf("\"") + 1;
			int end = operationBlock.indexOf("\"", start);
			String operationId = operationBlock.substring(start, end);
			OperationPermissionsConfiguration[] permissionConfigurations = roleElement.getOperations();
			for (int j = 0; j < permissionConfigurations.length; ++j) {
				if (permissionConfigurations[j].getId().equals(operationId)) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				remainingOperationBlockList.add(operationBlock);
			}
		}
		
		if (remainingOperationBlockList.size() > 0) {
			return generateTeamOperationsBlock(remainingOperationBlockList, newLine);
		}
		
		return null;
	}
	
	/**
	 * Behavior counterpart of the method above. Ids are compared against the behavior role's
	 * operations, with the same first-quoted-value extraction and null result when every operation
	 * is already present.
	 */
	private String removeExistingOperations(List<String> operationBlockList, 
			BehaviorRoleElement roleElement, String newLine) throws TeamRepositoryException {
		
		List<String> remainingOperationBlockList = new ArrayList<String>();
		
		for (int i = 0; i < operationBlockList.size(); ++i) {
			boolean duplicate = false;
			String operationBlock = operationBlockList.get(i);
			int start = operationBlock.indexOf("\"") + 1;
			int end = operationBlock.indexOf("\"", start);
			String operationId = operationBlock.substring(start, end);
			OperationBehaviorConfiguration[] behaviorConfigurations = roleElement.getOperations();
			for (int j = 0; j < behaviorConfigurations.length; ++j) {
				if (behaviorConfigurations[j].getId().equals(operationId)) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				remainingOperationBlockList.add(operationBlock);
			}
		}
		
		if (remainingOperationBlockList.size() > 0) {
			return generateTeamOperationsBlock(remainingOperationBlockList, newLine);
		}
		
		return null;
	}
	
	/**
	 * A null or empty array, or a null item, gives false. Otherwise it is a linear equals search.
	 */
	private boolean contains(String[] arr, String item) {
		if (arr == null || arr.length <= 0 || item == null) {
			return false;
		}
		
		for (String arrItem : arr) {
			if (item.equals(arrItem)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * For each id in the split map, and each role that has that operation and passes
	 * verifyAllActionsGranted, replaces the operation element with a generated block for the new
	 * ids. If the new-id list includes the original id, the original is kept and the block goes
	 * right after it. All edit offsets refer to settingsXml as passed in.
	 */
	private SortedSet splitPermissionsOperations(String settingsXml, PermissionsElement permissions, Map idsToSplitMapping, boolean isProject) throws TeamRepositoryException {
		SortedSet replacements = new TreeSet();
		
		// Reloaded on every call. The result is the same merge across helpers each time.
		Map operationActionMap = loadSplitOperationActionMaps();
		
		if (permissions != null) {
			Iterator iterator = idsToSplitMapping.keySet().iterator();
			while (iterator.hasNext()) {
				String operationId = (String) iterator.next();
				PermissionsRoleElement[] permissionRoles = permissions.getRoleElements();
		
				for (int roleIndex = 0; roleIndex < permissionRoles.length; roleIndex++) {
					OperationPermissionsConfiguration operationElement = permissionRoles[roleIndex].getOperation(operationId);
					boolean operationsGranted = verifyAllActionsGranted(operationElement, (IPermissionActionParent) operationActionMap.get(operationId));
					
					if (operationElement != null && operationsGranted) {
						ArrayList<String> newIds = new ArrayList<String>();
						// Copied into a fresh list, so removing the original id below leaves the
						// helper's mapping unchanged.
						newIds.addAll((ArrayList) idsToSplitMapping.get(operationId));
						
						int startOffset = operationElement.getStartOffset();
							
						// Example: with p mapped to [p, q], startOffset moves to p's end and p
						// leaves the list, so the edit (end, end) inserts only q after p. With p
						// mapped to [q, r], p's whole span is replaced by q and r.
						if (newIds.contains(operationId)) { // keep this operation
							startOffset = operationElement.getEndOffset();
							newIds.remove(operationId);
						}
						
						String newBlock;
						// isProject selects project-operation tags. The team variant also drops
						// ids whose text already occurs anywhere in settingsXml.
						if (isProject) {
							newBlock = generateProjectOperationsBlock(settingsXml, newIds.toArray(new String[0]));
						} else {
							newBlock = generateTeamOperationsBlock(settingsXml, newIds.toArray(new String[0]));
						}
						
						replacements.add(new Replacement(startOffset, operationElement.getEndOffset(), newBlock));
					}
				}
			}
		}
		return replacements;
	}

	/**
	 * A null parent means the role lacks the operation, which gives false. An 'any' action on the
	 * parent gives true. Otherwise the parent must hold as many actions as compareTo and contain
	 * each of compareTo's action ids. Example: reference {create, modify} and parent {modify,
	 * create} pass, while parent {create} fails the count check.
	 */
	private static boolean verifyAllActionsGranted(IPermissionActionParent parent, IPermissionActionParent compareTo) {
		
		if (parent == null) {
			return false;
		}
		
		if (parent.getAction("any") != null) {
			return true;
		}
		
		PermissionActionElement[] childActions = compareTo.getActions();
		
		if (childActions.length != parent.getActions().length) {
			return false;
		}
		
		
		for (int child = 0; child < childActions.length; child++) {
			PermissionActionElement actionToCheckNext = null;
			PermissionActionElement childElement = childActions[child];
			actionToCheckNext = parent.getAction(childElement.getId());
			
			if (actionToCheckNext == null) {
				return false;
			}
			else {
				verifyAllActionsGranted(actionToCheckNext, childActions[child]);
			}
		}
		
		return true;
	}
	
	/**
	 * Produces one operation element per id, each granting only the 'any' action, with four-tab
	 * indentation, a leading newline and the document's own line ending. An id is skipped when its
	 * text occurs anywhere in settingsXml, found by plain substring search. If every id is
	 * skipped, the result is the empty string.
	 */
	private static String generateTeamOperationsBlock(String settingsXml, String[] newIds) throws TeamRepositoryException {
		
		String newLine = getNewLine(settingsXml);

		// generate the block of xml for all of the operations
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < newIds.length; i++) {
			String newOperation = newIds[i];
			
			if (settingsXml.indexOf(newOperation) == -1) {
				buffer.append(newLine).
					append("\t\t\t\t<operation id=\"").append(newOperation).append("\">").
					append(newLine);
				
				buffer.append("\t\t\t\t\t<action id=\"any\"/>").
					   append(newLine);
				buffer.append("\t\t\t\t</operation>");
			}
		}
		
		return buffer.toString();
	}

	/**
	 * Joins operation elements that are already formed. Each is separated by newLine, with a
	 * leading newline and none at the end. Null or empty entries are dropped, and entries without
	 * four leading tabs get them.
	 */
	private static String generateTeamOperationsBlock(List<String> projectOperations,
			String newLine) throws TeamRepositoryException {

		if (projectOperations == null || projectOperations.size() <= 0) {
			return "";
		}
		
		// generate the block of xml for all of the operations
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(newLine);
		
		for (int i = 0; i < projectOperations.size(); i++) {
			String projectOperation = projectOperations.get(i);
			if (projectOperation == null || projectOperation.length() <= 0) {
				continue;
			}
			
			if (!projectOperation.startsWith("\t\t\t\t")) {
				projectOperation = "\t\t\t\t" + projectOperation;
			}
			buffer.append(projectOperation);			
			if (i < projectOperations.size() -1) {
				buffer.append(newLine);
			}
		}
		
		// Every occurrence of project-operation becomes operation, which renames both the start
		// and end tags of a moved project operation.
		return buffer.toString().replaceAll("project-operation", "operation");
	}
	
	/**
	 * Same layout as the team block but with project-operation tags. No id is skipped here, even
	 * one already present in the text.
	 */
	private static String generateProjectOperationsBlock(String settingsXml, String[] newIds) throws TeamRepositoryException {
		
		String newLine = getNewLine(settingsXml);
		
		// generate the block of xml for all of the operations
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < newIds.length; i++) {
			String newOperation = newIds[i];
			
			buffer.append(newLine).
					append("\t\t\t\t<project-operation id=\"").append(newOperation).append("\">").
					append(newLine);
			
			buffer.append("\t\t\t\t\t<action id=\"any\"/>").
				   append(newLine);
			buffer.append("\t\t\t\t</project-operation>");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Applies edits in stack order, last pushed first. Callers push in ascending position, so the
	 * highest-offset edit is applied first and lower offsets stay valid. An empty stack returns
	 * text equal to the input.
	 */
	protected static String processReplacements(String text, Stack replacements) {
		
		StringBuffer buffer = new StringBuffer(text);
		
		while (! replacements.empty()) {
	
			Replacement replacement = (Replacement) replacements.pop();
			
			buffer.replace(replacement.start, replacement.end, replacement.text);
		}

		return buffer.toString(); 
	}
	
	/**
	 * Applies the set's elements from last to first. Each edit's offsets refer to the text as it
	 * was before any of them was applied.
	 */
	protected static String processReplacements(String text, SortedSet replacements) {
		Object[] array = replacements.toArray();
		
		StringBuffer buffer = new StringBuffer(text);
		for (int i = array.length - 1; i >= 0; i--) {
			Replacement replacement = (Replacement) array[i];
			
			buffer.replace(replacement.start, replacement.end, replacement.text);
		}
		
		return buffer.toString();	
	}
	
	/**
	 * The generator directive makes the parsed elements carry their source offsets. Every edit in
	 * this class reads those offsets, so models parsed without it could not be used here.
	 */
	private static ProcessSpecificationModel newSpecificationModel() {
		ProcessSpecificationModel model = new ProcessSpecificationModel() { 
			protected ModelGenerator createModelGenerator() {
				ModelGenerator generator = new ModelGenerator(this);
				generator.setDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS, Boolean.TRUE);
				return generator;
			}
		};
		return model;
	
	}
	
	/**
	 * Same offset-computing model as above, for team customization documents.
	 */
	private static TeamCustomizationModel newCustomizationModel() {
		TeamCustomizationModel model = new TeamCustomizationModel() {
			protected ModelGenerator createModelGenerator() {
				ModelGenerator generator = new ModelGenerator(this);
				generator.setDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS, Boolean.TRUE);
				return generator;
			}
		};
		return model;
	
	}
	
	/**
	 * Unlike the internal passes, which ignore the result of initialize, this turns a parse
	 * failure into a TeamRepositoryException. A ModelParsingException contributes its line, column
	 * and message.
	 */
	protected static ProcessSpecificationModel createSpecificationModel(String specification) throws TeamRepositoryException {
		ProcessSpecificationModel model = newSpecificationModel();
		Exception exception = model.initialize(specification); 
		if (exception != null) {
			if (exception instanceof ModelParsingException) {
				ModelParsingException e = (ModelParsingException) exception;
				throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessSettingsMigrationUtil.0"), new Object[] { //$NON-NLS-1$
					e.getLineNumber(), e.getColumnNumber(), e.getMessage()}));
			}
			else {
				throw new TeamRepositoryException(exception);
			}
		}
		
		return model;
	}
	
	/**
	 * Customization counterpart of createSpecificationModel. It reports a ModelParsingException
	 * with its line and column, and wraps any other exception as it is.
	 */
	protected static TeamCustomizationModel createCustomizationModel(String customization) throws TeamRepositoryException {
		TeamCustomizationModel model = newCustomizationModel();
		Exception exception = model.initialize(customization); 
		if (exception != null) {
			if (exception instanceof ModelParsingException) {
				ModelParsingException e = (ModelParsingException) exception;
				throw new TeamRepositoryException(NLS.bind("Line {0} column {1}: {2}", new Object[] { //$NON-NLS-1$
					e.getLineNumber(), e.getColumnNumber(), e.getMessage()}));
			}
			else {
				throw new TeamRepositoryException(exception);
			}
		}
		
		return model;
	}
	
	/**
	 * Picks CRLF when the text contains it anywhere, otherwise LF, so inserted lines follow the
	 * document's line ending. A document mixing both gets CRLF.
	 */
	protected static String getNewLine(String specificationXml) {
		String newLine = "\n";
		if (specificationXml.indexOf("\r\n") != -1) {
			newLine = "\r\n";
		}
		return newLine;
	}

}
