/*
 * Turns a server-side versionable into a change-model file state, choosing the form by the item's
 * runtime type. Files carry their content attributes and a provider over the content service.
 * Folders and symbolic links carry the path, modification time and state id, and links also carry
 * their target. A null item or any other type yields a deleted state.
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

    public static FileState create(IServerSideVersionedContentService contentService,
            IItemType versionableType, IVersionable item) {
        // A null item has no path to report, so the deleted state gets a null path.
        if (item == null) {
            return FileState.getDeletedState(versionableType, null);
        }
        if (item instanceof IFileItem) {
            IFileItem fileItem = (IFileItem) item;
            return getFileState(contentService, fileItem);
        }
        if (item instanceof IFolder) {
            return FileState.create(
                    VersionablePathSegment.pathFor(item), item.modified(), false,
                    StateId.forItem(item));
        }
        if (item instanceof ISymbolicLink) {
            ISymbolicLink symbolicLink = (ISymbolicLink) item;

            return FileState.create(
                    VersionablePathSegment.pathFor(item),
                    item.modified(),
                    false,
                    StateId.forItem(item),
                    symbolicLink.getTarget());
        }
        // any other item type is reported as deleted
        return FileState.getDeletedState(versionableType,VersionablePathSegment.pathFor(item));

    }

    /**
     * Whether the file is text is decided from the MIME type alone. The delimiter and encoding are
     * copied from the stored content, and the input stream provider is given the content service,
     * item and content to read the bytes from.
     */
    private static  FileState getFileState(IServerSideVersionedContentService contentService, IFileItem item)  {
        IFileContent content = item.getContent();
        String mimeType = item.getContentType();
        FileLineDelimiter delimiter = content.getLineDelimiter();
        boolean isText = FileState.isTextType(mimeType);
        return FileState.create(
                VersionablePathSegment.pathFor(item),
                item.getFileTimestamp(),
                new ServerFileContentInputStreamProvider(contentService, item, content),
                item.isExecutable(),
                mimeType,
                delimiter,
                isText,
                content.getCharacterEncoding(),
                false,
                StateId.forItem(item));
    }
}
