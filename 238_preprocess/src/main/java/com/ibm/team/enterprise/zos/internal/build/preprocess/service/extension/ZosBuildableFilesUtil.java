/*
 * Provides the z/OS side of buildable-file preprocessing. It collects the data set definitions
 * that a translator's DD allocations and concatenations point to into BuildComponents, recording
 * each definition's name and revision. It also builds the bf:outputs XML element for a buildable
 * file. That element either copies the previous build map's outputs or is derived from the
 * language definition's outputs, with member names built from DD output patterns found in the
 * file's translators. It also resets dependency build paths and revisions for a full rebuild. In a
 * preview build, only the first occurrence of each DD name (compared in upper case) is considered.
 */
package com.ibm.team.enterprise.zos.internal.build.preprocess.service.extension;

import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.enterprise.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.ServerSideSystemDefinitionCache;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.MissingPropertyException;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.AbstractBuildableFilesUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.enterprise.zos.systemdefinition.common.IConcatenation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDDAllocation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZosBuildableFilesUtil 
extends AbstractBuildableFilesUtil
{
	/**
	 * Pairs a resolved output name pattern with the sequential flag of the DD allocation it came
	 * from, so both can be returned from one scan.
	 */
	private class PatternAndSequential {
		String pattern;
		boolean isSequential;
	}
	
	/**
	 * Identifies the z/OS dependency build configuration element to the shared preprocessing code.
	 */
	@Override
	public String getDependencyBuildConfigurationId() {
		// build configuration ID for the dependency build
		return "com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement";
	}	
	
	/**
	 * Prepends the resource prefix and a dot when the data set definition is marked prefixDSN; for
	 * example, prefix "DEV" and data set name "COBOL" give "DEV.COBOL", and without prefixDSN just
	 * "COBOL".
	 */
	public String getFullyQualifiedResourceName(IResourceDefinition resourceDef, String prefix) throws TeamRepositoryException {
		IDataSetDefinition dataSetDef = (IDataSetDefinition)resourceDef;
		String name = "";
		if (dataSetDef != null && dataSetDef.isPrefixDSN()) {
			name += prefix + "." ;
		}
		name += dataSetDef.getDsName();
		return name;
	}
	
	/**
	 * Records in buildComponents the name and current revision, keyed by UUID string, of every
	 * data set definition the translator references. These come from its own data definition, then
	 * each DD allocation, then each concatenation entry; entries whose definition lookup returns
	 * null are not recorded.
	 */
	public void addSearchPathComponents(ITranslator translator, BuildComponents buildComponents,
										Map<String, String> buildProperties, IBuildRequest buildRequest, 
										IServerSideSystemDefinitionService systemDefinitionService) 
	throws Exception {
		IZosTranslator zTranslator = (IZosTranslator) translator;
		
		UUID dsdUUID = zTranslator.getDataDefinitionUuid();
		if (dsdUUID != null) {
			IDataSetDefinition dsd = (IDataSetDefinition)systemDefinitionService.getResourceDefinition(dsdUUID);
			if (dsd != null)
				if (!buildComponents.getResourceDefStateIDs().containsKey(dsdUUID)) {
					buildComponents.getResourceDefNames().put(dsdUUID.getUuidValue(), dsd.getName());
					buildComponents.getResourceDefStateIDs().put(dsdUUID.getUuidValue(), systemDefinitionService.getResourceDefinitionRevision(dsdUUID));
				}
		}
		
		// Evaluate only the first occurrence of a DD entry in a preview build
		final String KEY_BUILD_DEPENDENCY_PREVIEWBUILD = 
					 "team.enterprise.build.dependency.previewBuild";
		// An absent property gives Boolean.valueOf(null), which is false, so duplicate DDs are
		// processed unless the property is "true".
		boolean isPreview = Boolean.valueOf(buildProperties.get(KEY_BUILD_DEPENDENCY_PREVIEWBUILD));
		// Shared by the allocation and concatenation loops, so in a preview build a concatenation
		// named like an earlier allocation (ignoring case) is skipped entirely.
		Set<String> seenDDs = new HashSet<String>();
		
		List<IDDAllocation> allocations = zTranslator.getDDAllocations();
		for(IDDAllocation a:allocations){
			if (isPreview) {
				String ddName = a.getName().toUpperCase();
				if (seenDDs.contains(ddName))
					continue; // we've seen this one before. Next!
				seenDDs.add(ddName);
			}
			
			// Reset on every allocation so an entry of an unrecognised kind is skipped instead of
			// reusing the previous allocation's UUID.
			dsdUUID = null;
			
			IDataDefinitionEntry e = a.getDataDefinitionEntry();
			// A data_definition entry holds the definition UUID directly; a substitution_variable
			// entry names a build property whose value is the UUID.
			if (e.getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {
				dsdUUID = UUID.valueOf(e.getValue());
			} else if (e.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) {
				String property = getPropertyName(e.getValue());
				String value = buildProperties.get(property);
				// A variable with no build property value stops preprocessing with
				// MissingPropertyException naming the build definition and the missing property.
				if (value==null){
					throw new MissingPropertyException(buildRequest.getBuildDefinitionInstance().getBuildDefinitionId(),
							                           property);
				}
				dsdUUID = UUID.valueOf(value);
			}
			
			if (dsdUUID != null) {
				IDataSetDefinition dsd = (IDataSetDefinition)systemDefinitionService.getResourceDefinition(dsdUUID);
				if (dsd != null)
					if (!buildComponents.getResourceDefStateIDs().containsKey(dsdUUID)) {
						buildComponents.getResourceDefNames().put(dsdUUID.getUuidValue(), dsd.getName());
						buildComponents.getResourceDefStateIDs().put(dsdUUID.getUuidValue(), systemDefinitionService.getResourceDefinitionRevision(dsdUUID));
					}
			}
		}
		
		List<IConcatenation> concatenations = zTranslator.getConcatenations();
		for(IConcatenation c:concatenations){
			if (isPreview) {
				String ddName = c.getName().toUpperCase();
				if (seenDDs.contains(ddName))
					continue; // we've seen this one before. Next!
				seenDDs.add(ddName);
			}
			
			List<IDataDefinitionEntry> entries = c.getDataDefinitionEntries();
			for(IDataDefinitionEntry e:entries){
				dsdUUID = null;
				
				// Unlike the allocation loop, any entry kind other than data_definition is treated
				// as a substitution variable here.
				if (e.getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {
					dsdUUID = UUID.valueOf(e.getValue());
				} else {
					String property = getPropertyName(e.getValue());
					String value = buildProperties.get(property);
					if (value==null){
						throw new MissingPropertyException(buildRequest.getBuildDefinitionInstance().getBuildDefinitionId(), 
								                           property);
					}
					dsdUUID = UUID.valueOf(value);
				}
				
				if (dsdUUID != null) {
					IDataSetDefinition dsd = (IDataSetDefinition)systemDefinitionService.getResourceDefinition(dsdUUID);
					if (dsd != null)
						if (!buildComponents.getResourceDefStateIDs().containsKey(dsdUUID)) {
							buildComponents.getResourceDefNames().put(dsdUUID.getUuidValue(), dsd.getName());
							buildComponents.getResourceDefStateIDs().put(dsdUUID.getUuidValue(), systemDefinitionService.getResourceDefinitionRevision(dsdUUID));
						}
				}
			}
		}
	}
	
	/**
	 * Scans every DD allocation of every translator for the file and keeps the last output
	 * allocation named ddName whose name kind is not SAME_AS_INPUT. It returns that allocation's
	 * pattern and sequential flag, or a null pattern and false when none match.
	 */
	private PatternAndSequential getResolvedOutputNamePatternAndSequential(BuildableFile file,
													     String ddName,
                                                         Map<String, Set<IOutput>> langDefOutputs, 
                                                         Map<String, String> buildProperties, 
                                                         IBuildRequest buildRequest, 
                                                         IServerSideSystemDefinitionService systemDefinitionService, 
                                                         ServerSideSystemDefinitionCache translatorCache,
                                                         Map<String, String> userProperties,
                                                         boolean isPreview) throws TeamRepositoryException {
		enter("getResolvedOutputNamePattern");
		
		PatternAndSequential result = new PatternAndSequential();
		
		List<ITranslator> translators = getTranslatorListForBuildableFile(file, buildProperties, buildRequest, systemDefinitionService, translatorCache);
		for (ITranslator t : translators) {
			List<IDDAllocation> datasetAllocations = ((IZosTranslator)t).getDDAllocations();
			
			// Created per translator, so preview deduplication applies within one translator's
			// allocations only, not across translators.
			Set<String> seenDDs = new HashSet<String>(datasetAllocations.size());
			
			for (int i = 0; i < datasetAllocations.size(); i++) {
				if (!(datasetAllocations.get(i) instanceof IDDAllocation))
					continue;

				IDDAllocation datasetAllocation = (IDDAllocation) datasetAllocations.get(i);
				
				if (isPreview) {
					String name = datasetAllocation.getName().toUpperCase();
					if (seenDDs.contains(name))
						continue; // Duplicate DD. Process only first occurrence
					seenDDs.add(name);
				}
				
				// The DD name match is case-sensitive, although preview deduplication compares
				// names in upper case.
				if (datasetAllocation.isOutput() && datasetAllocation.getName().equals(ddName) 
						&& datasetAllocation.getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
					if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_VARIABLE) {
						// output name is defined by a variable
						String variableName = datasetAllocation.getOutputName();
						// First look in user build properties. If not found, check the project specific
						// build properties. And then finally,check the project translator.
						String propName = "team.enterprise.build.var." + variableName; 
						// For variable "OUT" the key is "team.enterprise.build.var.OUT"; user
						// properties win over build properties, which win over the translator's
						// own variable value.
						result.pattern = userProperties.get(propName);
						if (result.pattern == null) {
							result.pattern = buildProperties.get(propName);
						}
						if (result.pattern == null) {
							result.pattern = getVariableValueFromTranslator(t, variableName);
						}
						result.isSequential = datasetAllocation.isSequential();
						logger.debug("Variable + \"" + variableName + "\" is used to define the output pattern for DD\""
						+ datasetAllocation.getName() + "\". The pattern is \"" + result.pattern + "\"");
					}
					else if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_PATTERN) {
						result.pattern = datasetAllocation.getOutputName();
						result.isSequential = datasetAllocation.isSequential();
						logger.debug("The pattern defined for DD \"" + datasetAllocation.getName() + "\" is \"" + result.pattern + "\"");
					}
				}
			}
		}
		exit("getResolvedOutputNamePattern");
		return result;
	}
	
	/**
	 * Returns the sequential flag of the first output allocation named ddName across the file's
	 * translators, regardless of output name kind, or false when none matches.
	 */
	private boolean getResolvedOutputSequential(BuildableFile file,
                                                    String ddName,
                                                    Map<String, Set<IOutput>> langDefOutputs, 
                                                    Map<String, String> buildProperties, 
                                                    IBuildRequest buildRequest, 
                                                    IServerSideSystemDefinitionService systemDefinitionService, 
                                                    ServerSideSystemDefinitionCache translatorCache,
                                                    Map<String, String> userProperties,
                                                    boolean isPreview) throws TeamRepositoryException {
		enter("getResolvedOutputNamePattern");

		List<ITranslator> translators = getTranslatorListForBuildableFile(file, buildProperties, buildRequest, systemDefinitionService, translatorCache);
		for (ITranslator t : translators) {
			List<IDDAllocation> datasetAllocations = ((IZosTranslator)t).getDDAllocations();
			
			Set<String> seenDDs = new HashSet<String>(datasetAllocations.size());
			
			for (int i = 0; i < datasetAllocations.size(); i++) {
				if (!(datasetAllocations.get(i) instanceof IDDAllocation))
					continue;

				IDDAllocation datasetAllocation = (IDDAllocation) datasetAllocations.get(i);
				
				if (isPreview) {
					String name = datasetAllocation.getName().toUpperCase();
					if (seenDDs.contains(name))
						continue; // Duplicate DD. Process only first occurrence
					seenDDs.add(name);
				}
				
				// Returns at the first match, unlike the pattern lookup, which keeps scanning and
				// lets the last match win.
				if (datasetAllocation.isOutput() && datasetAllocation.getName().equals(ddName)) {
					return datasetAllocation.isSequential();
				}
			}
		}
		exit("getResolvedOutputNamePattern");
		return false;
	}

	
	/**
	 * Resolves the output name pattern for ddName the same way as the pattern-and-sequential
	 * lookup. When several allocations match, a later one overrides an earlier one. The result is
	 * null when no output allocation matches or every match is SAME_AS_INPUT; the caller then uses
	 * the input file's name.
	 */
	private String getResolvedOutputNamePattern(BuildableFile file,
											     String ddName,
                                                 Map<String, Set<IOutput>> langDefOutputs, 
                                                 Map<String, String> buildProperties, 
                                                 IBuildRequest buildRequest, 
                                                 IServerSideSystemDefinitionService systemDefinitionService, 
                                                 ServerSideSystemDefinitionCache translatorCache,
                                                 Map<String, String> userProperties,
                                                 boolean isPreview) throws TeamRepositoryException {
		enter("getResolvedOutputNamePattern");
		
		String pattern = null;
		
		List<ITranslator> translators = getTranslatorListForBuildableFile(file, buildProperties, buildRequest, systemDefinitionService, translatorCache);
		for (ITranslator t : translators) {
			List<IDDAllocation> datasetAllocations = ((IZosTranslator)t).getDDAllocations();
			
			Set<String> seenDDs = new HashSet<String>(datasetAllocations.size());
			
			for (int i = 0; i < datasetAllocations.size(); i++) {
				if (!(datasetAllocations.get(i) instanceof IDDAllocation))
					continue;

				IDDAllocation datasetAllocation = (IDDAllocation) datasetAllocations.get(i);
				
				if (isPreview) {
					String name = datasetAllocation.getName().toUpperCase();
					if (seenDDs.contains(name))
						continue; // Duplicate DD. Process only first occurrence
					seenDDs.add(name);
				}
				
				if (datasetAllocation.isOutput() && datasetAllocation.getName().equals(ddName) 
						&& datasetAllocation.getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
					if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_VARIABLE) {
						// output name is defined by a variable
						String variableName = datasetAllocation.getOutputName();
						// First look in user build properties. If not found, check the project specific
						// build properties. And then finally,check the project translator.
						String propName = "team.enterprise.build.var." + variableName; 
						pattern = userProperties.get(propName);
						if (pattern == null) {
							pattern = buildProperties.get(propName);
						}
						if (pattern == null) {
							pattern = getVariableValueFromTranslator(t, variableName);
						}
						logger.debug("Variable + \"" + variableName + "\" is used to define the output pattern for DD\""
						+ datasetAllocation.getName() + "\". The pattern is \"" + pattern + "\"");
					}
					else if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_PATTERN) {
						pattern = datasetAllocation.getOutputName();
						logger.debug("The pattern defined for DD \"" + datasetAllocation.getName() + "\" is \"" + pattern + "\"");
					}
				}
			}
		}
		exit("getResolvedOutputNamePattern");
		return pattern;
	}
	
	/**
	 * Builds the bf:outputs element for one buildable file. The entries are copied from the
	 * previous build map when one exists and this is not a personal build. Otherwise they are
	 * generated from the IOutput entries of the file's language definition. The generated
	 * IBuildFile artifacts are updated in place with the resolved file name, build path and
	 * sequential flag.
	 */
	public Element createOutputElement(Document buildableFilesDoc, 
            						   BuildableFile file,
                                       Map<String, Set<IOutput>> langDefOutputs, 
                                       Map<String, Map<IOutput, String>> langDefOutputsWithDDName, 
                                       Map<String, String> buildProperties, 
                                       IBuildRequest buildRequest, 
                                       IServerSideSystemDefinitionService systemDefinitionService, 
                                       ServerSideSystemDefinitionCache translatorCache, 
                                       Map<String, String> userProperties) throws TeamRepositoryException {
		Element outputElement = buildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:outputs");
	
		String prefix = buildProperties.get("team.enterprise.scm.resourcePrefix");
		String teamPrefix = buildProperties.get("team.enterprise.scm.resourceTeamPrefix");
		// A build counts as personal when a non-empty team prefix differs from the resource
		// prefix; for example, team prefix "TEAM" with prefix "USER1" is personal, while an empty
		// or equal team prefix is not.
		boolean isPersonalBuild = (teamPrefix != null && teamPrefix.length() > 0 && !teamPrefix.equals(prefix)); 
		
		// Evaluate only the first occurrence of a DD entry in a preview build
		final String KEY_BUILD_DEPENDENCY_PREVIEWBUILD = 
					 "team.enterprise.build.dependency.previewBuild";
		boolean isPreview = Boolean.valueOf(buildProperties.get(KEY_BUILD_DEPENDENCY_PREVIEWBUILD));
		
		boolean useDependencies = true;
		
		// Reuse the previous build map outputs unless this is a personal build
		if (!isPersonalBuild) {
			if (file.getPreviousBuildMap() != null) {
				@SuppressWarnings("unchecked")
				Set<IOutput> outputs = file.getPreviousBuildMap().getOutputs();
				for (IOutput o : outputs) {
					Element fileElement = BuildMapUtil.getFileElement((IBuildFile)o.getArtifact(), buildableFilesDoc, IBuildMap.FileType.OUTPUTS);
					outputElement.appendChild(fileElement);
				}
				// Once previous outputs are copied, no outputs are derived from the language
				// definition for this file.
				useDependencies = false;
			}
		}

		if (useDependencies) {
			// use a MemberNamePattern object to validate incoming patterns.
			if (langDefOutputs.containsKey(file.getLanguageDefName())) {			
				for (IOutput o : langDefOutputs.get(file.getLanguageDefName())) {
					IBuildArtifact artifact = o.getArtifact();
					if (artifact instanceof IBuildFile) {
						IBuildFile f = (IBuildFile)artifact;
						String memberName = f.getMemberName();
						// The member name is blanked while the file element is generated and
						// restored afterwards, because the artifact belongs to the shared
						// langDefOutputs map used for other files.
						f.setMemberName("");
						Map<IOutput, String> outputMaps = langDefOutputsWithDDName.get(file.getLanguageDefName());
						// Looks up which DD produced this output for the language definition, so
						// its translator allocation can supply the name pattern.
						String ddName = outputMaps.get(o);
						
						// get the output name pattern for the DD from the translators
						String pattern = getResolvedOutputNamePattern(file, ddName, langDefOutputs, buildProperties, buildRequest, systemDefinitionService, translatorCache, userProperties, isPreview);
						if (pattern != null) {
							MemberNamePattern mnp = new MemberNamePattern(ISystemDefinition.Platform.zos);
							
							String output = null;
							
							// Date variables are expanded first, using yyMMdd, hhmmss and SSSSSS
							// formats, so the remaining pattern holds only member-name variables.
							if (mnp.containsDateVars(pattern)) {
								String newPattern = mnp.substituteDateVars(pattern,
										"yyMMdd",
										"hhmmss",
										"SSSSSS");
								pattern = newPattern;
							}
							
							// Each dot-separated qualifier is validated and converted separately
							// against the input name. A pattern "A.B" yields two converted
							// qualifiers that are rejoined with a dot.
							String[] subPatterns = pattern.split("\\.");
							String[] subResults = new String[subPatterns.length];
							
							int i = 0;
							for (String subPattern : subPatterns) {
								mnp.validate(subPattern);
								subResults[i] = mnp.convert(subPattern, file.getBuildFileName());
								i++;
							}
							
							for (String subResult : subResults) {
								// An empty first result is replaced by the next qualifier instead
								// of producing a leading dot.
								if (output != null && !output.isEmpty()) {
									output += "." + subResult;
								} else {
									output = subResult;
								}
							}
							
							f.setBuildFile(output);
						} else {
							f.setBuildFile(file.getBuildFileName());
						}
						
						// resolve the build path from the promotion build path,
						//  substituting the resource prefix
						String buildPath = f.getPromotionBuildPath();
						
						final String devPrefix = "${team.enterprise.scm.resourcePrefix}";
						// For example, promotion path "${team.enterprise.scm.resourcePrefix}.LOAD"
						// with prefix "DEV" becomes "DEV.LOAD"; paths without the placeholder are
						// used unchanged.
						if (buildPath.indexOf(devPrefix) > -1) {
							buildPath = prefix + buildPath.substring(devPrefix.length());
						} 
						f.setBuildPath(buildPath);
						
						boolean isSequential = getResolvedOutputSequential(file, ddName, langDefOutputs, buildProperties, buildRequest, systemDefinitionService, translatorCache, userProperties, isPreview);
						// The sequential attribute is only set when true; a false result leaves
						// whatever value the shared artifact already holds.
						if (isSequential) {
							f.setSequential("true");
						}
						
						Element fileElement = BuildMapUtil.getFileElement(f, buildableFilesDoc, IBuildMap.FileType.OUTPUTS);
						outputElement.appendChild(fileElement);
						f.setMemberName(memberName);
					}
				}
			}
		}
		return outputElement;
	}
	
	/*
	 * Updates the DependencySet with the appropriate buildPath if the
	 * dependency's Dataset resource definition is prefixDSN.
	 */
	public void updateDependencySetForFullRebuild(IDependencySet dependencySet, String prefix, IServerSideSystemDefinitionService systemDefinitionService) 
	throws IllegalArgumentException, TeamRepositoryException {
		enter("updateDependencySetForFullRebuild");	

		for(IBuildFile bf : dependencySet.getPhysicalDependencies()){
			String resourceID = bf.getResourceDefinitionID();
			IDataSetDefinition dsd = (IDataSetDefinition)systemDefinitionService.getResourceDefinition(UUID.valueOf(resourceID));
			String buildPath = "";
			String promotionBuildPath = "";
			if (dsd.isPrefixDSN()) {
				buildPath = prefix + ".";
				promotionBuildPath = "${team.enterprise.scm.resourcePrefix}.";
			}
			bf.setBuildPath(buildPath);
			bf.setPromotionBuildPath(promotionBuildPath);
			// reset the dependency statefile revision - full build always uses latest revision
			String dsdState = systemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(resourceID));
			// The dependency's recorded resource definition state is replaced with the
			// definition's current revision.
			bf.setResourceDefinitionStateID(dsdState);
		}
		exit("updateDependencySetForFullRebuild");
	}
	
	/**
	 * Tells the shared base class that these utilities handle the z/OS platform.
	 */
	protected ISystemDefinition.Platform getPlatform(){
		return ISystemDefinition.Platform.zos;
	}
	
	
	/**
	 * Logs entry with a leading "+" so debug traces pair with the "-" lines written by exit.
	 */
	protected void enter(String methodName){
		logger.debug("+ZosBuildableFilesUtil." + methodName);
	}
	
	protected void exit(String methodName){
		logger.debug("-ZosBuildableFilesUtil." + methodName);
	}
}
