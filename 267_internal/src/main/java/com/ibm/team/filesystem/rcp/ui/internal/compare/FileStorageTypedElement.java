/*
 * Adapts a local file-system item to the Eclipse compare framework as a buffered, editable, typed
 * element. The static create method gathers the item's resource type, storage, metadata properties
 * and line delimiter. For a symbolic link it also gathers the link target, and for anything else
 * the encoding. createStream then serves either the target text or the file contents, read with
 * those options. commit writes the buffered, possibly edited content back with the same options.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileOptions;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LinkInfo;
import com.ibm.team.filesystem.client.internal.LinkType;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.exceptions.ContentRetrievalFailure;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.compare.BufferedContent;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.IModificationDate;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.graphics.Image;

public class FileStorageTypedElement extends BufferedContent implements IEncodedStreamContentAccessor, ITypedElement, IEditableContent, IModificationDate {

    private final IFileStorage file;
    /**
     * Null for symbolic links, because create looks up an encoding only for other resource types,
     * so getCharset then returns null.
     */
    private final String encoding;
    private ResourceType type;
    /**
     * Link target text, set only for symbolic links, whose bytes createStream returns as the
     * compared content.
     */
    private String target;
    private final FileLineDelimiter lineDelimiter;
    private final Map<String, String> properties;

    protected FileStorageTypedElement(IFileStorage file, FileLineDelimiter lineDelimiter, String encoding, Map<String, String> properties, ResourceType type, String target, boolean dirLink) {
        this.file = file;
        this.lineDelimiter = lineDelimiter;
        this.encoding = encoding;
        this.properties = properties;
        this.type = type;
        this.target = target;
    }

    /**
     * Progress goes in child steps for the type, the properties, the link info or encoding, and
     * the line delimiter, and lookup failures surface as FileSystemException.
     */
    public static FileStorageTypedElement create(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
        final SubMonitor sub = SubMonitor.convert(monitor, 2);

        final ResourceType type = shareable.getResourceType(sub.newChild(1));
        final IFileStorage file = CoreShareablesUtil.getFileStorage(shareable);
        String encoding = null;

        String target = null;
        Map<String, String> currentProperties = shareable.getMetadataProperties(sub.newChild(1)).getCurrentProperties();
        boolean dirLink = false;

        if (type == ResourceType.SYMBOLIC_LINK) {
            final LinkInfo linkTargetInfo = file.getLinkInfo(sub.newChild(1));
            target = linkTargetInfo.getTarget();
            LinkType linkTargetType = linkTargetInfo.getType();
            if (linkTargetType == LinkType.DIRECTORY) {
                dirLink = true;
            }

        } else {
            encoding = ResourceUtil.getEncoding(file, sub.newChild(1));
        }
        return new FileStorageTypedElement(file, shareable.getLineDelimiter(sub.newChild(1)), encoding, currentProperties, type, target, dirLink);
    }

    @Override
    protected InputStream createStream() throws CoreException {
        // Symbolic links compare by their target text, encoded with the platform default charset,
        // rather than by file content.
        if (type == ResourceType.SYMBOLIC_LINK) {
            return new ByteArrayInputStream(target.getBytes());
        }

        try {
            // The options carry the delimiter, encoding and properties captured in create, so
            // commit writes content back the same way it was read here.
            return file.getContents(new FileOptions(false, lineDelimiter, encoding, properties));
        } catch (ContentRetrievalFailure e) {
            // Wraps the retrieval failure's status so that callers of the compare API receive a
            // CoreException.
            throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
        }
    }

    @Override
    public String getCharset() throws CoreException {
        return encoding;
    }

    @Override
    public Image getImage() {
        if (type == ResourceType.FOLDER) {
            return CompareUI.getImage("FOLDER");
        }

        IPath path = new Path(getName());
        String extension = path.getFileExtension();
        // A file name without an extension gets no image, while others use the compare registry
        // image for their extension.
        if (extension == null)
            return null;
        return CompareUI.getImage(extension);
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getType() {
        if (type == ResourceType.FOLDER) {
            return "FOLDER";
        }

        if (type == ResourceType.FILE) {
            String ext = new Path(getName()).getFileExtension();
            if (ext != null) {
                return ext;
            }
        }
        // Symbolic links and files without an extension fall through to this value, so a file
        // named Makefile gets "???" while Main.java gets "java".
        return "???"; //$NON-NLS-1$
    }

    @Override
    public boolean isEditable() {
        // Only regular files can be written back
        if (type == ResourceType.FILE) {
            return true;
        }
        return false;
    }

    @Override
    public ITypedElement replace(ITypedElement dest, ITypedElement src) {
        // Refuses the compare framework's replace request, so edits reach the file only through
        // commit.
        throw new UnsupportedOperationException();
    }

    @Override
    public long getModificationDate() {
        try {
            return file.getModificationStamp();
        } catch (FileSystemException e) {
            // A failed stamp lookup reports 0 instead of passing the error on.
            return 0;
        }
    }

    public void commit(IProgressMonitor monitor) throws FileSystemException {

        // getContent returns the buffer, which holds edits made in the compare viewer or else the
        // content loaded through createStream.
        byte[] content = getContent();

        InputStream stream = new ByteArrayInputStream(content);

        // Writes with the same options used for reading, and passes a Shed built on the default
        // backup dilemma handler.
        file.setContents(new FileOptions(false, lineDelimiter, encoding, properties), stream, new Shed(BackupDilemmaHandler.getDefault()), monitor);
    }

    public IShareable getShareable() {
        return file.getShareable();
    }

}
