package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.api.content.MagicContentExaminer;
import com.ibm.team.filesystem.client.internal.api.content.SniffContentExaminer;
import com.ibm.team.filesystem.client.internal.magic.ContentProperties;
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
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * Examines the contents of an IResource
 * 
 *
 */
public class ResourceContentExaminer implements IContentExaminer {
    private static ResourceContentExaminer instance= null;
    /**
     * Content type that every text-like type derives from; createContentProperties marks a type as
     * text only when it is a kind of this one.
     */
    private static final IContentType ICONTENT_TYPE_TEXT = Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"); //$NON-NLS-1$
    
    /**
     * Returns the singleton instance of the content examiner.
     * @return the singleton instance of the content examiner.
     */
    public static synchronized IContentExaminer getInstance() {
        if (instance==null) {
            instance= new ResourceContentExaminer(); 
        }
        return instance;
    }
    
    private final SniffContentExaminer sniffContentExaminer = new SniffContentExaminer();
    
    /**
     * Examines the contents of the shareable
     * 
     * @return IContentProperties
     */
    public IContentProperties examine(IShareable shareable, IProgressMonitor mon) throws FileSystemException {
        // Passes includeStored=false, so only the resource settings or the sniffed content decide
        // the result and the stored file item info is not read.
        return getContentProperties(shareable, false, mon);
    }

    /**
     * Examines the contents of the stream
     * 
     * @return IContentProperties
     */
    public IContentProperties examine(String name, MagicContentExaminer.IStreamSource data, IProgressMonitor mon) throws FileSystemException {
        return getContentProperties(data, name);
    }

    /**
     * Get the content properties that have been stored with the shareable.
     * If no content properties have been stored then the default content
     * property values will be returned.
     * @param shareable
     * @param mon
     * @return the content properties that have been stored for the shareable
     * @throws FileSystemException
     */
    public IContentProperties findStoredProperties(IShareable shareable, IProgressMonitor mon) throws FileSystemException {
        // Same lookup as examine, but stored line delimiter and mime type take precedence over
        // what the resource or content suggests.
        return getContentProperties(shareable, true, mon);
    }
    
    /**
     * Resolution order: the resource's charset (inherited from parents when not set), then the
     * charset found in the file content, then the workspace encoding. The result is null only if
     * the workspace encoding is.
     */
    public String getEncoding(IShareable shareable, IProgressMonitor progress) throws FileSystemException {
        String encoding = null;
        IResource resource = (IResource)shareable.getAdapter(IResource.class);
        if (resource != null) {
            try {
                if (resource.getType() == IResource.FILE) {
                    encoding = ((IFile) resource).getCharset(true);
                } else if (resource instanceof IContainer) {
                    encoding = ((IContainer) resource).getDefaultCharset(true);
                }
            } catch (CoreException e) {
                throw new FileSystemException(NLS.bind(Messages.ResourceContentExaminer_1, shareable.getLocalPath()), e);
            }
        } else {
            ResourceType resourceType = shareable.getResourceType(progress);
            if (resourceType == ResourceType.FILE) {
                // Without an IResource adapter the shareable must be a Shareable to reach its file
                // storage. The stream is always closed below, and a read error just leaves the
                // encoding to the fallback.
                InputStream contents = ((Shareable) shareable).getFileStorage().getContents(null);
                try {
                    IContentDescription description = Platform.getContentTypeManager().getDescriptionFor(contents, 
                            shareable.getLocalPath().getName(), new QualifiedName[] {
                                IContentDescription.CHARSET, 
                                IContentDescription.BYTE_ORDER_MARK});
                    encoding = getEncoding(description);
                } catch (IOException e) {
                } finally {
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
     * Order matters. The content description gives the content type and charset, sniffing is tried
     * only when no charset was found, and the workspace encoding is the last resort. The stream is
     * closed before sniffing, which is handed the source rather than that stream.
     */
    private ContentProperties getContentProperties(MagicContentExaminer.IStreamSource data, String name) throws FileSystemException {
        IContentType contentType = null;
        String encoding = null;
        
        InputStream contents = data.getStream();
        // A source with no stream is allowed; the type and encoding then come from the name alone.
        if (contents == null) {
            /*
             * No stream available, so determine the content type from the file name alone.
             */
            contentType = Platform.getContentTypeManager().findContentTypeFor(name);
            if (contentType != null) {
                encoding = getEncoding(contentType.getDefaultDescription());
            }
        } else {
            try {
                IContentDescription description = Platform.getContentTypeManager().getDescriptionFor(contents, name, 
                        new QualifiedName[] {
                            IContentDescription.CHARSET, 
                            IContentDescription.BYTE_ORDER_MARK });
                encoding = getEncoding(description);
                if (description != null) {
                    contentType = description.getContentType();
                }
            } catch (IOException e) {
                // ignore
            } finally {
                try {
                    contents.close();
                } catch (IOException e) {
                    // ignore
                }    
            }
        }
        if (encoding == null) {
            encoding =  sniffContentExaminer.sniffEncoding(data);
        }
        ContentPropertiesPreferenceManager manager = new ContentPropertiesPreferenceManager();
        // contentType may be null here when neither the name nor the content matched a known type;
        // the name is passed as well.
        ContentPropertiesPreference pref = manager.get(contentType, name);
        String mimeType = pref.getMimeType();
        FileLineDelimiter lineDelimiter = pref.getLineDelimiter();
        
        if (encoding == null) {
            encoding = ResourcesPlugin.getEncoding();
        }
        return createContentProperties(contentType, encoding, mimeType, lineDelimiter);
    }

    private ContentProperties createContentProperties(IContentType contentType, String encoding, String mimeType, FileLineDelimiter lineDelimiter) {
        // Unknown content type gives isContentTypeText=false and a null merge id.
        boolean isContentTypeText = contentType != null && contentType.isKindOf(ICONTENT_TYPE_TEXT);
        String contentTypeForMerge = contentType == null ? null : contentType.getId();
        ContentProperties p = new ContentProperties(encoding, mimeType, lineDelimiter, contentTypeForMerge, isContentTypeText);
        return p;
    }
    
    /**
     * Get the content properties for the given shareable.  If there is an IResource adapter for the shareable then the
     * content properties will be based on resource attributes and preferences.  If there isn't an IResource, but
     * has a file storage, then the content will be examined to determine the content properties.  If includeStored
     * is true then the stored fileItem's line delimiter and content type will have precedence over content type or 
     * file resource settings.
     * @param shareable
     * @param includeStored
     * @param monitor
     * @return the content properties for this shareable
     * @throws FileSystemException
     */
    private IContentProperties getContentProperties(IShareable shareable, boolean includeStored,  IProgressMonitor monitor) throws FileSystemException {
        IResource resource = (IResource) shareable.getAdapter(IResource.class);
        if (resource != null) {
            if (resource.getType() == IResource.FILE) {
                try {
                    IFile file = (IFile) resource;
                    // A missing file, or any resource that is not a file, falls through and
                    // returns ContentProperties.UNKNOWN.
                    if (file.exists()) {
                        // A charset failure is held back rather than thrown. A binary file may
                        // have no resolvable charset and should still get properties, with a null
                        // encoding.
                        CoreException encodingException = null;
                        String encoding = null;
						try {
							encoding = file.getCharset(true);
						} catch (CoreException e) {
							// May find the encoding later, so save this exception until then.
							encodingException = e;
						}
                        String mimeType = null;
                        FileLineDelimiter lineDelimiter = null;
                        // get the stored content properties if requested
                        if (includeStored) {
                            // All of the progress goes to fetching the stored info, the only
                            // monitored step in this branch.
                            SubMonitor progress = SubMonitor.convert(monitor, 100);
                            FileItemInfo info = ((Shareable)shareable).getFileItemInfo(progress.newChild(100));
                            if (info != null) {
                                lineDelimiter = info.getLineDelimiter();
                                mimeType = info.getContentType();
                            }
                        }
                        IContentType contentType = ResourceUtil.getContentTypeFor(file);
                        // Fill in any missing items with what the resource has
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
                        ContentProperties cp = createContentProperties(contentType, encoding, mimeType, lineDelimiter);
                        if (encodingException != null) {
                        	// The held-back charset failure is rethrown only when the content is
                        	// text, or when the line delimiter is anything but NONE, which treats
                        	// the file as non-binary.
                        	if (cp.isText() || lineDelimiter != FileLineDelimiter.LINE_DELIMITER_NONE) {
	                            // We have no encoding and the path is a text file or its not binary so throw the exception.
	                            throw encodingException;
	                        }
                        }
                        return cp;
                    }
                } catch (CoreException e) {
                    // Covers both the rethrown charset failure and failures from the resource
                    // calls above.
                    throw FileSystemStatusException.fromCoreException(NLS.bind(Messages.ResourceContentExaminer_0, shareable.getLocalPath().toString()), e);
                }
            }
        } else {
            // Half of the progress goes to the existence check and half to reading the stored
            // info.
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            if (!shareable.exists(progress.newChild(50))) {
                return ContentProperties.UNKNOWN;
            }
            String mimeType = null;
            FileLineDelimiter lineDelimiter = null;
            // get the stored content properties if requested
            if (includeStored) {
                FileItemInfo info = ((Shareable)shareable).getFileItemInfo(progress.newChild(50));
                if (info != null) {
                    lineDelimiter = info.getLineDelimiter();
                    mimeType = info.getContentType();
                }
            }
            // get the storage for the shareable and set the content properties for this storage
            final IFileStorage storage =  ((Shareable)shareable).getFileStorage();
            
            ContentProperties properties = getContentProperties(new MagicContentExaminer.IStreamSource() {
                @Override
                public InputStream getStream() throws FileSystemException {
                    return storage.getContents(null);
            }}, shareable.getLocalPath().getName());
            
            // With nothing stored, the sniffed result is returned unchanged, including its content
            // type and encoding.
            if (mimeType == null && lineDelimiter == null) {
                return properties;
            }
            
            // Override what was sniffed with what is stored
            if (mimeType == null) {
                mimeType = properties.getMimeType();
            } else if (lineDelimiter == null) {
                lineDelimiter = properties.getLineDelimiter();
            }
            
            String encoding = properties.getEncoding();
            // The unknown-encoding marker is replaced by the workspace encoding, so rebuilt
            // properties always carry a concrete charset.
            if (encoding.equals(IContentProperties.CHARACTER_ENCODING_UNKNOWN)) {
                encoding = ResourcesPlugin.getEncoding();
            } 
            
            properties = new ContentProperties(encoding, mimeType, lineDelimiter, properties.getContentTypeForMerge(), properties.isContentTypeText());
            return properties;
        }
        return ContentProperties.UNKNOWN;
    }

    /**
     * A byte order mark takes precedence over the CHARSET property. A BOM other than UTF-8,
     * UTF-16BE or UTF-16LE gives null rather than falling back to CHARSET. A null description also
     * gives null.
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
