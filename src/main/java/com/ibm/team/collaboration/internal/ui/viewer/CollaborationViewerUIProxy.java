/*
 * Stands in for a viewer UI contributed through a configuration element and forwards manageMeeting
 * to the real implementation named by the element's class attribute. That implementation is
 * created only when first needed and is held through a weak reference, so a new one is created
 * from the same element after garbage collection. Creation failures are logged, and the call then
 * returns an ERROR status.
 */
package com.ibm.team.collaboration.internal.ui.viewer;

import com.ibm.team.collaboration.core.meeting.CollaborationMeetingEvent;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.collaboration.ui.viewer.ICollaborationViewerUI;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The proxy encapsulating the {@link ICollaborationViewerUI} implementation from the
 * collaborationViewerUI extension point in com.ibm.team.collaboration.rcp.ui.
 * 
 */
@SuppressWarnings("javadoc")
public final class CollaborationViewerUIProxy implements ICollaborationViewerUI {
    
    static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
    static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
    
    static final String ELEMENT_VIEWER_UI = "viewerUI"; //$NON-NLS-1$
    
    /*
     * Keep reference to element for lazy instantiation.
     */
    private final IConfigurationElement fElement;
    
    /*
     * Keep reference to lazy loaded implementation.
     */
    private Reference<ICollaborationViewerUI> fReference = null;
    
    /**
     * Constructor with reference to {@link IConfigurationElement}.
     * 
     * @param element the configuration element
     */
    public CollaborationViewerUIProxy(IConfigurationElement element) {
        // The element is the only source of both the id and the implementation class, so a null
        // element is rejected here.
        Assert.isNotNull(element);
        fElement = element;
    }

    public String getId() {
        return fElement.getAttribute(ATTRIBUTE_ID);
    }
    
    private void lazyLoadViewerUI() {
        // An instance is created only when none exists yet or the previous one has been collected;
        // otherwise the existing one is reused.
        if (fReference == null || fReference.get() == null) {
            try {
                Object object = fElement.createExecutableExtension(ATTRIBUTE_CLASS);
                // An object of another type leaves the reference unchanged, so manageMeeting finds
                // no implementation and returns the error status.
                if (object instanceof ICollaborationViewerUI) {
                    fReference = new WeakReference<ICollaborationViewerUI>(
                            (ICollaborationViewerUI) object);
                }
            } catch (CoreException exception) {
                CollaborationUIPlugin plugin = CollaborationUIPlugin.getInstance();
                plugin.log(MessageFormat.format(
                        CollaborationMessages.CollaborationViewerUIProxy_0, getId()));
                plugin.log(exception);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IStatus manageMeeting(CollaborationMeetingEvent event, IProgressMonitor monitor) {
        lazyLoadViewerUI();
        if (fReference != null) {
            ICollaborationViewerUI viewerUI = fReference.get();
            // The weak referent can be cleared between the load above and this read, so a second
            // load is attempted.
            if (viewerUI == null){
                lazyLoadViewerUI();
            }
            // This reads the field again because lazyLoadViewerUI may have replaced the reference
            // object.
            viewerUI = fReference.get();
            if (viewerUI != null) {
                return viewerUI.manageMeeting(event, monitor);
            }
        }
        // This is reached when loading failed, the created object had the wrong type, or it was
        // collected again before use.
        return new Status(IStatus.ERROR, "com.ibm.team.collaboration.rcp.ui", //$NON-NLS-1$
                CollaborationMessages.CollaborationViewerUIProxy_1);
    }

}
