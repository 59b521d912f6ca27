/*
 * Rewrites process customization and specification XML exported at process versions 6, 9 or 10 by
 * editing the XML text at known offsets. Each pass parses the XML into a model only to find
 * elements and their character offsets. It collects Replacement edits in a TreeSet and hands the
 * set to processReplacements to build the new text. Under saveTeamArea permissions, each teamArea
 * action found is replaced by its own inner content, so its nested actions move up one level.
 * Version 6 specifications first lose createTeamArea and removeTeamArea actions under
 * saveProjectArea.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.internal.common.model.customization.IterationTypeConfiguration;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationModel;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationPermissionsConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionActionElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.TreeSet;

public class ProcessMigrationHelperTo11 extends AbstractProcessMigrationHelper {
	
    /**
     * Only exported versions 6, 9 and 10 are changed, and any other version returns the XML
     * unchanged. Edits come from the top-level permissions, each iteration type's permissions and
     * each iteration with its descendants. They are applied in one processReplacements call, so
     * every offset still refers to the original text.
     */
    public String migrateCustomization(String customizationXml, String updateMetaData) throws TeamRepositoryException {
        String exportedVersion = getExportedVersion("com.ibm.team.process");
        if ("6".equals(exportedVersion) || "9".equals(exportedVersion) || "10".equals(exportedVersion)) {
            TeamCustomizationModel customization = createCustomizationModel(customizationXml);
            // A TreeSet without a comparator relies on Replacement's natural ordering, and an edit
            // that compares equal to one already present is not added twice.
            TreeSet replacements = new TreeSet();
            migrateSaveTeamArea(customization.getPermissions(), customizationXml, replacements);
            IterationTypeConfiguration[] iterationTypes = customization.getIterationTypeConfigurations();
            for (int i = 0; i < iterationTypes.length; i++) {
                migrateSaveTeamArea(iterationTypes[i].getPermissions(), customizationXml, replacements);
            }
            IterationConfiguration[] iterations = customization.getIterationConfigurations();
            for (int i = 0; i < iterations.length; i++) {
                IterationConfiguration iteration = iterations[i];
                migrateSaveTeamArea(iteration.getPermissions(), customizationXml, replacements);
                migrateSaveTeamArea(iteration.getChildIterations(), customizationXml, replacements);
            }
            customizationXml = processReplacements(customizationXml, replacements);
        }
        return customizationXml;
    }

    /**
     * Runs in two stages: version 6 first drops the root-level createTeamArea and removeTeamArea
     * actions, then versions 6, 9 and 10 have their teamArea wrappers unwrapped across the team
     * configuration.
     */
    public String migrateSpecification(String specificationXml, String updateMetaData) throws TeamRepositoryException {
        String exportedVersion = getExportedVersion("com.ibm.team.process");
        if ("6".equals(exportedVersion)) {
            ProcessSpecificationModel specification = createSpecificationModel(specificationXml);
            ProjectConfigurationElement projectConfiguration = specification.getProjectConfiguration();
            if (projectConfiguration != null) {
                PermissionsElement permissions = projectConfiguration.getPermissions();
                if (permissions != null) {
                    TreeSet replacements = new TreeSet();
                    PermissionsRoleElement[] roleElements = permissions.getRoleElements();
                    for (int i = 0; i < roleElements.length; i++) {
                        removeRootTeamAreaActions(roleElements[i], replacements);
                    }
                    specificationXml = processReplacements(specificationXml, replacements);
                }
            }
        }
        if ("6".equals(exportedVersion) || "9".equals(exportedVersion) || "10".equals(exportedVersion)) {
            // The text is parsed again because the first stage may have shortened it, which would
            // leave offsets from the earlier model pointing at the wrong characters.
            ProcessSpecificationModel specification = createSpecificationModel(specificationXml);
            TeamConfigurationElement teamConfiguration = specification.getTeamConfiguration();
            if (teamConfiguration != null) {
                TreeSet replacements = new TreeSet();
                migrateSaveTeamArea(teamConfiguration, specificationXml, replacements);
                specificationXml = processReplacements(specificationXml, replacements);
            }
        }
        return specificationXml;
    }
    
    /**
     * Covers the team configuration's own permissions, its iteration types, and each development
     * line with its permissions and full iteration tree.
     */
    private void migrateSaveTeamArea(TeamConfigurationElement teamConfiguration, String specificationXml, TreeSet replacements) {
        migrateSaveTeamArea(teamConfiguration.getPermissions(), specificationXml, replacements);
        IterationTypeConfiguration[] iterationTypes = teamConfiguration.getIterationTypeConfigurations();
        for (int i = 0; i < iterationTypes.length; i++) {
            migrateSaveTeamArea(iterationTypes[i].getPermissions(), specificationXml, replacements);
        }
        DevelopmentLineConfiguration[] developmentLines = teamConfiguration.getDevelopmentLineConfigurations();
        for (int i = 0; i < developmentLines.length; i++) {
            DevelopmentLineConfiguration developmentLine = developmentLines[i];
            migrateSaveTeamArea(developmentLine.getPermissions(), specificationXml, replacements);
            migrateSaveTeamArea(developmentLine.getIterations(), specificationXml, replacements);
        }        
    }

    private void migrateSaveTeamArea(IIterationConfiguration[] iterations, String settingsXml, TreeSet replacements) {
        for (int i = 0; i < iterations.length; i++) {
            // The cast assumes each element is an IterationConfiguration, and any other
            // implementation throws ClassCastException; the recursion through getChildIterations
            // stops where the child array is empty.
            IterationConfiguration iteration = (IterationConfiguration) iterations[i];
            migrateSaveTeamArea(iteration.getPermissions(), settingsXml, replacements);
            migrateSaveTeamArea(iteration.getChildIterations(), settingsXml, replacements);
        }
    }

    private void migrateSaveTeamArea(PermissionsElement permissions, String settingsXml, TreeSet replacements) {
        if (permissions == null) {
            return;
        }
        PermissionsRoleElement[] roleElements = permissions.getRoleElements();
        for (int i = 0; i < roleElements.length; i++) {
            PermissionsRoleElement roleElement = roleElements[i];
            // Only roles that configure the saveTeamArea operation are touched, and other
            // operations and other action ids are left as they are.
            OperationPermissionsConfiguration operation = roleElement.getOperation("com.ibm.team.process.server.saveTeamArea");
            if (operation != null) {
                PermissionActionElement[] actions = operation.getActions();
                for (int j = 0; j < actions.length; j++) {
                    PermissionActionElement action = actions[j];
                    if ("teamArea".equals(action.getId())) {
                        String innerContent = "";
                        int startTagEndOffset = action.getStartTagEndOffset();
                        int endOffset = action.getEndOffset();
                        // When the start tag ends at or just before the element's end, there is no
                        // body, so the element is replaced by empty text and thereby removed.
                        if (startTagEndOffset < endOffset - 1) {
                            // Searching backward from the element's end finds its own closing tag,
                            // and the next check rejects a match at or before the start tag's end
                            // so the substring cannot be misplaced.
                            int endTagStartOffset = settingsXml.lastIndexOf("</action", endOffset);
                            if (endTagStartOffset > startTagEndOffset) {
                                // For example, with the start tag's last character at offset 40
                                // and "</action" found at 120, the kept content is the text from
                                // 41 up to 119, the nested actions.
                                innerContent = settingsXml.substring(startTagEndOffset + 1, endTagStartOffset);
                            }
                        }
                        // The whole element, from its start offset to its end offset, becomes its
                        // inner content.
                        replacements.add(new Replacement(action.getStartOffset(), endOffset, innerContent));
                    }
                }
            }
        }
    }
    
    /**
     * Each createTeamArea or removeTeamArea action under saveProjectArea is marked for deletion by
     * replacing its whole range with empty text, and other actions stay.
     */
    private void removeRootTeamAreaActions(PermissionsRoleElement roleElement, TreeSet replacements) {
        OperationPermissionsConfiguration operation = roleElement.getOperation("com.ibm.team.process.server.saveProjectArea");
        if (operation != null) {
            PermissionActionElement[] actions = operation.getActions();
            for (int i = 0; i < actions.length; i++) {
                PermissionActionElement action = actions[i];
                if ("createTeamArea".equals(action.getId()) || "removeTeamArea".equals(action.getId())) {
                    replacements.add(new Replacement(action.getStartOffset(), action.getEndOffset(), ""));
                }
            }
        }
    }
}
