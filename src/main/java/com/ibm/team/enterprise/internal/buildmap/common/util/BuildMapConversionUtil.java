/*
 * Converts build maps in both directions between the older model, which keeps identifiers as
 * strings and wraps files in Input and Output entries, and the newer item model, which keeps
 * UUIDs, repository handles and typed input and output build files. In the old-to-new direction,
 * the map-level fields are copied first, then the inputs, outputs and parser outputs go through
 * convertBuildFiles. When the target list is empty, that method builds new items. When it is not,
 * it merges by key, updating matching entries, dropping leftovers and appending the rest. The
 * new-to-old direction copies the map fields and files, then turns the map's build logs into
 * Output entries.
 */
package com.ibm.team.enterprise.internal.buildmap.common.util;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IInput;
import com.ibm.team.enterprise.internal.buildmap.common.IOutput;
import com.ibm.team.enterprise.internal.buildmap.common.impl.BuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.impl.BuildMap;
import com.ibm.team.enterprise.internal.buildmap.common.impl.Input;
import com.ibm.team.enterprise.internal.buildmap.common.impl.Output;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.VersionableHandle;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for converting old build map elements to the new model and vice versa.
 */
public class BuildMapConversionUtil {
	
	public static IBuildMap convert(com.ibm.team.enterprise.internal.buildmap.common.IBuildMap oldBuildMap) {
		// The item is freshly created, so its file lists are empty and every convertBuildFiles
		// call below takes the plain append branch rather than the merge branch.
		IBuildMap bm = (IBuildMap)IBuildMap.ITEM_TYPE.createItem();
		return convert(bm, oldBuildMap);
	}
	
	/**
	 * The map-level fields are copied before the files. If bm already holds files, each list is
	 * merged against the old map's entries, so files no longer present in the old map are removed
	 * from bm.
	 */
	public static IBuildMap convert(IBuildMap bm, com.ibm.team.enterprise.internal.buildmap.common.IBuildMap oldBuildMap) {
		convertBuildMapContents(bm, oldBuildMap);
		convertBuildFiles(bm.getInputs(), oldBuildMap.getInputs(), IInputBuildFile.ITEM_TYPE);
		convertBuildFiles(bm.getOutputs(), oldBuildMap.getOutputs(), IOutputBuildFile.ITEM_TYPE);
		
		// Only a Set is accepted as the parser output source. Otherwise an empty set is passed,
		// which leaves an empty target empty but removes every entry from a non-empty one, because
		// nothing can match.
		if (oldBuildMap.getParserOutputs() != null && (oldBuildMap.getParserOutputs() instanceof Set<?>)) {
			convertBuildFiles(bm.getParserOutputs(), (Set<?>)oldBuildMap.getParserOutputs(), IOutputBuildFile.ITEM_TYPE);
		}
		else {
			convertBuildFiles(bm.getParserOutputs(), new HashSet<Output>(), IOutputBuildFile.ITEM_TYPE);
		}	
		
		return bm;
	}

	protected static void convertBuildMapContents(IBuildMap bm, com.ibm.team.enterprise.internal.buildmap.common.IBuildMap obm){
		// Each string identifier is parsed with UUID.valueOf only when it is non-null and
		// non-empty; otherwise the existing value on bm is left untouched rather than cleared.
		if(obm.getBuildableFile()!=null && !obm.getBuildableFile().isEmpty()){
			VersionableHandle vh = ScmFactory.eINSTANCE.createVersionableHandle();
			vh.setItemId(UUID.valueOf(obm.getBuildableFile()));
			bm.setBuildableFile(vh);
		}
		if(obm.getBuildDefinitionUUID()!=null && !obm.getBuildDefinitionUUID().isEmpty()){
			// A null state id yields a handle to the item without a specific state.
			IBuildDefinitionHandle bd = (IBuildDefinitionHandle)IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(obm.getBuildDefinitionUUID()), null);
			bm.setBuildDefinition(bd);
		}
		if(obm.getBuildResultUUID()!=null && !obm.getBuildResultUUID().isEmpty()){
			IBuildResultHandle br = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(obm.getBuildResultUUID()), null);
			bm.setBuildResult(br);
		}
		if(obm.getWorkspaceUUID()!=null && !obm.getWorkspaceUUID().isEmpty()){
			IWorkspaceHandle w = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(obm.getWorkspaceUUID()), null);
			bm.setWorkspace(w);
		}
		// getBuild() is dereferenced here and again below, so the old map must have a build
		// section.
		String langDefUUID = obm.getBuild().getLanguageDefinitionUuid();
		if (langDefUUID != null && !langDefUUID.isEmpty()) {
			bm.setLanguageDefinitionUUID(UUID.valueOf(langDefUUID));
		}
		String langDefStateID = obm.getBuild().getLanguageDefinitionStateId();
		if (langDefStateID != null && !langDefStateID.isEmpty()) {
			bm.setLanguageDefinitionStateUUID(UUID.valueOf(langDefStateID));
		}
		// Unlike the identifiers above, these five values are copied unconditionally, so a null in
		// the old map overwrites whatever bm held.
		bm.setBuildLabel(obm.getBuildLabel());
		bm.setFetchDestination(obm.getBuild().getLoadDirectory());
		bm.setPromotedSourceBuildMapSlug(obm.getBuild().getSourceBuildMapSlug());
		bm.setResourcePrefix(obm.getResourcePrefix());
		bm.setSnapshot(obm.getSnapshot());
	}
	
	
	/**
	 * Fills a new-model file from an old one, choosing the branch by the runtime type of bf. A
	 * file that is neither an input nor an output receives only its build file name.
	 */
	protected static void convertBuildFileContents(IBuildFile bf, com.ibm.team.enterprise.internal.buildmap.common.IBuildFile obf){
		bf.setBuildFile(obf.getBuildFile());
		if(bf instanceof IOutputBuildFile) {
			// The output build path is copied as is; only the promotion build path is shortened by
			// removeDuplicates in this branch.
			bf.setBuildPath(obf.getBuildPath());
			if(obf.getResourceDefinitionID()!=null && !obf.getResourceDefinitionID().isEmpty()){
				((IOutputBuildFile)bf).setResourceDefinitionUUID(UUID.valueOf(obf.getResourceDefinitionID()));
			}
			if(obf.getResourceDefinitionStateID()!=null && !obf.getResourceDefinitionStateID().isEmpty()){
				((IOutputBuildFile)bf).setResourceDefinitionStateUUID(UUID.valueOf(obf.getResourceDefinitionStateID()));
			}
			((IOutputBuildFile)bf).setTimestamp(new Timestamp(obf.getTimestamp()));
			// The promotion build path is read with no null check, so the old file is expected to
			// supply a non-null value.
			String promoBuildPath = obf.getPromotionBuildPath();
			// Paths of 1000 characters or fewer are kept unchanged even if they repeat entries;
			// only longer ones are rewritten with each entry kept once.
			if(promoBuildPath.length() > 1000) {
				promoBuildPath = removeDuplicates(promoBuildPath);
			}
			((IOutputBuildFile)bf).setPromotionBuildPath(promoBuildPath);
			((IOutputBuildFile)bf).setType(obf.getType());
			((IOutputBuildFile)bf).setOutputType(obf.getOutputType());
			// The sequential property may be unset, in which case getSequential returns null.
			((IOutputBuildFile)bf).setSequential(obf.getSequential()!=null && obf.getSequential().trim().equalsIgnoreCase("true")); //$NON-NLS-1$
			((IOutputBuildFile) bf).setHFS(obf.isHFS());
			((IOutputBuildFile) bf).setDeployType(obf.getDeployType());
			((IOutputBuildFile)bf).setConsumableAsSource(obf.isUsedAsInput());
			((IOutputBuildFile)bf).setModule(obf.getModule());
			((IOutputBuildFile)bf).setServiceProgram(obf.getServiceProgram());
		} else if(bf instanceof IInputBuildFile) {
			// The input build path is read with no null check and is deduplicated under the same
			// 1000-character rule as the promotion path.
			String buildPath = obf.getBuildPath();
			if(buildPath.length() > 1000) {
				buildPath = removeDuplicates(buildPath);
			}
			bf.setBuildPath(buildPath);
			if(obf.getComponentUUID()!=null && !obf.getComponentUUID().isEmpty()){
				ComponentHandle c = ScmFactory.eINSTANCE.createComponentHandle();
				c.setItemId(UUID.valueOf(obf.getComponentUUID()));
				((IInputBuildFile)bf).setComponent(c);
			}
			// Without a file UUID no file handle is set, and any file state UUID is ignored. With
			// both, the state is stored on the handle and also as the file's own state UUID.
			if(obf.getFileUUID()!=null && !obf.getFileUUID().isEmpty()){
				VersionableHandle vh = ScmFactory.eINSTANCE.createVersionableHandle();
				vh.setItemId(UUID.valueOf(obf.getFileUUID()));
				if(obf.getFileStateUUID()!=null && !obf.getFileStateUUID().isEmpty()){
					vh.setStateId(UUID.valueOf(obf.getFileStateUUID()));
					((IInputBuildFile)bf).setFileStateUUID(UUID.valueOf(obf.getFileStateUUID()));
				}
				((IInputBuildFile)bf).setFile(vh);
			}
			if(obf.getResourceDefinitionID()!=null && !obf.getResourceDefinitionID().isEmpty()){
				((IInputBuildFile)bf).setResourceDefinitionUUID(UUID.valueOf(obf.getResourceDefinitionID()));
			}
			if(obf.getResourceDefinitionStateID()!=null && !obf.getResourceDefinitionStateID().isEmpty()){
				((IInputBuildFile)bf).setResourceDefinitionStateUUID(UUID.valueOf(obf.getResourceDefinitionStateID()));
			}
			((IInputBuildFile)bf).setModule(obf.getModule());
			((IInputBuildFile)bf).setPathName(obf.getPathName());
			((IInputBuildFile)bf).setSCMLocation(obf.getSCMLocation());
			((IInputBuildFile)bf).setServiceProgram(obf.getServiceProgram());
			((IInputBuildFile)bf).setTimestamp(new Timestamp(obf.getTimestamp()));// orginial has long
			String promoBuildPath = obf.getPromotionBuildPath();
			if(promoBuildPath.length() > 1000) {
				promoBuildPath = removeDuplicates(promoBuildPath);
			}
			((IInputBuildFile)bf).setPromotionBuildPath(promoBuildPath);
			((IInputBuildFile)bf).setType(obf.getType());
			((IInputBuildFile)bf).setInputType(obf.getInputType());
			((IInputBuildFile) bf).setHFS(obf.isHFS());
			((IInputBuildFile)bf).setResolvedTo(obf.getResolvedTo());
		}
	}

	/**
	 * Removes duplicate entries from a colon-separated build path, keeping
	 * the first occurrence of each entry.
	 * 
	 * @param buildPath
	 *            build path to clean up
	 * @return duplicate-free build path
	 */
	private static String removeDuplicates(String buildPath) {
		// Splits on ':' and keeps the first occurrence of each entry in order. For example,
		// "a:b:a:c" becomes "a:b:c", and "a::b::c" becomes "a::b:c" because the empty entry is
		// kept once.
		StringBuilder result = new StringBuilder();
		Set<String> entries = new HashSet<String>();
		
		int start = 0;
		
		while (true) {
			// A trailing colon yields a final empty entry, and input with no colon at all is
			// handled as one entry.
			int end = buildPath.indexOf(':', start);
			String entry;
						
			if(end >= 0) {
				entry = buildPath.substring(start, end);
			}
			else {
				entry = buildPath.substring(start);
			}
			
			if(!entries.contains(entry)) {
				entries.add(entry);
				// The separator is decided by the builder's length, so an empty first entry adds
				// nothing. For example, ":a" becomes "a".
				if(result.length() > 0) {
					result.append(':');
				}
				result.append(entry);
			}	
			
			if(end < 0) {
				break;	
			}
			
			start = end + 1;
		}
		
		return result.toString();
	}

	/**
	 * Has two modes. An empty target is filled with newly created items, skipping incomplete
	 * files. A non-empty target is merged in place: entries are matched by key, updated and kept,
	 * unmatched entries are removed, and unmatched source files are appended.
	 */
	public static <T extends IBuildFileHandle>
	void convertBuildFiles(List<T> target, Collection<?> source, IItemType type){
		if(target.isEmpty()){
			for(Object o : source){
				// Source elements are unwrapped from Input or Output when needed; anything else
				// yields null and is skipped.
				com.ibm.team.enterprise.internal.buildmap.common.IBuildFile obf = getOldBuildFile(o);
				if(obf==null){
					continue;
				}
				// The item is created before the skip test, so a skipped file simply discards it.
				IBuildFile bf = (IBuildFile)type.createItem();
				// skip input files without a file UUID that lack a build file or build path
				if ((type.equals(IInputBuildFile.ITEM_TYPE) && ((obf.getFileUUID()==null || obf.getFileUUID().isEmpty()) && 
						((obf.getBuildFile() == null || obf.getBuildFile().isEmpty()) || 
						 (obf.getBuildPath() == null || obf.getBuildPath().isEmpty()))))||
					// skip output files without a build file
					(type.equals(IOutputBuildFile.ITEM_TYPE) &&
						(obf.getBuildFile() == null || obf.getBuildFile().isEmpty()) ))
				{
					// Example: an input with no file UUID, build file "X" and an empty build path
					// is skipped, but the same input with a file UUID is kept. An output is kept
					// whenever its build file name is non-empty.
					continue;
				}
				
				// obf is already an old build file, so getOldBuildFile returns it unchanged here.
				convertBuildFileContents(bf, getOldBuildFile(obf));
				// The cast is unchecked, so the given item type must create items assignable to
				// the list's element type.
				target.add((T)bf);
				
			}
		}
		else{
			// Indexes the source by key. When two source files share a primary key, both are
			// re-indexed under their alternate keys and the shared key is marked for removal.
			Set<String> keysToRemove = new HashSet<String>();
			HashMap<String, com.ibm.team.enterprise.internal.buildmap.common.IBuildFile> temp = new HashMap<String, com.ibm.team.enterprise.internal.buildmap.common.IBuildFile>(source.size());
			for(Object o : source){
				com.ibm.team.enterprise.internal.buildmap.common.IBuildFile obf = getOldBuildFile(o);
				if(obf == null){
					continue;
				}
				String key = getBuildFileKey(obf);
				com.ibm.team.enterprise.internal.buildmap.common.IBuildFile possibleCollision = temp
						.put(key, obf);
				if (possibleCollision != null) {
					keysToRemove.add(key);
					// If the alternate keys of colliding files are also equal, the later file
					// replaces the earlier one in the map.
					temp.put(getAlternateBuildFileKey(obf), obf);
					temp.put(getAlternateBuildFileKey(possibleCollision), possibleCollision);
				}
			}
			// The marked primary keys are removed only after the loop, so a third file with the
			// same key still detects the collision and is re-indexed as well.
			temp.keySet().removeAll(keysToRemove);
			Set<IBuildFileHandle> toRemove = new HashSet<IBuildFileHandle>();
			for(int i=0; i<target.size(); i++){
				IBuildFileHandle bfh = target.get(i);
				if(bfh instanceof IBuildFile){
					// The entry in the list is replaced by its working copy, so the updates below
					// land on the copy that the list now holds.
					IBuildFile bf = (IBuildFile) ((IBuildFile) bfh).getWorkingCopy();
					target.set(i, (T)bf);
					
					// The key must follow the same format as the old-side key. For example, an
					// output with build path "P", file "F" and output type "T" yields "PFT", and
					// an input with a file handle yields that file's UUID.
					String key = getBuildFileKey(bf);
					String altKey = getAlternateBuildFileKey(bf);

					// The primary key is tried before the alternate key. A matched source entry is
					// removed from the map, so it updates at most one target entry and is not
					// appended again below.
					if(temp.containsKey(key)){
						convertBuildFileContents(bf, temp.get(key));
						temp.remove(key);
					}
					else if (temp.containsKey(altKey)) {
						convertBuildFileContents(bf, temp.get(altKey));
						temp.remove(altKey);
					}
					else{
						// leftover, remove
						toRemove.add(bf);
					}
				}
				else{
					// Handles that are not full build file items cannot be read or updated, so
					// they are dropped.
					toRemove.add(bfh);
				}
			}
			// Removal waits until the indexed loop is done, so positions are not shifted while the
			// loop runs.
			target.removeAll(toRemove);
			// Whatever is left matched no target entry and is appended as new items. Unlike the
			// empty-target branch, these are not filtered for missing file UUIDs or names.
			for(com.ibm.team.enterprise.internal.buildmap.common.IBuildFile obf : temp.values()){
				IBuildFile bf = (IBuildFile)type.createItem();
				convertBuildFileContents(bf, obf);
				target.add((T)bf);
			}
		}

	}

	/**
	 * Returns the artifact inside an IOutput or IInput, the object itself when it is already an
	 * old build file, or null for any other object.
	 */
	protected static com.ibm.team.enterprise.internal.buildmap.common.IBuildFile getOldBuildFile(Object o) {
		if(o instanceof IOutput) {
			return (com.ibm.team.enterprise.internal.buildmap.common.IBuildFile)((IOutput)o).getArtifact();
		} 
		if(o instanceof IInput) {
			return (com.ibm.team.enterprise.internal.buildmap.common.IBuildFile) ((IInput) o).getArtifact();
		}
		if (o instanceof com.ibm.team.enterprise.internal.buildmap.common.IBuildFile) {
			return (com.ibm.team.enterprise.internal.buildmap.common.IBuildFile) o;
		}
		return null;
	}
	
	/**
	 * An input with a file handle is keyed by the file's item UUID. Any other file is keyed by
	 * build path plus build file, with the output type appended for outputs that have a non-empty
	 * one.
	 */
	protected static String getBuildFileKey(IBuildFile bf) {
		if(bf instanceof IInputBuildFile && (((IInputBuildFile)bf).getFile()!=null)) {
			return ((IInputBuildFile)bf).getFile().getItemId().getUuidValue();
		}
		String key = bf.getBuildPath()+bf.getBuildFile();
		if(bf instanceof IOutputBuildFile && ((IOutputBuildFile)bf).getOutputType()!=null && !(((IOutputBuildFile)bf).getOutputType().isEmpty())) {
			key = key + ((IOutputBuildFile)bf).getOutputType();
		}
		return key;
	}
	
	/**
	 * Mirrors the new-model key. The file UUID wins when it is non-empty, and the output type is
	 * appended whenever it is non-empty, whatever kind of file this is.
	 */
	protected static String getBuildFileKey(com.ibm.team.enterprise.internal.buildmap.common.IBuildFile bf) {
		if(bf.getFileUUID()!=null && !(bf.getFileUUID().isEmpty()) )
			return bf.getFileUUID();
		String key = bf.getBuildPath()+bf.getBuildFile();
		if(bf.getOutputType()!=null && !(bf.getOutputType().isEmpty())) {
			key = key + bf.getOutputType();
		}
		return key;
	}
	
	/**
	 * Extends the primary key with "altKey", then the type and the input or output type when
	 * present, so same-named files of different types can still be told apart.
	 */
	protected static String getAlternateBuildFileKey(IBuildFile bf) {
		String postScript = "altKey"; //$NON-NLS-1$
		if(bf instanceof IInputBuildFile && (((IInputBuildFile)bf).getType()!=null)) {
			IInputBuildFile ibf = (IInputBuildFile) bf;
			postScript = postScript + ibf.getType();
			if (ibf.getInputType() != null) {
				postScript = postScript + ibf.getInputType();
			}
		} else if (bf instanceof IOutputBuildFile && (((IOutputBuildFile)bf).getType()!=null)) {
			IOutputBuildFile obf = (IOutputBuildFile) bf;
			postScript = postScript + ((IOutputBuildFile)bf).getType();
			if (obf.getOutputType() != null) {
				postScript = postScript + obf.getOutputType();
			}
		}
		return getBuildFileKey(bf) + postScript;
	}
	
	protected static String getAlternateBuildFileKey(com.ibm.team.enterprise.internal.buildmap.common.IBuildFile bf) {
		String postScript = "altKey"; //$NON-NLS-1$
		// The type is appended without a null check, so by string concatenation a null type adds
		// the text "null".
		postScript = postScript + bf.getType();
		// Only one of the two is appended, and a non-empty input type takes precedence over the
		// output type.
		if (bf.getInputType() != null && !(bf.getInputType().isEmpty())) {
			postScript = postScript + bf.getInputType();
		} else if (bf.getOutputType() != null && !(bf.getOutputType().isEmpty())) {
			postScript = postScript + bf.getOutputType();
		}
		return getBuildFileKey(bf) + postScript;
	}

	public static com.ibm.team.enterprise.internal.buildmap.common.IBuildMap convert(IBuildMap buildmap) {
		// Fills a fresh old-model map, so the file sets start empty and converted entries are
		// simply added.
		com.ibm.team.enterprise.internal.buildmap.common.IBuildMap convertedBm = new BuildMap();
		return convert(convertedBm, buildmap);
	}
	
	public static com.ibm.team.enterprise.internal.buildmap.common.IBuildMap convert(com.ibm.team.enterprise.internal.buildmap.common.IBuildMap convertedBuildmap, IBuildMap buildmap) {
		convertBuildMapContents(convertedBuildmap, buildmap);
		convertBuildFiles(convertedBuildmap.getInputs(), buildmap.getInputs());
		convertBuildFiles(convertedBuildmap.getOutputs(), buildmap.getOutputs());
		// Parser outputs are replaced with a new set only when the source has some; otherwise the
		// target's existing parser outputs stay. They are stored as bare BuildFile objects rather
		// than wrapped in Output.
		if(!buildmap.getParserOutputs().isEmpty()) {
			convertedBuildmap.setParserOutputs(new HashSet<>());
			convertBuildFiles((Set)convertedBuildmap.getParserOutputs(), buildmap.getParserOutputs(), false);
		}
		// Logs are converted last and added to the target's existing log set.
		convertBuildLogs(convertedBuildmap.getLogs(), buildmap);
		return convertedBuildmap;
	}

	/**
	 * Only logs that are full BuildLog objects are converted; other handles are skipped. The log
	 * file and path become the build file and path, the host becomes the resource name, and the
	 * compacted flag becomes used-as-input.
	 */
	public static <T extends IBuildFileHandle, U> void convertBuildLogs(Set<IOutput> targetLogs, IBuildMap buildmap){
		List<IBuildLogHandle> sourceLogs = buildmap.getLogs();
		for(IBuildLogHandle sourceLog : sourceLogs) {
			BuildFile obf = new BuildFile();
			if(sourceLog instanceof BuildLog) {
				BuildLog sourceBuildLog = (BuildLog)sourceLog;
				obf.setBuildFile(sourceBuildLog.getLogFile());
				obf.setBuildPath(sourceBuildLog.getLogPath());
				obf.setUsedAsInput(sourceBuildLog.isCompacted());
				obf.setResourceName(sourceBuildLog.getHost());
				// getTimestamp() is dereferenced, so every converted log must carry a timestamp.
				obf.setTimestamp(sourceBuildLog.getTimestamp().getTime());
				obf.setSequential(Boolean.toString(sourceBuildLog.isSequential()));
				obf.setOutputType(sourceBuildLog.getType());
				UUID resDefUUID = sourceBuildLog.getResourceDefinitionUUID();
				if(resDefUUID!=null) {
					obf.setResourceDefinitionID(resDefUUID.getUuidValue());
				}
				UUID resDefStateUUID = sourceBuildLog.getResourceDefinitionStateUUID();
				if(resDefStateUUID!=null) {
					obf.setResourceDefinitionStateID(resDefStateUUID.getUuidValue());
				}
				UUID translatorUUID = sourceBuildLog.getTranslatorUUID();
				if(translatorUUID != null) {
					// The translator UUIDs are stored in the old model's data set definition
					// fields.
					obf.setDataSetDefinitionUUID(translatorUUID.getUuidValue());
					
				}
				UUID translatorStateUUID = sourceBuildLog.getTranslatorStateUUID();
				if(translatorStateUUID != null) {
					obf.setDataSetDefinitionStateUUID(translatorStateUUID.getUuidValue());
				}
				// The numeric index is kept as its decimal string in the input type field, for
				// example 3 becomes "3".
				obf.setInputType(String.valueOf(sourceBuildLog.getDdIndex()));
			
				targetLogs.add(new Output(obf));	
			}
		}
	}
	
	/**
	 * Copies identifiers only when the handle and its item id exist, so missing values leave the
	 * old map's fields untouched. The promotion result is copied only in this direction.
	 */
	protected static void convertBuildMapContents(com.ibm.team.enterprise.internal.buildmap.common.IBuildMap obm, IBuildMap bm){
		if(bm.getBuildableFile()!=null && bm.getBuildableFile().getItemId()!=null) {
			obm.setBuildableFile(bm.getBuildableFile().getItemId().getUuidValue());
		}
		if(bm.getBuildDefinition()!=null && bm.getBuildDefinition().getItemId()!=null) {
			obm.setBuildDefinitionUUID(bm.getBuildDefinition().getItemId().getUuidValue());
		}
		if(bm.getBuildResult()!=null && bm.getBuildResult().getItemId()!=null) {
			obm.setBuildResultUUID(bm.getBuildResult().getItemId().getUuidValue());
		}
		if(bm.getWorkspace()!=null && bm.getWorkspace().getItemId()!=null) {
			obm.setWorkspaceUUID(bm.getWorkspace().getItemId().getUuidValue());
		}
		UUID langDefUUID = bm.getLanguageDefinitionUUID();
		if (langDefUUID != null) {
			obm.getBuild().setLanguageDefinitionUuid(langDefUUID.getUuidValue());
		}
		UUID langDefStateUUID = bm.getLanguageDefinitionStateUUID();
		if (langDefStateUUID != null) {
			obm.getBuild().setLanguageDefinitionStateId(langDefStateUUID.getUuidValue());
		}
		UUID promotionResultUUID = (bm.getPromotionBuildResult() == null) ? null : bm.getPromotionBuildResult().getItemId();
		if(promotionResultUUID != null) {
			obm.setPromotionResultUUID(promotionResultUUID.getUuidValue());
		}
		obm.setBuildLabel(bm.getBuildLabel());
		// getBuild() must be non-null on the target, and these values are copied even when null.
		obm.getBuild().setLoadDirectory(bm.getFetchDestination());
		obm.getBuild().setSourceBuildMapSlug(bm.getPromotedSourceBuildMapSlug());
		obm.setResourcePrefix(bm.getResourcePrefix());
		obm.setSnapshot(bm.getSnapshot());

	}
	
	public static <T extends IBuildFileHandle, U> 
	void convertBuildFiles(Set<U> target, List<T> source){
		// Wraps each converted file in Input or Output, which is the form the old map's input and
		// output sets hold.
		convertBuildFiles(target, source, true);
	}
	public static <T extends IBuildFileHandle, U> 
	void convertBuildFiles(Set<U> target, List<T> source, boolean wrap){
		// Each source handle is cast to IBuildFile, so every source element must be a full item.
		for(T bf : source){
			BuildFile obf = new BuildFile();
			convertBuildFileContents(obf, (IBuildFile) bf);
			// When wrapping, a file that is neither an input nor an output is converted but not
			// added; without wrapping, every converted BuildFile is added.
			if(wrap) {
				if (bf instanceof IInputBuildFile) {
					target.add((U) new Input(obf));
				} else if (bf instanceof IOutputBuildFile) {
					target.add((U) new Output(obf));
				}
			} else {
				target.add((U)obf);
			}
		}
	}

	/**
	 * Copies a new-model file into an old one. Both branches read getTimestamp().getTime(), so the
	 * source timestamp must be non-null.
	 */
	protected static void convertBuildFileContents(com.ibm.team.enterprise.internal.buildmap.common.IBuildFile obf, IBuildFile bf){

		obf.setBuildFile(bf.getBuildFile());
		// For inputs this value is overwritten at the end by the expanded build path.
		obf.setBuildPath(bf.getBuildPath());
		if(bf instanceof IOutputBuildFile) {
			if(((IOutputBuildFile)bf).getResourceDefinitionUUID()!=null) {
				obf.setResourceDefinitionID(((IOutputBuildFile)bf).getResourceDefinitionUUID().getUuidValue());
			}
			if(((IOutputBuildFile)bf).getResourceDefinitionStateUUID()!=null) {
				obf.setResourceDefinitionStateID(((IOutputBuildFile)bf).getResourceDefinitionStateUUID().getUuidValue());
			}
			obf.setTimestamp(((IOutputBuildFile)bf).getTimestamp().getTime());
			obf.setPromotionBuildPath(((IOutputBuildFile)bf).getPromotionBuildPath());
			obf.setType(((IOutputBuildFile)bf).getType());
			obf.setOutputType(((IOutputBuildFile)bf).getOutputType());
			obf.setSequential(Boolean.toString(((IOutputBuildFile)bf).isSequential()));
			obf.setHFS(bf.isHFS());
			obf.setDeployType(((IOutputBuildFile)bf).getDeployType());
			obf.setUsedAsInput(((IOutputBuildFile)bf).isConsumableAsSource());
			obf.setModule(getStringNotNull(((IOutputBuildFile) bf).getModule()));
			obf.setServiceProgram(((IOutputBuildFile)bf).getServiceProgram());
		} else if(bf instanceof IInputBuildFile) {
			if(((IInputBuildFile) bf).getComponent()!=null && ((IInputBuildFile) bf).getComponent().getItemId()!=null) {
				obf.setComponentUUID(((IInputBuildFile) bf).getComponent().getItemId().getUuidValue());
			}
			if(((IInputBuildFile) bf).getFile()!=null && ((IInputBuildFile) bf).getFile().getItemId()!=null) {
				obf.setFileUUID(((IInputBuildFile) bf).getFile().getItemId().getUuidValue());
				if(((IInputBuildFile) bf).getFileStateUUID()!=null) {
					obf.setFileStateUUID(((IInputBuildFile) bf).getFileStateUUID().getUuidValue());
				}
			}
			if(((IInputBuildFile) bf).getResourceDefinitionUUID()!=null) {
				obf.setResourceDefinitionID(((IInputBuildFile) bf).getResourceDefinitionUUID().getUuidValue());
			}
			if(((IInputBuildFile) bf).getResourceDefinitionStateUUID()!=null) {
				obf.setResourceDefinitionStateID(((IInputBuildFile) bf).getResourceDefinitionStateUUID().getUuidValue());
			}
			obf.setModule(getStringNotNull(((IInputBuildFile) bf).getModule()));
			obf.setPathName(getStringNotNull(((IInputBuildFile) bf).getPathName()));
			String scmLocation = ((IInputBuildFile) bf).getSCMLocation();
			if (scmLocation != null) {
				obf.setSCMLocation(scmLocation);
				// the project name is the part of the SCM location before the first '/'
				int projectInde = scmLocation
						.indexOf('/');
				// The index must be greater than zero. For example, "proj/src/a.cbl" gives project
				// "proj", while "/src" or a location without '/' leaves the project name unset.
				if (projectInde > 0) {
					String projectName = scmLocation.substring(0, projectInde);
					if (projectName != null) {
						obf.setProjectName(projectName);
					}
				}
			}
			obf.setServiceProgram(((IInputBuildFile) bf).getServiceProgram());
			obf.setTimestamp(((IInputBuildFile) bf).getTimestamp().getTime());// orginial has long
			obf.setPromotionBuildPath(getStringNotNull(((IInputBuildFile) bf).getPromotionBuildPath()));
			obf.setType(((IInputBuildFile) bf).getType());
			obf.setInputType(getStringNotNull(((IInputBuildFile) bf).getInputType()));
			obf.setHFS(bf.isHFS());
			obf.setResolvedTo(((IInputBuildFile) bf).getResolvedTo());
			// Replaces the raw build path set earlier, so inputs carry the expanded form in the
			// old model.
			obf.setBuildPath(((IInputBuildFile) bf).getExpandedBuildPath());
	
			}
	}

	/**
	 * Maps null to an empty string; any other value is returned unchanged.
	 */
	protected static String getStringNotNull(String string) {
		if (string == null) {
			return ""; //$NON-NLS-1$
		}
		return string;
	}

}
