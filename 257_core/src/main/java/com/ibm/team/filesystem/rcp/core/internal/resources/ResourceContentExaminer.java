/*
 * Works out a file's character encoding, MIME type, line delimiter and whether it is text. A
 * shareable that adapts to a workspace IResource gets its charset from the workspace. Any other
 * shareable has its stream run through the platform content type manager. Both public examine
 * methods and findStoredProperties funnel into one private getContentProperties, which differs
 * only in whether stored per-file MIME type and delimiter win over defaults. Encoding falls back
 * from byte order mark, to declared charset, to sniffing, to the workspace default. MIME type and
 * delimiter come from ContentPropertiesPreferenceManager, keyed by content type and file name.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.magic.ContentProperties;
import com.ibm.team.filesystem.client.internal.magic.LocalContentExaminer;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * Implementation of a content examiner that uses the workspace content type manager.
 */
public class ResourceContentExaminer implements IContentExaminer {
    
    /**
     * Singleton instance
     */
    private static ResourceContentExaminer instance = null;

    /**
     * Resolved once at class load; createContentProperties treats a content type as text when it
     * is this type or any subtype of it.
     */
    private static final IContentType ICONTENT_TYPE_TEXT =  Platform.getContentTypeManager().getContentType(
            "org.eclipse.core.runtime.text"); //$NON-NLS-1$
    
    /**
     * Lazy creation under the class lock, so concurrent first callers all receive the same
     * instance.
     */
    public static synchronized IContentExaminer getInstance() {
        if (instance == null) {
            instance = new ResourceContentExaminer();
        }
        
        return instance;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.client.IContentExaminer#examine(com.ibm.team.filesystem.client.IShareable, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IContentProperties examine(IShareable shareable, IProgressMonitor mon) throws FileSystemClientException {
        // With includeStored false, any MIME type or delimiter stored on the shareable is ignored
        // and defaults come from the preferences.
        return getContentProperties(shareable, false, mon);
    }
        
    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.client.IContentExaminer#examine(java.lang.String, com.ibm.team.filesystem.client.IContentExaminer.IStreamSource, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IContentProperties examine(String name, IStreamSource data, IProgressMonitor mon)
            throws FileSystemClientException {
        // The name drives both content type matching and the preference lookup; the progress
        // monitor is not used on this path.
        return getContentProperties(data, name);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.client.IContentExaminer#findStoredProperties(com.ibm.team.filesystem.client.IShareable, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IContentProperties findStoredProperties(IShareable shareable, IProgressMonitor mon)
            throws FileSystemClientException {
        // With includeStored true, the shareable's own content type and line delimiter take
        // precedence, and preferences fill only what is missing.
        return getContentProperties(shareable, true, mon);
    }

    /**
     * Workspace files use getCharset(true), workspace containers use their default charset, and
     * other files are described from their stream; anything left null, such as a non-workspace
     * folder, gets the workspace default encoding.
     */
    public String getEncoding(IShareable shareable, IProgressMonitor progress) throws FileSystemClientException {
        String encoding = null;
        // A null adapter means the shareable is not a workspace resource, so the stream-based path
        // below is taken.
        IResource resource = (IResource) shareable.getAdapter(IResource.class);
        if (resource != null) {
            try {
                if (resource.getType() == IResource.FILE) {
                    encoding = ((IFile) resource).getCharset(true);
                } else if (resource instanceof IContainer) {
                    encoding = ((IContainer) resource).getDefaultCharset(true);
                }
            } catch (CoreException e) {
                // Charset lookup failures surface as FileSystemClientException, with the local
                // path in the message.
                throw new FileSystemClientException(
                        FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(
                                Messages.ResourceContentExaminer_1, shareable.getLocalPath()), e));
            }
        } else {
            ResourceType resourceType = shareable.getResourceType(progress);
            if (resourceType == ResourceType.FILE) {
                /*
                 * Check for content type-provided encoding
                 */
                InputStream contents = ((Shareable) shareable).getFileStorage().getContents();
                try {
                    // Only CHARSET and BYTE_ORDER_MARK are requested, and the last path segment
                    // lets file-name associations choose the content type.
                    IContentDescription description = Platform.getContentTypeManager().getDescriptionFor(contents,
                            shareable.getLocalPath().lastSegment(),
                            new QualifiedName[] { IContentDescription.CHARSET, IContentDescription.BYTE_ORDER_MARK });
                    encoding = getEncoding(description);
                } catch (IOException e) {
                } finally {
                    // The stream is closed whether or not description succeeded; an IOException
                    // while reading or closing leaves encoding null, so the default applies.
                    try {
                        contents.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (encoding == null) {
            encoding = ResourcesPlugin.getEncoding();
        }
        return encoding;
    }
    
    /**
     * A null stream from the source means there is no content to read, so only the file name can
     * select a content type.
     */
    private ContentProperties getContentProperties(IStreamSource data, String name) throws FileSystemClientException {
        IContentType contentType = null;
        String encoding = null;
    
        /*
         * Check for content type-provided encoding
         */
        InputStream contents = data.getStream();
        if (contents == null) {
            /*
             * Use what we know (file extension, VRMF, whatever...)
             */
            contentType = Platform.getContentTypeManager().findContentTypeFor(name);
            if (contentType != null) {
                // With no content to inspect, the content type's default description supplies any
                // declared charset.
                encoding = getEncoding(contentType.getDefaultDescription());
            }
        } else {
            try {
                IContentDescription description = Platform.getContentTypeManager().getDescriptionFor(contents, name,
                        new QualifiedName[] { IContentDescription.CHARSET, IContentDescription.BYTE_ORDER_MARK });
                encoding = getEncoding(description);
                if (description != null) {
                    // A null description leaves contentType null, so the preference lookup and
                    // text check work without a content type.
                    contentType = description.getContentType();
                }
                    
            } catch (IOException e) {
            } finally {
                try {
                    contents.close();
                } catch (IOException e) {
                }
            }
        }
        
        /*
         * Sniff encoding
         */
        if (encoding == null) {
            // Sniffing receives the stream source, not the stream above, which is already closed
            // at this point.
            encoding = LocalContentExaminer.sniffEncoding(data);
        }
        
        /*
         * Look up mime type and delimiter
         */
        ContentPropertiesPreferenceManager manager = new ContentPropertiesPreferenceManager();
        // contentType may be null here; the name is passed as well for the preference lookup.
        ContentPropertiesPreference pref = manager.get(contentType, name);
        String mimeType = pref.getMimeType();
        FileLineDelimiter lineDelimiter = pref.getLineDelimiter();
        
        if (encoding == null) {
            // Second fallback for when both content type and sniffing yield nothing, so callers
            // always get a non-null encoding from this method.
            encoding = ResourcesPlugin.getEncoding();
        }
        
        return createContentProperties(contentType, encoding, mimeType, lineDelimiter);
    }

    private ContentProperties createContentProperties(IContentType contentType, String encoding, String mimeType,
            FileLineDelimiter lineDelimiter) {
        // A null content type means not text and a null merge id; otherwise the merge id is the
        // content type's id.
        boolean isContentTypeText = contentType != null && contentType.isKindOf(ICONTENT_TYPE_TEXT);
        String contentTypeForMerge = contentType == null? null: contentType.getId();
        ContentProperties p = new ContentProperties(
                                        encoding, 
                                        mimeType, 
                                        lineDelimiter, 
                                        contentTypeForMerge,
                                        isContentTypeText); 
        return p;
    }

    /**
     * Workspace files, workspace non-files and non-workspace shareables each take a separate
     * branch; only the last reads stored properties and content through the file storage.
     */
    private IContentProperties getContentProperties(final IShareable shareable, boolean includeStored,
            IProgressMonitor monitor) throws FileSystemClientException {
        IResource resource = (IResource) shareable.getAdapter(IResource.class);
        if (resource != null) {
            if (resource.getType() == IResource.FILE) {
                try {
                    IFile file = (IFile) resource;
                    // A workspace file that does not exist yields UNKNOWN instead of an error.
                    if (!file.exists()) {
                        return ContentProperties.UNKNOWN;
                    }
                    
                    /*
                     * Look up encoding
                     */
                    CoreException encodingException = null;
                    String encoding = null;
                    try {
                        encoding = file.getCharset(true);
                    } catch (CoreException e) {
                        // A charset failure is held back, because it matters only if the file
                        // later proves to be text or line-delimited.
                        encodingException = e;
                    }
            
                    /*
                     * Look up mime type and delimiter
                     */
                    String mimeType = null;
                    FileLineDelimiter lineDelimiter = null;
                    if (includeStored) {
                        // The two stored-property lookups split the monitor evenly, 50 units each.
                        SubMonitor progress = SubMonitor.convert(monitor, 100);
                        mimeType = shareable.getContentType(progress.newChild(50));
                        lineDelimiter = shareable.getLineDelimiter(progress.newChild(50));
                    }
                    
                    /*
                     * For missing props (or when not storing) use what we know (file extension, VRMF, whatever...)
                     */
                    IContentType contentType = ResourceUtil.getContentTypeFor(file);
                    // Preferences are loaded only when something is missing, and each missing
                    // value is filled on its own.
                    if (mimeType == null || lineDelimiter == null) {
                        ContentPropertiesPreferenceManager manager = new ContentPropertiesPreferenceManager();
                        ContentPropertiesPreference pref = manager.get(contentType, file.getName());
                        
                        if (mimeType == null) {
                            mimeType = pref.getMimeType();
                        }
                        
                        if (lineDelimiter == null) {
                            lineDelimiter = pref.getLineDelimiter();
                        }
                    }
        
                    IContentProperties properties = createContentProperties(contentType, encoding, mimeType, lineDelimiter);
                    // Example: charset lookup failed, the content type is not text and the
                    // delimiter is LINE_DELIMITER_NONE, so properties are returned with a null
                    // encoding; with a text type or any other delimiter the saved exception is
                    // thrown and wrapped below.
                    if (encodingException != null && (properties.isText() || lineDelimiter != FileLineDelimiter.LINE_DELIMITER_NONE)) {
                        throw encodingException;
                    }
                    return properties;
                } catch (CoreException e) {
                    throw new FileSystemClientException(
                            FileSystemStatus.getStatusFor(IStatus.ERROR, NLS.bind(
                                    Messages.ResourceContentExaminer_0, shareable.getLocalPath().toString()), e));
                }
            }
            // Folders and other non-file workspace resources have no content properties.
            return ContentProperties.UNKNOWN;
        }
        
        // Progress is 1 unit for the existence check and 49 plus 50 for the stored lookups; the
        // content examination below is not tracked.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (!shareable.exists(progress.newChild(1))) {
            return ContentProperties.UNKNOWN;
        }
        
        /*
         * Look up mime type and delimiter
         */
        String mimeType = null;
        FileLineDelimiter lineDelimiter = null;
        if (includeStored) {
            mimeType = shareable.getContentType(progress.newChild(49));
            lineDelimiter = shareable.getLineDelimiter(progress.newChild(50));
        }

        final IFileStorage storage = ((Shareable) shareable).getFileStorage();
        // Each getStream call asks the storage for its contents again, so every reader starts from
        // the beginning of the file.
        IStreamSource data = new IStreamSource() {
            public InputStream getStream() throws FileSystemClientException {
                return storage.getContents();
            }
        };
        ContentProperties properties = getContentProperties(data, shareable.getLocalPath().lastSegment());
        // With nothing stored, the computed properties are returned as they are.
        if (mimeType == null && lineDelimiter == null) {
            return properties;
        }
        // Both values cannot be null here, so at most one of these branches fills a value from the
        // computed properties.
        if (mimeType == null) {
            mimeType = properties.getMimeType();
        }
        else if (lineDelimiter == null) {
            lineDelimiter = properties.getLineDelimiter();
        }
        String encoding = properties.getEncoding();
        // An encoding reported as unknown is replaced by the workspace default before rebuilding.
        if (encoding.equals(IContentProperties.CHARACTER_ENCODING_UNKNOWN)) {
            encoding = ResourcesPlugin.getEncoding();
        }
        // The rebuilt properties keep the computed merge id and text flag, so stored values change
        // only MIME type and delimiter.
        properties = new ContentProperties(encoding, mimeType, lineDelimiter, properties.getContentTypeForMerge(), properties.isContentTypeText());
        return properties;
    }

    /**
     * A byte order mark overrides the declared charset: a UTF-16LE mark yields "UTF-16LE" whatever
     * charset is declared. A mark matching none of the three known ones yields null, and so does a
     * null description.
     */
    private String getEncoding(IContentDescription description) {
        String encoding = null;
        if (description != null) {
            byte[] bom = (byte[]) description.getProperty(IContentDescription.BYTE_ORDER_MARK); 
            if (bom == null) {
                encoding = (String) description.getProperty(IContentDescription.CHARSET);
            } else if (Arrays.equals(bom, IContentDescription.BOM_UTF_8)) {
                encoding = "UTF-8"; //$NON-NLS-1$
            } else if (Arrays.equals(bom, IContentDescription.BOM_UTF_16BE)) {
                encoding = "UTF-16BE"; //$NON-NLS-1$
            } else if (Arrays.equals(bom, IContentDescription.BOM_UTF_16LE)) {
                encoding = "UTF-16LE"; //$NON-NLS-1$
            }
        }
        return encoding;
    }
}
