/*
 * Wraps one node record of a Subversion dump file, read through the inherited header map, and
 * turns it into an import change. Header lookups answer questions about the node: its path and
 * kind, whether it carries text content and how long, where it was copied from, and whether it has
 * a property block. asChange combines the action, kind, copy source and move handling into a
 * bit-flag word plus the before and after paths of an ImportChange. setRevision must be called
 * first, because asChange and getArchivePath read the owning revision's id. updateProperties and
 * updateIgnorePatterns let a caller carry file properties forward and replace them only when this
 * record has a property block.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.spi.FileProperties;
import com.ibm.team.scm.client.importz.spi.ImportChange;
import com.ibm.team.scm.client.importz.spi.LogCache;

import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class SVNFileNode extends SVNNode {

    /**
     * The header names and values below are those of Subversion dump-format node records; each is
     * looked up as a key in the inherited property map.
     */
    public static final String NODE_PATH_PROPERTY = "Node-path";

    public static final String NODE_KIND_PROPERTY = "Node-kind";

    public static final String FILE = "file";

    public static final String FOLDER = "dir";

    public static final String NODE_ACTION_PROPERTY = "Node-action";

    public static final String CHANGE = "change";

    public static final String ADD = "add";

    public static final String DELETE = "delete";

    public static final String REPLACE = "replace";

    /**
     * These two headers are present only on nodes that were copied from another path.
     */
    public static final String NODE_COPY_FROM_REV_PROPERTY = "Node-copyfrom-rev";
    public static final String NODE_COPY_FROM_PATH_PROPERTY = "Node-copyfrom-path";

    public static final String TEXT_COPY_SOURCE_MD5_PROPERTY = "Text-copy-source-md5";

    public static final String TEXT_CONTENT_LENGTH_PROPERTY = "Text-content-length";
    public static final String TEXT_CONTENT_MD5_PROPERTY = "Text-content-md5";

    public static final String SVN_IGNORE_PROPERTY = "svn:ignore";

    /**
     * Owning revision record. It is null until setRevision runs, and asChange and getArchivePath
     * dereference it.
     */
    private SVNRevisionNode revision;

    public SVNFileNode(Map<String, String> properties) {
        super(properties);
    }

    /**
     * Any Text-content-length header counts as content, even a zero length. Folders and
     * property-only changes lack the header.
     */
    public boolean hasFileContents() {
        String lengthString = get(TEXT_CONTENT_LENGTH_PROPERTY);
        if (lengthString != null) {
            return true;
        }
        return false;
    }

    /**
     * Trims the header before parsing it. Call this only when hasFileContents() is true, because a
     * missing header leaves nothing to parse.
     */
    public long getFileContentLength() {
        String lengthString = get(TEXT_CONTENT_LENGTH_PROPERTY);
        return Long.parseLong(lengthString.trim());
    }

    public void setRevision(SVNRevisionNode revision) {
        this.revision = revision;
    }

    public SVNRevisionNode getRevision() {
        return revision;
    }

    public String getPath() {
        return get(NODE_PATH_PROPERTY);
    }

    /**
     * A path with no slash is treated as top level: for example "proj" is root, while "proj/trunk"
     * is not.
     */
    public boolean isRootDirectory() {
        String path = getPath();
        if (path.indexOf('/') == -1) {
            return true;
        }
        return false;
    }

    /**
     * This is a suffix match only, so any path ending with the trunk segment qualifies, whatever
     * its depth.
     */
    public boolean isTrunkDirectory() {
        String path = getPath();
        return path.endsWith(SVNProjectRepository.TRUNK_SEGMENT);
    }

    public boolean isBranchDirectory() {
        String path = getPath();
        return path.endsWith(SVNProjectRepository.BRANCHES_SEGMENT);
    }

    public boolean isTagsDirectory() {
        String path = getPath();
        return path.endsWith(SVNProjectRepository.TAGS_SEGMENT);
    }

    /**
     * Convenience form that passes false for both treatAddAsChange and onlyLineDelimiter.
     */
    public IImportChange asChange(ISVN2ComponentPathMapping pathConverter, boolean isMove, List<SVNDumpArchiveImporter.ConvertedCopyToMove> convertedCopies,
            IFileProperties fileProperties) {
        return asChange(pathConverter, isMove, false, false, convertedCopies, fileProperties);
    }

    /**
     * copyFromPath is the location before the change and nodePath the location after it; null
     * means the item does not exist on that side. The low bits hold the kind (1 file, 2 folder, 0
     * unknown), 0x10, 0x20 and 0x40 the action, 0x100 content and 0x200 move. Example: a
     * Node-action change of a file with text has both paths equal and flags 0x1 | 0x40 | 0x100 =
     * 0x141.
     */
    public IImportChange asChange(ISVN2ComponentPathMapping pathConverter, boolean isMove, boolean treatAddAsChange, boolean onlyLineDelimiter,
            List<SVNDumpArchiveImporter.ConvertedCopyToMove> convertedCopies, IFileProperties fileProperties) {
        String path = pathConverter.getComponentRelativePath(get(NODE_PATH_PROPERTY));
        // The copy source comes from SVNDumpArchiveImporter with the converted copy list, not
        // straight from the Node-copyfrom-path header.
        String fromPath = SVNDumpArchiveImporter.getAdjustedCopyFromPath(this, convertedCopies);
        String action = getAction();
        String kind = get(NODE_KIND_PROPERTY);

        // Compute the copy from path and the node path
        String copyFromPath, nodePath;
        // A copied node keeps its own path as nodePath. If the copy source maps outside the
        // component, a folder is rejected; a file's copyFromPath simply becomes null, so it
        // imports as if it had no source.
        if (fromPath != null) {
            copyFromPath = pathConverter.getComponentRelativePath(fromPath);
            if (copyFromPath == null && kind.equals(FOLDER)) {
                throw new IllegalStateException(NLS.bind(SVNImportMessages.SVNFileNode_25, 
                        new Object[] {getRevision().getIdString(), getCopyFromPath(), getPath()}));
            }
            nodePath = path;
        } else {
            // Without a copy source, the paths follow the action: a delete has only a before path,
            // an add only an after path, and a change or replace uses the same path on both sides.
            if (action.equals(DELETE)) {
                copyFromPath = path;
                nodePath = null;
            } else if (action.equals(ADD)) {
                copyFromPath = null;
                nodePath = path;
            } else {
                copyFromPath = path;
                nodePath = path;
            }
        }

        // Compute the kind and the action
        int flags = 0;
        if (kind == null) {
            flags |= 0; // unknown kind
        } else if (kind.equals(FILE)) {
            flags |= 1; // file
        } else if (kind.equals(FOLDER)) {
            flags |= 2; // folder
        } else {
            flags |= 1; // other kinds are treated as files
        }
        if (action.equals(DELETE)) {
            flags |= 0x20; // delete
        } else if (action.equals(ADD)) {
            // When the add is the target of a move, or the caller asks for it, the item already
            // exists on the before side, so it is recorded as a modification.
            if (isMove || treatAddAsChange) {
                flags |= 0x40; // modify
            } else {
                flags |= 0x10; // add
            }
        } else if (action.equals(CHANGE)) {
            flags |= 0x40; // modify
        } else if (action.equals(REPLACE)) {
            // Replace is accepted only for files. A folder replace, or one with no Node-kind
            // header, stops the import.
            if (!isFile()) {
                throw new IllegalStateException(NLS.bind(SVNImportMessages.SVNFileNode_26,
                        new Object[] {getRevision().getIdString(), getPath()}));
            } else {
                // A replaced file is imported as a modification
                flags |= 0x40; // modify
            }
        }

        if (copyFromPath != null && nodePath != null && !nodePath.equals(copyFromPath)) {
            if (isMove) {
                // We move the item since the virtual source is the file copied from
                flags |= 0x200; // move
            } else {
                // If we have contents then we treat this as an add. If no contents, the copy can't be undone
                if (isFile() && hasFileContents()) {
                    copyFromPath = null;
                } else {
                    throw new IllegalStateException(NLS.bind(SVNImportMessages.SVNFileNode_27, 
                            new Object[] {getRevision().getIdString(), getCopyFromPath(), getPath()}));
                }
            }
        }

        // Compute if there is any content
        if ((hasFileContents() && copyFromPath != null) || onlyLineDelimiter) {
            flags |= 0x100; // has contents
        }

        // Null for folders and property-only nodes.
        String archivePath = getArchivePath();

        return new ImportChange(flags, revision.getIdString(), copyFromPath, nodePath, archivePath, fileProperties);
    }

    public String getCopyFromPath() {
        return get(NODE_COPY_FROM_PATH_PROPERTY);
    }

    public String getAction() {
        return get(NODE_ACTION_PROPERTY);
    }

    public boolean isFile() {
        String kind = get(NODE_KIND_PROPERTY);
        if (kind != null && kind.equals(FILE)) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 when the node is not a copy. Unlike the content length, this value is not trimmed
     * before parsing.
     */
    public long getCopyFromRevision() {
        String rev = get(NODE_COPY_FROM_REV_PROPERTY);
        if (rev != null) {
            return Long.parseLong(rev);
        }
        return -1;
    }

    /**
     * Location of the content in the log cache, keyed by node path and revision id. Null when
     * there is no text to fetch.
     */
    public String getArchivePath() {
        if (isFile() && hasFileContents()) {
            return LogCache.getCachedFileName(getPath(), revision.getIdString());
        }
        return null;
    }

    /**
     * A node without svn:mime-type is treated as text/plain, which is a "text" type, so its eol
     * style can still set a delimiter.
     */
    public String getContentType() {
        String contentType = get(SVNFileProperties.SVN_MIME_TYPE_PROPERTY);
        if (contentType == null) {
            return "text/plain";
        }
        return contentType;
    }

    /**
     * Properties carry over unchanged unless this record has a property block. When it does, the
     * result is rebuilt only from this node: a missing svn:executable means not executable, and a
     * missing svn:eol-style means no delimiter. Executable depends on the property being present,
     * not on its value.
     */
    public FileProperties updateProperties(FileProperties properties) {
        if (!this.isPropertiesModified()) {
            return properties;
        }

        String contentType = get(SVNFileProperties.SVN_MIME_TYPE_PROPERTY);
        if (contentType == null) {
            contentType = "text/plain";
        }
        String executable = get(SVNFileProperties.SVN_EXECUTABLE_PROPERTY);
        return new SVNFileProperties(contentType, getEolStyle(), executable != null).toIFileProperties();
    }

    private String getEolStyle() {
        return get(SVNFileProperties.SVN_EOL_STYLE_PROPERTY);
    }

    /**
     * The only test is whether Prop-content-length is present; its value is never read.
     */
    public boolean isPropertiesModified() {
        if (get(SVNNode.PROP_CONTENT_LENGTH_PROPERTY) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the svn:ignore value only when a property block is present. That value can be null
     * if the block has no svn:ignore, which clears any earlier patterns.
     */
    public String updateIgnorePatterns(String ignorePatterns) {
        if (!isPropertiesModified()) {
            return ignorePatterns;
        }
        return get(SVN_IGNORE_PROPERTY);
    }
}
