package com.ibm.team.reports.rcp.ui.internal.parts;

import com.ibm.team.reports.rcp.ui.internal.Messages;
import com.ibm.team.reports.rcp.ui.internal.utils.MnemonicGenerator;
import com.ibm.team.reports.rcp.ui.internal.utils.WidgetFactoryContext;
import com.ibm.team.reports.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.reports.rcp.ui.internal.viewers.ChoiceEnumeration;
import com.ibm.team.reports.rcp.ui.internal.viewers.ChoiceValue;
import com.ibm.team.reports.rcp.ui.parts.AbstractPart;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.reports.rcp.ui.parts.IPartFactory;
import com.ibm.team.reports.rcp.ui.parts.Parts;
import com.ibm.team.reports.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.reports.rcp.ui.utils.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Denotes a Dialog that can be normally created from the SWT Dialogs factory
 * {@link org.eclipse.swt.widgets.MessageBox}. These include an icon, label and
 * various button choices. This is an alternative to
 * {@link org.eclipse.jface.dialogs.MessageDialog}
 */
public final class MessageDialogFactory implements IPartFactory {
    /**
     * These values are handed unchanged to every MessageDialog this factory creates, so one
     * factory can open the same dialog more than once.
     */
    private ChoiceEnumeration choices;
    private String message;
    private ImageDescriptor imageDescriptor;
    private String title;

    /**
     * Message type constant (value 0) indicating a message with no particular
     * intent.
     */
    public final static int NONE = 0;

    /**
     * Message type constant (value 1) indicating an error message.
     */
    public final static int TYPE_ERROR = 1;

    /**
     * Message type constant (value 2) indicating an informational message.
     */
    public final static int TYPE_INFORMATION = 2;

    /**
     * Message type constant (value 3) indicating a question message.
     */
    public final static int TYPE_QUESTION = 3;

    /**
     * Message type constant (value 4) indicating a warning message.
     */
    public final static int TYPE_WARNING = 4;

    /**
     * Message type constant (value 5) indicating a confirmation message.
     */
    public final static int TYPE_CONFIRM = 5;

    /**
     * Message choice constant (value 0) for the OK answer.
     */
    public static final ChoiceValue OKAY = new ChoiceValue(
            IDialogConstants.OK_LABEL, new Integer(0));

    /**
     * Message choice constant (value 1) for the CANCEL answer.
     */
    public static final ChoiceValue CANCEL = new ChoiceValue(
            IDialogConstants.CANCEL_LABEL, new Integer(1));

    /**
     * Message choice constant (value 2) for the YES answer.
     */
    public static final ChoiceValue YES = new ChoiceValue(
            IDialogConstants.YES_LABEL, new Integer(2));

    /**
     * Message choice constant (value 3) for the NO answer.
     */
    public static final ChoiceValue NO = new ChoiceValue(
            IDialogConstants.NO_LABEL, new Integer(3));
    /**
     * The apply choice
     */
    public static final ChoiceValue APPLY = new ChoiceValue(
            Messages.MessageDialogFactory_0, new Integer(1234));

    /**
     * Both are null when the factory is built through either of the shorter constructors.
     */
    private final String helpContextId;
    private final String helpContextMessage;

    public MessageDialogFactory(ChoiceEnumeration choices,
            ImageDescriptor descriptor, String title, String message) {
        this(choices, descriptor, title, message, null, null);
    }

    public MessageDialogFactory(ChoiceEnumeration choices,
            ImageDescriptor descriptor, String title, String message,
            String helpContextId, String helpContextMessage) {
        this.choices = choices;
        this.imageDescriptor = descriptor;
        this.message = message;
        this.title = title;
        this.helpContextId = helpContextId;
        this.helpContextMessage = helpContextMessage;
    }

    /**
     * The type picks the default buttons and icon. NONE or an unknown type gets an OK button and a
     * null image.
     */
    public MessageDialogFactory(int type, String title, String message) {
        this(getChoicesForType(type), getImageForType(type), title, message,
                null, null);
    }

    /**
     * Show this message in a dialog. The severity is a status severity, as in
     * {@link org.eclipse.core.runtime.IStatus}, and governs the type of dialog.
     * 
     * @param parentShell
     *            the parent shell
     * @param severity
     * @param title
     * @param message
     */
    public static void showMessage(Shell parentShell, int severity, String title,
            String message) {
        // The severity is wrapped in a status so that the severity-to-type mapping lives only in
        // statusSeverityToDialogType.
        showMessage(parentShell, title, StatusUtil.newStatus(
                MessageDialogFactory.class, severity, message));
    }

    /**
     * Show this status in a dialog. The severity of the status governs the type
     * of dialog and its title.
     * 
     * @param parentShell
     * @param toShow
     * @return shell
     */
    public static Shell showMessage(Shell parentShell, IStatus toShow) {
        // The title comes from the mapped dialog type, not from the status. For example,
        // IStatus.CANCEL maps to TYPE_INFORMATION and gets the information title.
        int dialogType = statusSeverityToDialogType(toShow.getSeverity());
        return Parts.openDialog(parentShell, null,
                new MessageDialogFactory(dialogType,
                        getTitleForType(dialogType), toShow.getMessage()));
    }

    /**
     * Show this message in a dialog. The severity is a status severity, as in
     * {@link org.eclipse.core.runtime.IStatus}, and governs the type of dialog.
     * 
     * @param parentShell
     * @param title
     * @param severity
     * @param message
     * @return shell
     */
    public static Shell showMessage(Shell parentShell, String title, int severity,
            String message) {
        return showMessage(parentShell, title, StatusUtil.newStatus(
                MessageDialogFactory.class, severity, message));
    }

    /**
     * Show this status in a dialog, with the given title. The severity of the
     * status governs the type of dialog that is created.
     * 
     * @param parentShell
     * @param title
     * @param toShow
     * @return shell
     */
    public static Shell showMessage(Shell parentShell, String title,
            IStatus toShow) {
        return Parts.openDialog(
                parentShell,
                null,
                new MessageDialogFactory(
                        statusSeverityToDialogType(toShow.getSeverity()),
                        title, toShow.getMessage()));
    }

    /**
     * Open a modal OK/Cancel confirmation dialog on this shell.
     * 
     * @param parentShell
     * @param title
     * @param message
     * @return true if the user chose {@link MessageDialogFactory#OKAY}
     */
    public static boolean confirm(Shell parentShell, String title,
            String message) {
        // A one-element array lets the anonymous callback store the chosen value. It stays null if
        // setResult is never called.
        final Object[] result = new Object[1];
        Parts.openModalDialog(parentShell, new IPartResult() {
            @Override
            public void setResult(Object value) {
                result[0] = value;
            }
        }, new MessageDialogFactory(TYPE_CONFIRM, title, message));
        // This is an identity comparison, so it is true only when the reported value is the same
        // Integer instance held by OKAY. A null result gives false.
        if (result[0] == MessageDialogFactory.OKAY.getValue()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the type of dialog that should be created for the given status
     * severity
     * 
     * @param statusSeverity
     *            a status severity, as in {@link org.eclipse.core.runtime.IStatus}
     * @return a dialog type of {@link MessageDialogFactory}
     */
    public static int statusSeverityToDialogType(int statusSeverity) {
        // OK, CANCEL, INFO and any unknown severity all become an information dialog. Only ERROR
        // and WARNING get their own types.
        switch (statusSeverity) {
        case IStatus.OK:
            return TYPE_INFORMATION;
        case IStatus.CANCEL:
            return TYPE_INFORMATION;
        case IStatus.ERROR:
            return TYPE_ERROR;
        case IStatus.WARNING:
            return TYPE_WARNING;
        case IStatus.INFO:
            return TYPE_INFORMATION;
        default:
            return TYPE_INFORMATION;
        }
    }

    /**
     * Get the default title for the given type (one of the standard types
     * defined in this class)
     * 
     * @param type
     *            a dialog type
     * @return title
     */
    public static String getTitleForType(int type) {
        // NONE and any unknown type fall through to the generic title. The message keys do not
        // follow the order of the type values.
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
     * Get the default buttons for the given type
     * 
     * @param type
     * @return a choice enumeration
     */
    public static ChoiceEnumeration getChoicesForType(int type) {
        // The default label sits among the OK-only cases, so NONE and unknown types share their
        // single OK button. TYPE_QUESTION keeps its own case below. A new enumeration is built on
        // every call.
        switch (type) {
        case TYPE_CONFIRM:
            return new ChoiceEnumeration().add(OKAY).add(CANCEL);
        case TYPE_WARNING:
        case TYPE_ERROR:
        case TYPE_INFORMATION:
        default:
            return new ChoiceEnumeration().add(OKAY);
        case TYPE_QUESTION:
            return new ChoiceEnumeration().add(YES).add(NO);
        }
    }

    /**
     * Get the default dialog image for the given type
     * 
     * @param type
     * @return image data
     */
    public static ImageDescriptor getImageForType(int type) {
        // NONE and unknown types return null, meaning the dialog has no icon.
        switch (type) {
        case TYPE_WARNING:
            return getSwtImage(SWT.ICON_WARNING);
        case TYPE_INFORMATION:
            return getSwtImage(SWT.ICON_INFORMATION);
        case TYPE_ERROR:
            return getSwtImage(SWT.ICON_ERROR);
        case TYPE_CONFIRM:
            return getSwtImage(SWT.ICON_QUESTION);
        case TYPE_QUESTION:
            return getSwtImage(SWT.ICON_QUESTION);
        }
        return null;
    }

    /**
     * Get a system image of the current display as an image descriptor.
     * 
     * @param swtImageConstant
     *            an SWT image constant (such as SWT.ICON_INFORMATION)
     * @return an image descriptor that corresponds to this image
     */
    public static ImageDescriptor getSwtImage(int swtImageConstant) {
        // Display.getCurrent() is null off the UI thread, so calling this from another thread
        // throws NullPointerException.
        Display display = Display.getCurrent();
        return ImageDescriptor.createFromImage(
                display.getSystemImage(swtImageConstant),
                display);
    }

    /**
     * A new MnemonicGenerator is created on every call.
     */
    public static ButtonBar createOkayCancelBar(WidgetToolkit toolkit,
            Composite parent, IPartResult result) {
        return createButtonBar(toolkit, new MnemonicGenerator(false),
                parent, getChoicesForType(TYPE_CONFIRM), result);
    }

    /**
     * Same OK/Cancel bar, but mnemonics come from the caller's generator.
     */
    public static ButtonBar createOkayCancelBar(WidgetToolkit toolkit,
            MnemonicGenerator generator, Composite parent, IPartResult result) {
        return createButtonBar(toolkit, generator, parent,
                getChoicesForType(TYPE_CONFIRM), result);
    }

    /**
     * Create a button bar using the toolkit and mnemonics of the given widget
     * factory context
     * 
     * @param parent
     * @param context
     * @param choiceEnumeration
     * @param result
     * @param isVertical
     *            is this button bar vertical
     * @return a button bar
     */
    public static ButtonBar createButtonBar(Composite parent,
            WidgetFactoryContext context, ChoiceEnumeration choiceEnumeration,
            IPartResult result, boolean isVertical) {
        return new ButtonBar(parent, choiceEnumeration, result,
                context.getToolkit(), context.getMnemonics(), isVertical);
    }

    /**
     * Horizontal variant of the method above.
     */
    public static ButtonBar createButtonBar(Composite parent,
            WidgetFactoryContext context, ChoiceEnumeration choiceEnumeration,
            IPartResult result) {
        return new ButtonBar(parent, choiceEnumeration, result,
                context.getToolkit(), context.getMnemonics(), false);
    }

    public static ButtonBar createButtonBar(WidgetToolkit toolkit,
            MnemonicGenerator mnemonics, Composite parent,
            ChoiceEnumeration choiceEnumeration, IPartResult result) {
        return new ButtonBar(parent, choiceEnumeration, result, toolkit,
                mnemonics, false);
    }

    /**
     * Horizontal bar with a new MnemonicGenerator for each call.
     */
    public static ButtonBar createButtonBar(WidgetToolkit toolkit,
            Composite parent, ChoiceEnumeration choiceEnumeration,
            IPartResult result) {
        return new ButtonBar(parent, choiceEnumeration, result, toolkit,
                new MnemonicGenerator(false), false);
    }

    /**
     * @see com.ibm.team.reports.rcp.ui.parts.IPartFactory#createPart(com.ibm.team.reports.rcp.ui.parts.IControlSite,
     *      java.lang.Object)
     */
    @Override
    public AbstractPart createPart(
            IControlSite site, Object initialInput) {
        // When there is no input, a do-nothing sink is supplied so MessageDialog always gets a
        // non-null IPartResult. A non-null input that is not an IPartResult makes the cast throw
        // ClassCastException.
        if (initialInput == null) {
            initialInput = new IPartResult() {
                @Override
                public void setResult(Object result) {
                }
            };
        }
        return new MessageDialog(site, (IPartResult) initialInput,
                imageDescriptor, message, choices, title, helpContextId,
                helpContextMessage);
    }

    /**
     * Convenience method to show an error to the user
     * 
     * @param shell
     *            the shell
     * @param errorMessage
     *            the message to show to the user
     */
    public static void showError(Shell shell, String errorMessage) {
        // The title is the default error title, taken from the mapped TYPE_ERROR.
        showMessage(shell, StatusUtil.newStatus(MessageDialogFactory.class,
                IStatus.ERROR, errorMessage));
    }
}
