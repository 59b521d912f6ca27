package com.ibm.team.enterprise.zos.internal.build.preprocess.service.utils;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.preprocess.docs.BuildableFilesDocUtils;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.service.DependencySetUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDDAllocation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZosBuildableFilesUtil extends BuildableFilesDocUtils {

    /**
     * Holds the output name pattern and the sequential flag of the allocation that resolved it;
     * the pattern stays null when nothing matches.
     */
    private class PatternAndSequential{
        String pattern;
        boolean isSequential;
    }

	/**
	 * Gets the z/OS dependency build configuration element ID name
	 */
	@Override
	public String getDependencyBuildConfigurationId() {
		return "com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"; //$NON-NLS-1$
	}

	/**
	 * Gets the fully qualified name for the "name" property of a {@link IDataSetDefinition}
	 * @param rd - The IDataSetDefinition resource definition
	 * @param hlq - The high level qualifier; a "." (period) is appended to it when it is used
	 * @return Returns a fully qualified, build-ready name of the resource. In the case of a data set, this is the dsName (and the HLQ if it has a prefix).
	 * @throws TeamRepositoryException
	 */
	@Override
	public String getFullyQualifiedResourceName(IResourceDefinition rd, String hlq) throws TeamRepositoryException {
		// Example: hlq "PROD", dsName "COBOL.SRC" and prefixDSN set give "PROD.COBOL.SRC"; without
		// prefixDSN the result is "COBOL.SRC".
		IDataSetDefinition dsd = (IDataSetDefinition) rd;
		String buildPath = "";
		
		// the prefix is only added when the data set definition asks for it
		if (dsd != null && dsd.isPrefixDSN()) {
			buildPath = hlq + "."; //$NON-NLS-1$
		}
		buildPath += dsd.getDsName();
		return buildPath;
	}


	/**
	 * @param translatorsForBFile
	 * @param ddName
	 * @param buildProperties
	 * @param userProperties
	 * @param isPreview
	 * @return the new pattern and the is sequential flag for the output
	 * @throws TeamRepositoryException
	 */
	private PatternAndSequential getResolvedOutputNamePatternAndSequential(List<ITranslator> translatorsForBFile,
			String ddName, Map<String, String> buildProperties, Map<String, String> userProperties, boolean isPreview)
			throws TeamRepositoryException {
		enter("getResolvedOutputNamePattern");
		PatternAndSequential result = new PatternAndSequential();

		for (ITranslator t : translatorsForBFile) {
			IZosTranslator zosTranslator = (IZosTranslator) t;
			List<IDDAllocation> datasetAllocations = zosTranslator.getDDAllocations();
			
			Set<String> seenDDs = new HashSet<String>(datasetAllocations.size());
			for (int i = 0; i < datasetAllocations.size(); i++) {
				if (!(datasetAllocations.get(i) instanceof IDDAllocation)) continue;
				IDDAllocation datasetAllocation = datasetAllocations.get(i);
				if (isPreview) {
					String name = datasetAllocation.getName().toUpperCase();
					if (seenDDs.contains(name)) {
						continue;
					} else {
						seenDDs.add(name);
					}
				}

				// if the output flag is set and the output name kind is same_as_input, we will have
				// a dependency on the input file in this translator.
                if(datasetAllocation.isOutput() && datasetAllocation.getName().equals(ddName) &&
                	                           datasetAllocation.getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
					if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_VARIABLE) {
                                String variableName = datasetAllocation.getOutputName();
                                result.pattern = userProperties.get("team.enterprise.build.var." + variableName); 
                                if (result.pattern==null) {
	                                // not a user variable, so try the build properties
	                                result.pattern = buildProperties.get("team.enterprise.build.var." + variableName); 
                                }
                                if (result.pattern==null) {
                                     // not a build property, so go try to find it on a translator
                                     result.pattern = getVariableValueFromTranslator(t, variableName);
                                }
                                // The sequential flag is taken from the same allocation that
                                // supplied the pattern, so both follow the last-match rule.
                                result.isSequential = datasetAllocation.isSequential();
								logger.debug("Variable + \"" + variableName +
											"\" is used to define the output pattern for DD\"" +
											datasetAllocation.getName() + // DD name
											"\". The pattern is \"" +
											result.pattern +
											"\""); //$NON-NLS-1$
					} else if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_PATTERN) {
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

	private boolean getResolvedOutputSequential(List<ITranslator> translatorsForBFile, String ddName, boolean isPreview) throws TeamRepositoryException {
		enter("getResolvedOutputNamePattern");
		for (ITranslator t : translatorsForBFile) {
			IZosTranslator zosTranslator = (IZosTranslator) t;
			List<IDDAllocation> datasetAllocations = zosTranslator.getDDAllocations();
			
			Set<String> seenDDs = new HashSet<String>(datasetAllocations.size());
			for (int i = 0; i < datasetAllocations.size(); i++) {
				if (!(datasetAllocations.get(i) instanceof IDDAllocation)) continue;
				IDDAllocation datasetAllocation = datasetAllocations.get(i);
				if (isPreview) {
					String name = datasetAllocation.getName().toUpperCase();
					if (seenDDs.contains(name)) {
						continue;
					} else {
						seenDDs.add(name);
					}
				}

				// the first output allocation with the given DD name decides
                if(datasetAllocation.isOutput() && datasetAllocation.getName().equals(ddName)){
					return datasetAllocation.isSequential();
                }
			}
   		}
		exit("getResolvedOutputNamePattern");
		return false;
	}

	/**
	 * @param translatorsForBFile
	 * @param ddName
	 * @param buildProperties
	 * @param userProperties
	 * @param isPreview
	 * @return the resolved output name pattern for the given DD name
	 * @throws TeamRepositoryException
	 */
	private String getResolvedOutputNamePattern(List<ITranslator> translatorsForBFile, String ddName, Map<String, String> buildProperties, Map<String, String> userProperties, boolean isPreview) throws TeamRepositoryException {
		enter("getResolvedOutputNamePattern");
		String pattern = null;

		for (ITranslator t : translatorsForBFile) {
			IZosTranslator zosTranslator = (IZosTranslator) t;
			List<IDDAllocation> datasetAllocations = zosTranslator.getDDAllocations();
			
			Set<String> seenDDs = new HashSet<String>(datasetAllocations.size());
			for (int i = 0; i < datasetAllocations.size(); i++) {
				// This skips null entries, because instanceof is false for null.
				if (!(datasetAllocations.get(i) instanceof IDDAllocation)) continue;
				IDDAllocation datasetAllocation = datasetAllocations.get(i);
				// In preview, only the first allocation of each DD name is considered within one
				// translator, compared case-insensitively, though the match against ddName below
				// is case-sensitive.
				if (isPreview) {
					String name = datasetAllocation.getName().toUpperCase();
					if (seenDDs.contains(name)) {
						continue;
					} else {
						seenDDs.add(name);
					}
				}

				// if the output flag is set and the output name kind is same_as_input, we will have
				// a dependency on the input file in this translator.
                if(datasetAllocation.isOutput() && datasetAllocation.getName().equals(ddName) &&
                	                           datasetAllocation.getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
					if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_VARIABLE) {
                                String variableName = datasetAllocation.getOutputName();                 
                                // Variable lookup order is user properties, then build properties,
                                // then the translator, and the first non-null value wins.
                                pattern = userProperties.get("team.enterprise.build.var." + variableName); 
                                if (pattern==null) {
	                                // not a user variable, so try the build properties
	                                pattern = buildProperties.get("team.enterprise.build.var." + variableName); 
                                }
                                if (pattern==null) {
                                     // not a build property, so go try to find it on a translator
                                     pattern = getVariableValueFromTranslator(t, variableName);
                                }
								logger.debug("Variable + \"" + variableName +
											"\" is used to define the output pattern for DD\"" +
											datasetAllocation.getName() + // DD name
											"\". The pattern is \"" +
											pattern +
											"\""); //$NON-NLS-1$
					} else if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_PATTERN) {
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
	 * @see com.ibm.team.enterprise.build.preprocess.docs.BuildableFilesDocUtils#updateDependencySetForFullRebuild(com.ibm.team.enterprise.dependencyset.common.IDependencySet, java.lang.String, com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService)
	 */
	public void updateDependencySetForFullRebuild(IDependencySet depSet, String rToPerform, IServerSideSystemDefinitionService ssds) throws IllegalArgumentException, TeamRepositoryException {
		enter("updateDependencySetForFullRebuild");
		Collection<IInputBuildFile> physDepList = depSet.getPhysicalDependencies();
		for (IInputBuildFile physDep: physDepList) {
			
			String rdName = physDep.getResourceDefinitionUUID().getUuidValue();
			IDataSetDefinition dsd = (IDataSetDefinition)ssds.getResourceDefinition(UUID.valueOf(rdName));
			String buildPath = "";
			String promotionBuildPath = "";
			// Unprefixed data sets keep empty paths; prefixed ones get the build prefix for the
			// build path and the placeholder for the promotion path.
			if (dsd.isPrefixDSN()) {
				buildPath = rToPerform + ".";
				promotionBuildPath = "${team.enterprise.scm.resourcePrefix}.";
			}
			physDep.setBuildPath(buildPath);
			physDep.setPromotionBuildPath(promotionBuildPath);
			// Select the latest resource revision
			String resDefState = ssds.getResourceDefinitionRevision(UUID.valueOf(rdName));
			// The state UUID is reset to the latest revision, so a full rebuild never uses an
			// older resource definition state.
			physDep.setResourceDefinitionStateUUID(UUID.valueOf(resDefState));
		}
		exit("updateDependencySetForFullRebuild");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.preprocess.docs.BuildableFilesDocUtils#enter(java.lang.String)
	 */
	@Override
	protected void enter(String report) {
		logger.debug("+ZosBuildableFilesUtil." + report);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.preprocess.docs.BuildableFilesDocUtils#exit(java.lang.String)
	 */
	@Override
	protected void exit(String report) {
		logger.debug("-ZosBuildableFilesUtil." + report);
	}

	@Override
	public Element createOutputElement (Document doc, BuildableFile bf, List<IOutputBuildFileHandle> outputs, Map<UUID, Set<IOutputBuildFile>> langDefOutputs, Map<UUID, Map<IOutputBuildFile, String>> langDefOutputNames, Map<String, String> bldProperties, IRepositoryItemService rIS, Map<String,String> resolvedBuildProperties, List<ITranslator> translatorsForBFile) throws TeamRepositoryException {
		Element output = doc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:outputs");
		
		// For a personal build, or when no outputs are given, the outputs come from the language definition
	    String prefix = bldProperties.get("team.enterprise.scm.resourcePrefix");
	    String personalPrefix = bldProperties.get("team.enterprise.scm.resourceTeamPrefix");
	    // A build counts as personal only when the team prefix is non-empty and differs from the
	    // resource prefix; an equal or missing team prefix means a regular build.
	    boolean isPersonalBuild =  personalPrefix != null && personalPrefix.length() > 0  && !personalPrefix.equals(prefix);
	    // Boolean.valueOf gives false for a missing property, so preview is off unless it is set
	    // to "true".
	    boolean isPreview = Boolean.valueOf(bldProperties.get("team.enterprise.build.dependency.previewBuild"));
	    // Explicitly given outputs are used as they are only for a non-personal build; otherwise
	    // every output is rebuilt from the language definition and renamed for this file.
	    if (isPersonalBuild || outputs == null || outputs.isEmpty() == true){
			if (langDefOutputs.containsKey(UUID.valueOf(bf.getLanguageDefUUID()))) {
				for (IOutputBuildFileHandle bfh: langDefOutputs.get(UUID.valueOf(bf.getLanguageDefUUID()))) {
					IOutputBuildFile bfio;
					if (bfh instanceof IOutputBuildFile) {
						bfio = (IOutputBuildFile) bfh;
					} else {
						// A bare handle carries no content, so the full item is fetched before its
						// build file name and paths are changed.
						bfio = (IOutputBuildFile) rIS.fetchItem(bfh, IRepositoryItemService.COMPLETE);
					}
					Map<IOutputBuildFile, String> dontwantthemapanymore = langDefOutputNames.get(UUID.valueOf(bf.getLanguageDefUUID()));
					String ddName = dontwantthemapanymore.get(bfh);
					//if we have a pattern, then we'll update the bf.setBuildFile
					//which sets the outputNames attribute, otherwise, we'll do the default 
					//which sets the outputName element

					String buildPattern = getResolvedOutputNamePattern(translatorsForBFile, ddName,
							bldProperties,
							resolvedBuildProperties, isPreview);
					if (buildPattern!=null) {
						MemberNamePattern mnp = new MemberNamePattern(ISystemDefinition.Platform.zos);
						// Split pattern into subparts
						String newPattern = buildPattern;
						String outName = null;
						// Date variables are substituted before the split, so every qualifier is
						// validated and converted after substitution.
						if (mnp.containsDateVars(buildPattern)) {
							// substitute date variables
							newPattern = mnp.substituteDateVars(newPattern, "yyMMdd","hhmmss","SSSSSS");
						}

						// Each dot-separated qualifier is validated and converted on its own, then
						// rejoined with dots, so "A.B.C" gives three converted parts joined as
						// "a.b.c".
						String[] subpatterns = newPattern.split("\\.");	
						String[] subnames = new String[subpatterns.length];
						int idx = 0;
						for (String subpattern : subpatterns){
							// Validate pattern for a dataset name
							mnp.validate(subpattern);
                            subnames[idx] = mnp.convert(subpattern, bf.getBuildFileName());
							idx++;
						}
						for (String subname : subnames){
							// An empty converted part at the start is replaced by the next part,
							// so leading empty qualifiers leave no stray dot.
							if (outName == null || outName.isEmpty()) {
								outName = subname;
							} else{
								outName += "." + subname;
							}
						}
						bfio.setBuildFile(outName);
					}
					else {
						bfio.setBuildFile(bf.getBuildFileName());
					}
					// The "prefix" could be in the middle of the
					// build path if this is a Partitioned Dataset with a
					// member
					String path = bfio.getPromotionBuildPath();
					String placeholder = "${team.enterprise.scm.resourcePrefix}";
					if (path.indexOf(placeholder) > -1) {
						// When the placeholder is present, the first placeholder-length characters
						// are replaced by the prefix, so
						// "${team.enterprise.scm.resourcePrefix}.LOAD" with prefix "PROD" becomes
						// "PROD.LOAD".
						path = prefix + path.substring(placeholder.length());
					}					
					bfio.setBuildPath(path);
                    boolean isSeq = getResolvedOutputSequential(translatorsForBFile, ddName, isPreview);
                    // The sequential flag is only ever set to true here, never cleared.
                    if (isSeq) {
                       bfio.setSequential(true);
                    }
					output.appendChild(DependencySetUtil.getFileElement((IBuildFile)bfio, doc, DependencySetUtil.FileType.OUTPUTS, rIS));
				}
			}
		} else {
			// Given outputs are written as they are, with no pattern, prefix or sequential
			// resolution.
			for (IOutputBuildFileHandle bfh: outputs){
				output.appendChild(DependencySetUtil.getFileElement((IBuildFile)bfh, doc, DependencySetUtil.FileType.OUTPUTS, rIS));
			}
		}

		return output;
	}
}
