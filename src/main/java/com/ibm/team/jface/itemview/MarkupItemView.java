package com.ibm.team.jface.itemview;

import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.foundation.rcp.core.ILinkProvider;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.ui.editor.TeamFormEditor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * A generic markup viewer based on Eclipse Forms, that provides a header
 * part calculated based on the input (title, icon, etc.).
 */
public abstract class MarkupItemView extends TeamFormEditor {

    public static final String EDITOR_ID = "com.ibm.team.jface.MarkupItemView"; //$NON-NLS-1$
    
    private MarkupTitlePart fTitlePart;
    
    private ResourceManager fResources;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.forms.editor.FormEditor#init(org.eclipse.ui.IEditorSite,
     *      org.eclipse.ui.IEditorInput)
     */
    public void init(IEditorSite site, IEditorInput input)
        throws PartInitException {
        // This manager is not tied to a widget, so dispose must release it explicitly.
        fResources = new LocalResourceManager(JFaceResources.getResources());
        // Only this input type is accepted, because createHeaderContents casts the editor input
        // without checking.
        if (input instanceof MarkupItemViewInput) {
            setSite(site);
            setInput(input);
        } else {
            throw new PartInitException("input of type MarkupItemViewInput expected"); //$NON-NLS-1$
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.ui.editor.TeamFormEditor#createHeaderContents(org.eclipse.ui.forms.IManagedForm)
     */
    protected void createHeaderContents(IManagedForm headerForm) {
        fTitlePart = new MarkupTitlePart();
        fTitlePart.init(this);
        fTitlePart.setInput((MarkupItemViewInput) getEditorInput());
        Form form = getForm(headerForm);
        if (form != null) {
            // Clicking the header message link clears the message and refreshes the active page
            // with its range reset.
            form.addMessageHyperlinkListener(new HyperlinkAdapter() {
                public void linkActivated(HyperlinkEvent e) {
                    refreshEditor(true);
                }
            });
        }
    }
    
    /**
     * Clears any header message first. The active page is refreshed only if a message was showing,
     * and only when it is an AbstractMarkupItemViewPage; otherwise nothing happens.
     */
    void refreshEditor(boolean resetRange) {
        // don't display a message about latest updates as we are just now getting those...
        boolean updatesAvailable = showMessage(null, IMessageProvider.NONE);
        if (updatesAvailable) {
            IFormPage activePage = getActivePageInstance();
            if (activePage != null
                && activePage instanceof AbstractMarkupItemViewPage) {
                AbstractMarkupItemViewPage markupPage = (AbstractMarkupItemViewPage) activePage;
                markupPage.performRefresh(false, resetRange);
            }
        }
    }
    /**
     * Sets a message to be displayed in the header.
     * 
     * @param type
     *            the message type
     * @param msg
     *            the message text
     * @return true if a message was already displayed before this call,
     *         false otherwise
     */
    public boolean showMessage(String msg, int type) {
        // Returns whether a non-empty message was showing before. A null or empty msg clears the
        // message and restores the plain title image.
        boolean messageVisible = false;
        Form form = getForm(getHeaderForm());
        if (form != null) {
            String oldMessage = form.getMessage();
            messageVisible = oldMessage != null && oldMessage.length() > 0;
            form.setMessage(msg, type);
        }
        // The title image is updated even when the form is unavailable or disposed.
        updateTitleImage(msg != null && msg.length() > 0);
        return messageVisible;
    }
    void updateTitleImage(boolean indicateUpdate) {
        IEditorInput fInput = getEditorInput();
        if (fInput != null) {
            ImageDescriptor inputImage = fInput.getImageDescriptor();
            if (inputImage != null) {
                if (indicateUpdate) {
                    // Slot one of the overlay array is left empty and slot two carries the
                    // new-info overlay.
                    inputImage = new OverlayIcon(inputImage, new ImageDescriptor[] {
                        null, ImagePool.NEWINFO_OVRL }, 131200);
                }
                setTitleImage(JazzResources.getImage(fResources, inputImage, null));
                // Fires the title property so listeners pick up the new image.
                firePropertyChange(PROP_TITLE);
            }
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.EditorPart#isDirty()
     */
    public boolean isDirty() {
        // This view only displays content, so it is never dirty and never offers Save As.
        return false;
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        return false;
    }
    /**
     * Return an IDateProvider if possible
     * @param element
     * @return A date provider if the passed in object provides one, or adapts
     *         to something that provides a date; null if no date provider found.
     */
    public static IDateProvider getDateProvider(Object element) {
        // A direct implementation is preferred over adaptation. Null or non-adaptable input
        // returns null.
        if (element instanceof IDateProvider) {
            return (IDateProvider) element;
        }
        if (element instanceof IAdaptable) {
            IAdaptable adapter = (IAdaptable)element;
            if (adapter.getAdapter(IDateProvider.class) != null) {
                return ((IDateProvider)adapter.getAdapter(IDateProvider.class));
            }
        }
        return null;
    }
    /**
     * Return an ILinkProvider if possible
     * @param element
     * @return A link provider if the passed in object provides one, or adapts
     *         to something that provides a link; null if no link provider found.
     */
    public static ILinkProvider getLinkProvider(Object element) {
        if (element instanceof ILinkProvider) {
            return (ILinkProvider) element;
        }
        if (element instanceof IAdaptable) {
            IAdaptable adapter = (IAdaptable)element;
            if (adapter.getAdapter(ILinkProvider.class) != null) {
                return ((ILinkProvider)adapter.getAdapter(ILinkProvider.class));
            }
        }
        return null;
    }    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.ui.editor.TeamFormEditor#dispose()
     */
    public void dispose() {
        // The title part and local resources are released before the editor itself is disposed.
        fTitlePart.dispose();
        fResources.dispose();
        super.dispose();
    }
    /**
     * Returns null when the managed form or either of its form widgets is null or disposed, so
     * callers skip work after disposal.
     */
    private Form getForm(IManagedForm managedForm) {
        if (managedForm != null) {
            ScrolledForm scrolledForm = managedForm.getForm();
            if (scrolledForm != null && !scrolledForm.isDisposed()) {
                Form form = scrolledForm.getForm();
                if (form != null && !form.isDisposed()) {
                    return form;
                }
            }
        }
        return null;
    }
    

}
