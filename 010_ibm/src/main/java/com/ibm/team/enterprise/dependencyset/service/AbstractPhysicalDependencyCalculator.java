/*
 * Turns a versionable's logical dependencies into physical build-file dependencies, gathered into
 * a list the caller owns. getAllPhysicalDependencies asks the LogicalDependencyCalculator for each
 * logical dependency and its candidate matches. It then picks translators from the language
 * definition's matching dependency type and passes each translator with the matches to the
 * subclass's getWinner. A winner is added and its own dependencies are gathered recursively into
 * the same list; when there is no winner, createUnresolvedDependency supplies a placeholder.
 * Translators are cached by UUID for the life of the instance, and the system definition service
 * must be set before a cache miss.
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

/**
 * Calculate physical dependencies for logical dependencies.
 *
 */
public abstract class AbstractPhysicalDependencyCalculator implements IPhysicalDependencyCalculator {

    /**
     * Keyed by translator UUID string and filled lazily in getAllPhysicalDependencies; it is never
     * cleared. A null returned by the service is cached too, so later lookups of that UUID still
     * reach the translator == null check and throw.
     */
    protected Map<String,ITranslator> fCachedTranslators;
    
    // cache of component names
    protected Map<String,String> fComponentNameCache;

    /**
     * Set only through setSystemDefinitionService and dereferenced on every translator cache miss,
     * so it must be set before getAllPhysicalDependencies meets a translator UUID it has not
     * cached yet.
     */
    protected IServerSideSystemDefinitionService fSystemDefinitionService;
    protected IRepositoryItemService fRepositoryItemService;
    
    /**
     * Static and shared by every instance; all the debug tracing and the translator warnings below
     * go here.
     */
    public static Log logger = LogFactory.getLog(AbstractPhysicalDependencyCalculator.class);

    /**
     * Holds the same key that getAllPhysicalDependencies reads, as a literal, to get the resource
     * prefix from the build properties.
     */
    protected String prefixBuildPropertyName = "team.enterprise.scm.resourcePrefix";

    /**
     * Constructor.
     */
    public AbstractPhysicalDependencyCalculator() {
        // Both caches start empty for each instance and are only ever added to.
        fCachedTranslators = new HashMap<String,ITranslator>();
    
        // cache of component names
        fComponentNameCache = new HashMap<String,String>();
    }

    //
    // (non-Javadoc)
    //
    // see com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator#getPhysicalDependencyForSelf(com.ibm.team.filesystem.common.IFileItem
    //                                                                                , com.ibm.team.enterprise.services.common.utils.IConfigurationUtility
    //                                                                                , com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility
    //                                                                                , java.lang.String)
    //
    @Override
    public IPhysicalDependency getPhysicalDependencyForSelf( IFileItem versionable
                                                           , IConfigurationUtility configurationUtility
                                                           , VersionableCacheUtility vcu
                                                           , String prefix)
                                                           throws TeamRepositoryException {
        // A self dependency is described by the file's own name and the kind "SELF"; resolving it
        // into an IPhysicalDependency is left to the subclass's getPhysicalDependency.
        String name = versionable.getName();
        String dependencyKind = "SELF";
        return getPhysicalDependency(name, versionable, dependencyKind, configurationUtility, vcu, prefix);
    }

    //
    // (non-Javadoc)
    //
    // see com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator#getAllPhysicalDependencies(com.ibm.team.scm.common.IVersionable
    //                                                                                   , com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition
    //                                                                                   , com.ibm.team.enterprise.internal.dependencyset.service.utils.LogicalDependencyCalculator
    //                                                                                   , java.util.ArrayList
    //                                                                                   , com.ibm.team.enterprise.services.common.utils.IConfigurationUtility
    //                                                                                   , java.util.Map
    //                                                                                   , com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility
    //                                                                                   , java.io.PrintWriter
    //                                                                                   , java.util.Set<String>)
    //
    @Override
    public void getAllPhysicalDependencies( IVersionable versionable
                                          , ILanguageDefinition languageDefinition
                                          , LogicalDependencyCalculator ldCalculator
                                          , ArrayList<IBuildFile> physicalDependencies
                                          , IConfigurationUtility configurationUtility
                                          , Map<String, String> buildProperties
                                          , VersionableCacheUtility vcu
                                          , PrintWriter buildLog
                                          , Set<String> filesNoDependencyCache)
                                          throws TeamRepositoryException
    {
        // if this is an IBMi dependency, let's get my source and object libraries
        String objectLibUUID = null;
        // Both library UUIDs stay null unless the language definition is non-null and its platform
        // string equals the ibmi enum name; they are only used when building unresolved
        // dependencies.
        String sourceLibUUID = null;
        // On this platform the versionable is cast to IFileItem, so a versionable that is not a
        // file item fails here with ClassCastException.
        if (languageDefinition != null && ISystemDefinition.Platform.ibmi.toString().equals(languageDefinition.getPlatform())) {
            IFileItem file = (IFileItem) versionable;
            // Element 0 is the folder directly under the root, or null when the file sits directly
            // in the root folder or has no parent at all.
            Object[] projectAndPath = getProjectAndPath(vcu, configurationUtility, file);
            Object project = (IFolder) projectAndPath[0];
            // When the parent chain yields no project, the configuration utility is asked for the
            // file's project instead.
            if (project == null) {
                project = configurationUtility.getProject(file);
            }
            if (project != null) {
                // Library UUIDs are read as strings from the project folder's user properties; a
                // missing property leaves the value null.
                objectLibUUID = (String) ((IVersionable) project).getUserProperties().get("team.enterprise.object.library");
                sourceLibUUID = (String) ((IVersionable) project).getUserProperties().get("team.enterprise.source.library");
            }
        }
        
        
        logger.debug(new StringBuilder().append("DependencySetService.getAllPhysicalDependencies versionable[")
                                        .append(versionable.getItemId())
                                        .append(", ")
                                        .append(versionable.getName())
                                        .append("]").toString());

        //get prefix
        String prefix = buildProperties.get("team.enterprise.scm.resourcePrefix");
        
        // Each logical dependency maps to its candidate matches; a null list for a key means no
        // candidates were found, and this is handled separately below.
        Map<ILogicalDependency,List<DependencyMatch>> logicalDependencies = ldCalculator.getDependencies
                                                                                        ( versionable
                                                                                        , configurationUtility
                                                                                        , languageDefinition
                                                                                        , versionable.getName()
                                                                                        , vcu
                                                                                        , buildLog
                                                                                        , filesNoDependencyCache);
        // A null map ends this call with nothing added, while an empty map simply skips the loop;
        // either way the caller's list is left as it was.
        if (logicalDependencies == null) {
            logger.debug("LogicalDependencyCalculator.getDependencies returned no logical dependencies");
            return;
        }
        logger.debug(new StringBuilder().append("LogicalDependencyCalculator.getDependencies returned ")
                                        .append(logicalDependencies.size())
                                        .append(" logical dependencies").toString());
        // Entries are visited in the map's own iteration order, which decides the order in which
        // dependencies land in the list.
        Iterator<Map.Entry<ILogicalDependency, List<DependencyMatch>>> 
                mapEntries = logicalDependencies.entrySet().iterator();
        
        while (mapEntries.hasNext()) {
            //
            // get next entry in the map
            //
            Map.Entry<ILogicalDependency, List<DependencyMatch>> mapEntry = mapEntries.next();
            //
            // get the key and value
            //
            ILogicalDependency logicalDependency = mapEntry.getKey(); 
            List<DependencyMatch> matches = mapEntry.getValue();
            //
            // get the dependency types of the language definition
            //
            List<IDependencyType> dependencyTypes = languageDefinition.getDependencyTypes();
            //
            // lets loop through the known types looking for the matching type
            //
            IDependencyType type = null;
            // Names are compared after trimming both sides, so a type named " COPY " matches a
            // logical dependency of type "COPY"; the first matching type wins.
            for (IDependencyType t : dependencyTypes) {
                if (t.getName().trim().equals(logicalDependency.getType().trim())) {
                    type = t;
                    break;
                }
            }
            //
            // now that we have the type, lets get the translators to run
            //
            List<ITranslatorEntry> translators = null;
            if (type != null) {
                // Level 0 takes the language definition's translators and level 2 the type's own.
                // Any other level, for example 1, only logs a warning and leaves translators null,
                // so that dependency adds no entry at all, not even an unresolved one.
                if (type.getLevel() == 0) {
                    //
                    // we have a language level type
                    //
                    translators = languageDefinition.getTranslators();
                } else if (type.getLevel() == 2) {
                    //
                    // we have a type level, let's get the translators
                    //    defined on the dependency type.
                    //
                    translators = type.getTranslators();
                } else {
                    logger.warn(NLS.bind(Messages.getString("DependencySetService_NO_TRANSLATOR_SUPPORT")
                                        , versionable.getName()
                                        , new Object[] {type.getName()
                                                        , logicalDependency.getName()
                                                        , languageDefinition.getName()}));
                }
            } else {
                // With no matching dependency type the logical dependency is likewise skipped
                // after the warning.
                logger.warn(NLS.bind(Messages.getString("DependencySetService_NO_DEPENDENCY_TYPE_DEFINED")
                                    , versionable.getName()
                                    , new Object[] {languageDefinition.getName()
                                                    , logicalDependency.getName()}));
            }
            // Each translator entry yields its own winner or unresolved entry, so one logical
            // dependency with two translators can add two entries to the list.
            if (translators != null) {
                // now loop through the list of translator entries
                for (ITranslatorEntry translatorEntry : translators) {
                    //
                    // have this repository lookup the translator definition
                    //
                    String translatorUUID = null;
                    // A direct translator entry carries the UUID itself. Any other kind is treated
                    // as a build property reference: for example "${cobolTranslator}" is reduced
                    // to "cobolTranslator", and that property's value is used as the UUID.
                    if (translatorEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.translator")) {
                        translatorUUID = translatorEntry.getValue();
                    } else {
                        //
                        // we have a build property. strip down the UUID of the translator
                        //
                        String property = getPropertyName(translatorEntry.getValue());
                        translatorUUID = buildProperties.get(property);
                        if (translatorUUID == null) {
                            // A missing property aborts the whole calculation with
                            // DependencySetException, including every recursive level above this
                            // one.
                            throw new DependencySetException(NLS.bind(Messages.getString("DependencySetService_NO_BUILD_PROPERTY")
                                                                    , property
                                                                    , new Object[0]));
                        }
                    }
                    //
                    // let's see if we have the translator in the cache
                    //
                    ITranslator translator = null;
                    // containsKey is used rather than a null test on get, so a cached null is not
                    // fetched again and goes straight to the exception below.
                    if (fCachedTranslators.containsKey(translatorUUID)) {
                        translator = fCachedTranslators.get(translatorUUID);
                    } else {
                        //
                        // let's retrieve the translator from the repo.
                        //
                        translator = fSystemDefinitionService.getTranslator(UUID.valueOf(translatorUUID));
                        // cache the retrieved translators
                        fCachedTranslators.put(translatorUUID, translator);
                    }
                    // Throwing here stops the whole dependency gathering for the root versionable,
                    // not just this one logical dependency.
                    if (translator == null)
                    {   throw new DependencySetException(NLS.bind(Messages.getString("DependencySetService_TRANSLATOR_NOT_RETRIEVED")
                                                                , versionable.getName()
                                                                , new Object[0]));
                    }
                    if (matches == null) {
                        logger.debug(new StringBuilder().append("LogicalDependencyCalculator.getDependencies found no matches for ")
                                                        .append(logicalDependency.getName()).toString());
                    } else {
                        logger.debug(new StringBuilder().append("LogicalDependencyCalculator.getDependencies found ")
                                                        .append(matches.size())
                                                        .append(" matches for ")
                                                        .append(logicalDependency.getName()).toString());
                    }
                    // Null matches skip getWinner and go straight to an unresolved entry, which is
                    // added without the duplicate check used when a winner is null; a non-null
                    // list, even an empty one, is left to getWinner.
                    if (matches != null) {
                        // now lets attempt to find a winner for the logical dependency
                        Winner winner = getWinner(versionable, translator, logicalDependency
                                                , matches, prefix, vcu, buildProperties);
                        // A winner is added only if no equal entry is already in the list, and
                        // only then are its own dependencies gathered recursively, depth-first,
                        // into the same list, using the root's language definition. Skipping
                        // expansion for a winner that is already listed is what ends cycles: for A
                        // including B and B including A, the second visit to B finds it listed and
                        // stops.
                        if (winner != null) {
                            // Check for existing dependency before adding
                            if (!isDuplicateDependency(winner.getPhysicalDependency(), physicalDependencies)) {
                            	physicalDependencies.add(winner.getPhysicalDependency());
                            	logger.debug(new StringBuilder().append("Added [")
                            			.append(winner.getPhysicalDependency().getMemberName()).append(",")
                            			.append(winner.getPhysicalDependency().getPathName()).append(",")
                            			.append(winner.getPhysicalDependency().getProjectName()).append(",")
                            			.append(winner.getPhysicalDependency().getComponentName()).append("] to dependency set for ")
                            			.append(versionable.getName()).toString());                                	
                            	//
                            	// now check the winner for any other dependencies that he may have
                            	//
                            	getAllPhysicalDependencies(winner.getFileItem()
                            			, languageDefinition
                            			, ldCalculator
                            			, physicalDependencies
                            			, configurationUtility
                            			, buildProperties
                            			, vcu
                            			, buildLog
                            			, filesNoDependencyCache);
                            }
                        } else {
                            // we have an unresolved dependency
                        	IPhysicalDependency unresolvedDependency = createUnresolvedDependency(sourceLibUUID
                        			, objectLibUUID
                        			, logicalDependency
                        			, translator
                        			, prefix, buildProperties);
                            // A null winner produces an unresolved entry built from the
                            // translator, the prefix and the ibmi library UUIDs, if any.
                            if (!isDuplicateDependency(unresolvedDependency, physicalDependencies)) {
                            	physicalDependencies.add(unresolvedDependency);
                            }
                            // The log line is written whether or not the duplicate check let the
                            // entry be added.
                            logger.debug(new StringBuilder().append("Added unresolved dependency [")
                                                            .append(unresolvedDependency.getMemberName()).append("] to dependency set for ")
                                                            .append(versionable.getName()).toString());
                        }
                    } else {
                        // we have an unresolved dependency
                        physicalDependencies.add(createUnresolvedDependency(sourceLibUUID, objectLibUUID, logicalDependency
                                                                , translator, prefix, buildProperties));
                        logger.debug(new StringBuilder().append("Added unresolved dependency [").append(logicalDependency.getName())
                                                        .append("] to dependency set for ").append(versionable.getName()).toString());
                    }
                }
            }
        }
    }

    //
    // Find the winning physical dependency among the matches of the logical dependency;
    // returns null if there is none.
    //
    protected abstract Winner getWinner( IVersionable versionable
                                       , ITranslator translator
                                       , ILogicalDependency logicalDependency
                                       , List<DependencyMatch> matches
                                       , String prefix
                                       , VersionableCacheUtility vcu
                                       , Map<String, String> buildProperties)
                                       throws TeamRepositoryException;

    // 
    // (non-Javadoc)
    //
    // see com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator#getPhysicalDependency(java.lang.String
    //                                                                                           , com.ibm.team.filesystem.common.IFileItem
    //                                                                                           , java.lang.String
    //                                                                                           , com.ibm.team.enterprise.services.common.utils.IConfigurationUtility
    //                                                                                           , com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility
    //                                                                                           , java.lang.String)
    //
    @Override
    public abstract IPhysicalDependency getPhysicalDependency(String name
                                                            , IFileItem versionable
                                                            , String dependencyKind
                                                            , IConfigurationUtility configurationUtility
                                                            , VersionableCacheUtility vcu
                                                            , String prefix)
                                                            throws TeamRepositoryException;
    /**
     * Create an unresolved dependency.
     * 
     * @param logicalDependency The logical dependency.
     * @param translator The translator to be resolved.
     * @param prefix The system definition prefix.
     * @return The unresolved dependency.
     * @throws TeamRepositoryException If an error occurs.
     * @throws IllegalArgumentException If an error occurs.
     */
    protected abstract IPhysicalDependency createUnresolvedDependency( String sourceLibUUID
                                                                     , String objectLibUUID
                                                                     , ILogicalDependency logicalDependency
                                                                     , ITranslator translator
                                                                     , String prefix
                                                                     , Map<String, String> buildProperties) 
                                                                     throws IllegalArgumentException
                                                                     , TeamRepositoryException;

    // this will retrieve the project the file resides in and the path in that project; both will be stored in an Object[] as the return value
    protected Object[] getProjectAndPath( VersionableCacheUtility vcu, IConfigurationUtility config, IFileItem file) throws TeamRepositoryException {
        // Element 0 holds the project folder, or null, and element 1 the file's path inside that
        // project, with segments joined by "/".
        Object[]   results = new Object[2]; 
        // A null parent skips the loop entirely, leaving the project null and the path empty.
        IFolderHandle parentHandle = file.getParent();
        
        // this is the list of the the path segments into the file; the first name in the list is the filename itself, last name is the root folder
        // and remaining items are the path segments
        ArrayList<String> pathSegments = new ArrayList<String>(); 
        // Segments are collected from the file upward, so the file name comes first and the root
        // folder last.
        pathSegments.add(file.getName());
        IFolder parentFolder = null;
        IFolder oldParentFolder = null;
        // oldParentFolder lags one step behind parentFolder, so when the root is reached it holds
        // the root's child. For root/proj/src/a.cbl the segments become [a.cbl, src, proj, root],
        // parentFolder ends as root and oldParentFolder as proj.
        while (parentHandle != null) {
            oldParentFolder = parentFolder;
            // Every ancestor is fetched through the versionable cache; the loop ends at the folder
            // whose parent handle is null.
            parentFolder = (IFolder) vcu.fetchVersionable(config, parentHandle);
            parentHandle = parentFolder.getParent();
            pathSegments.add(parentFolder.getName());
        }
        // oldParentFolder will be the project
        results[0] = oldParentFolder;

        StringBuffer path = new StringBuffer();
        
        // Starting at size - 3 drops the root and the project. With [a.cbl, src, proj, root] the
        // loop runs i = 1, 0 and gives "src/a.cbl"; with [a.cbl, proj, root] it gives "a.cbl";
        // with [a.cbl, root] it starts at -1 and the path stays empty.
        for (int i = pathSegments.size() - 3; i >= 0; i--) {
            // skip the last two in the list (root folder and project)
            path.append(pathSegments.get(i));
            // The separator is placed between segments only, so the path never ends with "/".
            if (i != 0) {
                path.append("/");
            }
        }
        results[1] = path.toString();
        return results;
    }

    //
    // Method to return the property name from a ${value}; will return null if input is null
    //
    protected String getPropertyName(String s) {
        // Only the outer whitespace is trimmed, and one leading "${" and one trailing "}" are
        // removed independently. So "${foo}" and "${foo" both give "foo", and "${ foo }" gives "
        // foo ", keeping the inner spaces.
        if (s == null) return s;
        s = s.trim();
        //
        // now lets cleanup the ${} start and stop strings
        //
        if (s.startsWith("${")) {
            s = s.substring(2);
        }
        if (s.endsWith("}")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
    
    //
    // Checks to see if the potential dependency exists in the list of dependencies already found
    //
    protected boolean isDuplicateDependency(IPhysicalDependency winnerPhysicalDependency, ArrayList<IBuildFile> physicalDependencies){
    	// The list is scanned linearly using each element's equals, so building a set of n
    	// dependencies costs on the order of n squared comparisons.
    	for(IBuildFile physicalDependency : physicalDependencies) {
    		if(physicalDependency.equals(winnerPhysicalDependency)) {
    			return true;
    		}
    	}
    	// No duplicates found
    	return false;
    }

    /**
     * Set the system definition service.
     * 
     * @param systemDefinitionService The system definition service.
     */
    @Override
    public void setSystemDefinitionService(IServerSideSystemDefinitionService systemDefinitionService) {
        // This must be called before getAllPhysicalDependencies fetches any translator that is not
        // yet cached.
        fSystemDefinitionService = systemDefinitionService;
    }

    /**
     * Set the repository item service.
     * 
     * @param repositoryItemService The repository item service.
     */
    @Override
    public void setRepositoryItemService(IRepositoryItemService repositoryItemService) {
        fRepositoryItemService = repositoryItemService;
    }
}
