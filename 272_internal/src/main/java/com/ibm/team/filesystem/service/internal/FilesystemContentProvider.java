/*
 * Supplies and stores content for file items. getContent returns the item's current content, while
 * updateContent and createFile wrap raw bytes in a new FileContent. createContent fills in its
 * metadata, hashes the bytes with the ContentHash digest and passes them to
 * IServerSideFileContentService before the content is set on an item. On update, the owner's
 * current hash becomes the predecessor hint; a new file gets none.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;
import com.ibm.team.scm.service.internal.content.IContentProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Date;

public final class FilesystemContentProvider extends AbstractService implements IContentProvider {
    /**
     * Only IFileItem owners have content here; any other versionable gets a
     * TeamRepositoryException that wraps an IllegalArgumentException.
     */
    public IVersionedContent getContent(IVersionable owner) throws TeamRepositoryException {
        if(!(owner instanceof IFileItem)) {
            throw new TeamRepositoryException(new IllegalArgumentException("Data file is not an IFileItem"));
        }
        IFileItem file = (IFileItem)owner;
        return file.getContent();
    }

    public IVersionable updateContent(IVersionable owner, String encoding, byte[] contents)
            throws TeamRepositoryException {
        if(!(owner instanceof IFileItem)) {
            throw new TeamRepositoryException(new IllegalArgumentException("Data file is not an IFileItem"));
        }
        if(encoding == null) {
            throw new TeamRepositoryException(new IllegalArgumentException("encoding cannot be null"));
        }
        if(contents == null) {
            throw new TeamRepositoryException(new IllegalArgumentException("contents cannot be null"));
        }

        // Read from owner before the working copy is taken; it is null when the file has no
        // content yet.
        ContentHash predecessorHintHash = getPredecessorHash(owner);
        FileContent content = createContent(predecessorHintHash, contents, encoding);

        // The new content goes on the object that owner.getWorkingCopy() returns, and that object,
        // not owner, is the result.
        IFileItem file = (IFileItem)owner.getWorkingCopy();
        file.setContent(content);
        return file;
    }

    public IVersionable createFile(String name, IFolderHandle parent, String encoding, String contentType,
            byte[] contents) throws TeamRepositoryException {
        // New files start non-executable, with a timestamp of the current time.
        IFileItem newFile = (IFileItem)IFileItem.ITEM_TYPE.createItem();
        newFile.setName(name);
        newFile.setParent(parent);
        newFile.setExecutable(false);
        newFile.setFileTimestamp(new Date());

        // A new file has no earlier content, so no predecessor hint is given.
        FileContent content = createContent((ContentHash)null, contents, encoding);
        newFile.setContent(content);
        newFile.setContentType(contentType);
        return newFile;
    }

    public IVersionableHandle createHandle(UUID itemId, UUID stateId) {
        return (IVersionableHandle)IFileItem.ITEM_TYPE.createItemHandle(itemId, stateId);
    }

    private FileContent createContent(ContentHash predecessorHintHash, byte[] data, String encoding)
            throws TeamRepositoryException {
        FileContent content = FilesystemFactory.eINSTANCE.createFileContent();
        content.setPredecessorHint(predecessorHintHash);
        content.setCharacterEncoding(encoding);
        // The bytes are not scanned for line endings: the delimiter is NONE with a count of 0,
        // whatever the data holds.
        content.setLineDelimiter(FileLineDelimiter.LINE_DELIMITER_NONE);
        content.setLineDelimiterCount(0);
        content.setSize(data.length);
        // Size and hash must be set first, because storeContent takes them from the content
        // object.
        MessageDigest md = ContentHash.getHashDigest();
        content.setHash(ContentHash.valueOf(md.digest(data)));
        
        IServerSideFileContentService contentService = (IServerSideFileContentService)getService(IServerSideFileContentService.class);
        InputStream in = new ByteArrayInputStream(data);
        // The bytes are stored under their hash as soon as the content is built, before it is set
        // on any item.
        contentService.storeContent(content.getHash(), content.getSize(), content.getPredecessorHintHash(),
                content.getCharacterEncoding(), content.getLineDelimiter(), content.getLineDelimiterCount(), in);
        return content;
    }

    /**
     * Returns null when owner is not a file or has no content, which then means no predecessor.
     */
    private ContentHash getPredecessorHash(IVersionable owner) throws TeamRepositoryException {
        ContentHash hash = null;
        if(owner instanceof IFileItem) {
            IFileItem file = (IFileItem)owner;
            IFileContent content = file.getContent();
            if(content != null) {
                hash = content.getHash();
            }
        }
        return hash;
    }
}
