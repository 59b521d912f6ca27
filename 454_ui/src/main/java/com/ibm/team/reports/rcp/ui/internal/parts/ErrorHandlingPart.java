/*
 * Wraps a composite in a stack layout that shows either a nested content composite or, while the
 * retry queue holds failed operations, an error panel in its place. Operations submitted through
 * getOperationRunner go into the retry queue, which is built on the context's background runner. A
 * listener on the queue's error set routes each change through SWTUtil.runOnce to
 * updateErrorState, which swaps panels only when the has-errors state flips. The error panel shows
 * the first error's message and an OK button that tells the queue to ignore all errors. dispose
 * detaches the listener and disposes the queue but leaves the widgets to their owner.
 */
package com.ibm.team.reports.rcp.ui.internal.parts;

import com.ibm.team.reports.rcp.ui.internal.Messages;
import com.ibm.team.reports.rcp.ui.internal.operations.IOperationState;
import com.ibm.team.reports.rcp.ui.internal.operations.RetryQueue;
import com.ibm.team.reports.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.reports.rcp.ui.internal.utils.SetDiff;
import com.ibm.team.reports.rcp.ui.internal.utils.WidgetFactoryContext;
import com.ibm.team.reports.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.reports.rcp.ui.internal.viewers.ChoiceEnumeration;
import com.ibm.team.reports.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.reports.rcp.ui.parts.PartFactory;
import com.ibm.team.reports.rcp.ui.parts.Parts;
import com.ibm.team.reports.rcp.ui.parts.WidgetToolkit;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.services.IDisposable;

public final class ErrorHandlingPart implements IDisposable {

	private RetryQueue retryQueue;
	/**
	 * Last state applied to the UI. It starts false to match the content panel that the
	 * constructor makes current.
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
	private ISetListener errorListener = new ISetListener() {
		// Widgets are never touched here; the update runs through SWTUtil.runOnce with this part's
		// display and control.
		public void changed(SetDiff diff) {
			// thread safety
			SWTUtil.runOnce(display, control, updateErrorStateRunnable);
		}
	};
	/**
	 * The error panel while it is shown, otherwise null.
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
		retryQueue = new RetryQueue(context.getBackgroundOperationRunner());
		retryQueue.getErrors().addListener(errorListener);

		// We must create a nested control that is the parent for fillables
		// since the stacklayout creates the possibility for objects that are
		// not the nested control to appear inside the control.
		nestedControl = toolkit.createComposite(control, 0);

		nestedControl.setLayout(new EnhancedFillLayout()); // needs to be an
															// enhanced fill
															// layout

		layout.setCurrent(nestedControl);
	}

	public void setMargins(Rectangle newMargins) {
		this.layout.setMargins(newMargins);
	}

	protected void updateErrorState() {
		boolean newState = retryQueue.hasErrors();
		// Acts only on a change. After a first failure, false becomes true and the panel is built;
		// a second failure sees true equal to true and does nothing.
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

	private void hideErrorIndicator() {
		if (errorControl == null) {
			return;
		}

		// Switches back to the content panel and relays out before disposing the error panel, so
		// the stack layout is not left pointing at a disposed control.
		layout.setCurrent(nestedControl);
		control.layout(false);
		errorControl.dispose();
		errorControl = null;
	}

	private void showErrorIndicator() {
		WidgetToolkit toolkit = context.getToolkit();
		Composite errorComposite = toolkit.createComposite(control, 0);
		errorControl = errorComposite;

		Label errorIcon = toolkit.createLabel(errorComposite, ""); //$NON-NLS-1$
		errorIcon.setImage(Display.getCurrent().getSystemImage(SWT.ICON_ERROR));

		// Falls back to OK_STATUS when the error set is empty; otherwise only the first error in
		// the collection's iteration order is reported.
		IStatus finalStatus = Status.OK_STATUS;
		Collection<IOperationState> errors = retryQueue.getErrors().toCollection();
		if (errors.size() >= 1) {
			finalStatus = errors.iterator().next().getStatus();
		}

		toolkit.createLabel(errorComposite, NLS.bind(Messages.ErrorHandlingPart_1, finalStatus.getMessage()), SWT.WRAP);

		ButtonBar buttons = new ButtonBar(errorComposite, new ChoiceEnumeration().add(
				MessageDialogFactory.OKAY), new IPartResult() {
			public void setResult(Object result) {
				// Only the OKAY choice value, compared by identity, makes the queue ignore its
				// errors. Any resulting change to the error set reaches updateErrorState through
				// errorListener.
				if (result == MessageDialogFactory.OKAY.getValue()) {
					retryQueue.ignoreAllErrors();
				}
			}
		}, context, false);

		// The button bar spans both grid columns, below the icon and the message.
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).span(2, 1).applyTo(buttons.getControl());

		GridLayoutFactory.fillDefaults().numColumns(2).margins(LayoutConstants.getMargins()).generateLayout(
				errorComposite);
		// Lays out the new panel before making it current, then relays out the stack so it takes
		// the content panel's place.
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
		// Removes the failed operation from the queue.
		retryQueue.dequeue(state.getOperation());
	}

	protected void retry(IOperationState state) {
		// Puts the operation back into the queue under the state's name.
		retryQueue.enqueue(state.getName(), state.getOperation());
	}

	protected void showDetails(IOperationState state) {
		// Opens an ErrorDetailsPart dialog with the state as its input.
		Parts.openDialog(control.getShell(), state, new PartFactory(ErrorDetailsPart.class));
	}

	/**
	 * No widgets are disposed here; AbstractControlSite disposes the nested composite separately.
	 */
	public void dispose() {
		retryQueue.getErrors().removeListener(errorListener);
		retryQueue.dispose();
	}
}
