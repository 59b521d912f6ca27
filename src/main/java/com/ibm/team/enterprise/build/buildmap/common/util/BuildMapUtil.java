package com.ibm.team.enterprise.build.buildmap.common.util;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for build maps
 *
 */
public class BuildMapUtil {

    /**
     * Will make the source and target match. Used to take any changes to source and make them match target. 
     * An IllegalArgumentException will be thrown if the buildable file or buildDefinitionId becomes different
     * for the source and target. Also, all basic elements of {@link IBuildMap} is copied over except for:
     * {@link IBuildMap#getUuidValue()}, {@link IBuildMap#getInputs()}, {@link IBuildMap#getOutputs()} and {@link IBuildMap#getParserOutputs}().
     * In addition, those 4 fields will be kept and then further merged using {@link BuildMapUtil#mergeInto(List, List)}. 
     * The passed in target is returned and the source stays unchanged.
     *
     * @param source The source to merge in
     * @param target The target that will be kept
     * @return The target with the source changes
     * @exception IllegalArgumentException
     */
    public static IBuildMap mergeIntoComplete(IBuildMap source, IBuildMap target) throws IllegalArgumentException {
        // Same as the three-argument form with the buildable file and build definition checks
        // enabled.
        return mergeIntoComplete(source, target, false);
    }

    /**
     * Will make the source and target match. Used to take any changes to source and make them match target. By default, An IllegalArgumentException 
     * will be thrown if the buildable file or buildDefinitionId becomes different for the source and target, but a flag is provided to allow you to skip this check. 
     * Also, all basic elements of {@link IBuildMap} is copied over except for:
     * {@link IBuildMap#getUuidValue()}, {@link IBuildMap#getInputs()}, {@link IBuildMap#getOutputs()} and {@link IBuildMap#getParserOutputs}().
     * In addition, those 4 fields will be kept and then further merged using {@link BuildMapUtil#mergeInto(List, List)}. 
     * The passed in target is returned and the source stays unchanged.
     *
     * @param source The source to merge in
     * @param target The target that will be kept
     * @param skipSanityChecks Set to true by callers if you don't want sanity checks
     * @return The target with the source changes
     * @exception IllegalArgumentException
     */
    public static IBuildMap mergeIntoComplete(IBuildMap source, IBuildMap target, boolean skipSanityChecks) throws IllegalArgumentException {
        // mergeInto returns a working copy, so target must be reassigned first. Otherwise the list
        // merges below would change the lists of the original target instead of the returned copy.
        target = mergeInto(source, target, skipSanityChecks);
        mergeInto(source.getInputs(),target.getInputs(), skipSanityChecks);
        mergeInto(source.getOutputs(), target.getOutputs(), skipSanityChecks);
        mergeInto(source.getParserOutputs(), target.getParserOutputs(), skipSanityChecks);
        return target;
    }
    
    /**
     * Will make the source and target logs match up.
     * 
     * @param sourceLogs List whose data will be merged
     * @param targetLogs List whose data will be overwritten
     * @return Set of <code>IBuildLogHandle</code> that were removed from targetLogs
     */
    public static Set<IBuildLogHandle> mergeBuildLogs(List<IBuildLogHandle> sourceLogs, List<IBuildLogHandle> targetLogs, boolean skipSanityChecks) {
        Set<IBuildLogHandle> toRemove = new HashSet<IBuildLogHandle>();
        // An empty target takes a fresh copy of every source log, and nothing is removed.
        if (targetLogs.isEmpty()) {
            for(IBuildLogHandle bf : sourceLogs) {
                BuildLog newBf = (BuildLog)IBuildLog.ITEM_TYPE.createItem();
                newBf = BuildMapUtil.mergeBuildLog((BuildLog)bf, newBf, skipSanityChecks);
                targetLogs.add(newBf);
            }
            return toRemove;
        }
        
        Set<String> keysToRemove = new HashSet<String>();
        // Source logs are indexed by logPath + logFile. When two logs share that key, both are
        // re-indexed under their alternate key (key + "altKey" + type) and the plain key is
        // dropped. Two colliding logs with the same type end up with the same alternate key, and
        // the later one wins.
        HashMap<String,IBuildLogHandle> temp = new HashMap<String,IBuildLogHandle>(sourceLogs.size());
        for(IBuildLogHandle obf : sourceLogs) {
            String key = getBuildLogKey(obf);
            IBuildLogHandle possibleCollision = temp.put(key, obf);
            if (possibleCollision != null) {
                keysToRemove.add(key);
                temp.put(getAlternateBuildLogKey(possibleCollision), possibleCollision);
                temp.put(getAlternateBuildLogKey(obf), obf);
            }
        }
        // Plain keys are removed only after the loop. While a key is still present, a third log
        // with it is caught as a collision too, instead of staying under the plain key.
        for(String key : keysToRemove) {
            temp.remove(key);
        }
        
        // Each target log is matched by plain key first, then by alternate key. A matched source
        // entry is removed so it merges into at most one target log. Target logs with no match are
        // collected for removal.
        for(int i=0; i < targetLogs.size(); i++) {
            IBuildLogHandle bf = targetLogs.get(i);
            String key = getBuildLogKey(bf);
            String altKey = getAlternateBuildLogKey(bf);
            if (temp.containsKey(key)) {
                bf = mergeBuildLog((BuildLog)(temp.get(key)),(BuildLog)bf, skipSanityChecks);
                // The merge returns a working copy, which replaces the original at the same index.
                targetLogs.set(i, bf);
                temp.remove(key);
            } else if (temp.containsKey(altKey)) {
                bf = mergeBuildLog((BuildLog)(temp.get(altKey)),(BuildLog)bf, skipSanityChecks);
                targetLogs.set(i, bf);
                temp.remove(altKey);
            } else {
                toRemove.add(bf);
            }
        }
        
        // Removal waits until after the indexed loop so that indices stay valid while it runs.
        targetLogs.removeAll(toRemove);

        // Source logs that matched nothing are appended as new items. They come from a HashMap, so
        // their order is unspecified.
        for(IBuildLogHandle bf : temp.values()) {
            BuildLog newBf = (BuildLog)IBuildLog.ITEM_TYPE.createItem();
            newBf = BuildMapUtil.mergeBuildLog((BuildLog)bf, newBf, skipSanityChecks);
            targetLogs.add(newBf);
        }
        // Holds the original target handles that were dropped, not working copies.
        return toRemove;
    }
    
    
    private static BuildLog mergeBuildLog(BuildLog sourceLog, BuildLog targetLog, boolean skipSanityChecks) {
    	// If either side is null, the target comes back unchanged, possibly null.
    	if (sourceLog == null || targetLog == null) {
    		return targetLog;
    	}
    		// The copy always goes to a working copy, so callers must use the returned log.
    		targetLog = (BuildLog) targetLog.getWorkingCopy();
    		targetLog.setCompacted(sourceLog.isCompacted());
    		targetLog.setLogFile(sourceLog.getLogFile());
    		targetLog.setLogPath(sourceLog.getLogPath());
    		targetLog.setHost(sourceLog.getHost());
    		targetLog.setResourceDefinitionUUID(sourceLog.getResourceDefinitionUUID());
    		targetLog.setResourceDefinitionStateUUID(sourceLog.getResourceDefinitionStateUUID());
    		targetLog.setTranslatorUUID(sourceLog.getTranslatorUUID());
    		targetLog.setTranslatorStateUUID(sourceLog.getTranslatorStateUUID());
    		targetLog.setDdIndex(sourceLog.getDdIndex());
    		targetLog.setTimestamp(sourceLog.getTimestamp());
    		targetLog.setType(sourceLog.getType());
        	return targetLog;
    }
    
    
    /**
     * Will make the source and target match. Used to take any changes to source and make them match target. 
     * An IllegalArgumentException will be thrown if the buildable file or buildDefinitionId becomes different
     * for the source and target. Also, all of these basic elements of the {@link IBuildMap}` interface is copied:
     * {@link IBuildMap#getBuildableFile()}, {@link IBuildMap#getBuildDefinition()}, {@link IBuildMap#getBuildLabel()}, {@link IBuildMap#getBuildResult()}, 
     * {@link IBuildMap#getFetchDestination()}, {@link IBuildMap#getResourcePrefix()}, 
     * {@link IBuildMap#getWorkspace()} , {@link IBuildMap#getPromotedSourceBuildMapSlug()} 
     * and {@link IBuildMap#getSnapshot()}. 
     * 
     * <p>The InputBuildFiles and OutputBuildFiles are not merged here; use {@link BuildMapUtil#mergeIntoComplete(IBuildMap, IBuildMap)}</p>. 
     * The passed in target is returned and the source stays unchanged.
     *
     * @param source The source to merge in
     * @param target The target that will be kept
     * @return The target with the source changes
     * @exception IllegalArgumentException
     */
    public static IBuildMap mergeInto(IBuildMap source, IBuildMap target) throws IllegalArgumentException {
        return mergeInto(source, target, false);
    }

    /**
     * Will make the source and target match. Used to take any changes to source and make them match target. By default, An IllegalArgumentException 
     * will be thrown if the buildable file or buildDefinitionId becomes different for the source and target, but a flag is provided to allow you to skip this check. 
     * Also, all basic elements of the {@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap} class is copied over except:
     * {@link IBuildMap#getInputs()}, {@link IBuildMap#getOutputs()} and {@link IBuildMap#getParserOutputs()}. 
     * <p>The InputBuildFiles,  OutputBuildFiles and ParserOutputBuildFiles are not merged here; use {@link BuildMapUtil#mergeIntoComplete(IBuildMap, IBuildMap, boolean)}</p>. 
     * The passed in target is returned and the source stays unchanged.
     *
     * @param source The source to merge in
     * @param target The target that will be kept
     * @param skipSanityChecks Set to true by caller if they don't want sanity checks
     * @return The target with the source changes
     * @exception IllegalArgumentException
     */
    public static IBuildMap mergeInto(IBuildMap source, IBuildMap target, boolean skipSanityChecks) throws IllegalArgumentException {
        // Each check applies only when the target already has a value. A target with no buildable
        // file or build definition simply takes the source's. The comparison is by item id.
        if (!skipSanityChecks && target.getBuildableFile() != null && !source.getBuildableFile().sameItemId(target.getBuildableFile())) {
            throw new IllegalArgumentException(new StringBuilder("Expected buildable File ").append(target.getBuildableFile()).append(" instead was ").append(source.getBuildableFile()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!skipSanityChecks && target.getBuildDefinition() != null && !source.getBuildDefinition().sameItemId(target.getBuildDefinition())) {
            throw new IllegalArgumentException(new StringBuilder("Expected build definition ").append(target.getBuildDefinition()).append(" instead was ").append(source.getBuildDefinition()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // From here on only the working copy changes. The target passed in is left as it was, and
        // callers must use the returned map.
        target = (IBuildMap)((BuildMap)target).getWorkingCopy();
        target.setBuildableFile(source.getBuildableFile());
        target.setBuildDefinition(source.getBuildDefinition());
        ((BuildMap)target).setBuildLabel(source.getBuildLabel());
        ((BuildMap)target).setBuildResult(source.getBuildResult());
        ((BuildMap)target).setFetchDestination(source.getFetchDestination());
        ((BuildMap)target).setResourcePrefix(source.getResourcePrefix());
        ((BuildMap)target).setWorkspace(source.getWorkspace());
        ((BuildMap)target).setPromotedSourceBuildMapSlug(source.getPromotedSourceBuildMapSlug());
        ((BuildMap)target).setSnapshot(source.getSnapshot());
        
        ((BuildMap)target).setArchived(source.isArchived());
        ((BuildMap)target).setLanguageDefinitionUUID(source.getLanguageDefinitionUUID());
        ((BuildMap)target).setLanguageDefinitionStateUUID(source.getLanguageDefinitionStateUUID());
        ((BuildMap)target).setV5slug(source.getV5slug());
        ((BuildMap)target).setReserved(((BuildMap)source).getReserved());
        
        ((BuildMap)target).setPromotionBuildResult(source.getPromotionBuildResult());
        
        //work items are replaced rather than merged
        if (!source.getWorkitems().isEmpty()){
        	((BuildMap)target).getWorkitems().clear();
        	((BuildMap)target).getWorkitems().addAll(source.getWorkitems());
        } else {
        	((BuildMap)target).getWorkitems().clear();
        }
        target.setTemporary(source.isTemporary());
        target.setPromotedSourceBuildMapSlug(source.getPromotedSourceBuildMapSlug());
        
        
        //not overwriting inputs, outputs, parserOutputs - will use {@link mergeInto(List, List)}
        
        return target;
    }
    
    /**
     * Will make the source and target match. Used to take any changes to source and make them match target. Will throw an 
     * {@link IllegalArgumentException} if the expected source file doesn't match the target (same file and path). 
     * This also makes sure that all field of the {@link IBuildFile} are set to the values found in source
     * @param source The source to merge in
     * @param target The target that will be kept
     * @return The target with the source changes. The target is getWorkingCopy() copy which has to be saved by the caller
     * @exception IllegalArgumentException
     */
    public static <T extends IBuildFile> T mergeInto(T source, T target) throws IllegalArgumentException {
        return BuildMapUtil.mergeInto(source, target, false);
    }
    
    /**
     * For two input files that both have a file with an item id, the versionable item id alone
     * decides the match, and build file and path are not compared. In every other case, build file
     * and path are compared, but only when the target's value is non-empty.
     */
    protected static <T extends IBuildFile> void sanityCheck(T source, T target) throws IllegalArgumentException {
    	 if ( source instanceof IInputBuildFile && target instanceof IInputBuildFile )  {
             IInputBuildFile s = (IInputBuildFile)source;
             IInputBuildFile t = (IInputBuildFile)target;
             if ((s.getFile() != null) && (s.getFile().getItemId() != null) && (t.getFile() != null) && (t.getFile().getItemId() != null)) {
                 if (!t.getFile().sameItemId(s.getFile())) {
                     throw new IllegalArgumentException(new StringBuilder("Expected versionable ").append(t.getFile().getItemId().getUuidValue()).append(" instead was ").append(s.getFile().getItemId().getUuidValue()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
                 }       
                 return;
             }
         }
         if (target.getBuildFile() != null && !target.getBuildFile().isEmpty() && !source.getBuildFile().equals(target.getBuildFile())) {
             throw new IllegalArgumentException(new StringBuilder("Expected build File ").append(target.getBuildFile()).append(" instead was ").append(source.getBuildFile()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
         }
         if (target.getBuildPath() != null && !target.getBuildPath().isEmpty() && !source.getBuildPath().equals(target.getBuildPath())) {
             throw new IllegalArgumentException(new StringBuilder("Expected build path ").append(target.getBuildPath()).append(" instead was ").append(source.getBuildPath()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
         }
    }
	/**
	 * Will make the source and target match. Used to take any changes to source and make them match target. Will throw an 
	 * {@link IllegalArgumentException} if the expected source file doesn't match the target (same file and path) unless you pass true for skipSanityChecks
	 * This also makes sure that all field of the {@link IBuildFile} are set to the values found in source
	 * @param source The source to merge in
	 * @param target The target that will be kept
	 * @param skipSanityChecks Set to true by caller if they want to skip sanity checks
	 * @return The target with the source changes. The target is getWorkingCopy() copy which has to be saved by the caller
	 * @exception IllegalArgumentException
	 */
	public static <T extends IBuildFile> T mergeInto(T source, T target, boolean skipSanityChecks) throws IllegalArgumentException {
		// The check runs against the original target, before the working copy is taken.
		if (!skipSanityChecks) { 
			sanityCheck(source, target);
		}
		// Callers must save the returned working copy. The original target is not modified.
		target = (T) target.getWorkingCopy();
		// Build file and path are copied for every kind of build file. Kinds that are neither
		// input nor output get only these two.
		target.setBuildFile(source.getBuildFile());
		target.setBuildPath(source.getBuildPath());
		// An input target needs an input source, and an output target needs an output source.
		// Otherwise an IllegalArgumentException is thrown after the working copy has already been
		// made.
		if ( target instanceof IInputBuildFile ) {
			if ( source instanceof IInputBuildFile ) {
				// The casts to InputBuildFile and OutputBuildFile assume those implementation
				// classes, which the reserved setters need.
				IInputBuildFile temp = (InputBuildFile) target;
				temp.setFile(((IInputBuildFile)source).getFile());
				temp.setFileStateUUID(((IInputBuildFile)source).getFileStateUUID());
				temp.setModule(((IInputBuildFile)source).getModule());
				temp.setPathName(((IInputBuildFile)source).getPathName());
				temp.setPromotionBuildPath(((IInputBuildFile)source).getPromotionBuildPath());
				temp.setResourceDefinitionUUID(((IInputBuildFile)source).getResourceDefinitionUUID());
				temp.setResourceDefinitionStateUUID(((IInputBuildFile)source).getResourceDefinitionStateUUID());
				temp.setSCMLocation(((IInputBuildFile)source).getSCMLocation());
				temp.setServiceProgram(((IInputBuildFile)source).getServiceProgram());
				temp.setTimestamp(((IInputBuildFile)source).getTimestamp());
				temp.setType(((IInputBuildFile)source).getType());
				temp.setInputType(((IInputBuildFile)source).getInputType());
	            temp.setComponent(((IInputBuildFile)source).getComponent());
	            ((InputBuildFile)temp).setReserved(((InputBuildFile)source).getReserved());
	            temp.setHFS(((IInputBuildFile)source).isHFS());
	            temp.setResolvedTo(((IInputBuildFile)source).getResolvedTo());
			} else {
				throw new IllegalArgumentException(new StringBuilder("Expected source of type IInputBuildFile and instead was ").append(source.getClass().getCanonicalName()).toString()); //$NON-NLS-1$
			}
		} else if ( target instanceof IOutputBuildFile) {
			if ( source instanceof IOutputBuildFile ) {
				IOutputBuildFile temp = (IOutputBuildFile) target;
				temp.setPromotionBuildPath(((IOutputBuildFile)source).getPromotionBuildPath());
				temp.setResourceDefinitionUUID(((IOutputBuildFile)source).getResourceDefinitionUUID());
				temp.setResourceDefinitionStateUUID(((IOutputBuildFile)source).getResourceDefinitionStateUUID());
				temp.setTimestamp(((IOutputBuildFile)source).getTimestamp());
				temp.setType(((IOutputBuildFile)source).getType());
				temp.setOutputType(((IOutputBuildFile)source).getOutputType());
				temp.setDeployType(((IOutputBuildFile)source).getDeployType());
				temp.setSequential(((IOutputBuildFile)source).isSequential());
				temp.setConsumableAsSource(((IOutputBuildFile)source).isConsumableAsSource());
				((OutputBuildFile)temp).setReserved(((OutputBuildFile)source).getReserved());
	            temp.setModule(((IOutputBuildFile)source).getModule());
	            temp.setServiceProgram(((IOutputBuildFile)source).getServiceProgram());
	            temp.setHFS(((IOutputBuildFile)source).isHFS());
			} else {
				throw new IllegalArgumentException(new StringBuilder("Expected source of type IOutputBuildFile and instead was ").append(source.getClass().getCanonicalName()).toString()); //$NON-NLS-1$
			}
		}
		return target;
	}
    
    /**
     * Merges the source list into the target list. Items of the target list not found in the source list are removed and
     * items of the source list not found in the target list are added.
     * In the end, the target list will have all the changes found in the source list but the target list will maintain it's working copy nature (if applicable)
     * @param source List whose data will be merged into target
     * @param target List whose data will be changed to reflect source
     * @return The target list that was modified
     */
    public static <T extends IBuildFileHandle> List<T> mergeInto(List<T> source, List<T> target) {
        return mergeInto(source, target, false);
    }
    
    /**
     * Merges the source list into the target list. Will update the target list and modify just the target list reference.
     * In the end, the target list will have all the changes found in the source list but the target list will maintain it's working copy nature (if applicable)
     * @param source List whose data will be merged into target
     * @param target List whose data will be changed to reflect source
     * @param skipSanityChecks Set to true by caller if they wish to skip sanity checks
     * @return The target list that was modified
     */
    public static <T extends IBuildFileHandle> List<T> mergeInto(List<T> source, List<T> target, boolean skipSanityChecks) {
        // An empty target takes a new item of each source item's type, with the source's fields
        // copied in.
        if (target.isEmpty()) {
            for(T bf : source) {
                IBuildFile newBf = (IBuildFile)bf.getItemType().createItem();
                newBf = BuildMapUtil.mergeInto((IBuildFile)bf, newBf, skipSanityChecks);
                target.add((T)newBf);
            }
            return target;
        }
        
        Set<String> keysToRemove = new HashSet<String>();
        // Same collision scheme as mergeBuildLogs, using getBuildFileKey and
        // getAlternateBuildFileKey.
        HashMap<String,T> temp = new HashMap<String,T>(source.size());
        for(T obf : source) {
        	String key = getBuildFileKey(obf);
        	T possibleCollision = temp.put(key, obf);
        	if (possibleCollision != null) {
    			keysToRemove.add(key); //don't put same object in 2 buckets so delete the colliding one
    			temp.put(getAlternateBuildFileKey(possibleCollision), possibleCollision);
    			temp.put(getAlternateBuildFileKey(obf), obf);
        	}
        }
        // Deleting after the loop lets a third item with the same key still be caught as a
        // collision.
        for(String key : keysToRemove) {
        	temp.remove(key);
        }
        
        Set<IBuildFileHandle> toRemove = new HashSet<IBuildFileHandle>();
        for(int i=0; i < target.size(); i++) {
            T bf = target.get(i);
            String key = getBuildFileKey(bf);
            String altKey = getAlternateBuildFileKey(bf);
            if (temp.containsKey(key)) {
                // List entries are cast to IBuildFile, so they must be full items, not bare
                // handles.
                bf = (T)mergeInto((IBuildFile)temp.get(key),(IBuildFile)bf, skipSanityChecks);
                target.set(i, bf);
                temp.remove(key);
            } else if (temp.containsKey(altKey)) {
                bf = (T)mergeInto((IBuildFile)temp.get(altKey),(IBuildFile)bf, skipSanityChecks);
                target.set(i, bf);
                temp.remove(altKey);
            } else {
                toRemove.add(bf);
            }
        }
        
        // Removing after the loop keeps the indices valid while iterating.
        target.removeAll(toRemove);

        // Unmatched source items are appended after the kept ones, in unspecified HashMap order.
        for(T bf : temp.values()) {
            IBuildFile newBf = (IBuildFile)bf.getItemType().createItem();
            newBf = BuildMapUtil.mergeInto((IBuildFile)bf, newBf, skipSanityChecks);
            target.add((T)newBf);
        }
        return target;
    }
    
    /**
     * An input file with a file handle is keyed by that versionable's UUID. Other build files use
     * buildPath + buildFile with no separator, for example path "SRC" and file "A" give "SRCA". A
     * null path becomes the text "null".
     */
    protected static String getBuildFileKey(IBuildFileHandle bf) {
    	if ( (bf instanceof IInputBuildFile) && ((IInputBuildFile)bf).getFile() != null )  {
            return ((IInputBuildFile)bf).getFile().getItemId().getUuidValue(); 
        } else if (bf instanceof IBuildFile) {
            return new StringBuilder(String.valueOf(((IBuildFile)bf).getBuildPath())).append(((IBuildFile)bf).getBuildFile()).toString();
        } else {
            // Handles that are not full items get their hash code as the key, so they only match
            // the same hash.
            return ""+bf.hashCode(); //$NON-NLS-1$
        }
    }
    
    /**
     * The alternate key is the plain key + "altKey" + type, plus the input or output type when
     * set. For example, key "SRCA" with type X and output type Y gives "SRCAaltKeyXY". With no
     * type, only "altKey" is appended.
     */
    protected static String getAlternateBuildFileKey(IBuildFileHandle bf) {
    	String postScript = "altKey";
    	if ((bf instanceof IInputBuildFile) && ((IInputBuildFile)bf).getType() != null) {
    		IInputBuildFile ibf = (IInputBuildFile)bf;
    		postScript = postScript + ibf.getType();
    		if (ibf.getInputType() != null) {
    			postScript = postScript + ibf.getInputType();
    		}
    	} else if ((bf instanceof IOutputBuildFile) && ((IOutputBuildFile)bf).getType() != null) {
    		IOutputBuildFile obf = (IOutputBuildFile)bf;
    		postScript = postScript + ((IOutputBuildFile)bf).getType();
    		if (obf.getOutputType() != null) {
    			postScript = postScript + obf.getOutputType();
    		}
    	}
    	return getBuildFileKey(bf) + postScript;
    }
    
    protected static String getBuildLogKey(IBuildLogHandle bf) {
        if (bf instanceof BuildLog) {
            return ((BuildLog)bf).getLogPath() + ((BuildLog)bf).getLogFile();
        } else {
            return ""+bf.hashCode(); //$NON-NLS-1$
        }
    }
    
    protected static String getAlternateBuildLogKey(IBuildLogHandle log) {
    	String postScript = "altKey";
    	if ((log instanceof BuildLog) && ((BuildLog)log).getType() != null) {
    		BuildLog obf = (BuildLog)log;
    		postScript = postScript + obf.getType();
    	}
    	return getBuildLogKey(log) + postScript;
    }
    
    
    /**
     * Finds the file in the given list that has the given build file and build path
     * @param buildFile build file to find
     * @param buildPath build path to find
     * @param list List to search
     * @return matching file, else null
     */
    public static <T extends IBuildFile> T find(String buildFile, String buildPath, List<T> list) throws IllegalArgumentException {
        // Both arguments must be non-empty. The first entry in list order matching both wins, and
        // null means none matched.
        if (buildFile == null || buildFile.isEmpty()) {
            throw new IllegalArgumentException(new StringBuilder("BuildFile was invalid: ").append(buildFile).toString()); //$NON-NLS-1$
        }
        if (buildPath == null || buildPath.isEmpty()) {
            throw new IllegalArgumentException(new StringBuilder("BuildPath was invalid: ").append(buildPath).toString()); //$NON-NLS-1$
        }
        
        for (T ibf : list) {
            if (buildFile.equals(ibf.getBuildFile()) && buildPath.equals(ibf.getBuildPath())) {
                return ibf;
            }
         }
        return null;
        }
}
