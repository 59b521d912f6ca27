/*
 * Builds a folder named src under a parent handle, and a root folder with neither a name nor a
 * parent. pathFor must give the first the segment of its parent's item id and its name, and give
 * the root the empty path, whose parent is null.
 */
package com.ibm.team.filesystem.common.changemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

/**
 * The path segment of a folder: the folder that holds it and its name.
 */
public class VersionablePathSegmentTest {

	@Test
	public void aFolderStandsUnderItsParentByItsName() {
		// The parent is only a handle with a fresh UUID, since only its item id goes into the
		// expected segment.
		IFolderHandle parent = (IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		IFolder folder = (IFolder) IFolder.ITEM_TYPE.createItem();
		folder.setName("src"); //$NON-NLS-1$
		folder.setParent(parent);
		IFolder root = (IFolder) IFolder.ITEM_TYPE.createItem();

		assertEquals(VersionablePathSegment.create(ItemId.<IFolder> create(parent), "src"), VersionablePathSegment.pathFor(folder)); //$NON-NLS-1$
		// The root folder has no name or parent set, which is the case that yields emptyPath.
		assertEquals(VersionablePathSegment.emptyPath(), VersionablePathSegment.pathFor(root));
		assertTrue(VersionablePathSegment.pathFor(root).getParent().isNull());
	}
}
