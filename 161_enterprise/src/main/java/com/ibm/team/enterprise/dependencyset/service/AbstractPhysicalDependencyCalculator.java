package com.ibm.team.enterprise.dependencyset.service;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.common.dependencyset.DependencySetException;
import com.ibm.team.enterprise.build.common.dependencyset.ILogicalDependency;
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
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IScmService;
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

/**
 * Walks the logical dependencies of a file and turns them into physical build inputs, recursing
 * into each resolved file. Subclasses decide the winning match, the unresolved entry and the
 * per-file mapping. The translator cache lives as long as the instance and is shared by every call
 * made on it.
 */
public abstract class AbstractPhysicalDependencyCalculator implements IPhysicalDependencyCalculator {
	
	public static Log logger = LogFactory.getLog(AbstractPhysicalDependencyCalculator.class);
	
	protected String prefixBuildPropertyName = "team.enterprise.scm.resourcePrefix"; //$NON-NLS-1$

	protected IServerSideSystemDefinitionService fSystemDefinitionService;
	protected IRepositoryItemService fRepositoryItemService;
	protected IScmService fScmService;

	/**
	 * cache of retrieved translators based on the uuid of the {@link ITranslator ITranslator}.
	 */
	protected Map<String, ITranslator> fCachedTranslators = new HashMap<String, ITranslator>();
	
	/**
	 * cache of versionable names.
	 */
	protected Map<String, String> fComponentNameCache = new HashMap<String, String>();

	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator#getPhysicalDependencyForSelf(com.ibm.team.filesystem.common.IFileItem, com.ibm.team.enterprise.services.common.utils.IConfigurationUtility, com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility, java.lang.String)
	 */
	public IInputBuildFile getPhysicalDependencyForSelf(
			IFileItem versionable, 
			IConfigurationUtility configurationUtility,
			VersionableCacheUtility vcu,
			String prefix) throws TeamRepositoryException {
		
		// The file depends on itself with type "SELF", using its own name as the build path.
		return getPhysicalDependency(versionable.getName(), 
				versionable, 
				"SELF", //$NON-NLS-1$
				configurationUtility,
				vcu,
				prefix
				);
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator#getPhysicalDependency(java.lang.String, com.ibm.team.filesystem.common.IFileItem, java.lang.String, com.ibm.team.enterprise.services.common.utils.IConfigurationUtility, com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility, java.lang.String)
	 */
	public abstract IInputBuildFile getPhysicalDependency(String buildPath, 
			IFileItem dependencyItem,
			String type,
			IConfigurationUtility configurationUtility,
			VersionableCacheUtility vcu,
			String prefix)
	throws TeamRepositoryException;
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator#getAllPhysicalDependencies(com.ibm.team.scm.common.IVersionable, com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition, com.ibm.team.enterprise.internal.dependencyset.service.utils.LogicalDependencyCalculator, java.util.ArrayList, com.ibm.team.enterprise.services.common.utils.IConfigurationUtility, java.util.Map, com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility, java.io.PrintWriter, java.util.Set)
	 */
	public void getAllPhysicalDependencies(IVersionable versionable, 
			                               ILanguageDefinition languageDefinition,
			                               LogicalDependencyCalculator ldCalculator,
			                               ArrayList<IInputBuildFile> physicalDependencies,
										   IConfigurationUtility configurationUtility,
								  		   Map<String, String> buildProperties,
								  		   VersionableCacheUtility vcu,
								  		   PrintWriter buildLog,
								  		   Set<String> filesNoDependencyCache) 
	throws TeamRepositoryException {


        String objectLibUUID = null;
        String sourceLibUUID = null;
		// Library IDs are only read for IBM i language definitions. On any other platform both
		// stay null when passed to createUnresolvedDependency.
		if (languageDefinition != null
				&& ISystemDefinition.Platform.ibmi.toString().equals(languageDefinition.getPlatform())) {   
            // Get the object and source library ids for IBM i dependency resolutions
            IFileItem file = (IFileItem) versionable;
    
            Object[] projectAndPath = configurationUtility.getProjectAndPath(file);

            IFolder folder = (IFolder)projectAndPath[0];
            Object project = null;

            // The owning folder's user properties are used when there is one; otherwise the
            // project's are used.
            if (folder == null) {
                project = configurationUtility.getProject(file);
            } else {
                project = folder;
            }
            if (project!= null) {
                objectLibUUID = (String) ((IVersionable)project).getUserProperties().get("team.enterprise.object.library"); //$NON-NLS-1$
                sourceLibUUID = (String) ((IVersionable)project).getUserProperties().get("team.enterprise.source.library"); //$NON-NLS-1$
           }
        }
				
		logger.debug("DependencySetService.getAllPhysicalDependencies versionable[" + //$NON-NLS-1$
				versionable.getItemId() +
				", " + versionable.getName() //$NON-NLS-1$
				+ "]"); //$NON-NLS-1$
		
		//workspace prefix
		String prefix = buildProperties.get("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$

        // Calculate the set of logical dependencies for the versionable
        Map<ILogicalDependency, List<DependencyMatch>> logicalDependencies = ldCalculator.getDependencies(versionable, 
                                                                                                     configurationUtility, 
                                                                                                     languageDefinition, 
                                                                                                     versionable.getName(), 
                                                                                                     vcu, 
                                                                                                     buildLog, 
                                                                                                     filesNoDependencyCache);
        
        // A null map returns without touching physicalDependencies. An empty map just skips the
        // loop.
        if (logicalDependencies == null){
			logger.debug("LogicalDependencyCalculator.getDependencies returned no logical dependencies"); //$NON-NLS-1$
			return;
		}
			
		logger.debug("LogicalDependencyCalculator.getDependencies returned " + logicalDependencies.size() + " logical dependencies"); //$NON-NLS-1$ //$NON-NLS-2$
		
        // Iterate the logical dependencies
        Iterator<Map.Entry<ILogicalDependency, List<DependencyMatch>>> mapEntries = logicalDependencies.entrySet().iterator();
		
        while(mapEntries.hasNext()){
        	Map.Entry<ILogicalDependency, List<DependencyMatch>> mapEntry = mapEntries.next();
			
        	ILogicalDependency logicalDependency = mapEntry.getKey();
			List<DependencyMatch> matches = mapEntry.getValue();
            
            List<ITranslatorEntry> translators = null;
			List<IDependencyType> dependencyTypes = languageDefinition.getDependencyTypes();
			IDependencyType type = null;
			
            //Find the IDependencyType associated with the logical dependency
			for (IDependencyType t : dependencyTypes) {
				
				if (t.getName().trim().equals(logicalDependency.getType().trim())){
				type = t;  
				break;
				}
			}

            // Only levels 0 and 2 supply translators. For any other level, or when no dependency
            // type has the matching name, a warning is logged and this logical dependency adds
            // nothing.
            if (type != null){
				// level 0: language level, level 2: translators of the dependency type
				if (type.getLevel() == 0){
					translators = languageDefinition.getTranslators();
				}else if (type.getLevel() == 2){
					translators = type.getTranslators();
				} else{
	                logger.warn(NLS.bind(Messages.getString("DependencySetService_NO_TRANSLATOR_SUPPORT"),
					versionable.getName(), new Object[]{type.getName(), logicalDependency.getName(), languageDefinition.getName()}));
				}
            }else{

				logger.warn(NLS.bind(Messages.getString("DependencySetService_NO_DEPENDENCY_TYPE_DEFINED"),
						versionable.getName(), new Object[]{languageDefinition.getName(), logicalDependency.getName()}));
    			
            }
            
            if (translators != null){

				// walk the translators in this language definition in order to resolve the logical dependency
            	for (ITranslatorEntry translatorEntry : translators) {
            		String translatorUUID = null;
            		// A translator entry holds the translator UUID directly. Any other kind holds
            		// a build property reference such as "${my.translator}", which is reduced to
            		// "my.translator" and looked up in buildProperties.
            		if(translatorEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.translator")) { //$NON-NLS-1$
            			translatorUUID = translatorEntry.getValue();
            		} else {
            			// grab the translator uuid from the build properties of the build engine
            			String property = getPropertyName(translatorEntry.getValue());
            			translatorUUID = buildProperties.get(property);
            			
            			// A missing property throws and aborts the whole calculation, including
            			// any recursive levels already in progress.
            			if(translatorUUID == null) {
            				throw new DependencySetException(NLS.bind(Messages.getString("DependencySetService_NO_BUILD_PROPERTY"), 
            						property, new Object[0]));
            			}
            		}
            		
        			ITranslator translator = null;

					// The check uses containsKey, so a null result from the service is cached too.
					// A missing translator is looked up once and then fails at the null check
					// below on every later use.
					if (fCachedTranslators.containsKey(translatorUUID)){
						translator = fCachedTranslators.get(translatorUUID);
					} else{
						translator = fSystemDefinitionService.getTranslator(UUID.valueOf(translatorUUID));
						fCachedTranslators.put(translatorUUID, translator);
					}

					if (translator == null) {
        				throw new DependencySetException(NLS.bind(Messages.getString("DependencySetService_TRANSLATOR_NOT_RETRIEVED"), 
        						versionable.getName(), new Object[0]));
        			}

					if (matches == null){
						logger.debug("LogicalDependencyCalculator.getDependencies found no matches for " + logicalDependency.getName()); //$NON-NLS-1$
					}else{
						logger.debug("LogicalDependencyCalculator.getDependencies found " + matches.size() + " matches for "+ logicalDependency.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					}
                
					// A null match list goes straight to an unresolved entry. A non-null list,
					// even an empty one, goes to getWinner, and a null winner also yields an
					// unresolved entry.
					if(matches != null){
						Winner winner = getWinner(versionable, 
												  translator, 
												  logicalDependency, 
												  matches, 
												  prefix, 
												  vcu, 
												  buildProperties);

						if (winner != null){
							// This duplicate check also stops the recursion. A winner already in
							// the list is neither added again nor walked again, so a cycle such as
							// A needing B needing A ends. The walk is depth first, so the list
							// holds each winner followed by its own dependencies.
							if (!isDuplicateDependency(winner.getPhysicalDependency(),
									physicalDependencies)){
								physicalDependencies.add(winner.getPhysicalDependency());			
								logger.debug("Added ["  //$NON-NLS-1$
										+ winner.getPhysicalDependency().getBuildFile()		
										+ "," + winner.getPhysicalDependency().getBuildPath() //$NON-NLS-1$
										+ "] to dependency set for " + versionable.getName()); //$NON-NLS-1$

								// now find the dependencies of this dependency
								getAllPhysicalDependencies(winner.getFileItem(), 
																languageDefinition, 
																ldCalculator,
																physicalDependencies,
																configurationUtility,
																buildProperties,
																vcu, 
																buildLog, 
																filesNoDependencyCache);
							}
						} else{
							// no winner, so add an unresolved dependency that is searchable for by the calling
							// system.
							IInputBuildFile unresolvedDependency = createUnresolvedDependency(sourceLibUUID,
            																				  objectLibUUID,
            																				  logicalDependency,
            																				  translator,
            																				  prefix,
            																				  buildProperties);
							
							if (!isDuplicateDependency(unresolvedDependency,
									physicalDependencies)){
								physicalDependencies.add(unresolvedDependency);
							}
							
							logger.debug("Added unresolved dependency [" +  unresolvedDependency.getBuildFile() +   //$NON-NLS-1$
							"] to dependency set for " + versionable.getName()); //$NON-NLS-1$
						}
					}else{
						// add an unresolved dependency that is searchable for by the calling
						// system.
						physicalDependencies.add(createUnresolvedDependency(sourceLibUUID,
																			objectLibUUID,
																			logicalDependency,
																			translator,
																			prefix,
																			buildProperties));
						logger.debug("Added unresolved dependency [" +  //$NON-NLS-1$
							logicalDependency.getName() + "] to dependency set for " + versionable.getName()); //$NON-NLS-1$
					}
            	}
            }
        }
	}
	
	/**
	 * @param versionable - the versionable for which we are trying to resolve dependencies
	 * @param translator - the translator used to resolve the dependency  
	 * @param logicalDependency - the logical dependency we are trying to resolve
	 * @param matches - the matches returned from the dependency search
	 * @param prefix - relative path prefix for the dependency
	 * @param vcu - versionable cache for this utility
	 * @param buildProperties - build properties for this utility
	 * @return - the Winner
	 * @throws TeamRepositoryException
	 */
	protected abstract Winner getWinner(IVersionable versionable, 
										ITranslator translator, 
										ILogicalDependency logicalDependency, 
										List<DependencyMatch> matches, 
										String prefix, 
										VersionableCacheUtility vcu, 
										Map<String, String> buildProperties) throws TeamRepositoryException;

	/**
	 * Create an unresolved dependency
	 * @param sourceLibUUID - source lib UUID for this dependency
	 * @param objectLibUUID  - object lib UUID for this dependency
	 * @param logicalDependency - logical dependency 
	 * @param translator - translator used to resolve the dependency
	 * @param prefix - path prefix for the dependency path
	 * @param buildProperties - build properties for build engine
	 * @return - the unresolved input build file
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected abstract IInputBuildFile createUnresolvedDependency(String sourceLibUUID,
																String objectLibUUID,
																ILogicalDependency logicalDependency, 
																ITranslator translator, 
																String prefix, 
																Map<String, String> buildProperties) throws IllegalArgumentException, TeamRepositoryException;
	/**
	 * Helper method to strip the ${...} around a build property name from the translator entry
	 * @param s
	 * @return
	 */
	protected String getPropertyName(String s) {
		
		// A null value is returned unchanged. The value is trimmed, and the leading "${" and
		// trailing "}" are stripped independently: " ${a.b} " becomes "a.b", "${a" becomes "a",
		// and "${${a}}" becomes "${a}".
		if (s == null){
			return s;
		}
		
		s = s.trim();
		if (s.startsWith("${")) {
			s = s.substring(2);
		}
		if (s.endsWith("}")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}
	
	/**
	 * Compares the winner with the physical dependencies being calculated already.
	 * @param winnerPhysicalDependency  - the new winning input build file to be added
	 * @param physicalDependencies - the total list of dependencies added so far
	 * @return - true if this is a duplicate
	 */
	protected boolean isDuplicateDependency(IInputBuildFile winnerPhysicalDependency,
											ArrayList<IInputBuildFile> physicalDependencies){
		
		// A dependency counts as a duplicate only when file, build file, build path and type all
		// match, with two nulls treated as equal. Each call scans the whole list.
		Iterator iterator = physicalDependencies.iterator();
		
		while (iterator.hasNext()){
			IInputBuildFile physicalDependency = (IInputBuildFile)iterator.next();
			
			//compare item handles for the file
			if (innerCompare(physicalDependency.getFile(),winnerPhysicalDependency.getFile())){
				
				//compare item handles for the resolved build dependency
				if (innerCompare(physicalDependency.getBuildFile(), winnerPhysicalDependency.getBuildFile())){
					
					//compare build path for this build dependency
					if (innerCompare(physicalDependency.getBuildPath(), winnerPhysicalDependency.getBuildPath())){
						
						//compare build dependency type
						if (innerCompare(physicalDependency.getType(), winnerPhysicalDependency.getType())){
							return true;
							
						}
					}
				}
			}
		} 
		
		return false;
	}
	
	/**
	 * Helper method for comparing Team item handles
	 * @param h1 - the first handle
	 * @param h2 - the second handle
	 * @return true if the handles are the same, including null values  
	 */
	private boolean innerCompare(IItemHandle h1, IItemHandle h2) {
		// Returns true when both handles are null, false when only h1 is null, and otherwise
		// whatever sameItemId returns for h2, including when h2 is null.
		if ((h1 == null && h2 == null) ||
		    (h1 != null && h1.sameItemId(h2))){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Helper method for comparing objects
	 * @param h1
	 * @param h2
	 * @return
	 */
	private boolean innerCompare(Object h1, Object h2) {
		// The Java compiler picks this overload or the handle one from the declared types of the
		// arguments. A null h1 matches only a null h2.
		if ((h1 == null && h2 == null) ||
		    (h1 != null && h1.equals(h2))){
			return true;
		} else {
			return false;
		}
	}
	
	// the Setters ///////////////////////////////////////////////////////////////////
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator#setSystemDefinitionService(com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService)
	 */
	public void setSystemDefinitionService(IServerSideSystemDefinitionService systemDefinitionService) {
		// The service must be set before getAllPhysicalDependencies reaches a translator that is
		// not yet cached.
		fSystemDefinitionService = systemDefinitionService;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator#setRepositoryItemService(com.ibm.team.repository.service.IRepositoryItemService)
	 */
	public void setRepositoryItemService(IRepositoryItemService repositoryItemService) {
		this.fRepositoryItemService = repositoryItemService;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator#setScmService(com.ibm.team.scm.common.IScmService)
	 */
	public void setScmService(IScmService scmService) {
		this.fScmService = scmService;
	}
}
