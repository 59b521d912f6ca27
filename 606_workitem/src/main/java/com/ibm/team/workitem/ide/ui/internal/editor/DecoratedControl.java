/*
 * Gives a control field-style decorations: a status image (info, warning or error) and an optional
 * content-assist cue, and makes the control a selection provider. Subclasses supply the widget
 * through createControl and may point getDecoratedControl at an inner child that carries the
 * decorations. createContent must run exactly once before setStatus, setRequired or any getter
 * that reads the control, because it creates the resource manager, the control and the
 * decorations. Selection listeners are kept in one shared list and notified in turn by
 * fireSelectionChanged.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Decoration for controls that make the controls look like fields
 * 
 */
public abstract class DecoratedControl implements ISelectionProvider {
    
    /**
     * Bit flags that callers combine with |, for example IMAGE_OPTION | FIELD_ASSIST_OPTION gives
     * 3; subclasses test each bit with &, and NO_DECORATION_OPTION (4) makes them skip the left
     * space kept for decorations.
     */
    public static final int NO_OPTION = 0;
	public static final int IMAGE_OPTION = 1;
    public static final int FIELD_ASSIST_OPTION = 1 << 1;
	public static final int NO_DECORATION_OPTION = 1 << 2;

	/**
	 * Pixels that subclasses keep beside the control for the decoration image, added to margins,
	 * spacing or form offsets.
	 */
	public static final int DECORATION_WIDTH = 7;

    private Control fControl;
	private int fOptions;
    private int fStatusPos;
    private int fContentAssistPos;
    private boolean fIsRequired;
    /**
     * Starts as OK so that getStatus has a value before the first setStatus call.
     */
    private IStatus fStatus = Status.OK_STATUS;
	
	protected ControlDecoration fStatusDecoration;
    private ControlDecoration fContentProposalDecoration;
    private ResourceManager fResourceManager;
    /**
     * Notified by fireSelectionChanged in the order the listeners were added.
     */
    private ListenerList fSelectionChangedListeners = new ListenerList();

    public static final int IMAGE_WIDTH = 16;
	
	/**
	 * Builds the widget at once; subclasses that use this constructor must not need their own
	 * fields inside createControl.
	 */
	public DecoratedControl(Composite parent, int style, int options) {
        this(options);
		createContent(parent, style);
	}
    
    public DecoratedControl(Composite parent, int style, int options, int statusPos, int contentAssistPos) {
        this(options, statusPos, contentAssistPos);
        createContent(parent, style);
    }
    
    /**
     * Creates nothing yet, so the subclass sets its own fields and then calls createContent
     * itself; statuses default to left-center and the content-assist cue to left-top.
     */
    public DecoratedControl(int options) {
        this(options, SWT.LEFT | SWT.CENTER, SWT.LEFT | SWT.TOP);
    }
	
	public DecoratedControl(int options, int statusPos, int contentAssistPos) {
	    fOptions = options;
        fStatusPos = statusPos;
        fContentAssistPos = contentAssistPos;
	}
	
	protected final void createContent(Composite parent, int style) {
        // Tied to the parent, so images created through it, such as the info overlay in setStatus,
        // are freed when the parent is disposed.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		fControl = createControl(parent, style);
        // Must follow createControl because overrides of getDecoratedControl return a child that
        // only exists after it; the decoration stays hidden until setStatus gives it an image.
        fStatusDecoration = new ControlDecoration(getDecoratedControl(), fStatusPos);
        fStatusDecoration.hide();
        if ((fOptions & FIELD_ASSIST_OPTION) != 0) {
            fContentProposalDecoration = new ControlDecoration(getDecoratedControl(), fContentAssistPos);
            fContentProposalDecoration.hide();
            Listener listener = new Listener() {
                public void handleEvent(Event event) {
                    // The content-assist cue is visible only while the decorated control is the
                    // active one.
                    if (event.type == SWT.Activate) fContentProposalDecoration.show();
                    if (event.type == SWT.Deactivate) fContentProposalDecoration.hide();
                }
            };
            getDecoratedControl().addListener(SWT.Activate, listener);
            getDecoratedControl().addListener(SWT.Deactivate, listener);
            
            String message = Messages2.DecoratedControl_CONTENT_ASSIST_AVAILABLE; ;
            // Looks up the key bound to the content-proposal command so the hover text can name
            // it, for example the message followed by the formatted key in parentheses; with no
            // binding the plain message is used.
            IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
            TriggerSequence[] activeBindings = 
                bindingService.getActiveBindingsFor("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
            if (activeBindings.length != 0)
            {
                message += " (" + activeBindings[0].format() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
    
            fContentProposalDecoration.setDescriptionText(message);
            fContentProposalDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL).getImage());
        }
	}    
    
	public void setRequired(boolean required) {
	    fIsRequired = required;
        updateRequiredDecoration();
    }
    
    public boolean isRequired() {
        return fIsRequired;
    }
    
    public IStatus getStatus() {
        return fStatus;
    }
    
    /**
     * Maps severity to an image: INFO uses the overlay from the local resource manager, WARNING
     * the standard warning image, ERROR and CANCEL the error image, and OK hides the decoration.
     */
    public void setStatus(IStatus status) {
        fStatus = status;
        Image image = null;
        switch (status.getSeverity()) {
            case IStatus.INFO : 
                image = fResourceManager.createImage(ImagePool.INFO_OVR);
                break;                           
            case IStatus.WARNING : 
                image = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage();
                break;
            case IStatus.ERROR : 
            case IStatus.CANCEL : 
                image = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
                break;
        }
        if (image != null) {
            String message = status.getMessage();
            // A null or empty message leaves the decoration's earlier description text in place
            // while the image still changes.
            if (message!= null && message.length() > 0) {
                fStatusDecoration.setDescriptionText(message);
            }
            fStatusDecoration.setImage(image);
            fStatusDecoration.show();
        } else {
            // Clears the hover text as well as hiding, so an OK status leaves no stale message
            // behind.
            fStatusDecoration.setDescriptionText(null);
            fStatusDecoration.hide();
        }
    }
	
	/**
	 * Empty hook called by setRequired after the flag changes; subclasses override it to show a
	 * required marker.
	 */
	protected void updateRequiredDecoration() {
	}
	
	protected abstract boolean isSet();

	/**
	 * The control the layout manager should use  
	 */
	public Control getLayoutControl() {
		return fControl;
	}
    
    /**
     * Defaults to the layout control; subclasses return an inner widget when the decorations must
     * sit on it rather than on the outer composite.
     */
    protected Control getDecoratedControl() {
        return getLayoutControl();
    }

	/**
     * The control that holds the decoration image or
     * <code>null</code> if no decoration image was computed.
     * <p>
     * The caller is free to add listeners to this control or
     * to set any additional properties as long as the image
     * remains the decoration image as unaltered as possible.
     * </p>
	 * @return the control holding the image decoration
	 * or <code>null</code>
	 */
	public Control getImageControl() {
		return null;
	}

	protected int getOptions() {
		return fOptions;
	}
	
	protected abstract Control createControl(Composite parent, int style);

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	    fSelectionChangedListeners.add(listener);
	}
	
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	    fSelectionChangedListeners.remove(listener);
	}

    protected void fireSelectionChanged() {
        // Builds the event from the subclass's current getSelection, so the subclass must update
        // its value before firing.
        fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
    }

    private void fireSelectionChanged(final SelectionChangedEvent event) {
        // getListeners returns an array copy, so a listener may remove itself during notification
        // without disturbing the loop.
        Object[] listeners = fSelectionChangedListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
            l.selectionChanged(event);
        }
    }

}
