package com.ibm.team.enterprise.buildablesubset.common.util;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetWorkItemCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.CriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelFactory;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.StringHelper;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.SubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaWorkItem;
import com.ibm.team.enterprise.buildablesubset.common.model.IStringHelper;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class BuildableSubsetUtil {

	/**
	 * Two keys are equal when both the component id and the file item id match. hashCode sums the
	 * two hashes, which keeps equal keys in the same bucket.
	 */
	public static class FileDescKey {
		UUID	componentId;
		UUID	fileItemId;

		public FileDescKey(ISubsetFileDesc desc) {
			componentId = desc.getComponent().getItemId();
			fileItemId = desc.getFileItem().getItemId();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			FileDescKey key = (FileDescKey) obj;
			if (key.componentId.equals(componentId) && key.fileItemId.equals(fileItemId)) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			final int PRIME = 31;
			return PRIME + ((componentId == null) ? 0 : componentId.hashCode()) + ((fileItemId == null) ? 0 : fileItemId.hashCode());
		}

	}

	/**
	 * Same identity rule as FileDescKey, applied to IBuildableFileDesc2.
	 */
	public static class BuildableFileDesc2Key {
		UUID	componentId;
		UUID	fileItemId;

		public BuildableFileDesc2Key(IBuildableFileDesc2 desc) {
			componentId = desc.getComponent().getItemId();
			fileItemId = desc.getFileItem().getItemId();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			BuildableFileDesc2Key key = (BuildableFileDesc2Key) obj;
			if (key.componentId.equals(componentId) && key.fileItemId.equals(fileItemId)) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			final int PRIME = 31;
			return PRIME + ((componentId == null) ? 0 : componentId.hashCode()) + ((fileItemId == null) ? 0 : fileItemId.hashCode());
		}

	}

	public static IComponentHandle createComponentHandle(String componentId) {
		// Only builds a handle from the id string. It does not check that the item exists.
		return (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentId), null);
	}

	/**
	 * <p>
	 * This creates an IBuildDefinitionHandle which may point at a resource that does not exist.
	 * </p>
	 * <p>
	 * You still need to check this handle makes sense elsewhere.
	 * </p>
	 *
	 * @param itemUUID The item id that the handle should point at
	 * @return The new handle
	 */
	public static IBuildDefinitionHandle createBuildDefinitionHandle(String itemUUID) {
		return (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(itemUUID), null);
	}

	public static IContributorHandle createContributorHandle(String itemUUID) {
		return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(itemUUID), null);
	}

	public static IWorkspaceHandle createWorkspaceHandle(String itemUUID) {
		return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(itemUUID), null);
	}

	public static IFileItemHandle createFileItemHandle(String itemUUID) {
		return (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(itemUUID), null);
	}

	/**
	 * Gets the old slug associated with a workspace and a label
	 *
	 * @param 	label
	 * @param 	workspaceUUID
	 * @return
	 */
	public static String getOldSlug(String label, String workspaceUUID) {
		StringBuffer slugBuffer = new StringBuffer();

		slugBuffer.append("_workspaceUUID=").append(workspaceUUID);
		slugBuffer.append("_buildableSubsetLabel=").append(createURLEncodedName(label));
		return slugBuffer.toString();
	}

	/**
	 * Get the slug associated with a build definition and a label.
	 *
	 * @param label
	 * @param buildDefinitionUUID
	 * @return
	 */
	public static String getSlug(String label, String buildDefinitionUUID) {
		StringBuffer slugBuffer = new StringBuffer();
		slugBuffer.append("_buildDefinitionUUID=").append(buildDefinitionUUID);
		// StringBuffer appends a null label as the text "null". For example, label "a b" gives
		// "_buildDefinitionUUID=<id>_buildableSubsetLabel=a+b".
		slugBuffer.append("_buildableSubsetLabel=").append(label == null ? label : createURLEncodedName(label));
		return slugBuffer.toString();

	}

	/**
	 * Given a slug, retrieves the Label that this slug represents
	 *
	 * @param slug
	 * @return
	 */
	public static String getLabelFromSlug(String slug) {
		if (slug != null && !slug.isEmpty()) {

			int idx = slug.indexOf("_buildableSubsetLabel=");
			if (idx > -1) {
				idx += "_buildableSubsetLabel=".length();
				// Everything after the marker is the label. URL encoding turns '=' into %3D, so
				// the marker text cannot reappear inside an encoded label.
				String encodedLabel = slug.substring(idx);
				try {
					return URLDecoder.decode(encodedLabel, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return encodedLabel;
				}
			}
		}
		// Null, empty, or marker-less slugs are returned unchanged.
		return slug;
	}

	/**
	 * Given a build definition slug, retrieves the BuildDefinition handle from it
	 *
	 * @param slug
	 * @return
	 */
	public static IBuildDefinitionHandle getBuildDefinitionFromSlug(String slug) {
		if (slug != null && !slug.isEmpty()) {
			int idx = slug.indexOf("_buildDefinitionUUID=");
			if (idx > -1) {
				idx += "_buildDefinitionUUID=".length();
				// The UUID lies between the two markers. Old workspace slugs, and slugs where the
				// label marker comes first or directly follows the definition marker, give null.
				int stopIdx = slug.indexOf("_buildableSubsetLabel=");
				if (stopIdx > idx) {
					String uuid = slug.substring(idx, stopIdx);
					try {
						return (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
					} catch (IllegalArgumentException e) {
						// this typically happens when the UUID given is invalid, doesn't matter, this method should not throw an exception
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks if the slug given was an old slug
	 * without build definition parameter
	 *
	 * @param buildableSubsetSlug
	 */
	public static boolean isOldSlug(String buildableSubsetSlug) {

		// Old slugs are recognised only by the workspace marker, not by the absence of the build
		// definition marker.
		if (buildableSubsetSlug.indexOf("_workspaceUUID=") > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Converts the old slug to a new slug by adding the build definition.
	 *
	 * @param oldSlug
	 * @param buildDefinitionUUID
	 * @return
	 */
	public static String convertToNewSlug(String oldSlug, String buildDefinitionUUID) {
		// The workspace part is dropped and the encoded label is kept as is. For example,
		// "_workspaceUUID=W_buildableSubsetLabel=x" becomes
		// "_buildDefinitionUUID=B_buildableSubsetLabel=x".
		int index = oldSlug.indexOf("_buildableSubsetLabel=");
		if (index > -1) {
			String encodedLabel = oldSlug.substring(index);
			return "_buildDefinitionUUID=" + buildDefinitionUUID + encodedLabel;

		}
		return oldSlug;
	}

	public static String createURLEncodedName(String name) {
		try {
			// Java always supports UTF-8, so the fallback below is not reached in practice.
			return URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return name; // fall back and just return the name
		}
	}

	/**
	 * Returns the UUID identifying the required criterion from a reference. A reference can be in the form of just a UUID or a UUID followed by path. This method extracts the UUID from the reference
	 * and strips out the path.
	 *
	 * @param reference
	 * @return The UUID
	 */
	public static String getReferencedCriterionUUID(String reference) {
		// For example, "uuid/sub/path" gives "uuid", and a reference without '/' comes back whole.
		int slash = reference.indexOf('/');
		if (slash != -1) {
			return reference.substring(0, slash);
		}
		return reference;
	}

	/**
	 * Tests if two criteria can be merged together and if so merges them. The strategy for determining whether two criteria can be merged together depends on the type of criteria, so this method
	 * will delegate the work to the most appropriate utility method.
	 *
	 * @param newCriteria
	 * @param existingCriteria
	 * @param files
	 * @return true iff the two criteria were merged into the existing criteria.
	 */
	public static boolean reconcile(ISubsetCriteria newCriteria, ISubsetCriteria existingCriteria, Collection<ISubsetFileDesc> files) {
		boolean result = false;
		if (newCriteria != null && existingCriteria != null) {
			// Work item criteria merge only when the new criterion covers every work item of the
			// existing one. The existing criterion then takes the new include flags and also
			// receives the new additional work items.
			if (newCriteria instanceof ICriteriaWorkItem && existingCriteria instanceof ICriteriaWorkItem) {
				ICriteriaWorkItem newWiCriteria = (ICriteriaWorkItem) newCriteria;
				ICriteriaWorkItem existingWiCriteria = (ICriteriaWorkItem) existingCriteria;
				List<UUID> newWIHandles = (List<UUID>) newWiCriteria.getWorkItems().stream().map(wi -> ((IWorkItemHandle) wi).getItemId()).collect(Collectors.toList());
				List<UUID> existingWIHandles = (List<UUID>) existingWiCriteria.getWorkItems().stream().map(wi -> ((IWorkItemHandle) wi).getItemId()).collect(Collectors.toList());
				if (newWIHandles.containsAll(existingWIHandles)) {
					existingWiCriteria.setIncludeChildren(newWiCriteria.isIncludeChildren());
					existingWiCriteria.setIncludeImpacted(newWiCriteria.isIncludeImpacted());
					existingWiCriteria.getAdditionalWorkItems().addAll(newWiCriteria.getAdditionalWorkItems());
					return true;
				}
			}
			if (newCriteria instanceof CriteriaSubset && existingCriteria instanceof CriteriaSubset) {
				CriteriaSubset newSubsetCriteria = (CriteriaSubset) newCriteria;
				CriteriaSubset existingSubsetCriteria = (CriteriaSubset) existingCriteria;
				// Subset criteria merge when both point at the same subset item. Their child
				// criteria are merged recursively without rewriting file references.
				if (newSubsetCriteria.getSubset().getItemId().equals(existingSubsetCriteria.getSubset().getItemId())) {
					mergeCriteria2(existingSubsetCriteria.getChildCriteria().getReferences(), newSubsetCriteria.getChildCriteria().getReferences(), files, false);
					return true;
				}
			}
		}
		return result;

	}

	/**
	 * Returns the list of Objects referenced by the given buildable file. A buildable file can refer to multiple build criteria and criteria can also refer to other build criteria.
	 *
	 * @param file A file in the buildable subset
	 * @param criteria A collection of the build criteria in the buildable subset
	 * @return The list of referenced objects, or null if file or criteria is null.
	 */
	public static List<Object> getReferencedCriterion(IBuildableFileDesc file, List<IBuildableSubsetCriteria> criteria) {
		List<Object> result = null;
		if (file != null && criteria != null) {
			result = new ArrayList<Object>();
			for (Iterator<String> itr = file.getCriteriaReferences().iterator(); itr.hasNext();) {
				String reference = itr.next();
				String uuid = BuildableSubsetUtil.getReferencedCriterionUUID(reference);
				// Every criterion whose UUID matches is dereferenced with the full reference,
				// including its path. Null results are skipped, so the list may be shorter than
				// the reference count.
				for (Iterator<IBuildableSubsetCriteria> citr = criteria.iterator(); citr.hasNext();) {
					IBuildableSubsetCriteria criterion = citr.next();
					if (uuid.equals(criterion.getUUID().getUuidValue())) {
						Object o = criterion.deref(reference);
						if (o != null) {
							result.add(o);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Method that merges two sets of buildable files, it recycles the existingFiles by adding it to it rather than generating a new list.
	 *
	 * @param existingFiles The list of existing files, this will be recycled and may be updated
	 * @param newFiles The list of new files to merge into the existing ones
	 * @return The files that were added to existingFiles
	 */
	public static List<IBuildableFileDesc> merge(List<IBuildableFileDesc> existingFiles, Collection<IBuildableFileDesc> newFiles, boolean forceSCMPathUpdate) {
		// Reports only files that were added. Existing files changed by the merge are not
		// returned.
		return merge(existingFiles, newFiles, forceSCMPathUpdate, false);
	}

	/**
	 * Method that merges two sets of buildable files, it recycles the existingFiles by adding it to it rather than generating a new list.
	 *
	 * @param existingFiles The list of existing files, this will be recycled and may be updated
	 * @param newFiles The list of new files to merge into the existing ones
	 * @return The files that were added and, if returnMergedFiles is set, the existing files that changed (alwaysBuild flag, criteria references or SCM path)
	 */
	public static List<IBuildableFileDesc> merge(List<IBuildableFileDesc> existingFiles, Collection<IBuildableFileDesc> newFiles, boolean forceSCMPathUpdate, boolean returnMergedFiles) {
		List<IBuildableFileDesc> result = new ArrayList<IBuildableFileDesc>();
		if (newFiles != null && !newFiles.isEmpty()) {
			for (IBuildableFileDesc newFile : newFiles) {
				// Lookup relies on IBuildableFileDesc.equals and scans the list for each new file.
				// A duplicate inside newFiles finds the copy added earlier in this loop and merges
				// into it.
				int existingIndex = existingFiles.indexOf(newFile);
				if (existingIndex >= 0) {
					// Existing file
					IBuildableFileDesc existingFile = existingFiles.get(existingIndex);

					boolean origAlwaysBuild = existingFile.isAlwaysBuild();
					String origScmPath = existingFile.getScmPath();
					int origReferenceCount = existingFile.getCriteriaReferences().size();

					// Merge in the criteria references
					for (String reference : newFile.getCriteriaReferences()) {
						if (!existingFile.getCriteriaReferences().contains(reference)) {
							existingFile.getCriteriaReferences().add(reference);
						}
					}

					// Merge in alwaysBuild flag
					existingFile.setAlwaysBuild(existingFile.isAlwaysBuild() || newFile.isAlwaysBuild());

					// Update the SCM path with latest workspace path
					if (forceSCMPathUpdate || existingFile.getScmPath() == null || existingFile.getScmPath().isEmpty()) {
						existingFile.setScmPath(newFile.getScmPath());
					}

					// A changed reference count reliably shows a change, because references are
					// only ever added, never removed. equivalent treats null and empty paths as
					// the same, so "" replaced by null is not reported.
					if (returnMergedFiles && (origAlwaysBuild != existingFile.isAlwaysBuild() || origReferenceCount != existingFile.getCriteriaReferences().size() || !equivalent(origScmPath, existingFile.getScmPath()))) {
						result.add(existingFile);
					}

				} else {
					// Add to existing files, remember to reuse the pointer (and save memory)
					existingFiles.add(newFile);
					result.add(newFile);
				}
			}
		}
		return result;
	}

	/**
	 * Null and empty strings are equal to each other and unequal to any non-empty string.
	 */
	private static boolean equivalent(String s1, String s2) {
		if (s1 == null || s1.isEmpty()) {
			if (s2 == null || s2.isEmpty()) {
				return true;
			}
			return false;
		}
		if (s2 == null || s2.isEmpty()) {
			return false;
		}
		return s1.equals(s2);
	}

	public static List<IBuildableFileDesc2> merge2(List<IBuildableFileDesc2> existingFiles, Collection<IBuildableFileDesc2> newFiles, boolean updateSCMPath) {
		List<IBuildableFileDesc2> result = new ArrayList<IBuildableFileDesc2>();
		if (newFiles != null && !newFiles.isEmpty()) {
			// Keyed by component and file item ids. Capacity is sized for both lists so the map
			// need not grow while new files are added.
			Map<BuildableFileDesc2Key, IBuildableFileDesc2> cachedExistingFiles = new HashMap<BuildableFileDesc2Key, IBuildableFileDesc2>(existingFiles.size() + newFiles.size());
			for (IBuildableFileDesc2 file : existingFiles) {
				cachedExistingFiles.put(new BuildableFileDesc2Key(file), file);
			}

			for (IBuildableFileDesc2 newFile : newFiles) {
				BuildableFileDesc2Key key = new BuildableFileDesc2Key(newFile);
				IBuildableFileDesc2 existingFile = cachedExistingFiles.get(key);
				if (existingFile != null) {
					// Merge in the criteria references
					for (String reference : newFile.getCriteriaReferences()) {
						if (!existingFile.getCriteriaReferences().contains(reference)) {
							existingFile.getCriteriaReferences().add(reference);
						}
					}

					// Merge in alwaysBuild flag
					existingFile.setAlwaysBuild(existingFile.isAlwaysBuild() || newFile.isAlwaysBuild());

					// Update the SCM path with latest workspace path
					if (updateSCMPath || existingFile.getScmPath() == null || existingFile.getScmPath().isEmpty()) {
						existingFile.setScmPath(newFile.getScmPath());
					}

				} else {
					// Add to existing files, remember to reuse the pointer (and save memory)
					existingFiles.add(newFile);
					result.add(newFile);
					// New files go into the map too, so a later duplicate in newFiles merges into
					// this one instead of being added twice.
					cachedExistingFiles.put(key, newFile);
				}
			}
		}
		return result;
	}

	/**
	 * References are compared by their getValue_2 text, not by object identity. Missing ones are
	 * collected and appended only after the loop. Unlike merge and merge2, the SCM path is not
	 * touched here.
	 */
	private static void updateExistingEntry(ISubsetFileDesc newFile, ISubsetFileDesc existingFile) {
		// Merge in the criteria references
		List<StringHelper> missingRefs = new ArrayList<>();
		for (StringHelper reference : (List<StringHelper>) newFile.getCriteriaRefs()) {
			List<String> refs = new ArrayList<>();
			for (Object o : existingFile.getCriteriaRefs()) {
				if (o instanceof StringHelper) {
					StringHelper helper = (StringHelper) o;
					refs.add(helper.getValue_2());
				}

			}
			if (!refs.contains(reference.getValue_2())) {
				missingRefs.add(reference);
			}
		}
		existingFile.getCriteriaRefs().addAll(missingRefs);
		// Merge in alwaysBuild flag
		existingFile.setAlwaysBuild(existingFile.isAlwaysBuild() || newFile.isAlwaysBuild());
	}

	/**
	 * Method that merges two sets of buildable files, it recycles the existingFiles by adding it to it rather than generating a new list.
	 *
	 * @param existingFiles The list of existing files, this will be recycled and may be updated
	 * @param newFiles The list of new files to merge into the existing ones
	 * @return The existing files list, with the new files merged in
	 */
	public static List<ISubsetFileDesc> merge3(List<ISubsetFileDesc> existingFiles, List<ISubsetFileDesc> newFiles) {
		if (newFiles != null && !newFiles.isEmpty()) {
			Map<FileDescKey, ISubsetFileDesc> cachedExistingFiles = new HashMap<FileDescKey, ISubsetFileDesc>(existingFiles.size() + newFiles.size());
			existingFiles.stream().forEach(file -> {
				cachedExistingFiles.put(new FileDescKey(file), file);
			});

			newFiles.stream().forEach(newFile -> {
				FileDescKey key = new FileDescKey(newFile);
				ISubsetFileDesc exisitingFile = cachedExistingFiles.get(key);
				if (exisitingFile != null) {
					updateExistingEntry(newFile, exisitingFile);
				} else {
					// Add to existing files, remember to reuse the pointer (and save memory)
					existingFiles.add(newFile);
					cachedExistingFiles.put(key, newFile);
				}
			});
		}
		return existingFiles;
	}

	/**
	 * Method that merges two sets of buildable criteria, it recycles the existingCriteria by adding it to it rather than generating a new list.
	 *
	 * @param existingCriteria
	 * @param newCriteria
	 * @return The criteria that were added to existingCriteria.
	 */
	public static List<IBuildableSubsetCriteria> merge(List<IBuildableSubsetCriteria> existingCriteria, Collection<IBuildableSubsetCriteria> newCriteria) {
		// Always rewrites file references of reconciled criteria.
		return mergeCriteria(existingCriteria, newCriteria, true);
	}

	/**
	 * Method that merges two sets of buildable criteria, it recycles the existingCriteria by adding it to it rather than generating a new list.
	 *
	 * @param existingCriteria
	 * @param newCriteria
	 * @return The criteria that were added to existingCriteria.
	 */
	public static List<ISubsetCriteria> merge3(Collection<ISubsetCriteria> existingCriteria, Collection<ISubsetCriteria> newCriteria, Collection<ISubsetFileDesc> files) {
		// Rewrites references in the given files to the surviving criteria.
		return mergeCriteria2(existingCriteria, newCriteria, files, true);
	}

	public static List<ISubsetCriteria> mergeCriteria2(Collection<ISubsetCriteria> existingCriteria, Collection<ISubsetCriteria> newCriteria, Collection<ISubsetFileDesc> files, boolean updateReferences) {
		List<ISubsetCriteria> result = new ArrayList<ISubsetCriteria>();
		if (newCriteria != null && !newCriteria.isEmpty()) {
			for (ISubsetCriteria newCriterion : newCriteria) {
				boolean isNew = true;
				if (existingCriteria != null) {
					for (ISubsetCriteria existingCriterion : existingCriteria) {
						// Only criteria of the same dynamic kind are compared. One new criterion
						// can reconcile with several existing ones, because the loop does not stop
						// at the first match.
						if (isDynamic(existingCriterion) == isDynamic(newCriterion)) {
							if (BuildableSubsetUtil.reconcile(newCriterion, existingCriterion, files)) {
								isNew = false;

								if (updateReferences) {
									// Need to update all uuid in file.criteriaRef to point to the existing criteria instead of the new one
									String existingUUID = existingCriterion.getInternalId().getUuidValue();
									String newUUID = newCriterion.getInternalId().getUuidValue();
									// Every reference in every file that starts with the new
									// criterion's UUID is rewritten to the existing UUID, keeping
									// any "/path" suffix.
									for (ISubsetFileDesc file : files) {
										for (ListIterator<StringHelper> iterator = file.getCriteriaRefs().listIterator(); iterator.hasNext();) {
											updateRefForStringHelper(iterator.next(), newUUID, existingUUID);
										}
									}
								}
							}
						}
					}
				}
				if (isNew) {
					existingCriteria.add(newCriterion);
					result.add(newCriterion);
					isNew = false;
				}

			}
		}
		return result;
	}

	/**
	 * Criteria that are neither subset nor work item criteria always count as static.
	 */
	public static boolean isDynamic(ISubsetCriteria criterion) {
		boolean result = false;
		if (criterion instanceof ICriteriaSubset) {
			if (((ICriteriaSubset) criterion).isDynamic()) {
				result = true;
			}
		}
		if (criterion instanceof ICriteriaWorkItem) {
			if (((ICriteriaWorkItem) criterion).isDynamic()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Method that merges two sets of buildable criteria, it recycles the existingCriteria by adding it to it rather than generating a new list.
	 *
	 * @param existingCriteria
	 * @param newCriteria
	 * @return The criteria that were added to existingCriteria.
	 */
	public static List<IBuildableSubsetCriteria> mergeCriteria(List<IBuildableSubsetCriteria> existingCriteria, Collection<IBuildableSubsetCriteria> newCriteria, boolean updateReferences) {
		List<IBuildableSubsetCriteria> result = new ArrayList<IBuildableSubsetCriteria>();
		if (newCriteria != null && !newCriteria.isEmpty()) {
			for (IBuildableSubsetCriteria newCriterion : newCriteria) {
				boolean isNew = true;
				if (existingCriteria != null) {
					for (IBuildableSubsetCriteria existingCriterion : existingCriteria) {
						if (existingCriterion.isDynamic() == newCriterion.isDynamic()) {
							if (newCriterion.reconcile(existingCriterion)) {
								isNew = false;

								if (updateReferences) {
									// Need to update all uuid in file.criteriaRef to point to the existing criteria instead of the new one
									String existingUUID = existingCriterion.getUUID().getUuidValue();
									String newUUID = newCriterion.getUUID().getUuidValue();
									// Unlike mergeCriteria2, only the new criterion's own file
									// descs are rewritten here. A ref whose rewritten form is
									// already in the list is left unchanged, so the list never
									// gets a duplicate.
									for (IBuildableFileDesc file : newCriterion.getBuildableFileDescs()) {
										for (ListIterator<String> iterator = file.getCriteriaReferences().listIterator(); iterator.hasNext();) {
											String newRef = getUpdatedRef(iterator.next(), newUUID, existingUUID);
											if (newRef != null && !file.getCriteriaReferences().contains(newRef)) {
												iterator.set(newRef);
											}
										}
									}
								}
							}
						}
					}
				}
				if (isNew) {
					existingCriteria.add(newCriterion);
					result.add(newCriterion);
					isNew = false;
				}

			}
		}
		return result;
	}

	public static ISubsetFileDesc createFileDesc(String compUUID, String fileUUID) {
		ISubsetFileDesc desc = ModelFactory.eINSTANCE.createSubsetFileDesc();
		desc.setComponent(createComponentHandle(compUUID));
		desc.setFileItem(createFileItemHandle(fileUUID));
		return desc;
	}

	public static class SubsetMergeResults {
		public List<IBuildableSubsetCriteria>	addedCriteria	= null;
		public List<IBuildableFileDesc>			addedAndMergedFiles	= null;
	}

	public static class SubsetMergeResults2 {
		public List<ISubsetCriteria>		addedCriteria		= null;
		public List<ISubsetFileDesc>		addedAndMergedFiles	= null;
	}

	public static SubsetMergeResults2 merge3(List<ISubsetFileDesc> files, List<ISubsetCriteria> criteria, ISubset mergeSubset) {
		SubsetMergeResults2 result = new SubsetMergeResults2();
		if (mergeSubset != null) {
			// Criteria and files are read from the working copy when the given subset is not one.
			mergeSubset = mergeSubset.isWorkingCopy() ? mergeSubset : (ISubset) mergeSubset.getWorkingCopy();
			List<ISubsetCriteria> newCriteria = mergeSubset.getCriteria().getReferences();
			List<ISubsetFileDesc> newFiles = mergeSubset.getFileDescs();

			// Both result fields stay null when the subset is null or has nothing to merge.
			if ((newCriteria != null && newCriteria.size() > 0) || (newFiles != null && newFiles.size() > 0)) {
				// The criteria merge runs before the file merge on purpose: it rewrites the
				// references in newFiles from a reconciled new criterion's UUID to the existing
				// one's, so the files merged next already point at criteria that stay in the list.
				result.addedCriteria = BuildableSubsetUtil.merge3(criteria, newCriteria, newFiles);
				// merge3 on files returns the whole existingFiles list, so addedAndMergedFiles
				// holds every file rather than only the added or changed ones.
				result.addedAndMergedFiles = BuildableSubsetUtil.merge3(files, newFiles);
			}
		}
		return result;
	}

	public static boolean containsFile(Collection<ISubsetFileDesc> currFiles, IVersionableHandle file, IComponentHandle component) {
		// Matches on both component and file item ids, so the same file item in another component
		// is not a match.
		boolean alreadyContains = currFiles.stream().anyMatch(f -> f.getComponent().getItemId().equals(component.getItemId()) && f.getFileItem().getItemId().equals(file.getItemId()));
		return alreadyContains;
	}

	public static boolean containsFile(ISubsetFileDesc file, Collection<UUID> files) {
		// Only SubsetFileDesc instances are checked. Any other implementation, or a file without
		// an item id, gives false.
		if (file instanceof SubsetFileDesc) {
			SubsetFileDesc subsetFile = (SubsetFileDesc) file;
			UUID fileUUID = subsetFile.getFileItem().getItemId();
			if (fileUUID == null) {
				return false;
			}
			return files.stream().anyMatch(uuid -> uuid.equals(fileUUID));
		}
		return false;
	}

	public static boolean containsFileWithRef(ISubsetFileDesc file, Collection<ISubsetFileDesc> files) {
		List<SubsetFileDesc> subsetFiles = files.stream().map(f -> (SubsetFileDesc) f).collect(Collectors.toList());
		if (file instanceof SubsetFileDesc) {
			SubsetFileDesc f = (SubsetFileDesc) file;
			// Matching uses the internal id rather than the file item id, and also requires the
			// same criteria references.
			UUID fileUUID = f.getInternalId();
			if (fileUUID == null) {
				return false;
			}
			return subsetFiles.stream().anyMatch(subsetFile -> subsetFile.getInternalId().equals(fileUUID) && areCriteriaRefsSame(subsetFile.getCriteriaRefs(), file.getCriteriaRefs()));
		}
		return false;
	}

	public static boolean areCriteriaRefsSame(List<IStringHelper> criteriaRefs1, List<IStringHelper> criteriaRefs2) {
		// Joins the reference values in order, so the same refs in a different order compare
		// unequal.
		String criteriaRefsString1 = criteriaRefs1.stream().map(helper -> helper.getValue_2()).collect(Collectors.joining());
		String criteriaRefsString2 = criteriaRefs2.stream().map(helper -> helper.getValue_2()).collect(Collectors.joining());
		return criteriaRefsString1.equals(criteriaRefsString2);
	}

	public static List<UUID> collectSubsetFileDescUUIDs(Collection<ISubsetFileDesc> files) {
		// Non-SubsetFileDesc entries and files without an item id are left out.
		List<SubsetFileDesc> subsetFiles = files.stream().filter(SubsetFileDesc.class::isInstance).map(SubsetFileDesc.class::cast).collect(Collectors.toList());
		return subsetFiles.stream().map(file -> file.getFileItem().getItemId()).filter(uuid -> uuid != null).collect(Collectors.toList());
	}

	public static SubsetMergeResults merge(List<IBuildableFileDesc> files, List<IBuildableSubsetCriteria> criteria, IBuildableSubset mergeSubset) {
		SubsetMergeResults result = new SubsetMergeResults();
		if (mergeSubset != null) {
			List<IBuildableSubsetCriteria> newCriteria = mergeSubset.getCriteria();
			List<IBuildableFileDesc> newFiles = mergeSubset.getBuildableFileDescs();

			if ((newCriteria != null && newCriteria.size() > 0) || (newFiles != null && newFiles.size() > 0)) {
				result.addedCriteria = BuildableSubsetUtil.merge(criteria, newCriteria);
				// The old model always forces the SCM path update and also reports merged files,
				// not only added ones.
				result.addedAndMergedFiles = BuildableSubsetUtil.merge(files, newFiles, true, true);
			}
		}
		return result;
	}

	public static String getUpdatedRef(String reference, String newUUID, String existingUUID) {
		String result = null;
		if (reference != null) {
			// Returns null when the reference does not start with newUUID, and callers treat that
			// as "leave unchanged".
			if (reference.startsWith(newUUID)) {
				// String.replace swaps every occurrence of newUUID, not only the prefix. For
				// example, "N/path" with N mapped to E gives "E/path".
				result = reference.replace(newUUID, existingUUID);
			}
		}
		return result;
	}

	public static void updateRefForStringHelper(StringHelper referenceHelper, String newUUID, String existingUUID) {
		String reference = referenceHelper.getValue_2();
		if (reference != null) {
			if (reference.startsWith(newUUID)) {
				referenceHelper.setValue(reference.replace(newUUID, existingUUID));
			}
		}
	}

	public static void associateFilesWithCriteria(IBuildableSubset2 subset) {
		if (subset != null) {
			for (IBuildableSubsetCriteria2 criterion : subset.getCriteria()) {
				String uuidAsString = criterion.getUUID().getUuidValue();
				filesLoop: for (IBuildableFileDesc2 fileDesc : subset.getBuildableFileDescs()) {
					for (String reference : fileDesc.getCriteriaReferences()) {
						// Prefix match on the criterion UUID. The labelled continue adds each file
						// to a criterion at most once, even if several of its references match,
						// but one file can still go to several criteria.
						if (reference.startsWith(uuidAsString)) {
							criterion.getBuildableFileDescs().add(fileDesc);
							continue filesLoop;
						}
					}
				}
			}
		}
	}

	/**
	 *
	 * Creates a transitory slug from subset internal ID
	 *
	 * @param subsetId
	 * @return String transitory slug
	 */
	public static String createTransitoryFileListSlug(String subsetId) {
		// For example, id "abc" gives "_transitoryFileListId=abc".
		return new StringBuilder("_transitoryFileListId=").append(subsetId).toString();

	}

	/**
	 * Gets a set of all work item IDs used in criteria. Does not return item references.
	 *
	 * @param subset The subset to get criteria from
	 * @param isIncludeChildren true if child work items should be retrieved
	 * @return Set of work item IDs
	 */
	public static Set<Integer> getWorkItemsFromCriteria(IBuildableSubset2 subset, boolean isIncludeChildren) {
		Set<Integer> workItems = new HashSet<Integer>();
		// The set removes work items listed by more than one criterion.
		retrieveWorkItemsFromCriteria(subset.getCriteria(), workItems, isIncludeChildren);
		return workItems;
	}

	public static void retrieveWorkItemsFromCriteria(List<IBuildableSubsetCriteria2> criteria, Set<Integer> workItems, boolean isIncludeChildren) {
		for (IBuildableSubsetCriteria2 criterion : criteria) {

			if (criterion instanceof IBuildableSubsetWorkItemCriteria2) {
				IBuildableSubsetWorkItemCriteria2 wiCriterion = (IBuildableSubsetWorkItemCriteria2) criterion;
				workItems.addAll(wiCriterion.getWorkItems());
				if (isIncludeChildren) {
					workItems.addAll(wiCriterion.getAdditionalWorkItems());
				}
			} else {
				// Subset criteria are followed recursively, so work items from nested subsets are
				// included as well.
				if (criterion instanceof IBuildableSubsetSubsetCriteria2) {
					retrieveWorkItemsFromCriteria(((IBuildableSubsetSubsetCriteria2) criterion).getChildCriteria(), workItems, isIncludeChildren);
				}
			}
		}
	}
}
