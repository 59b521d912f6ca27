/*
 * Shows a modal title-area dialog in which the user picks one picker description offered by a set
 * of service providers; the provider and picker types are generic. Callers fill a
 * SelectorArguments with a display name, the providers and a PickerRetriever, and create checks
 * them before building the dialog. createDialogArea passes the arguments to a
 * PickerSelectionViewer, and createButtonBar then gives that viewer the OK button.
 * getSelectedPicker reads the choice from the viewer, so it works only after the dialog area
 * exists.
 */
package com.ibm.team.calm.foundation.rcp.ui.linking;

import com.ibm.team.calm.foundation.rcp.ui.internal.linking.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog for service provider selection.
 */
public final class PickerSelectionDialog<ServiceProviderType, PickerDescriptionType> extends TitleAreaDialog
{
    /**
     * Holds create's inputs; all three fields must be non-null, which assertArgsValid checks.
     */
    public static final class SelectorArguments<ServiceProviderType, PickerDescriptionType>
    {
        public String linkTargetDisplayName;

        public Collection<ServiceProviderType> serviceProviders;
        public PickerRetriever<ServiceProviderType, PickerDescriptionType> pickerRetriever;
    }

    /**
     * The only way to build the dialog, since the constructor is private; Assert.isNotNull throws
     * on a null shell, null arguments or any null field.
     */
    public static <ServiceProvider, PickerDescription> PickerSelectionDialog<ServiceProvider, PickerDescription> create(
            Shell parentShell,
            SelectorArguments<ServiceProvider, PickerDescription> args)
    {
        Assert.isNotNull(parentShell);
        Assert.isNotNull(args);
        assertArgsValid(args);

        return new PickerSelectionDialog<ServiceProvider, PickerDescription>(parentShell, args);
    }

    private static void assertArgsValid(SelectorArguments<?, ?> args)
    {
        Assert.isNotNull(args.linkTargetDisplayName);
        Assert.isNotNull(args.pickerRetriever);
        Assert.isNotNull(args.serviceProviders);
    }

    /**
     * Pickers returned for one provider, split into selection and creation lists; both start empty
     * rather than null.
     */
    public static class Pickers<PickerDescriptionType>
    {
        public Collection<PickerDescriptionType> selectionPickers = new ArrayList<PickerDescriptionType>();

        public Collection<PickerDescriptionType> creationPickers = new ArrayList<PickerDescriptionType>();
    }

    /**
     * Implemented by callers to fetch a provider's pickers and to turn a repository failure into a
     * status; the dialog passes it to the viewer inside args.
     */
    public interface PickerRetriever<ServiceProviderType, PickerDescriptionType>
    {
        Pickers<PickerDescriptionType> getPickersForProvider(
                ServiceProviderType provider,
                IProgressMonitor monitor) throws TeamRepositoryException;

        IStatus statusForError(TeamRepositoryException error, ServiceProviderType provider);
    }

    private final SelectorArguments<ServiceProviderType, PickerDescriptionType> args;

    /**
     * Null until createDialogArea runs.
     */
    private PickerSelectionViewer<ServiceProviderType, PickerDescriptionType> selector;

    private PickerSelectionDialog(Shell parentShell, SelectorArguments<ServiceProviderType, PickerDescriptionType> args)
    {
        super(parentShell);
        this.args = args;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * Must not be called before the dialog area is created, since selector is assigned there.
     */
    public PickerDescriptionType getSelectedPicker()
    {
        return selector.getSelectedPicker();
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.ServiceProviderSelectionDialog_DIALOG_TITLE);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);

        initHelp(area);
        // The title names the link target through the display name in args.
        setTitle(NLS.bind(Messages.ServiceProviderSelectionDialog_DIALOG_TITLE_ACTION, args.linkTargetDisplayName));

        selector = PickerSelectionViewer.create(area, SWT.NONE, args);
        // An OK status falls to the default branch, so the dialog opens with the standard prompt.
        updateStatus(Status.OK_STATUS);

        return area;
    }

    private void initHelp(Composite dialogArea)
    {
        boolean providingHelp = false; // Not currently implemented
    }

    @Override
    protected Control createButtonBar(Composite parent)
    {
        // Dialog creates the dialog area before the button bar, so selector is already set when
        // the OK button is handed to it.
        assert selector != null;
        Control result = super.createButtonBar(parent);
        Control okButton = getButton(IDialogConstants.OK_ID);
        selector.setOkButton(okButton);
        return result;
    }

    private void updateStatus(IStatus status)
    {
        // INFO, WARNING and ERROR show the status's own message with the matching message type;
        // any other severity, such as OK or CANCEL, shows the standard prompt.
        switch (status.getSeverity())
        {
            default:
                setMessage(Messages.ServiceProviderSelectionDialog_DIALOG_TITLE_MESSAGE);
                break;
            case IStatus.INFO:
                setMessage(status.getMessage(), IMessageProvider.INFORMATION);
                break;
            case IStatus.WARNING:
                setMessage(status.getMessage(), IMessageProvider.WARNING);
                break;
            case IStatus.ERROR:
                setMessage(status.getMessage(), IMessageProvider.ERROR);
                break;
        }
    }

}
