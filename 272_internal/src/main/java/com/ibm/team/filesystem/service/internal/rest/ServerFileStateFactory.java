/*
 * Turns a fetched versionable into a FileState. A null item becomes a deleted state with no path,
 * while a file item becomes a content-backed state through getFileState. Folders and symbolic
 * links become states that carry their path, modification time, user properties and state id, and
 * a link also carries its target and whether it is a directory link. Any other versionable becomes
 * a deleted state that keeps its path.
 */
package com.ibm.team.filesystem.service.internal.rest;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.StateId;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

public class ServerFileStateFactory {

	public static FileState create(IServerSideVersionedContentService contentService, IItemType type, IVersionable item) {
		// With no item there is nothing to take a path from, so the deleted state gets a null path
		// and only the given type.
		if (item == null) {
			return FileState.getDeletedState(type, null);
		} else if (item instanceof IFileItem) {
			IFileItem fileItem = (IFileItem) item;
			return getFileState(contentService, fileItem);
		} else if (item instanceof IFolder) {
			return FileState.create(VersionablePathSegment.pathFor(item), item.modified(), false, item.getUserProperties(), StateId.forItem(item));
		} else if (item instanceof ISymbolicLink) {
			ISymbolicLink symbolicLink = (ISymbolicLink) item;
			return FileState.create(VersionablePathSegment.pathFor(item), item.modified(), false, item.getUserProperties(), StateId.forItem(item), symbolicLink.getTarget(), symbolicLink.isDirectoryLink());
		}

		// Reached only when the item is none of the three handled kinds.
		return FileState.getDeletedState(type, VersionablePathSegment.pathFor(item));
	}

	/**
	 * The content from getContent is used without a null check, so the caller must pass a file
	 * item that has content.
	 */
	private static FileState getFileState(IServerSideVersionedContentService contentService, IFileItem item) {
		IFileContent content = item.getContent();
		String mimeType = item.getContentType();
		FileLineDelimiter delimiter = content.getLineDelimiter();
		boolean isText = FileState.isTextType(mimeType);
		// The bytes are not read here; the provider holds the service, item and content and
		// supplies them later, while isText comes from the mime type alone.
		return FileState.create(VersionablePathSegment.pathFor(item), item.getFileTimestamp(), new ServerFileContentInputStreamProvider(contentService, item, content), item.isExecutable(), mimeType,
				delimiter, isText, content.getCharacterEncoding(), false, item.getUserProperties(), StateId.forItem(item));
	}
}
