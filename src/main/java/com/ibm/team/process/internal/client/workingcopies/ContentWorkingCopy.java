/*
 * Keeps an editable text document in step with a piece of repository content and stores its edits
 * back as new content. asyncUpdate queues a request that downloads the content, decodes it with
 * the content's own encoding, and then replaces the document text without marking the copy dirty.
 * syncSave encodes the document text and stores it with the current content as predecessor. The
 * stored result stays pending until updateUnderlyingPropertyState promotes it to the underlying
 * content. Content type and encoding come from the last loaded content, falling back to the
 * constructor defaults.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Working Copy for text content plus content type and encoding. Content type and encoding
 * are for the content that this working copy opened on.
 */
public class ContentWorkingCopy extends PropertyWorkingCopy {

    /**
     * Marks the working copy dirty on every document change; asyncUpdate detaches it while setting
     * downloaded text so that remote refreshes do not count as edits.
     */
    private class DirtyListener implements IDocumentListener {

        public void documentAboutToBeChanged(DocumentEvent event) {
            // intentionally blank
        }

        public void documentChanged(DocumentEvent event) {
            setDirty(true, true);
        }
    }

    private final ITeamRepository fTeamRepository;
    private final String fStandardContentType;
    private final String fStandardEncoding;
    
    private String fContentType;
    private String fEncoding;
    /**
     * Content the document was last loaded from; its id is the predecessor on save and the key for
     * skipping repeated updates.
     */
    private IContent fUnderlyingProperty;
    /**
     * Content returned by the last syncSave, held until updateUnderlyingPropertyState promotes it.
     */
    private IContent fUncommittedUnderlyingProperty;
    private final IDocumentListener fDirtyListener= new DirtyListener();
    private IDocument fDocument;
    

    public ContentWorkingCopy(ITeamRepository teammanager, String contentType, String encoding) {
        fDocument= new SynchronizableDocument(new Object());
        fTeamRepository= teammanager;
        fStandardContentType= contentType;
        fStandardEncoding= encoding;
        // The listener is attached from construction, so any text set on the document later counts
        // as an edit unless the listener is removed first.
        fDocument.addDocumentListener(fDirtyListener);
    }
    
    public IDocument getDocument() {
        return fDocument;
    }

    public void dispose() {
        fDocument= null;
        fUnderlyingProperty= null;
        fUncommittedUnderlyingProperty= null;
        super.dispose();
    }

    public boolean isDisposed() {
        // dispose nulls the document, so a null document is the disposed marker used by every
        // later check.
        if (fDocument == null) { 
            return true;
        }
        return false;
    }
    
    public void asyncUpdate(final IContent content, int updateFlags, IUpdateContext context, IProgressMonitor progressMonitor) {
        if (isDisposed())
            return;
        
        // Unless flag bit 1 is set, an update to the same content is skipped
        if (((updateFlags & 1) == 0) && equals(content, fUnderlyingProperty)) {
            return;
        }
        
        IUpdateRequest request= new UpdateRequest(Messages.getString("ContentWorkingCopy.0")) { //$NON-NLS-1$
            public IStatus execute(IUpdateContext duc, IProgressMonitor pm) {
                if (isDisposed()) {
                    return Status.OK_STATUS;
                }

                try {
                    String stringContent= createStringFromContent(content, pm);
                    // Dirty state is captured after the download so the runnable can detect edits
                    // made while it is waiting to run.
                    final boolean isDirty= isDirty();
                    fUnderlyingProperty= content;
                    fUncommittedUnderlyingProperty= null;
                    Runnable runnable= new Runnable() {
                        public void run() {
                            // Text is replaced only if the dirty state is unchanged since capture
                            // and the text actually differs, so edits made meanwhile are not
                            // overwritten.
                            if (!isDisposed() && isDirty() == isDirty && !stringContent.equals(fDocument.get())) {
                                fDocument.removeDocumentListener(fDirtyListener);
                                fDocument.set(stringContent);
                                fDocument.addDocumentListener(fDirtyListener);
                            }
                        }
                    };
                    // Without an update context the document is set directly on the request's
                    // thread.
                    if (duc != null) {
                        duc.execute(runnable);
                    } else {
                        runnable.run();
                    }
                    return Status.OK_STATUS;
                } catch (TeamRepositoryException e) {
                    // Failures after disposal are reported as OK.
                    if (isDisposed()) {
                        return Status.OK_STATUS;
                    }
                    return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, getName(), e); //$NON-NLS-1$
                }
            }
        };
        ExecUtil.asyncExec(request, context, progressMonitor);
    }

    private String createStringFromContent(IContent content, IProgressMonitor pm) throws TeamRepositoryException {
        // Null content yields an empty document and clears type and encoding, so the getters fall
        // back to the constructor defaults.
        if (content == null) {
            fContentType= null;
            fEncoding= null;
            return ""; //$NON-NLS-1$
        }
        ByteArrayOutputStream out= new ByteArrayOutputStream();
        fTeamRepository.contentManager().retrieveContent(content, out, pm);
        try {
            fContentType= content.getContentType();
            fEncoding= content.getCharacterEncoding();
            // Decoding uses the content's own encoding; if the platform does not support it, both
            // fields are cleared and the error is wrapped.
            return new String(out.toByteArray(), fEncoding);
        } catch (UnsupportedEncodingException e) {
            fContentType= null;
            fEncoding= null;
            throw new TeamRepositoryException(e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }
    
    public IContent syncSave(IProgressMonitor monitor) throws TeamRepositoryException {
        final IContent[] result = new IContent[1];
        IServerRequest request = new ServerRequest(Messages.getString("ContentWorkingCopy.2")) { //$NON-NLS-1$
            public void execute(IProgressMonitor pm) throws TeamRepositoryException {
                IDocument document= fDocument;
                if (document != null) {
                    IContentManager contentManager= fTeamRepository.contentManager();
                    String content= document.get();
                    try {
                        // An empty document stores nothing, leaving result null, so the pending
                        // content is also cleared to null.
                        if (content != null && content.length() > 0) {
                            UUID predecessor= null;
                            if (fUnderlyingProperty != null) {
                                predecessor= fUnderlyingProperty.getContentId();
                            }
                            // The text is encoded with the same encoding used to read it, or the
                            // default when nothing was loaded.
                            result[0]= contentManager.storeContent(ContentWorkingCopy.this.getContentType(), ContentWorkingCopy.this.getEncoding(), LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(content.getBytes(ContentWorkingCopy.this.getEncoding())), predecessor, pm);
                        }
                    } catch (UnsupportedEncodingException e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            }
        };
        ExecUtil.syncExec(request, monitor);
        // The stored content is kept pending rather than made current; asyncUpdate discards it if
        // a reload arrives first.
        fUncommittedUnderlyingProperty= result[0];
        return result[0];
    }

    private String getContentType() {
        if (fContentType != null)
            return fContentType;
        return fStandardContentType;
    }

    private String getEncoding() {
        if (fEncoding != null)
            return fEncoding;
        return fStandardEncoding;
    }

    protected void updateUnderlyingPropertyState() {
        fUnderlyingProperty= fUncommittedUnderlyingProperty;
        fUncommittedUnderlyingProperty= null;
    }
    
    /**
     * Compares by content id, treating two nulls as equal; for example null and any content
     * differ, while two objects with the same id match.
     */
    private boolean equals(IContent c1, IContent c2) {
        if (c1 == null && c2 == null) {
            return true;
        }
        if (c1 != null && c2 == null) {
            return false;
        }
        if (c1 == null && c2 != null) {
            return false;
        }
        if (c1 != null && c2 != null) {
            return c1.getContentId().equals(c2.getContentId());
        }
        return false;
    }
}
