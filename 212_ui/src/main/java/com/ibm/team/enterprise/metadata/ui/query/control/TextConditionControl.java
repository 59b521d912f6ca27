/*
 * Wraps a single-line, bordered TextControl as a condition control and re-publishes its selection
 * changes as this control's own. The validator, options and width hint may be set before
 * createContent. They are kept in fields and applied when the TextControl is built, while calls
 * made afterwards go straight to the inner control. Selection, focus and input calls do nothing
 * until createContent has built the inner control.
 */
package com.ibm.team.enterprise.metadata.ui.query.control;

import com.ibm.team.enterprise.metadata.query.common.IValidator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Text condition control for entering and selecting values 
 */
public class TextConditionControl extends AbstractConditionControl {
	
	private TextControl textControl;
	
	private IValidator validator;
	private TextControl.Options fOptions;
	/**
	 * -1 means no hint; createContent applies only values above zero.
	 */
	private int widthHintInChars = -1;
		
	/**
	 * One listener is shared for the control's lifetime, so the inner control's events go out
	 * through notifySelectionChanged.
	 */
	private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			notifySelectionChanged(event.getSelection());
		}
	};

	public void createContent(Composite parent) {
		parent.setLayout(new FillLayout());

		textControl = new TextControl(parent, SWT.SINGLE | SWT.BORDER, hasInputProvider());
		// Applies whatever setValidator stored earlier, possibly null, which installs no
		// verification listener.
		textControl.setValidator(validator, this.fOptions);
		textControl.addSelectionChangedListener(selectionChangedListener);

		if (widthHintInChars > 0) {
			textControl.setWidthHintInChars(widthHintInChars);
		}

		// Adapt control to the form
		getSite().getToolkit().adapt(textControl.getTextControl(), true, false);
	}

	public void setSelection(ISelection selection) {
		if (textControl != null) {
			textControl.setSelection(selection);
		}
	}

	public void setFocus() {
		if (textControl != null) {
			textControl.setFocus();
		}
	}
		
	public void setValidator(IValidator validator, TextControl.Options options) {
		this.validator = validator;
		this.fOptions = options;
		
		if (textControl != null) {
			textControl.setValidator(validator, options);
		}
	}
	
	public void setWidthHintInChars(int wChars)
	{
		widthHintInChars = wChars;
		
		if (textControl != null) {
			textControl.setWidthHintInChars(wChars);
		}
	}

	protected void inputChanged(Object input) {
		if (textControl != null) {
			textControl.setInput(input);
		}
	}
	
}
