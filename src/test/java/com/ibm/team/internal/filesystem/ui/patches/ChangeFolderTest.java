package com.ibm.team.internal.filesystem.ui.patches;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

/**
 * Changes grouped by the folder they touch.
 */
public class ChangeFolderTest {

	@Test
	public void aFileChangeGoesToItsParentAndAFolderChangeToTheFolderItself() {
		ItemId<IComponent> component = new ItemId<IComponent>(IComponent.ITEM_TYPE, UUID.generate());
		ItemId<IFolder> folder = new ItemId<IFolder>(IFolder.ITEM_TYPE, UUID.generate());
		ItemId<IFolder> root = new ItemId<IFolder>(IFolder.ITEM_TYPE, UUID.generate());
		ItemId<IVersionable> file = new ItemId<IVersionable>(IFileItem.ITEM_TYPE, UUID.generate());

		FileState fileState = FileState.create(VersionablePathSegment.create(folder, "a.txt"), null, false, null); //$NON-NLS-1$
		FileChange fileChange = new FileChange(FileState.getDeletedState(), fileState, SiloedItemId.create(file, component));
		FileState folderState = FileState.createFolderState(VersionablePathSegment.create(root, "src"), null, false, null); //$NON-NLS-1$
		FileChange folderChange = new FileChange(folderState, folderState.withPath(VersionablePathSegment.create(root, "main")), //$NON-NLS-1$
				SiloedItemId.create(ItemId.<IVersionable> upcast(folder), component));

		List<ChangeFolder> folders = ChangeFolder.computeChanges(Arrays.asList(fileChange, folderChange));

		assertEquals(1, folders.size());
		ChangeFolder result = folders.get(0);
		assertEquals(SiloedItemId.create(folder, component), result.getPath());
		assertEquals(Collections.singleton(fileChange), result.getChanges());
		assertEquals(Collections.singleton(folderChange), result.getFolderChanges());
	}
}
