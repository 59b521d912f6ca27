/*
 * Wraps a composite so that background operations run through a RetryQueue, and swaps the visible
 * content to an error panel while that queue holds failed operations. The constructor puts a
 * StackLayoutExt on the given composite, creates the nested composite that callers fill with their
 * own widgets, and listens to the queue's error set. Each change to that set schedules
 * updateErrorState on the display through SWTUtil.runOnce. That method compares the current error
 * state with the last one acted on and either builds the error panel or disposes it and restores
 * the nested composite. Pressing the panel's OK button calls ignoreAllErrors on the queue.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.internal.viewers.ChoiceEnumeration;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IOperationState;
import com.ibm.team.repository.rcp.ui.operations.RetryQueue;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.services.IDisposable;

public final class ErrorHandlingPart implements IDisposable {
    
    private RetryQueue retryQueue;
    /**
     * Error state last acted on; the panel is built or removed only when hasErrors differs from
     * it, so repeated change events with the same outcome do nothing.
     */
    private boolean oldState = false;
    private Display display;
    private Composite control;
	private Composite nestedControl;
    private Runnable updateErrorStateRunnable = new Runnable() {
        public void run() {
            updateErrorState();
        }
    };
    /**
     * The listener does not touch widgets itself; it hands updateErrorState to SWTUtil.runOnce
     * together with the display and the composite.
     */
    private ISetListener errorListener = new ISetListener() {
        @SuppressWarnings("unchecked")
        public void changed(SetDiff diff) {
            SWTUtil.runOnce(display, control, updateErrorStateRunnable);
        }
    };
    private Control errorControl;
	private StackLayoutExt layout;
    private WidgetFactoryContext context;
    
    /**
     * The given composite's layout is replaced, so callers add their widgets to getNestedControl()
     * rather than to the composite. display is assigned before the error listener is attached,
     * because that listener uses it.
     */
    public ErrorHandlingPart(Composite control, WidgetFactoryContext context) {
        this.control = control;
        this.context = context;
		WidgetToolkit toolkit = context.getToolkit();
		layout = new StackLayoutExt();
		control.setLayout(layout);
        display = control.getDisplay();
        retryQueue = new RetryQueue(context.getBackgroundOperationRunner());
        retryQueue.getErrors().addListener(errorListener);
		
		nestedControl = toolkit.createComposite(control, SWT.NULL);
		nestedControl.setLayout(new EnhancedFillLayout());
		// The nested composite stays on top of the stack until an error panel replaces it.
		layout.setCurrent(nestedControl);
    }
    
	public void setMargins(Rectangle newMargins) {
		layout.setMargins(newMargins);
    }

    protected void updateErrorState() {
        boolean newState = retryQueue.hasErrors();
        if (oldState != newState) {
            oldState = newState;
            if (newState) {
                showErrorIndicator();
            } else {
                hideErrorIndicator();
            }
        }
        
    }
    
    public Control getControl() {
        return control;
    }
    
    /**
     * The stack is switched back before the panel is disposed, so the layout never points at a
     * disposed control.
     */
    private void hideErrorIndicator() {
        if (errorControl == null)
            return;
        layout.setCurrent(nestedControl);
        control.layout(false);
        errorControl.dispose();
        errorControl = null;
    }

    /**
     * Builds a two-column grid: the error icon beside a wrapping label, and a button bar spanning
     * both columns below. Only the first status in the error collection is bound into
     * Messages.ErrorHandlingPart_1; with an empty collection the message of OK_STATUS is used
     * instead.
     */
    private void showErrorIndicator() {
        final WidgetToolkit toolkit = context.getToolkit();
		final Composite errorComposite = toolkit.createComposite(control, SWT.NULL);
        errorControl = errorComposite;
		Label errorIcon = toolkit.createLabel(errorComposite, ""); //$NON-NLS-1$
        errorIcon.setImage(Display.getCurrent().getSystemImage(SWT.ICON_ERROR));
        
        IStatus finalStatus = Status.OK_STATUS;
        
        Collection<IOperationState> errors = retryQueue.getErrors().toCollection();
        
        if (errors.size() >= 1) {
            IOperationState next = errors.iterator().next();
            finalStatus = next.getStatus();
        }
        
        toolkit.createLabel(errorComposite, NLS.bind(Messages.ErrorHandlingPart_1, finalStatus.getMessage()), SWT.WRAP);
      
        // The result is compared by identity with the OKAY choice value; any other result leaves
        // the errors queued.
        ButtonBar buttons = new ButtonBar(errorComposite, new ChoiceEnumeration().add(MessageDialogFactory.OKAY), new IPartResult() {
            public void setResult(Object result) {
                if (result == (MessageDialogFactory.OKAY).getValue()) {
                    retryQueue.ignoreAllErrors();
                }
            }
        }, context, false);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).span(2, 1).applyTo(buttons.getControl());
        
        GridLayoutFactory.fillDefaults().numColumns(2).margins(LayoutConstants.getMargins()).generateLayout(errorComposite);
        
        // The composite is laid out with the new panel before it becomes the stack's current
        // control, then laid out again so that the panel shows.
        control.layout(true);
        layout.setCurrent(errorControl);
        control.layout(false);
    }
    
    public IOperationRunner getOperationRunner() {
        return retryQueue;
    }
    
	public Composite getNestedControl() {
        return nestedControl;
    }
    
    protected void ignore(IOperationState state) {
        retryQueue.dequeue(state.getOperation());
    }
    
    /**
     * Submits the failed operation to the queue again under its original name.
     */
    protected void retry(IOperationState state) {
        retryQueue.enqueue(state.getName(), state.getOperation());
    }
    
    /**
     * Opens an ErrorDetailsPart dialog on this composite's shell, with the operation state as its
     * input.
     */
    protected void showDetails(IOperationState state) {
		Parts.openDialog(control.getShell(), state, new PartFactory(ErrorDetailsPart.class));
    }
    
	@SuppressWarnings("unused")
    private void updateButtonEnablement(SimpleTableViewer table, ButtonBar buttons) {
        Button[] buttonArray = buttons.getButtons();
        boolean enabled = !table.getSelectionProvider().getSelection().isEmpty();
        for (int i = 0; i < buttonArray.length; i++) {
            Button button = buttonArray[i];
            button.setEnabled(enabled);
        }
    }
    
    /**
     * The error listener is detached before the queue is disposed, so no later change schedules an
     * update. The composite and its widgets are not disposed here.
     */
    public void dispose() {
        retryQueue.getErrors().removeListener(errorListener);
        retryQueue.dispose();
    }

}
