package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionable;

import java.io.PrintWriter;
import java.util.Map;

/**
 * AbstractBuildFileGenerator is an abstract class for generation of
 * dependency-based build input files. Sub-classes such as 
 * <tt>FileAgentOperationsGenerator</tt> generate specific kind of data. 
 */
public abstract class AbstractBuildFileGenerator {

	protected BuildComponents fOriginalBuildComponents;
	protected Map<String, String> fBuildProperties;
	
	protected boolean fIsFullRebuild;
	protected boolean fIsBinaryRebuild;
	protected boolean fIsDependencyBasedBuild; 
	protected boolean fIsPersonalDependencyBuild; 
	protected boolean fIsFullMinimumLoad;

	protected PrintWriter fBuildLog;	
	protected IServerSideSystemDefinitionService fSystemDefinitionService; 
	protected IBuildableSubsetService fBuildableSubsetService; 
	protected ISystemDefinition.Platform fPlatform;
	protected ServerSideSystemDefinitionCache translatorCache;

	/**
	 * buildProperties must not be null, because the constructor reads rebuild, personal build and
	 * platform flags from it straight away.
	 */
	protected AbstractBuildFileGenerator(IServerSideSystemDefinitionService systemDefService, ServerSideSystemDefinitionCache translatorCache, IBuildableSubsetService buildableSubsetService,
										BuildComponents originalBuildComponents, Map<String, String> buildProperties, 
										boolean isPersonalDependencyBuild, PrintWriter buildLog) {
		fSystemDefinitionService = systemDefService;
		this.translatorCache = translatorCache;
		fBuildableSubsetService = buildableSubsetService;
		fBuildProperties = buildProperties;
		fBuildLog = buildLog;
		
		fOriginalBuildComponents = originalBuildComponents;
		
		// A missing or non-"true" property gives false, so any build not flagged as a full rebuild
		// is dependency based. fIsDependencyBasedBuild is set only here and stays false for a full
		// rebuild.
		fIsFullRebuild = Boolean.valueOf(fBuildProperties.get("team.enterprise.build.dependency.rebuild.full")).booleanValue(); //$NON-NLS-1$
		if (!fIsFullRebuild) {
			fIsDependencyBasedBuild = true;
		}
		// A binary rebuild leaves fIsDependencyBasedBuild as it is. It only switches the lookups
		// below to the recorded state ids.
		fIsBinaryRebuild = Boolean.valueOf((String)fBuildProperties.get("team.enterprise.build.dependency.rebuild.binary")).booleanValue(); //$NON-NLS-1$
		
		fIsPersonalDependencyBuild = isPersonalDependencyBuild;
		// fIsFullMinimumLoad is read only for personal dependency builds and stays false
		// otherwise.
		if (fIsPersonalDependencyBuild) {
            fIsFullMinimumLoad = Boolean.valueOf(fBuildProperties.get("team.enterprise.build.ant.fullMinimumLoad")).booleanValue(); //$NON-NLS-1$
		}

		// set platform 
		if (IBuildUtility.isIBMiDependencyBuild(buildProperties)) {
			// IBM i is tested first, so it wins if both tests hold. If neither holds, fPlatform
			// stays null.
			fPlatform = ISystemDefinition.Platform.ibmi;
		}
		else if (IBuildUtility.isZOSDependencyBuild(buildProperties)) {
			fPlatform = ISystemDefinition.Platform.zos;
		}
		
	}

	/**
	 * Gets the uuid of the language definition for the specified versionable.
	 * The versionable's own language definition property is used if set, 
	 * otherwise the default language definition for its name.
	 *  
	 * @param versionable the buildable versionable.
	 * @return the uuid of the language definition. Return <code>null</code> if
	 * no language definition is found.
	 */
	protected String getLanguageDefinitionUuid(IVersionable versionable) 
			throws IllegalArgumentException, TeamRepositoryException {
		String uuid = (String)versionable.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$
		// A blank or whitespace-only property counts as unset and falls back to the default for
		// the versionable's name. The result is null when neither gives a definition.
		if (uuid == null || uuid.trim().equals("")) { //$NON-NLS-1$
			// no language definition specified. Get the default
			// language definition
			ILanguageDefinition languageDefinition = fSystemDefinitionService.getDefaultLanguageDefinition(versionable.getName());
			if (languageDefinition != null) {
				uuid = languageDefinition.getUuid();
			}
		}
		return uuid;
	}	

	/**
	 * Gets the <tt>ILanguageDefinition</tt> for the specified language 
	 * definition UUID.
	 * 
	 * @param langDefUuid the UUID of the ILanguageDefinition.
	 * @return the <tt>ILanguageDefinition</tt>.
	 * @throws TeamBuildException in a rebuild, if no state id was recorded 
	 * for a language definition that has translators.
	 */
	protected ILanguageDefinition getLanguageDefinition(String langDefUuid) 
			throws IllegalArgumentException, TeamRepositoryException {
		
		ILanguageDefinition languageDefinition = null;
		
		// In a full or binary rebuild, definitions are fetched at the state id recorded in the
		// original build components, so the rebuild uses the earlier build's settings rather than
		// the current ones.
		if (fIsFullRebuild || fIsBinaryRebuild) {
			
			String langDefStateId = (String)fOriginalBuildComponents.getLangDefStateIDs().get(langDefUuid);
			
			// check if this is a language definition with no children
			if (langDefStateId == null) {
				// Without a recorded state id, the current definition is accepted only if it has
				// no translators. Every other case throws, including a definition that is not
				// found.
				languageDefinition = fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(langDefUuid));
				
				if (languageDefinition != null) {
					if (languageDefinition.getTranslators() == null || languageDefinition.getTranslators().size() == 0) {
						// This is really a language definition with no children - ok
						return languageDefinition;
					}
				}

				throw new TeamBuildException(Messages.AbstractBuildFileGenerator_1 + langDefUuid);					
			}
			
			languageDefinition = fSystemDefinitionService.getLanguageDefinitionWithRevision(UUID.valueOf(langDefUuid), langDefStateId);
		} else {
			languageDefinition = fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(langDefUuid));
		}
		return languageDefinition;
	}

	/**
	 * Gets the <tt>ITranslator</tt> for the specified ITranslator UUID.
	 * 
	 * @param translatorUuid the UUID of the ITranslator.
	 * @return the <tt>ITranslator</tt>.
	 * @throws TeamBuildException in a rebuild, if no state id was recorded 
	 * for the translator.
	 */
	protected ITranslator getTranslator(String translatorUuid) 
			throws IllegalArgumentException, TeamRepositoryException {
		ITranslator translator = null;
		
		// A rebuild needs a recorded state id for every translator. Other builds read translators
		// from the shared cache, not from the service.
		if (fIsFullRebuild || fIsBinaryRebuild) {
			String translatorStateId = (String)fOriginalBuildComponents.getTranslatorStateIDs().get(translatorUuid);
			if (translatorStateId == null) {
				throw new TeamBuildException(Messages.AbstractBuildFileGenerator_2 + translatorUuid);					
			}
			
			translator = fSystemDefinitionService.getTranslatorWithRevision(UUID.valueOf(translatorUuid), translatorStateId);
			
		} else {
			translator = (ITranslator)translatorCache.get(UUID.valueOf(translatorUuid));
		}
		return translator;
	}	

	/**
	 * Gets the <tt>ISearchPath</tt> for the specified ISearchPath UUID.
	 * 
	 * @param searchPathUuid the UUID of the ISearchPath.
	 * @return the <tt>ISearchPath</tt>.
	 * @throws TeamBuildException in a rebuild, if no state id was recorded 
	 * for the search path.
	 */
	protected ISearchPath getSearchPath(String searchPathUuid) 
			throws IllegalArgumentException, TeamRepositoryException {
		ISearchPath searchPath = null;
		
		if (fIsFullRebuild || fIsBinaryRebuild) {
			String searchPathStateId = (String)fOriginalBuildComponents.getTranslatorStateIDs().get(searchPathUuid);
			if (searchPathStateId == null) {
				throw new TeamBuildException(Messages.AbstractBuildFileGenerator_2 + searchPathUuid);					
			}
			
			searchPath = fSystemDefinitionService.getSearchPathWithRevision(UUID.valueOf(searchPathUuid), searchPathStateId);
			
		} else {
			searchPath = fSystemDefinitionService.getSearchPath(UUID.valueOf(searchPathUuid));				
		}
		return searchPath;
	}	

	/**
	 * Gets the Buildable Subset for the specified slug.
	 * 
	 * @param slug the slug of the Buildable Subset.
	 * @return the Buildable Subset
	 * @throws TeamBuildException in a rebuild, if no buildable subset 
	 * revision was recorded.
	 */
	protected String getBuildableSubset(String slug) throws TeamRepositoryException {
		String bs = null;
		
		// One revision recorded for the whole build applies to every slug and is sent as a query
		// on the slug. For example, slug "abc" with revision "5" requests "abc?revision=5".
		if (fIsFullRebuild || fIsBinaryRebuild) {
			String revision = fOriginalBuildComponents.getBuildableSubsetRevision();
			if (revision == null) {
				throw new TeamBuildException(Messages.AbstractBuildFileGenerator_4 + slug);					
			}
			bs = fBuildableSubsetService.getBuildableSubset(slug + "?revision=" + revision); //$NON-NLS-1$
			
		} else {
			bs = fBuildableSubsetService.getBuildableSubset(slug);				
		}
		
		return bs;		
	}	

	/**
	 * Gets the Buildable Subset revision for the specified slug.
	 * 
	 * @param slug the slug of the Buildable Subset.
	 * @return the Buildable Subset revision
	 */
	protected String getBuildableSubsetRevision(String slug) throws TeamRepositoryException {
		String bs = null;
		
		// In a rebuild the recorded revision is returned as is and may be null. Unlike
		// getBuildableSubset, this does not throw.
		if (fIsFullRebuild || fIsBinaryRebuild) {
			bs = fOriginalBuildComponents.getBuildableSubsetRevision();
		} else {
			bs = fBuildableSubsetService.getBuildableSubsetRevision(slug);				
		}
		return bs;
	}	
	
}
