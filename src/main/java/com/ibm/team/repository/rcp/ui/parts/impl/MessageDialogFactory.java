package com.ibm.team.repository.rcp.ui.parts.impl;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.internal.viewers.ChoiceEnumeration;
import com.ibm.team.repository.rcp.ui.internal.viewers.ChoiceValue;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Factory for opening a simple interactive dialog. Use the
 * <code>showXxx</code> methods for performing common operations such as showing an error
 * dialog.
 * <p>
 * This dialog uses a simple label for displaying its message.
 * </p>
 */
public final class MessageDialogFactory implements IPartFactory {
	private ChoiceEnumeration choices;
	private String message;
	private ImageDescriptor imageDescriptor;
	private String title;
	
	/**
	 * Do not open this dialog with a specific type of icon.
	 */
	public static final int NONE = 0;
	
	/**
	 * Open this dialog with an icon indicating that there was an error.
	 */
	public static final int TYPE_ERROR = 1;
	
	/**
	 * Open this dialog with an icon indicating that there is some information that a
	 * user of the application should be aware of. 
	 */
	public static final int TYPE_INFORMATION = 2;
	
	/**
	 * Open this dialog with an question icon, generally meant to be used with the
	 * result of {@link MessageDialogFactory#getChoicesForType(int)} being used as the
	 * choices. 
	 */
	public static final int TYPE_QUESTION = 3;
	
	/**
	 * Open this dialog with an icon indicating that there is some warning that a
	 * user of the application should be aware of.
	 */
	public static final int TYPE_WARNING = 4;
	
	/**
	 * Open this dialog with an question icon, generally meant to be used with the
	 * result of {@link MessageDialogFactory#getChoicesForType(int)} being used as the
	 * choices.
	 */
	public static final int TYPE_CONFIRM = 5;
	
	/**
	 * Callers compare against getValue() by identity, so these shared instances must be used
	 * rather than equal copies. Each value is distinct so every choice can be told apart.
	 */
	public static final ChoiceValue OKAY = new ChoiceValue(IDialogConstants.OK_LABEL, new Integer(0));
	public static final ChoiceValue CANCEL = new ChoiceValue(IDialogConstants.CANCEL_LABEL, new Integer(1));
	public static final ChoiceValue YES = new ChoiceValue(IDialogConstants.YES_LABEL, new Integer(2));
	public static final ChoiceValue NO = new ChoiceValue(IDialogConstants.NO_LABEL, new Integer(3));
	public static final ChoiceValue APPLY = new ChoiceValue(Messages.MessageDialogFactory_0, new Integer(1234));
	private final String helpContextId;
	private final String helpContextMessage;

	public MessageDialogFactory(ChoiceEnumeration choices, ImageDescriptor descriptor, String title, String message) {
		this(choices, descriptor, title, message, null, null);
	}
	
	public MessageDialogFactory(ChoiceEnumeration choices, ImageDescriptor descriptor, String title, String message, String helpContextId, String helpContextMessage) {
		this.choices = choices;
		this.imageDescriptor = descriptor;
		this.message = message;
		this.title = title;
		this.helpContextId = helpContextId;
		this.helpContextMessage = helpContextMessage;
	}
	
	/**
	 * Icon and button set both follow from the type; for example TYPE_CONFIRM gives a question
	 * icon with OK and Cancel.
	 */
	public MessageDialogFactory(int type, String title, String message) {
		this(getChoicesForType(type), getImageForType(type), title, message, null, null);
	}

	/**
	 * severity is an IStatus severity, not a dialog type; it is converted through
	 * statusSeverityToDialogType.
	 */
	public static void showMessage(Shell parentShell, int severity, String title, String message) {
		showMessage(parentShell, title, StatusUtil.newStatus(MessageDialogFactory.class, severity, message));
	}
	
	/**
	 * The title comes from the dialog type derived from the status severity; for example
	 * IStatus.ERROR gives the error title.
	 */
	public static Shell showMessage(Shell parentShell, IStatus toShow) {
		int dialogType = statusSeverityToDialogType(toShow.getSeverity());
		return Parts.openDialog(parentShell, null, new MessageDialogFactory(dialogType, getTitleForType(dialogType), toShow.getMessage()));
	}
	
	public static Shell showMessage(Shell parentShell, String title, int severity, String message) {
		return showMessage(parentShell, title, StatusUtil.newStatus(MessageDialogFactory.class, severity, message));
	}
	
	public static Shell showMessage(Shell parentShell, String title, IStatus toShow) {
		return Parts.openDialog(parentShell, null, new MessageDialogFactory(statusSeverityToDialogType(toShow.getSeverity()), title, toShow.getMessage()));
	}
	
	public static boolean confirm(Shell parentShell, String title, String message) {
		// The array lets the anonymous callback store the chosen value.
		final Object[] result = new Object[1];
		Parts.openModalDialog(parentShell, new IPartResult() {
			
			public void setResult(Object value) {
				result[0] = value;
			}
		}, new MessageDialogFactory(TYPE_CONFIRM, title, message));
		
		// True only when the recorded value is the OKAY value object; Cancel, or no value
		// recorded, gives false.
		if (result[0] == OKAY.getValue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * OK, INFO and any other severity, such as CANCEL, map to information; only WARNING and ERROR
	 * get their own types.
	 */
	public static int statusSeverityToDialogType(int statusSeverity) {
		switch (statusSeverity) {
		case IStatus.OK:
			return TYPE_INFORMATION;
		case IStatus.INFO:
			return TYPE_INFORMATION;
		case IStatus.WARNING:
			return TYPE_WARNING;
		case IStatus.ERROR:
			return TYPE_ERROR;
		default:
			return TYPE_INFORMATION;
		}
	}
	
	/**
	 * NONE and unknown types get a generic title.
	 */
	public static String getTitleForType(int type) {
		switch (type) {
		case TYPE_ERROR:
			return Messages.MessageDialogFactory_1;
		case TYPE_INFORMATION:
			return Messages.MessageDialogFactory_2;
		case TYPE_QUESTION:
			return Messages.MessageDialogFactory_4;
		case TYPE_WARNING:
			return Messages.MessageDialogFactory_5;
		case TYPE_CONFIRM:
			return Messages.MessageDialogFactory_3;
		default:
			return Messages.MessageDialogFactory_6;	
		}
	}
	
	/**
	 * Each call builds a new enumeration. Only QUESTION and CONFIRM offer two choices; every other
	 * type, NONE included, offers OK alone.
	 */
	public static ChoiceEnumeration getChoicesForType(int type) {
		switch (type) {
		case TYPE_QUESTION:
			return new ChoiceEnumeration().add(YES).add(NO);
		case TYPE_CONFIRM:
			return new ChoiceEnumeration().add(OKAY).add(CANCEL);
		default:
			return new ChoiceEnumeration().add(OKAY);
		}
	}
	
	/**
	 * NONE and unknown types yield null, meaning no specific icon.
	 */
	public static ImageDescriptor getImageForType(int type) {
		switch (type) {
		case TYPE_ERROR:
			return getSwtImage(SWT.ICON_ERROR);
		case TYPE_INFORMATION:
			return getSwtImage(SWT.ICON_INFORMATION);
		case TYPE_QUESTION:
			return getSwtImage(SWT.ICON_QUESTION);
		case TYPE_WARNING:
			return getSwtImage(SWT.ICON_WARNING);
		case TYPE_CONFIRM:
			return getSwtImage(SWT.ICON_QUESTION);	
		default:
			return null;	
		}
	}
	
	/**
	 * Must be called on the UI thread; Display.getCurrent() returns null on other threads.
	 */
	public static ImageDescriptor getSwtImage(int swtImageConstant) {
		Display display = Display.getCurrent();
		return ImageDescriptor.createFromImage(display.getSystemImage(swtImageConstant), display);
	}
	
	/**
	 * Create a standard Okay/Cancel button bar.
	 * @param toolkit 
	 * @param parent
	 * @param result
	 * @return the Okay/Cancel button bar
	 */
	public static ButtonBar createOkayCancelBar(WidgetToolkit toolkit, Composite parent, IPartResult result) {
		// A fresh MnemonicGenerator is made for this bar; use the overload below to pass one in.
		return createButtonBar(toolkit, new MnemonicGenerator(false), parent, getChoicesForType(TYPE_CONFIRM), result);
	}
	
	/**
	 * Create a standard Okay/Cancel button bar using the given mnemonic generator.
	 */
	public static ButtonBar createOkayCancelBar(WidgetToolkit toolkit, MnemonicGenerator generator, Composite parent, IPartResult result) {
		return createButtonBar(toolkit, generator, parent, getChoicesForType(TYPE_CONFIRM), result);
	}
	
	/**
	 * Creates a {@link ButtonBar} based on the {@link WidgetFactoryContext} and {@link ChoiceEnumeration} provided.
	 * 
	 * @param context
	 * @param choiceEnumeration
	 * @param result
	 * @param isVertical whether the buttons are laid out vertically
	 * @return the button bar
	 */
	public static ButtonBar createButtonBar(Composite parent, WidgetFactoryContext context, ChoiceEnumeration choiceEnumeration, IPartResult result, boolean isVertical) {
		// Toolkit and mnemonics both come from the context.
		return new ButtonBar(parent, choiceEnumeration, result, context.getToolkit(), context.getMnemonics(), isVertical);
	}

	/**
	 * Creates a {@link ButtonBar} based on the {@link WidgetFactoryContext} and {@link ChoiceEnumeration} provided.
	 * 
	 * @param context
	 * @param choiceEnumeration
	 * @param result
	 * @return the button bar
	 */
	public static ButtonBar createButtonBar(Composite parent, WidgetFactoryContext context, ChoiceEnumeration choiceEnumeration, IPartResult result) {
		return new ButtonBar(parent, choiceEnumeration, result, context.getToolkit(), context.getMnemonics(), false);
	}

	/**
	 * Creates a {@link ButtonBar} based on the {@link WidgetToolkit} and {@link ChoiceEnumeration} provided.
	 * 
	 * @param toolkit
	 * @param mnemonics
	 * @param parent
	 * @param choiceEnumeration
	 * @param result
	 * @return the button bar
	 */
	public static ButtonBar createButtonBar(WidgetToolkit toolkit, MnemonicGenerator mnemonics, Composite parent, ChoiceEnumeration choiceEnumeration, IPartResult result) {
		return new ButtonBar(parent, choiceEnumeration, result, toolkit, mnemonics, false);
	}

	/**
	 * Creates a {@link ButtonBar} based on the {@link WidgetToolkit} and {@link ChoiceEnumeration} provided.
	 * 
	 * @param toolkit
	 * @param parent
	 * @param choiceEnumeration
	 * @param result
	 * @return the button bar
	 */
	public static ButtonBar createButtonBar(WidgetToolkit toolkit, Composite parent, ChoiceEnumeration choiceEnumeration, IPartResult result) {
		return new ButtonBar(parent, choiceEnumeration, result, toolkit, new MnemonicGenerator(false), false);
	}
	
	public AbstractPart createPart(IControlSite site, Object initialInput) {
		// A null input is replaced with a no-op callback so the dialog can always forward the
		// chosen value.
		if (initialInput == null) {
			initialInput = new IPartResult() {
				
				public void setResult(Object value) {
					//Nothing
				}
			};
		}
		return new MessageDialog(site, (IPartResult) initialInput, imageDescriptor, message, choices, title, helpContextId, helpContextMessage);
	}

	/**
	 * Opens an error-type dialog with the standard error title.
	 */
	public static void showError(Shell shell, String errorMessage) {
		showMessage(shell, StatusUtil.newStatus(MessageDialogFactory.class, IStatus.ERROR, errorMessage));
	}
}
