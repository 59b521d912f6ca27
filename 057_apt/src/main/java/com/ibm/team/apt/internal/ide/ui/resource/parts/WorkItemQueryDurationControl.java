/*
 * Lets a work item query condition be entered as a duration typed into a text field. Incoming
 * selections carry milliseconds as a Number and are formatted to text through a lazily created
 * DurationFormat. Text changes from the field are parsed with that format and passed on to
 * listeners as a Long of milliseconds, while an empty selection is passed on unchanged. Text that
 * fails to parse is reported by the validator and is not passed on.
 */
package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.AbstractConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IValidator;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TextControl;

import java.text.ParseException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class WorkItemQueryDurationControl extends AbstractConditionControl {
	
	/**
	 * An <code>INFO</code> placeholder for editor message display.
	 */
	private static final Status INFO_STATUS= new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), Messages.WorkItemQueryDurationControl_TIME_DURATION_HINT); 
	
	/**
	 * Created on first use by getDurationFormat, which all parsing and formatting goes through.
	 */
	private DurationFormat fDurationFormat= null;
	private TextControl fDurationTextField;

	/*
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.AbstractConditionControl#createContent(org.eclipse.swt.widgets.Composite)
	 */
	public void createContent(Composite parent) {
		parent.setLayout(new FillLayout());
		// Text is left-aligned on the carbon platform and right-aligned on every other platform.
		int style= SWT.BORDER | SWT.SINGLE | ("carbon".equals(SWT.getPlatform()) ? SWT.LEFT : SWT.RIGHT); //$NON-NLS-1$
		fDurationTextField= new TextControl(parent, style);
		fDurationTextField.useMultiSelection(false);
		// The hint is shown as the field's message while it is empty.
		fDurationTextField.getTextControl().setMessage(INFO_STATUS.getMessage());
		fDurationTextField.setValidator(new IValidator() {
			// A ParseException's localized message becomes an error status; any text the format
			// parses yields OK.
			public IStatus validate(Object text) {
				String durationString= (String) text;
				try {
					getDurationFormat().parse(durationString);
				} catch (ParseException e) {
					return new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), e.getLocalizedMessage());
				}
				return Status.OK_STATUS;
			}
		}, TextControl.Options.VERIFY_WARN);
		fDurationTextField.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event.getSelection());
			}
		});
	}

	/*
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.AbstractConditionControl#inputChanged(java.lang.Object)
	 */
	protected void inputChanged(Object newInput) {
		// IGNORE, no input for this condition control
	}

	/*
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.AbstractConditionControl#setFocus()
	 */
	public void setFocus() {
		fDurationTextField.setFocus();
	}

	/*
	 * @see com.ibm.team.workitem.ide.ui.internal.queryeditor.control.AbstractConditionControl#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
		// Only a structured selection whose first element is a Number is applied, for example
		// 3600000 becomes a Duration of 3600000 ms formatted as text; any other selection leaves
		// the field unchanged.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel= (IStructuredSelection) selection;
			if (ssel.getFirstElement() instanceof Number) {
				Number milliseconds= (Number) ssel.getFirstElement();
				setDuration(new Duration(milliseconds.longValue()));
			}
		}
	}

	private void setDuration(Duration duration) {
		Assert.isNotNull(duration);
		fDurationTextField.setSelection(new StructuredSelection(getDurationFormat().format(duration)));
	}

	private void handleSelectionChanged(ISelection newSelection) {
		if (!newSelection.isEmpty()) {
			// Validate input String
			try {
				// Unparsable text throws here and is swallowed, so listeners receive no
				// notification and keep the last value that was passed on.
				Duration duration= getDuration(newSelection);
				if (duration != null) {
					notifySelectionChanged(new StructuredSelection(Long.valueOf(duration.longValue())));
				}
			} catch (ParseException e) {
				// IGNORE
			}
		} else {
			notifySelectionChanged(newSelection);
		}
	}

	/**
	 * @return The duration parsed from the first element of the selection, or <code>null</code> if there is none
	 * @throws ParseException
	 */
	private Duration getDuration(ISelection sel) throws ParseException {
		// Expects the text field to publish a structured selection whose first element is the
		// entered String; with no first element the method returns null.
		IStructuredSelection selection= (IStructuredSelection) sel;
		String durationString = (String) selection.getFirstElement();
		if (durationString != null) {
			return getDurationFormat().parse(durationString);
		}
		return null;
	}

	/**
	 * Synchronized so that concurrent first calls still create only one format instance.
	 */
	private synchronized DurationFormat getDurationFormat() {
		if (fDurationFormat == null) {
			fDurationFormat= new DurationFormat(0);
		}
		return fDurationFormat;
	}
}
