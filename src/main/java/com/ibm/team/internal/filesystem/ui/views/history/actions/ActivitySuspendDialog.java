/*
 * Builds a question dialog that asks the user to choose between discarding and suspending. It
 * shows a question icon, the caller's message, two radio buttons bound to one shared selection
 * value, and a button bar. The static opener wraps the message and callback in a part input, and
 * the part framework then constructs this class. Pressing OK passes the chosen value back through
 * the input. The dialog closes after any result from the button bar.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.ui.views.SimplePartInput;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ActivitySuspendDialog extends AbstractPart {

	public static Object VALUE_DISCARD = new String("Discard"); //$NON-NLS-1$
	public static Object VALUE_SUSPEND = new String("Suspend"); //$NON-NLS-1$
	
	/**
	 * Both radios read and write this one value, so only one option is selected at a time; it
	 * starts at VALUE_DISCARD, so pressing OK without touching the radios returns discard.
	 */
	private WritableValue radioSelection = new WritableValue(VALUE_DISCARD);
	
	public ActivitySuspendDialog(IControlSite site, final SimplePartInput<String, Object> input) {
		super(site, input);
		
		site.getNameable().setName(Messages.ActivitySuspendDialog_dialogTitle);
		Display display = Display.getCurrent();
		
		WidgetToolkit toolkit = site.getToolkit();
		Composite parent = site.getParent();
		Label icon = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		icon.setImage(display.getSystemImage(SWT.ICON_QUESTION));
		
		// The icon and this wrapping message label form the first row of the two-column grid; the
		// radios and button bar below span both columns.
		toolkit.createLabel(parent, input.getInput(), SWT.WRAP);
		
		Control control1 = ToolkitUtil.createRadio(toolkit, parent, Messages.ActivitySuspendDialog_discardRadio, VALUE_DISCARD, radioSelection);
		GridDataFactory.generate(control1, 2, 1);
		
		Control control2 = ToolkitUtil.createRadio(toolkit, parent, Messages.ActivitySuspendDialog_suspendRadio, VALUE_SUSPEND, radioSelection);
		GridDataFactory.generate(control2, 2, 1);
		
		ButtonBar buttonBar = new ButtonBar(parent, MessageDialogFactory.getChoicesForType(5), new IPartResult(){
			public void setResult(Object result) {
				// The result is compared by identity with the OK value; for any other button no
				// result is set on the input and the dialog only closes.
				if(result == MessageDialogFactory.OKAY.getValue()) {
					input.setResult(radioSelection.getValue());
				} 
				ActivitySuspendDialog.this.getControlSite().close();
			}
		}, toolkit, false);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).span(2, 1).applyTo(buttonBar.getControl());
		// Making OK the default button lets Enter accept the current radio choice.
		site.setDefaultButton(buttonBar.getButton(MessageDialogFactory.OKAY.getValue()));
		
		// Runs after all children exist so the generated layout covers every control and keeps the
		// spans set above.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);
		Dialog.applyDialogFont(site.getParent());
	}
	
	/**
	 * Opens the dialog. When OK is pressed, the chosen value (VALUE_DISCARD or
	 * VALUE_SUSPEND) is passed to the callback.
	 */
	public static void showDialog(Shell parent, String message, IPartResult<Object> callback) {
		
		// The input carries the message into the constructor and routes the chosen value out to
		// the callback.
		SimplePartInput<String, Object> input = SimplePartInput.forInput(message, callback);
		Parts.openDialog(parent, input, new PartFactory(ActivitySuspendDialog.class));
	}

}
