/*
 * Builds the full set of physical build dependencies for a source file by turning its logical
 * dependencies into concrete build files, repeating the process for each file it resolves.
 * getAllPhysicalDependencies asks a LogicalDependencyCalculator for logical dependencies and their
 * candidate matches. It maps each dependency's type to translator entries through the language
 * definition, looks each translator up by UUID through a per-instance cache, and lets the
 * subclass's getWinner choose a match. Winners are appended to the caller's list and then expanded
 * themselves; dependencies with no winner become unresolved entries built by the subclass.
 * setSystemDefinitionService has to be called before any translator that is not yet cached is
 * looked up.
 */
package com.ibm.team.enterprise.dependencyset.service;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.build.common.dependencyset.DependencySetException;
import com.ibm.team.enterprise.build.common.dependencyset.ILogicalDependency;
import com.ibm.team.enterprise.dependencyset.common.IPhysicalDependency;
import com.ibm.team.enterprise.dependencyset.service.nls.Messages;
import com.ibm.team.enterprise.internal.dependencyset.service.utils.LogicalDependencyCalculator;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractPhysicalDependencyCalculator implements
		IPhysicalDependencyCalculator {

	/**
	 * Shared by all instances and subclasses because it is static.
	 */
	public static Log logger = LogFactory
			.getLog(AbstractPhysicalDependencyCalculator.class);

	/**
	 * Keyed by the translator ID string and filled lazily, so each ID reaches the system
	 * definition service at most once per instance, across recursive and separate calls. A null
	 * lookup result is cached too, so later requests for that ID fail again without a new service
	 * call.
	 */
	protected Map<String, ITranslator> fCachedTranslators;

	protected Map<String, String> fComponentNameCache;
	protected IServerSideSystemDefinitionService fSystemDefinitionService;
	protected IRepositoryItemService fRepositoryItemService;
	
	/**
	 * Holds the same key that getAllPhysicalDependencies reads directly from the build properties.
	 */
	protected String prefixBuildPropertyName = "team.enterprise.scm.resourcePrefix";

	/**
	 * Only the caches are created here; both services arrive later through the setters.
	 */
	public AbstractPhysicalDependencyCalculator() {
		fCachedTranslators = new HashMap<String, ITranslator>();
		fComponentNameCache = new HashMap<String, String>();
	}

	/**
	 * Delegates with the file's own name as the predicate name and the direction "SELF".
	 */
	public IPhysicalDependency getPhysicalDependencyForSelf(IFileItem resource,
			IConfigurationUtility configuration, VersionableCacheUtility vcu,
			String prefix) throws TeamRepositoryException {
		IPhysicalDependency pdep = getPhysicalDependency(resource.getName(),
				resource, "SELF", configuration, vcu, prefix);
		return pdep;
	}

	/**
	 * 
	 * @param resource
	 * @param lang
	 * @param ldCalc
	 * @param pDeps
	 * @param config
	 * @param buildProperties
	 * @param vcu
	 * @param buildLog
	 * @param noDependencyVersionables
	 * @throws TeamRepositoryException
	 */
	public void getAllPhysicalDependencies(IVersionable resource,
			ILanguageDefinition lang, LogicalDependencyCalculator ldCalc,
			ArrayList<IBuildFile> pDeps, IConfigurationUtility config,
			Map<String, String> buildProperties, VersionableCacheUtility vcu,
			PrintWriter buildLog, Set<String> noDependencyVersionables)
			throws TeamRepositoryException {

		// Both libraries stay null unless the language targets the IBM i platform; they are only
		// passed on to createUnresolvedDependency.
		String objectLib = null;
		String srcLib = null;
		// ibm-i dependency resolution
		if (lang != null
				&& ISystemDefinition.Platform.ibmi.toString().equals(lang.getPlatform())) {
			// need to get the object library for the SELF dependency
			// calc path to the folder where the file was found
			// could be in some subfolder of the project

			 IVersionable v = resource;
			 // Assumes the versionable is a file item; any other kind fails here with a
			 // ClassCastException.
			 IFileItem file = (IFileItem)v;
			 // Only the project folder in slot 0 is used; the relative path in slot 1 is ignored
			 // here.
			 Object[] objs = getProjectAndPath(vcu, config, file);
			 Object project = (IFolder) objs[0];
			 if (project == null) {
			 // this represents the edge case where the file was found in the
			 // root of the load folder
			 // we need to do extra work to find the project
			 project = config.getProject(file);
			 }

			 if (project != null) {
				 // Each library name comes from a user property on the project folder and is null
				 // when that property is not set.
				 objectLib = (String)((IVersionable) project)
						 .getUserProperties().get("team.enterprise.object.library");
				 srcLib = (String)((IVersionable) project)
						 .getUserProperties().get("team.enterprise.source.library");
			 }
		}

		logger.debug("DependencySetService.getAllPhysicalDependencies versionable["+resource.getItemId()+", "+resource.getName()+"]");

		// The resource prefix property scopes the calculated physical
		// dependencies based on any prefix value set
		String prefix = buildProperties
				.get("team.enterprise.scm.resourcePrefix");
		
		// Maps each logical dependency to the candidate files that may satisfy it, or to null when
		// it has no candidates.
		Map<ILogicalDependency, List<DependencyMatch>> dependencies = ldCalc
				.getDependencies(resource, config, lang, resource.getName(),
						vcu, buildLog, noDependencyVersionables);

		// A null map leaves pDeps unchanged and ends this level of the recursion.
		if (dependencies ==  null) {
			logger
					.debug("LogicalDependencyCalculator.getDependencies returned no logical dependencies");
			return;
		}

		logger.debug("LogicalDependencyCalculator.getDependencies returned "+ dependencies.size()+
                " logical dependencies");

		Iterator<Map.Entry<ILogicalDependency, List<DependencyMatch>>> entries = dependencies
				.entrySet().iterator();

		// iterate through each logical dependency found
		while (entries.hasNext()) {
			Map.Entry<ILogicalDependency, List<DependencyMatch>> e = entries
					.next();
			ILogicalDependency ldep = e.getKey();
			List<DependencyMatch> matchList = e.getValue();

			List<IDependencyType> depTypes = lang.getDependencyTypes();

			IDependencyType depType = null;
			// Type names are compared with surrounding whitespace trimmed on both sides, and the
			// first matching type wins.
			for (IDependencyType findtype : depTypes) {
				if (findtype.getName().trim().equals(ldep.getType().trim())) {
					depType = findtype;
					break;
				}
			}

			List<ITranslatorEntry> translators = null;
			// Any level other than 0 or 2 only logs a warning, so translators stays null and this
			// logical dependency adds nothing to pDeps.
			if (depType != null) {
				// level 0: translators of the language definition,
				// level 2: translators of the dependency type
				if (depType.getLevel() == 0) {
					translators = lang.getTranslators();
				} else if (depType.getLevel() == 2) {
					translators = depType.getTranslators();
				} else {
					logger.warn(NLS.bind(Messages
							.getString("DependencySetService_NO_TRANSLATOR_SUPPORT"),
							resource.getName(), new Object[] { depType.getName(),
									ldep.getName(), lang.getName() }));
				}
			} else {
				// Without a matching dependency type the logical dependency is skipped after the
				// warning.
				logger.warn(NLS.bind(Messages
						.getString("DependencySetService_NO_DEPENDENCY_TYPE_DEFINED"),
						resource.getName(), new Object[] {lang.getName(), ldep.getName() }));
			}

			if (translators != null) {
				// iterate through each translator and calculate the physical
				// dependencies
				for (Iterator<ITranslatorEntry> iter = translators.iterator(); iter
						.hasNext();) {

					ITranslatorEntry entry = iter.next();
					String translatorID = null;

					// A direct entry holds the translator UUID itself. A property entry holds a
					// reference such as "${cobol.xlt}", which getPropertyName reduces to
					// "cobol.xlt" before it is looked up in the build properties.
					if (entry
							.getKind()
							.equals("com.ibm.team.enterprise.systemdefinition.entry.translator")) {
						// for direct entry
						translatorID = entry.getValue();
					} else {
						// for property entry
						String property = getPropertyName(entry.getValue());

						translatorID = buildProperties.get(property);
						// A missing build property aborts the whole calculation, not just this
						// translator.
						if (translatorID == null) {
							throw new DependencySetException(NLS.bind(Messages
									.getString("DependencySetService_NO_BUILD_PROPERTY"),
									property , new Object[] { }));
						}
					}

					ITranslator translator = null;

                    // containsKey is used instead of a null check, so a cached null translator is
                    // returned as is and rejected just below.
                    if (fCachedTranslators.containsKey(translatorID)) {
						translator = fCachedTranslators.get(translatorID);
					} else {
						translator = fSystemDefinitionService
								.getTranslator(UUID.valueOf(translatorID));
						fCachedTranslators.put(translatorID, translator);
					}

					// Also reached when a null lookup result was cached earlier for the same ID.
					if (translator == null) {
						throw new DependencySetException(NLS.bind(Messages
								.getString("DependencySetService_TRANSLATOR_NOT_RETRIEVED"),
								resource.getName(), new Object[] {}));
					}

					if (matchList == null) {
						logger.debug("LogicalDependencyCalculator.getDependencies found no matches for "+
								ldep.getName());
					} else {
						logger.debug("LogicalDependencyCalculator.getDependencies found "+ matchList.size()+
								" matches for "+ ldep.getName());
					}

					// find the winner, recursively get those dependencies, and
					// add them to our list
					if (matchList != null) {

						// The subclass chooses among the matches and returns null when none
						// qualifies, which leads to an unresolved entry.
						Winner winner = getWinner(resource, translator, ldep,
								matchList, prefix, vcu, buildProperties);
						// A winner already in pDeps is neither added nor expanded again, which
						// stops the recursion from looping when files depend on each other in a
						// cycle.
						if (winner != null) {
							// found winner
							if (!isDuplicateDependency(winner
									.getPhysicalDependency(), pDeps)) {
								pDeps.add(winner.getPhysicalDependency());

								logger.debug("Added [" + winner.getPhysicalDependency()
										.getMemberName()
										+ ","
										+ winner.getPhysicalDependency().getPathName()
										+ ","
										+ winner.getPhysicalDependency().getProjectName()
										+ ","
										+ winner.getPhysicalDependency()
												.getComponentName()
										+ "] to dependency set for "
										+ resource.getName());

								// Recurses depth-first with the same language, calculator and
								// list, so every nested dependency lands in the one pDeps list the
								// top-level caller passed in.
								this.getAllPhysicalDependencies(winner
										.getFileItem(), lang, ldCalc, pDeps,
										config, buildProperties, vcu, buildLog,
										noDependencyVersionables);
							} else {
								// Moves on to the next translator entry for the same logical
								// dependency.
								continue;
							}
						} else {
							// add unresolved physical dependency
							IPhysicalDependency unresolved = this
									.createUnresolvedDependency(srcLib,
											objectLib, ldep, translator,
											prefix, buildProperties);

							// An unresolved entry equal to one already collected is not added
							// again.
							if (!isDuplicateDependency(unresolved, pDeps)) {
								// only add if not duplicate
								pDeps.add(unresolved);
							}

							logger.debug("Added unresolved dependency ["
											+ unresolved.getMemberName()
											+ "] to dependency set for "
											+ resource.getName());
						}
					} else {
						// add unresolved physical dependency
						IPhysicalDependency unresolved = this
								.createUnresolvedDependency(srcLib, objectLib,
										ldep, translator, prefix,
										buildProperties);
						// A logical dependency with no candidate matches is recorded as unresolved
						// once for each translator entry.
						pDeps.add(unresolved);

						logger.debug("Added unresolved dependency ["
								+ ldep.getName()
								+ "] to dependency set for "
								+ resource.getName());

					}
				}
			}

		}
	}

	/**
	 * Walks from the file's parent folder up to the top folder, fetching each folder through the
	 * versionable cache. The project ends up as the folder just below the top folder. For
	 * /load/proj/src/a.cbl the collected names are [a.cbl, src, proj, load], the project is proj,
	 * and the path is "src/a.cbl". A file directly under the top folder gets a null project.
	 */
	protected Object[] getProjectAndPath(VersionableCacheUtility vcu, IConfigurationUtility config, IFileItem file) throws TeamRepositoryException{
		Object[] results = new Object[2];
		IFolderHandle handle = file.getParent();
		ArrayList<String> list = new ArrayList<String>();
		
		list.add(file.getName());
		
		IFolder parent = null;
		IFolder project = null;
		
		while(handle != null){
			// Trails one step behind parent, so when the loop ends it holds the child of the top
			// folder.
			project = parent;
			parent = (IFolder) vcu.fetchVersionable(config, handle);
			handle = parent.getParent();
			list.add(parent.getName());
		}
		
		results[0] = project;
		StringBuffer buf = new StringBuffer();
		// file is in list.get(0)
		// skip the projname in list.get(1) and skip last element in the list which is the root load folder(s)
		for(int i = list.size()-3; i>=0; i--){
			// Runs from index size-3 down to 0, so the project and top folder names are left out
			// and slashes go only between names.
			buf.append(list.get(i));
			if(i!=0){
				buf.append("/");
			}
		}
		results[1] = buf.toString();
		return results;
	}
	
	/**
	 * Returns null when no match is chosen; the caller then builds an unresolved dependency.
	 */
	protected abstract Winner getWinner(IVersionable resource,
			ITranslator translator, ILogicalDependency ldep,
			List<DependencyMatch> matchList, String prefix,
			VersionableCacheUtility vcu, Map<String, String> buildProperties)
			throws TeamRepositoryException;

	/**
	 * Called by getPhysicalDependencyForSelf with the direction "SELF".
	 */
	public abstract IPhysicalDependency getPhysicalDependency(String predName,
			IFileItem resource, String direction,
			IConfigurationUtility configuration, VersionableCacheUtility vcu,
			String prefix) throws TeamRepositoryException;

	/**
	 * Receives the IBM i source and object library names, which are null on other platforms.
	 */
	protected abstract IPhysicalDependency createUnresolvedDependency(String srcLib, String objectLib, ILogicalDependency ldep,
			ITranslator translator, String prefix,
			Map<String, String> buildProperties)
			throws IllegalArgumentException, TeamRepositoryException;

	/**
	 * Retrieve the name of a property from a property entry
	 * 
	 * @param property
	 *            the value of a property entry
	 * @return The name of the property
	 */
	protected String getPropertyName(String property) {

		// Null passes through unchanged.
		if (property == null) {
			return property;
		}

		// Whitespace is trimmed first, and each brace marker is stripped independently. For
		// example " ${x} " and "${x" both become "x", while a plain "x" is returned as is.
		property = property.trim();
		if (property.startsWith("${")) { //$NON-NLS-1$
			property = property.substring(2);
		}

		if (property.endsWith("}")) { //$NON-NLS-1$
			property = property.substring(0, property.length() - 1);
		}

		return property;
	}

	protected boolean isDuplicateDependency(
			IPhysicalDependency winnerPhysicalDependency,
			ArrayList<IBuildFile> pDeps) {
		// Uses the equals method of the collected entries, so what counts as a duplicate depends
		// on the build file implementation. Each check is a linear scan over the whole list.
		Iterator<IBuildFile> iterator = pDeps.iterator();
		while (iterator.hasNext()) {
			IBuildFile pDep = iterator.next();
			if (pDep.equals(winnerPhysicalDependency)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * set the system definition service, used with translators
	 * 
	 * @param sdefService
	 */
	public void setSystemDefinitionService(
			IServerSideSystemDefinitionService sdefService) {
		// Needed before any translator lookup that misses the cache.
		fSystemDefinitionService = sdefService;
	}

	/**
	 * set repository item service
	 * 
	 * @param srItemService
	 */
	public void setRepositoryItemService(
			IRepositoryItemService srItemService) {
		// Only stored here, for use by subclasses.
		fRepositoryItemService = srItemService;
	}
}
