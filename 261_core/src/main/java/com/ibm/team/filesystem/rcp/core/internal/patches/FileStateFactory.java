/*
 * Builds change-model FileState snapshots from two sources: repository versionables and local
 * Eclipse resources. Repository files carry their stored content, MIME type, line delimiter,
 * encoding, timestamp and state id. Repository folders become folder states, null becomes the
 * shared deleted state, and any other versionable kind becomes a deleted state that keeps its
 * path. Local resources get a path relative to their shared parent folder, the local timestamp and
 * FileState.NO_STATE, and are flagged as deleted when they do not exist.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentProperties;
import com.ibm.team.filesystem.rcp.core.internal.resources.EclipseFileStorage;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.FileContentInputStreamProvider;
import com.ibm.team.filesystem.rcp.core.internal.streams.ResourceInputStreamProvider;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Date;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class FileStateFactory {

	public static FileState create(ITeamRepository repo, IVersionable item) {
		if (item == null) {
			return FileState.getDeletedState();
		} else if (item instanceof IFileItem ) {
			IFileItem fileItem = (IFileItem) item;
			return getFileState(repo, fileItem);
		} else if (item instanceof IFolder) {
			// Repository folders are never flagged as deleted and keep their state id.
			return FileState.createFolderState(VersionablePathSegment.pathFor(item), item.modified(), false, StateId.forItem(item));
		} else {
			return FileState.getDeletedState().withPath(VersionablePathSegment.pathFor(item));
		}
	}

	/**
	 * Local snapshots carry no repository state. A file that does not exist still gets a state,
	 * with its deleted flag set from exists().
	 */
	public static FileState create(IResource resource) throws CoreException {
		VersionablePathSegment path = currentPath(resource);
		Date date = new Date(resource.getLocalTimeStamp());
		if (resource instanceof IFile) {
			IFile file = (IFile) resource;
			// Supplies the MIME type, line delimiter, text flag and encoding used below. The
			// NotNull variant keeps the field reads that follow from needing a null check.
			ContentProperties contentProperties = ResourceUtil.getContentPropertiesNotNull(file);	
			return FileState.create(path, date, new ResourceInputStreamProvider(file), new EclipseFileStorage(resource).isExecutable(),
					contentProperties.mimeType, contentProperties.lineDelimiter, contentProperties.isText, contentProperties.encoding, !file.exists(), FileState.NO_STATE);
		} else {
			return FileState.createFolderState(path, date, !resource.exists(), FileState.NO_STATE);
		}
	}
	
	/**
	 * Whether the file is text is derived from the stored MIME type together with the file name.
	 * The content itself is supplied through a provider built on the repository and the content
	 * handle.
	 */
	private static FileState getFileState(ITeamRepository repo, IFileItem item) {
		IContent content = item.getContent();
		String mimeType = content.getContentType();
		LineDelimiter delimiter = content.getLineDelimiter();
		boolean isText = ResourceUtil.isText(mimeType, item.getName());
		FileContentInputStreamProvider inputStreamProvider = new FileContentInputStreamProvider(repo, content);

		return FileState.create(VersionablePathSegment.pathFor(item), item.getFileTimestamp(), inputStreamProvider, item.isExecutable(),
				mimeType, delimiter, isText, content.getCharacterEncoding(), false, StateId.forItem(item));
	}
	
	/**
	 * When the parent adapts to a shareable that has a versionable, the path is anchored on that
	 * folder's item id. Otherwise it is anchored on the null folder id, leaving only the resource
	 * name.
	 */
	private static VersionablePathSegment currentPath(IResource resource) {
		IContainer parent = resource.getParent();
		IShareable parentShareable = (IShareable) Adapters.getAdapter(parent, IShareable.class);
		ItemId<IFolder> parentFolder;
		if (parentShareable != null && parentShareable.getVersionable() != null) {
			// The path is relative to the shared parent folder
			parentFolder = ItemId.create(parentShareable.getVersionable());
		} else {
			parentFolder = ItemId.getNullItem(IFolder.ITEM_TYPE);
		}
		
		return VersionablePathSegment.create(parentFolder, resource.getName());
	}
	
}
