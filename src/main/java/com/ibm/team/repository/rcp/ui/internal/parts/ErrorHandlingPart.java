/*
 * Hosts part content inside a composite whose stack layout shows either the nested content
 * composite or an error panel. Operations run through the RetryQueue that getOperationRunner
 * returns. Each change to the queue's error set makes errorListener schedule updateErrorState on
 * the control's display. updateErrorState compares hasErrors with oldState and builds or disposes
 * the error panel only when that value changes. Pressing OK on the panel asks the queue to ignore
 * all its errors.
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

/**
 * Container to manage any exceptions that occured during operation runs.
 */
public final class ErrorHandlingPart implements IDisposable {

	private RetryQueue retryQueue;
	/**
	 * Last seen value of retryQueue.hasErrors; the panel is rebuilt or torn down only when this
	 * flips.
	 */
	private boolean oldState = false;
	private Display display;
	private Composite control;
	// original, marginless control for storing the contents of
	private Composite nestedControl;
	/**
	 * Kept as one instance so every error change passes the same runnable to SWTUtil.runOnce.
	 */
	private Runnable updateErrorStateRunnable = new Runnable() {
		public void run() {
			updateErrorState();
		}
	};
	
	private ISetListener errorListener = new ISetListener() {
		public void changed(SetDiff diff) {
			// Widgets are not touched here; the update is routed through the display tied to
			// control.
			SWTUtil.runOnce(display, control, updateErrorStateRunnable);
		}
	};
	/**
	 * Null whenever no error panel exists; hideErrorIndicator relies on this to do nothing.
	 */
	private Control errorControl;
	private StackLayoutExt layout;
	private WidgetFactoryContext context;
	
	public ErrorHandlingPart(Composite control, WidgetFactoryContext context) {
		this.control = control;
		this.context = context;
		
		WidgetToolkit toolkit = context.getToolkit();
		layout = new StackLayoutExt();
		control.setLayout(layout);
		
		display = control.getDisplay();
		// The queue wraps the context's background runner, so every operation started through
		// getOperationRunner reports its failures into this part.
		retryQueue = new RetryQueue(context.getBackgroundOperationRunner());
		retryQueue.getErrors().addListener(errorListener);
		
		nestedControl = toolkit.createComposite(control, 0);
		nestedControl.setLayout(new EnhancedFillLayout());
		// The content layer is shown first, before any error has happened.
		layout.setCurrent(nestedControl);
	}
	
	public void setMargins(Rectangle newMargins) {
		layout.setMargins(newMargins);
	}
	
	protected void updateErrorState() {
		boolean newState = retryQueue.hasErrors();
		// Only a transition acts: if a second error arrives while the first is still there, both
		// reads are true and the panel is not rebuilt.
		if(oldState != newState) {
			oldState = newState;
			if(newState) {
				showErrorIndicator();
			} else {
				hideErrorIndicator();
			}
		}
	}
	
	public Control getControl() {
		return control;
	}
	
	private void hideErrorIndicator() {
		if(errorControl == null) {
			return;
		}
		// The stack switches back to the content before the panel is disposed, so the layout never
		// shows a disposed control.
		layout.setCurrent(nestedControl);
		control.layout(false);
		errorControl.dispose();
		errorControl = null;
	}

	private void showErrorIndicator() {
		WidgetToolkit toolkit = context.getToolkit();
		Composite errorComposite = toolkit.createComposite(control, 0);
		errorControl = errorComposite;
		Label errorIcon = toolkit.createLabel(errorComposite, "");
		// Display.getCurrent only returns a display on the UI thread, which the runOnce scheduling
		// provides.
		errorIcon.setImage(Display.getCurrent().getSystemImage(SWT.ICON_ERROR));
		// just show the first one
		IStatus finalStatus = Status.OK_STATUS;
		Collection<IOperationState> errors = retryQueue.getErrors().toCollection();
		// Only the first error's message is shown; with an empty set the text falls back to the
		// message of OK_STATUS.
		if(errors.size() >= 1) {
			finalStatus = errors.iterator().next().getStatus();
		}
		toolkit.createLabel(errorComposite, NLS.bind(Messages.ErrorHandlingPart_1, finalStatus.getMessage()), SWT.WRAP);
		
		ButtonBar buttons = new ButtonBar(errorComposite, new ChoiceEnumeration().add(MessageDialogFactory.OKAY), new IPartResult() {
	        public void setResult(Object result) {
	            // The choice value is compared by identity with the OKAY constant.
	            if(result == MessageDialogFactory.OKAY.getValue()) {
	                retryQueue.ignoreAllErrors();
	            }
	        }
	    }, context, false);
        // Spans both grid columns so the button sits centred under the icon and the message.
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).span(2, 1).applyTo(buttons.getControl());
        
		// The layout is generated after all the children exist, because generateLayout works from
		// the children already present.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(LayoutConstants.getMargins()).generateLayout(errorComposite);
		// The panel is laid out before it becomes the top layer, then control is laid out again so
		// the stack shows it.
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

	/**
	 * Removes the failed operation from the queue without running it again.
	 */
	protected void ignore(IOperationState state) {
		retryQueue.dequeue(state.getOperation());
	}
	
	protected void retry(IOperationState state) {
		// Puts the failed operation back in the queue under its original name.
		retryQueue.enqueue(state.getName(), state.getOperation());
	}
	
	protected void showDetails(IOperationState state) {
		Parts.openDialog(control.getShell(), state, new PartFactory(ErrorDetailsPart.class));
	}
	
	private void updateButtonEnablement(SimpleTableViewer table, ButtonBar buttons) {
		Button[] buttonArray = buttons.getButtons();
		// Every button is enabled only while the table has a non-empty selection.
		boolean enabled = !table.getSelectionProvider().getSelection().isEmpty();
		for(int i = 0; i < buttonArray.length; i++) {
			Button button = buttonArray[i];
			button.setEnabled(enabled);
		}
	}

	public void dispose() {
		// The listener is removed before the queue is disposed, so disposing the queue schedules
		// no further error updates.
		retryQueue.getErrors().removeListener(errorListener);
		retryQueue.dispose();
	}
}
