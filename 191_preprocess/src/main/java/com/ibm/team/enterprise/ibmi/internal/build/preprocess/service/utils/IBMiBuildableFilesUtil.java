package com.ibm.team.enterprise.ibmi.internal.build.preprocess.service.utils;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.preprocess.docs.BuildableFilesDocUtils;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.service.DependencySetUtil;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiTranslator;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.util.ibmi.IBMiSearchPathUtilities;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.MissingPropertyException;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.MissingTranslatorPropertyException;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.enterprise.systemdefinition.common.util.SearchPathUtils;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IBMiBuildableFilesUtil extends BuildableFilesDocUtils {

	protected final static String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$

	private static final String OUTPUT_NAME_PARAMETER_NUMBER = "@{output.name."; //$NON-NLS-1$
	private static final String OUTPUT_LIBRARY_PARAMETER_NUMBER = "@{output.library."; //$NON-NLS-1$

	@Override
	public String getDependencyBuildConfigurationId() {
		return "com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"; //$NON-NLS-1$
	}

	/**
	 * This interface is marked only for use by the systems Team Build application.
	 *
	 * A method to create the <outputs> element of the buildabefiles.xml for a
	 * passed BuildableFile.
	 *
	 * For IBMi build type, we provide a custom implementation.
	 *
	 * @param buildableFilesDoc The buildablefiles stored as a DOM document.
	 * @param file The buildableFile.
	 * @param outputs A list of IOutputBuildFile or IOutputBuildFileHandle items
	 * containing any known, cached outputs.
	 * @param langDefsOutputs A map of language definition UUIDS to associated outputs.
	 * @param langDefsOutputsDDName A map of language definition UUIDS to associated outputs
	 * DDNAME values.
	 * @param buildProperties
	 * @param repositoryItemService
	 * @param userProperties The Map of user properties
	 * @param translatorsForBFile The translators used for the buildable file
	 *
	 * @return A Element object configured to represent the outputs for this file
	 */
	@Override
	public Element createOutputElement(Document buildableFilesDoc,
            BuildableFile file,
            List<IOutputBuildFileHandle> outputs,
            Map<UUID, Set<IOutputBuildFile>> langDefsOutputs,
            Map<UUID, Map<IOutputBuildFile, String>> langDefsOutputsDDName,
            Map<String, String> buildProperties,
            IRepositoryItemService repositoryItemService,
            Map<String,String> userProperties,
            List<ITranslator> translatorsForBFile)
	        throws TeamRepositoryException {

           Element outputElement =
                buildableFilesDoc.createElementNS(
                                       "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
                                       "bf:outputs"); //$NON-NLS-1$

           //check to see if the outputs are cacheable
           String prefix = buildProperties.get("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
           String teamPrefix = buildProperties.get("team.enterprise.scm.resourceTeamPrefix"); //$NON-NLS-1$
           // This is a personal build only when a non-empty team prefix differs from the resource
           // prefix, including when the resource prefix is absent. Cached outputs are then ignored
           // because their paths belong to the team prefix.
           boolean isPersonalBuild = (teamPrefix != null) && (teamPrefix.length() > 0) &&
                                     !teamPrefix.equals(prefix);
           
           //for personal builds or when no cached outputs are given, compute the outputs from the language definition
           if (isPersonalBuild || (outputs == null)){
               // A language definition with no known outputs produces an empty outputs element.
               if (langDefsOutputs.containsKey(UUID.valueOf(file.getLanguageDefUUID()))) {

					Iterator<? extends IOutputBuildFileHandle> outputsIt =
						langDefsOutputs.get(UUID.valueOf(file.getLanguageDefUUID())).iterator();
					
					while (outputsIt.hasNext()) {
						IOutputBuildFile outputBuildFile = null;
						IOutputBuildFileHandle outputTemp = outputsIt.next();
						boolean wasOutputNameArgUsed = false;
						boolean wasOutputLibArgUsed = false;
						
						if (outputTemp instanceof IOutputBuildFile){
							outputBuildFile = (IOutputBuildFile) outputTemp;
						}
						else {
							// Handles are fetched as complete items because the build file, path
							// and promotion path are read and changed below.
							outputBuildFile = (IOutputBuildFile) repositoryItemService.fetchItem(outputTemp,
							        IRepositoryItemService.COMPLETE);
						}
						
						//Check for an output name that uses a pattern.
						//If the resource is uses a pattern modify the output as appropriate
						String outputBFValue = outputBuildFile.getBuildFile(); 
						if (outputBFValue != null) {
							boolean hasParamNumber = false;
							int paramNumber = 0;
							// An output name of the form "@{output.name.N}" selects translator N
							// (1-based) to supply the name. For "@{output.name.2}", paramNumber is
							// 2 and the translator at index 1 is asked for its pattern. Zero,
							// negative or non-numeric N leaves the name untouched.
							if (outputBFValue.startsWith(OUTPUT_NAME_PARAMETER_NUMBER)
									&& outputBFValue.endsWith("}")) { //$NON-NLS-1$
								int patternStart = outputBFValue.lastIndexOf('.');
								int patternEnd = outputBFValue.lastIndexOf('}');
								if (patternStart > 0
										&& patternEnd > patternStart + 1) {
									try {
										paramNumber = Integer.parseInt(
												outputBFValue.substring(patternStart + 1, patternEnd));
										if (paramNumber > 0) {
											hasParamNumber = true;
										}
									}
									catch (NumberFormatException nfe) {
										hasParamNumber = false;
									}
								}
							}
							if (hasParamNumber) {
								String pattern = null;
								if (paramNumber > 0) {
									pattern = getResolvedOutputNamePattern(file,
											langDefsOutputs, buildProperties, userProperties,
											translatorsForBFile, paramNumber - 1);
								}
								// A null pattern means the translator neither names a variable nor
								// gives a pattern. The output then takes the source member's name
								// unchanged.
								if (pattern == null) {
									// update output file to use exact source file name
									outputBuildFile
											.setBuildFile(file.getBuildFileName());
								} 
								else {
									// update build file to use resolved output name pattern
									MemberNamePattern pns = new MemberNamePattern(
											ISystemDefinition.Platform.ibmi);
									outputBuildFile.setBuildFile(pns.convert(
											pattern, file.getBuildFileName()));
								}

									wasOutputNameArgUsed = true;
								}
							
                        // Check for an output library name that uses a special property, such as is updated from a build definition value 						
						StringTokenizer st = new StringTokenizer(file.getObjectLib());
						// The object library is a space-separated list with one entry per
						// translator, as built by resolveObjectLibrary. The first entry is the
						// default build path and the base of the promotion path.
						String objLib = st.nextToken();
						String outputBPValue = outputBuildFile.getBuildPath();
						// A build path of the form "@{output.library.N}" picks the Nth library
						// from the file's space-separated object library list. Unlike the name
						// check, there is no endsWith test, but a value without '}' still fails
						// the bounds check below.
						if (outputBPValue.startsWith(OUTPUT_LIBRARY_PARAMETER_NUMBER)) {
							boolean hasLibNumber = false;
							int libNumber = 0;
							int patternStart = outputBPValue.lastIndexOf('.');
							int patternEnd = outputBPValue.lastIndexOf('}');
							if (patternStart > 0
									&& patternEnd > patternStart + 1) {
								try {
									libNumber = Integer.parseInt(
											outputBPValue.substring(patternStart + 1, patternEnd));
									if (libNumber > 0) {
										hasLibNumber = true;
									}
								}
								catch (NumberFormatException nfe) {
									hasLibNumber = false;
								}
							}
							if (hasLibNumber) {
								if (libNumber != 1) {
									// get the list of referenced libraries

									for (int i = 2; i < libNumber; i++) {
										if (st.hasMoreTokens()) {
											// ignore middle library references
											st.nextToken();
										}
									}
									if (st.hasMoreTokens()) {
										// update build path to use resolved library
										// reference
										outputBuildFile.setBuildPath(st.nextToken());
										wasOutputLibArgUsed = true;
									}
								} 
								else {
									// update build path to use first library on the list
									outputBuildFile.setBuildPath(objLib);
									wasOutputLibArgUsed = true;
								}
							}
						}
						

						//set the promotionBuildPath, replace absolute library wit variable
						String promotionBuildPath = objLib;
						String makeupVar = "${team.enterprise.scm.resourcePrefix}"; //$NON-NLS-1$
						// Replaces the prefix with the prefix variable so promotion can re-resolve
						// it. With prefix "DEV" and objLib "DEVOBJ", this gives
						// "${team.enterprise.scm.resourcePrefix}OBJ". The substring removes the
						// first prefix-length characters, so the prefix is expected at the start.
						if (promotionBuildPath.indexOf(file.getPrefix()) > -1) {
							promotionBuildPath = promotionBuildPath.substring(file.getPrefix().length());
							promotionBuildPath = makeupVar + promotionBuildPath;

						}
						outputBuildFile.setPromotionBuildPath(promotionBuildPath);

						//Convert to Output Build File using the DependencySetUtil, appended to
						//the outputElement
						outputElement
						    .appendChild(DependencySetUtil.getFileElement (
						    		outputBuildFile,
						    		buildableFilesDoc,
						    		DependencySetUtil.FileType.OUTPUTS,
						    		repositoryItemService));

						//restore original value for output build file
						if (wasOutputNameArgUsed) {
							outputBuildFile.setBuildFile(outputBFValue);
						}
						if (wasOutputLibArgUsed) {
							outputBuildFile.setBuildPath(outputBPValue);
						}
						}
					}
            	}
            }
            else {
				Iterator<IOutputBuildFileHandle> outputsIt =
						outputs.iterator();
				
				while (outputsIt.hasNext()) {
					// Cached outputs are cast directly, so this list must already hold full items,
					// not bare handles.
					IOutputBuildFile outputBuildFile =
						(IOutputBuildFile) outputsIt.next();
					outputElement
			            .appendChild(DependencySetUtil.getFileElement (
			            		outputBuildFile,
			            		buildableFilesDoc,
			            		DependencySetUtil.FileType.OUTPUTS,
			            		repositoryItemService));
				}
            }
            return outputElement;
	}

    /**
     * Gets the fully qualified resource name by adding commonly configured prefixes
     * @param resourceDef
     * @param prefix
     * @return
     * @throws TeamRepositoryException
     */
    public String getFullyQualifiedResourceName(IResourceDefinition resourceDef, String prefix)
            throws TeamRepositoryException {
        String resourceName = null;
        if (resourceDef != null) {
            // Only resources with usage type 0 get the prefix. Any other usage type uses the bare
            // resource name.
            resourceName = (resourceDef.getUsageType() == 0 ? prefix : ZERO_LENGTH_STRING)
                    + resourceDef.getResourceName();
        }
        return resourceName;
    }

    /**
     * Update the given dependency set with information to do a full rebuild.  A full
     * rebuild on this build type simply requires that the build paths and promotion
     * build paths be updated with the current prefix and the state UUIDs of the
     * dependencies updated to the resource definition state UUIDs.
     * <br>
     * <b>This method is marked only for internal use by the systems Team Build
     * application.</b>
     *
     * @param dependencySet
     * @param prefix
     * @param systemDefinitionService
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    public void updateDependencySetForFullRebuild(IDependencySet dependencySet, String prefix,
            IServerSideSystemDefinitionService systemDefinitionService)
            throws IllegalArgumentException, TeamRepositoryException {
        enter("updateDependencySetForFullRebuild"); //$NON-NLS-1$

        //update the dependents with current resource definition state information.
        Iterator<IInputBuildFile> bfIterator = dependencySet.getPhysicalDependencies().iterator();

        while (bfIterator.hasNext()) {
            IInputBuildFile bf = bfIterator.next();

            String resourceID = bf.getResourceDefinitionUUID().getUuidValue();
            IResourceDefinition rd = systemDefinitionService.getResourceDefinition(UUID.valueOf(resourceID));

            // With prefix "DEV" and resource "LIB1", the build path becomes "DEV.LIB1". The
            // promotion path keeps the prefix variable so it resolves in the target context.
            String buildPath = prefix + "." + rd.getResourceName(); //$NON-NLS-1$
            String promotionBuildPath = "${team.enterprise.scm.resourcePrefix}" + "." + rd.getResourceName(); //$NON-NLS-1$ //$NON-NLS-2$

            bf.setBuildPath(buildPath);
            bf.setPromotionBuildPath(promotionBuildPath);

            // The state UUID is reset to the current resource definition revision so the rebuild
            // tracks the definition as it is now.
            String rdState = systemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(resourceID));

            bf.setResourceDefinitionStateUUID(UUID.valueOf(rdState));

        }
        exit("updateDependencySetForFullRebuild"); //$NON-NLS-1$
    }

    /**
     * This build type keeps no object library cache, so there is nothing to clear.
     */
    @Override
    public void clearObjectLibraryCache() {
        //do nothing
    }


		protected void enter(String methodName) {
			logger.debug("+IBMiBuildableFilesUtil." + methodName); //$NON-NLS-1$

		}

		protected void exit(String methodName) {
			logger.debug("-IBMiBuildableFilesUtil." + methodName); //$NON-NLS-1$

		}

		private String getResolvedOutputNamePattern(
				BuildableFile file,
				Map<UUID, Set<IOutputBuildFile>> langDefOutputs,
				Map<String, String> buildProperties,
				Map<String, String> userProperties,
				List<ITranslator> translatorsForBFile,
				int index)
				throws TeamRepositoryException {
			enter("getResolvedOutputNamePattern"); //$NON-NLS-1$

			String pattern = null;

			// An index past the end of the list falls back to the first translator. A parameter
			// number higher than the translator count still resolves.
			IIBMiTranslator translator = (IIBMiTranslator) translatorsForBFile
					.get(translatorsForBFile.size() > index ? index: 0);

			// Variable lookup order: user properties first, then build properties, then the static
			// value held by the translator. Any output name kind other than variable or pattern
			// yields null.
			if (translator.getOutputNameKind() == ITranslator.OutputNameKind.USE_VARIABLE) {
				String varName = translator.getOutputName();
				pattern = userProperties
						.get("team.enterprise.build.var." + varName); //$NON-NLS-1$
				if (pattern == null) {
					pattern = buildProperties
							.get("team.enterprise.build.var." + varName); //$NON-NLS-1$
				}
				if (pattern == null) {
					// fall back to static value stored in translator
					pattern = getVariableValueFromTranslator(translator,
							varName);
				}
			} else if (translator.getOutputNameKind() == ITranslator.OutputNameKind.USE_PATTERN) {
				pattern = translator.getOutputName();
			}
			exit("getResolvedOutputNamePattern"); //$NON-NLS-1$

			return pattern;
		}


		/**
		 * Gets the referenced libraries using the provided arguments, one entry for each
		 * translator of the language definition, separated by spaces.
		 *
		 * @param ld ILanguageDefinition object to get referenced libraries.
		 * @param buildProperties Map containing property values
		 * @param buildDefinitionId String containing the build definition ID
		 * @param systemDefinitionService Reference to the server side SystemDefinitionService
		 * @param objectLibUUID current list of referenced libraries
		 * @return Complete list of referenced libraries
         * @throws TeamRepositoryException
		 */
		public String resolveObjectLibrary(ILanguageDefinition ld,
				Map<String, String> buildProperties,
				String buildDefinitionId, IServerSideSystemDefinitionService systemDefinitionService,
				String objectLibUUID) throws TeamRepositoryException {

			/*
			 * Get the referenced library from the translator which is attached to the
             * language definition.
			 */
			if ((ld != null) && !ld.getTranslators().isEmpty()) {
				String ldUuid = ld.getUuid();
				String objlib = null;
				Iterator<ITranslatorEntry> iter2 = ld.getTranslators().iterator();
				while (iter2.hasNext()) {
					ITranslatorEntry translatorEntry = iter2.next();
					/*
					 * The objectlib is determined via the translator's search path.
					 * If none is found there, the passed objectLibUUID is used instead.
					 */
					String objlibInSearchPath = getObjLibFromTranslator(
                            buildProperties, buildDefinitionId,
							systemDefinitionService, ldUuid, translatorEntry, ld);

					// A translator whose search path gives no object library falls back to the
					// passed list. A null fallback adds nothing, so the result can have fewer
					// entries than there are translators, or be null.
					String uuid = (objlibInSearchPath == null || objlibInSearchPath.length() <= 0 ?
							objectLibUUID : objlibInSearchPath);

					if (uuid != null) {
						if (objlib == null) {
							objlib = uuid;
						} else {
							objlib = objlib + ' ' + uuid;
						}
					}
				}
				return objlib;
			}

			return null;

		}

		/**
		 * @param buildProperties
		 * @param buildDefinitionId
		 * @param systemDefinitionService
		 * @param ldUuid
		 * @param translatorEntry
		 * @param langDef
		 * @return the object library UUID from the translator's search path, or an empty string
		 * @throws MissingPropertyException
		 * @throws TeamRepositoryException
		 */
		private String getObjLibFromTranslator(Map<String, String> buildProperties,
                String buildDefinitionId,
                IServerSideSystemDefinitionService systemDefinitionService,
                String ldUuid, ITranslatorEntry translatorEntry, ILanguageDefinition langDef)
                throws MissingPropertyException, TeamRepositoryException {
			
		    
			// Stays empty when no effective search path, search path UUID or usable search path is
			// found. The caller treats empty as "use the passed list".
			String objlib = ZERO_LENGTH_STRING;
			String kind = translatorEntry.getKind();
			String uuidString = ZERO_LENGTH_STRING;

			// A translator entry either holds the translator UUID directly or names a substitution
			// variable whose build property holds it. A missing property stops the build with an
			// exception rather than guessing.
			if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
				uuidString = translatorEntry.getValue();
			} else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
			    String propertyName =  getPropertyName(translatorEntry.getValue());    
				String propertyValue = buildProperties.get(propertyName);
				if (propertyValue == null) {
					throw new MissingTranslatorPropertyException(langDef.getName(), propertyName, buildDefinitionId);
				} else {
					uuidString = propertyValue;
				}
			}
			
			IIBMiTranslator translator =
				(IIBMiTranslator) systemDefinitionService.getTranslator(
						UUID.valueOf(uuidString));
			//complex determination or effective search path based on search path of translator
			String effectivePath = IBMiSearchPathUtilities.calculateEffectiveSearchPath(
					translator, buildProperties.get("com.ibm.team.enterprise.ibmi.build.searchPath")); //$NON-NLS-1$

			if (effectivePath != null) {
				//get the searchPath UUID
				StringBuffer missingProperty = new StringBuffer();
				String uuidSP = IBMiSearchPathUtilities.getUuidFromSPString(effectivePath, buildProperties, missingProperty);
				if (uuidSP != null && !uuidSP.isEmpty()) {
					//use service to get out the library list.
					ISearchPath searchPath = null;
					// A malformed UUID is ignored, leaving the empty object library.
					try {
						searchPath = systemDefinitionService.getSearchPath(UUID.valueOf(uuidSP));
					} catch (IllegalArgumentException ie) {
						//do nothing for this case
					}
					// Archived search paths are treated as absent.
					if (searchPath != null && !searchPath.isArchived()) {
						objlib = SearchPathUtils.getObjectLibraryUUID(searchPath);
					}
				} else if (missingProperty.length() > 0) {
					logger.warn(" Property \"" + missingProperty.toString() + "\" was not found - defaulting to empty list of referenced libraries"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return objlib;
	}
}
