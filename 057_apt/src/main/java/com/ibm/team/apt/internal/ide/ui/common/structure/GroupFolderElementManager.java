/*
 * Keeps a registry from UUID to every folder element created through it, so folders can be found
 * by id later. Each create method registers its result under the element's id. The top folder and
 * the bug folder use fixed ids from MyFolders, and each may be created only once until it is
 * removed or the map is cleared.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.common.myfolders.MyFolders;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

public class GroupFolderElementManager {

	private Map<UUID, GroupFolderElement> fMapping;

	public GroupFolderElementManager() {
		fMapping= new HashMap<UUID, GroupFolderElement>();
	}

	public GroupFolderElement get(UUID id) {
		return fMapping.get(id);
	}

	public void clear() {
		fMapping.clear();
	}

	public GroupFolderElement getTopFolder() {
		return fMapping.get(MyFolders.TOP_FOLDER_ID);
	}

	public GroupFolderElement createTopFolder(int index) {
		// Asserts that no top folder exists yet. A second call without clear or remove fails this
		// assertion.
		Assert.isTrue(fMapping.get(MyFolders.TOP_FOLDER_ID) == null);

		GroupFolderElement result= new GroupFolderElement(MyFolders.TOP_FOLDER_ID, Messages.GroupFolderElementManager_FOLDERNAME_TOPITEMS, index);
		fMapping.put(result.getId(), result);

		return result;
	}

	public GroupFolderElement getBugsFolder() {
		return fMapping.get(MyFolders.BUG_FOLDER_ID);
	}

	public GroupFolderElement createBugFolder(int index) {
		Assert.isTrue(fMapping.get(MyFolders.BUG_FOLDER_ID) == null);

		GroupFolderElement result= new GroupFolderElement(MyFolders.BUG_FOLDER_ID, Messages.GroupFolderElementManager_FOLDERNAME_OTHER, index);
		fMapping.put(result.getId(), result);

		return result;
	}

	public GroupFolderElement create(String label, int index) {
		GroupFolderElement result= new GroupFolderElement(UUID.generate(), label, index);
		fMapping.put(result.getId(), result);

		return result;
	}

	public GroupFolderElement create(GroupFolderElement parent, String label, int index) {
		GroupFolderElement result= new GroupFolderElement(parent, UUID.generate(), label, index);
		fMapping.put(result.getId(), result);

		return result;
	}

	/**
	 * No duplicate check is made here. A folder created with an id that is already registered
	 * replaces the earlier mapping.
	 */
	public GroupFolderElement create(GroupFolderElement parent, UUID uuid, String label, int index) {
		GroupFolderElement result= new GroupFolderElement(parent, uuid, label, index);
		fMapping.put(result.getId(), result);

		return result;
	}

	public boolean remove(GroupFolderElement element) {
		// Removal goes by id, so it drops whatever element is mapped to that id. Returns true only
		// if something was registered under it.
		if (fMapping.remove(element.getId()) != null) {
			return true;
		}
		return false;
	}
}
