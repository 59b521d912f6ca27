package com.ibm.team.enterprise.process.migration;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.ITeamConfiguration;
import com.ibm.team.process.internal.common.model.customization.IterationTypeConfiguration;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationModel;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationPermissionsConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionActionElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.service.migration.AbstractProcessMigrationHelper;
import com.ibm.team.process.internal.service.migration.IProcessMigrationHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sets the rules for migration
 * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper
 */
public class EnterpriseProcessMigrationHelper extends AbstractProcessMigrationHelper {
	public static final String ENTERPRISE_PROCESS_DATA_PROVIDER_ID = "com.ibm.team.enterprise.process";
	public static final String SAVE_BUILDABLE_SUBSET_OPERATION_ID = "com.ibm.teamz.langdef.buildablesubset.saveBuildableSubset";
	public static final String DELETE_BUILDABLE_SUBSET_OPERATION_ID = "com.ibm.teamz.langdef.buildablesubset.deleteSubset";
	public static final String PROMOTE_WORK_ITME_OPERATION_ID = "com.ibm.teamz.promotion.promoteWorkItems";
	public static final String PREVIEW_PROMOTE_WORK_ITME_ACTION_ID = "previewPromoteWorkItems";
	public static final String PROMOTE_WORK_ITME_ACTION_ID = "promoteWorkItems";
	public static final String EMPTY = "";
	public static final String ACTION_ANY = "any";
	public static final int PREVIOUS_PROCESS_DATA_PROVIDER_VERSION = 2;
	public static Log logger = LogFactory.getLog(EnterpriseProcessMigrationHelper.class);

	// Adds the buildable subset operations when no previous version of the Enterprise Process data is known.
	@Override
	public String[] getTeamOperationsToAdd() {
		// Starts from the superclass's operations. These are kept only when a previous version is
		// known or the version lookup throws.
		String[] result = super.getTeamOperationsToAdd();
		try {
			String previousVersion = getPreviousProcessDataProviderVersion(ENTERPRISE_PROCESS_DATA_PROVIDER_ID);
			if (previousVersion == null) {
				// This replaces the inherited array rather than adding to it, so with no previous
				// version only these two operations are returned.
				result = new String[] { SAVE_BUILDABLE_SUBSET_OPERATION_ID, DELETE_BUILDABLE_SUBSET_OPERATION_ID };
			}
		} catch (TeamRepositoryException e) {
			// Ignore the exception and keep the default operations.
		}
		return result;
	}

	// Migrates a version 1 specification to a version 2 specification.

	// Migrate precondition of "Preview promotion of workitems" Action
	// If a role has grant in the "Promote work items" Action, it is also given grant in the
	// "Preview promotion of workitems" Action.

	// getPreviousProcessDataProviderVersion is invoked to obtain the migrated process version. If that version is
	// older than PREVIOUS_PROCESS_DATA_PROVIDER_VERSION, migration will continue. Otherwise, migration will not continue.
	public String migrateSpecification(String specificationXml, String originalXml) throws TeamRepositoryException {
		logger.debug("Enter migrateSpecification()"); //$NON-NLS-1$
		try {
			// Starts as true so that a container that is not a project area still gets migrated.
			// Only an uninitialized project area is skipped.
			boolean isProjectInitialized = true;
			IProcessContainer processContainer = getContext().getCurrentContainer();
			if (processContainer instanceof IProjectArea) {
				IProjectArea projectArea = (IProjectArea) processContainer;
				isProjectInitialized = projectArea.isInitialized();
			}
			if (!isProjectInitialized) {
				logger.debug("The Project Area was not initialized, do not do migration for this Project Area.");
				return specificationXml;
			}

			String previousVersion = getPreviousProcessDataProviderVersion(ENTERPRISE_PROCESS_DATA_PROVIDER_ID);
			// For example, "1" parses to 1 and migrates, while "2" or higher skips. A null version
			// makes parseInt throw NumberFormatException and so falls back to 0.
			Integer parsed2IntVersion = 0;
			try {
				parsed2IntVersion = Integer.parseInt(previousVersion);
			} catch (NumberFormatException e) {
				// A missing or non-numeric version is regarded as 0, which is previous to 2, so migration will be done.
			}
			// This version gate is what keeps the insertion from repeating. Running on an already
			// migrated document would add a second preview action after each promote action.
			if (parsed2IntVersion < PREVIOUS_PROCESS_DATA_PROVIDER_VERSION) {
				ProcessSpecificationModel processSpecmodel = createSpecificationModel(specificationXml);

				//replace in team configuration element
				TeamConfigurationElement teamConfig = processSpecmodel.getTeamConfiguration();
				if (teamConfig != null) {
					// Every offset is taken from the model parsed from the unchanged
					// specificationXml. All replacements must be collected before the text is
					// edited, because each insertion shifts the positions that follow it.
					SortedSet<IProcessMigrationHelper.Replacement> replacements = new TreeSet<IProcessMigrationHelper.Replacement>(); // the set will be sorted
					migratePermissionsElement(teamConfig.getPermissions(), specificationXml, replacements);
					for (IterationTypeConfiguration iterationTypeConfig : teamConfig.getIterationTypeConfigurations()) {
						migratePermissionsElement(iterationTypeConfig.getPermissions(), specificationXml, replacements);
					}
					for (DevelopmentLineConfiguration developmentLineConfig : teamConfig.getDevelopmentLineConfigurations()) {
						migratePermissionsElement(developmentLineConfig.getPermissions(), specificationXml, replacements);
					}

					// When no role qualifies, the input string is returned as it is.
					if (!replacements.isEmpty()) {
						specificationXml = processReplacements(specificationXml, replacements);
					}

				}
			}
		} catch (TeamRepositoryException e) {
			// The error is logged rather than rethrown, so the caller gets the XML as it stood
			// before the replacements were applied.
			logger.error("Exception found when migrating 'Preview promotion of workitems' Action ", e); //$NON-NLS-1$
		}
		logger.debug("Leave migrateSpecification()"); //$NON-NLS-1$
		return specificationXml;
	}

	// Migrates a version 1 customization to a version 2 customization.
	public String migrateCustomization(String customizationXml, String originalXml) throws TeamRepositoryException {
		logger.debug("Enter migrateCustomization()"); //$NON-NLS-1$
		try {
			String previousVersion = getPreviousProcessDataProviderVersion(ENTERPRISE_PROCESS_DATA_PROVIDER_ID);
			Integer parsed2IntVersion = 0;
			try {
				parsed2IntVersion = Integer.parseInt(previousVersion);
			} catch (NumberFormatException e) {
				// A missing or non-numeric version is regarded as 0, which is previous to 2, so migration will be done.
			}
			// Unlike the specification, the customization is not checked for an initialized
			// project area.
			if (parsed2IntVersion < PREVIOUS_PROCESS_DATA_PROVIDER_VERSION) {
				SortedSet<IProcessMigrationHelper.Replacement> replacements = new TreeSet<IProcessMigrationHelper.Replacement>(); // the set will be sorted
				TeamCustomizationModel teamModel = createCustomizationModel(customizationXml);

				// Iteration configurations are checked here in addition to iteration types.
				// Development lines are not visited on this path.
				for (IterationConfiguration iterationConfig : teamModel.getIterationConfigurations()) {
					migratePermissionsElement(iterationConfig.getPermissions(), customizationXml, replacements);
				}
				for (IterationTypeConfiguration iterationTypeConfig : teamModel.getIterationTypeConfigurations()) {
					migratePermissionsElement(iterationTypeConfig.getPermissions(), customizationXml, replacements);
				}
				ITeamConfiguration teamConfig = teamModel.getTeamConfiguration();
				if (teamConfig != null) {
					migratePermissionsElement(teamConfig.getPermissions(), customizationXml, replacements);
					for (IterationTypeConfiguration iterationTypeConfig : teamConfig.getIterationTypeConfigurations()) {
						migratePermissionsElement(iterationTypeConfig.getPermissions(), customizationXml, replacements);
					}
				}

				if (!replacements.isEmpty()) {
					customizationXml = processReplacements(customizationXml, replacements);
				}
			}
		} catch (TeamRepositoryException e) {
			logger.error("Exception found when migrating 'Preview promotion of workitems' Action ", e); //$NON-NLS-1$
		}
		logger.debug("Leave migrateCustomization()"); //$NON-NLS-1$
		return customizationXml;
	}

	// Add Replacement to add "Preview promotion of workitems" grant
	private void migratePermissionsElement(PermissionsElement permissionsElement, String specificationXml,
			SortedSet<IProcessMigrationHelper.Replacement> replacements) {
		// A missing permissions block contributes no replacements.
		if (permissionsElement != null) {
			for (PermissionsRoleElement permissionRole : permissionsElement.getRoleElements()) {
				OperationPermissionsConfiguration opPermissionConfig = permissionRole.getOperation(PROMOTE_WORK_ITME_OPERATION_ID);
				// Roles with no permissions for the promote operation get nothing added.
				if (opPermissionConfig != null) {
					PermissionActionElement prmoteWIAction = opPermissionConfig.getAction(ACTION_ANY);
					if (prmoteWIAction != null) {
						logger.debug("Find <action id=\"any\"/>");
						// <action id="any"/> already grants every action; nothing to add
					} else {
						// Find reference action
						prmoteWIAction = opPermissionConfig.getAction(PROMOTE_WORK_ITME_ACTION_ID);
						if (prmoteWIAction != null) {
							// Add the Replacement: insert <action id="previewPromoteWorkItems"/> after reference action END
							String newLine = getNewLine(specificationXml);
							StringBuffer sb = new StringBuffer();
							sb.append(newLine).append("\t\t\t\t\t<action id=\"").append(PREVIEW_PROMOTE_WORK_ITME_ACTION_ID)
									.append("\"/>");
							// Start and end are the same offset, so this removes nothing and
							// inserts the text right after the promote action element. The offset
							// belongs to the string passed in as specificationXml, which is the
							// customization XML when called from migrateCustomization.
							IProcessMigrationHelper.Replacement replacement = new IProcessMigrationHelper.Replacement(prmoteWIAction.getEndOffset(),
									prmoteWIAction.getEndOffset(),
									sb.toString()); // new text
							replacements.add(replacement);

							logger.debug("Have 'preview promotion of workitems' Action migrated"); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}
}
