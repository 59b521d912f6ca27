/*
 * Migrates an imported process specification when the com.ibm.team.process version moves to 11
 * from 6, 9 or 10, renaming development-line style attributes to timeline in the raw XML. The XML
 * is parsed into a model only to locate elements and their character offsets. The original text is
 * then searched with a regular expression within each element's offset range, and the span of each
 * matching attribute name is recorded. The collected spans go to processReplacements, so attribute
 * values and formatting stay as written.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;
import com.ibm.team.process.internal.common.model.specification.InitializationElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.service.migration.AbstractProcessMigrationHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessDefinitionsMigrationHelper extends AbstractProcessMigrationHelper {

	/**
	 * Versions are compared as exact strings, so an imported "9" with a current "11" takes the
	 * rename path, while an imported "8" or any other target falls through to the base migration.
	 */
	@Override
	public String migrateSpecification(String specificationXml, String originalXml) throws TeamRepositoryException {
		String importedVersion = getExportedVersion("com.ibm.team.process"); //$NON-NLS-1$
		String targetVersion = getCurrentVersion("com.ibm.team.process"); //$NON-NLS-1$
		
		if ("11".equals(targetVersion) && //$NON-NLS-1$
				("6".equals(importedVersion) || "9".equals(importedVersion) || "10".equals(importedVersion) )) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Returns at once, so super.migrateSpecification is not applied to a specification
			// that receives the rename.
			return replaceProjectSetupDevelopmentLine(specificationXml);
		}
		
		return super.migrateSpecification(specificationXml, originalXml);
	}


	private String replaceProjectSetupDevelopmentLine(String specificationXml) throws TeamRepositoryException {
		SortedSet<Replacement> replacements = new TreeSet<Replacement>();
		// The model is built from the same string that is searched later, so its element offsets
		// index straight into specificationXml.
		ProcessSpecificationModel model = createSpecificationModel(specificationXml);
		ProjectConfigurationElement projectConfiguration = model.getProjectConfiguration();
		
		if (projectConfiguration != null) {
			InitializationElement initialization = projectConfiguration.getInitialization();
			
			if (initialization != null) {			
				OperationBehaviorConfiguration[] operations = initialization.getOperations();
				
				// Descends only into initializeProjectArea operations, then followup-actions
				// elements, then the setUpProject and createTeamAreas follow-ups; every other id
				// or name is skipped at each level.
				for (int i = 0; i < operations.length; i++) {
					OperationBehaviorConfiguration operation = operations[i];
					
					if ("com.ibm.team.process.server.initializeProjectArea".equals(operation.getId())) { //$NON-NLS-1$
						IProcessConfigurationElement[] elements = operation.getElements();
						
						for (int j = 0; j < elements.length; j++) {
							IProcessConfigurationElement element = elements[j];
							
							if ("followup-actions".equals(element.getName())) { //$NON-NLS-1$
								IProcessConfigurationElement[] followupActions = element.getChildren();
								
								for (int k = 0; k < followupActions.length; k++) {
									IProcessConfigurationElement followup = followupActions[k];
									
									if ("com.ibm.team.process.server.setUpProject".equals(followup.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
										IProcessConfigurationElement[] children = followup.getChildren();
										
										for (int l = 0; l < children.length; l++) {
											AbstractElement child = (AbstractElement) children[l];

											if ("team-area".equals(child.getName())) { //$NON-NLS-1$
												int startOffset = child.getStartOffset();
												int endOffset = child.getEndOffset();
												
												Pattern pattern = Pattern.compile("\\s(development-line)\\s*=\\s*\"[^\"<>]*\"", Pattern.MULTILINE); //$NON-NLS-1$
												Matcher matcher = pattern.matcher(specificationXml);
												// The region confines the search to this team-area
												// element's text, and find runs once, so only the
												// first matching attribute inside it is renamed. For
												// example, in <team-area development-line="main">,
												// group 1 covers development-line and becomes
												// timeline, which gives timeline="main".
												matcher.region(startOffset, endOffset);
												
												if (matcher.find()) {
													int replaceStart = matcher.start(1);
													int replaceEnd = matcher.end(1);
													
													if (replaceStart != -1 && replaceEnd != -1) {
														Replacement replacement = new Replacement(replaceStart, replaceEnd, "timeline"); //$NON-NLS-1$
														replacements.add(replacement);
													}
												}
												
											}
										}

									} else if ("com.ibm.team.process.server.createTeamAreas".equals(followup.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
										IProcessConfigurationElement[] children = followup.getChildren();
										
										for (int l = 0; l < children.length; l++) {
											AbstractElement child = (AbstractElement) children[l];

											if ("teamArea".equals(child.getName())) { //$NON-NLS-1$
												int startOffset = child.getStartOffset();
												int endOffset = child.getEndOffset();
												
												// The createTeamAreas follow-up uses the camel-case
												// developmentLine on teamArea elements, so it needs
												// its own pattern; that attribute name also becomes
												// timeline.
												Pattern pattern = Pattern.compile("\\s(developmentLine)\\s*=\\s*\"[^\"<>]*\"", Pattern.MULTILINE); //$NON-NLS-1$
												Matcher matcher = pattern.matcher(specificationXml);
												matcher.region(startOffset, endOffset);
												
												if (matcher.find()) {
													int replaceStart = matcher.start(1);
													int replaceEnd = matcher.end(1);
													
													if (replaceStart != -1 && replaceEnd != -1) {
														Replacement replacement = new Replacement(replaceStart, replaceEnd, "timeline"); //$NON-NLS-1$
														replacements.add(replacement);
													}
												}
												
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// If no element matched, the set is empty and processReplacements receives no spans.
		return processReplacements(specificationXml, replacements);
	}

}
