/*
 * Builds a wizard page where the user picks a copy file area and a path inside the sandbox for
 * loading one repository item, which is a folder, a file or otherwise a link. It also offers a
 * collapsed advanced options section. createBody creates the parts in a fixed order: the copy file
 * area combo, the local path field with its browse button, a spacer, then the expander. Each part
 * binds its widgets to the shared LoadAsWizardInput through one DataBindingContext. The combo's
 * connection status and the input's validation status are merged into one status that drives the
 * page message. dispose releases the binding context and any status listener.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.ide.ui.internal.util.JFaceObservables;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import java.io.File;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * This wizard page supports copying repository items into the file system.
 * 
 */
public class LoadAsWizardPage extends BaseWizardPage {

    /**
     * Shared model that every part reads and writes: item kind, sandbox path, local location, path
     * within sandbox and validation status.
     */
    private final LoadAsWizardInput input;

    /**
     * Combines the combo's connection status with the input's validation status; createBody binds
     * it to this page's message.
     */
    private CombinedStatus validationStatus = new CombinedStatus();
    /**
     * Created at the start of createBody so that every part can bind into it, and disposed in
     * dispose.
     */
    private DataBindingContext dataBindingContext;
    /**
     * Observable over the path text field; the browse button writes its result here, and the
     * binding carries it on to the model.
     */
    private ISWTObservableValue localPathValue;

    /**
     * Stays null until createAdvancedOptionsExpander runs.
     */
    private ExpandableComposite advancedOptions;

    /**
     * Assigned only if advancedOptions existed when the combo was bound, which is why dispose
     * checks it for null.
     */
    private IChangeListener statusListener;

    /**
     * The page description is chosen in priority order: a component root load, then a folder, then
     * a file, and anything else falls back to the link message.
     */
    protected LoadAsWizardPage(LoadAsWizardInput input, String name) {
        super("LoadAs", name, ImagePool.CHECKOUT_SELECTED_WIZBAN); //$NON-NLS-1$
        this.input = input;

        if (input.isLoadingComponentRoot()) {
            setDescription(NLS.bind(Messages.LoadAsWizardPage_PageDescriptionForComponentLoad, input
                .getItem().getComponentName()));
        } else if (input.getItem().isFolder())
            setDescription(NLS.bind(Messages.LoadAsWizardPage_Description, input.getItem()
                .getFQName()));
        else if (input.getItem().isFile())
            setDescription(NLS.bind(Messages.LoadAsWizardPage_PageDescriptionForFileLoad, input
                .getItem().getFQName()));
        else {
            setDescription(NLS.bind(Messages.LoadAsWizardPage_PageDescriptionForLinkLoad, input
                .getItem().getFQName()));
        }
    }

    @Override
    protected void createBody(Composite composite) {

        WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);

        dataBindingContext = new DataBindingContext();

        // Parts are created in grid order; the combo is bound before the expander exists, so
        // bindCopyFileAreaCombo sees advancedOptions still null.
        createCopyFileAreaPart(composite, context);
        createLocalPathPart(composite, context);

        createSeparator(composite, true);
        createAdvancedOptionsExpander(composite, context);

        // The layout is applied after all children exist, so generateLayout can supply grid data
        // for any child created without it; three columns match the label, field and button row.
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins())
            .numColumns(3).generateLayout(composite);

        DatabindingUtil.bindMessage(this, validationStatus);

        Dialog.applyDialogFont(composite);

        PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_load_as"); //$NON-NLS-1$
    }

    private void createAdvancedOptionsExpander(final Composite parent, WidgetFactoryContext context) {
        WidgetToolkit toolkit = context.getToolkit();
        advancedOptions = toolkit.createExpandableComposite(parent,
            ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
        advancedOptions.setText(Messages.LoadAsWizardPage_AdvancedOptions);

        // Spans all three columns so the expander sits below the whole path row.
        GridDataFactory.defaultsFor(advancedOptions).grab(true, false).align(SWT.FILL, SWT.FILL)
            .span(3, 1).applyTo(advancedOptions);

        advancedOptions.addExpansionListener(new ExpansionAdapter() {
            @Override
            public void expansionStateChanged(ExpansionEvent e) {
                // The parent is re-laid out and the wizard resized so the newly shown or hidden
                // client fits; only IWizardContainer2 offers updateSize.
                parent.layout();
                IWizardContainer container = getContainer();
                if (container instanceof IWizardContainer2) {
                    ((IWizardContainer2) container).updateSize();
                }
            }
        });

        advancedOptions.setExpanded(false);

        // The options widgets live in this client composite, which the expander shows or hides as
        // a whole.
        Composite composite = new Composite(advancedOptions, SWT.NONE);
        advancedOptions.setClient(composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        createAdvancedOptionsArea(composite, context);

        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
    }

    private void createAdvancedOptionsArea(Composite composite, WidgetFactoryContext context) {

        createSeparator(composite, false);

        // Project options are added only for folder loads; the timestamp checkbox below is added
        // for every item kind.
        if (input.getItem().isFolder()) {
            ProjectOptionsRadioPart projectOptionsRadioPart = new ProjectOptionsRadioPart(
                composite, context, input, 3, false);
            projectOptionsRadioPart.connectToInput(dataBindingContext, input);

            createSeparator(composite, false);
        }

        SelectItemsToLoadPage.createPreserveFileTimestampCheckbox(composite, dataBindingContext,
            input);
    }

    /**
     * An empty label acts as a full-width spacer; with grabVertical true it soaks up extra height
     * and pushes later rows down.
     */
    private void createSeparator(Composite composite, boolean grabVertical) {
        Label label = new Label(composite, SWT.NONE);
        GridDataFactory.defaultsFor(label).grab(true, grabVertical).align(SWT.FILL, SWT.FILL)
            .span(3, 1).applyTo(label);
    }

    private void createLocalPathPart(Composite composite, WidgetFactoryContext context) {
        WidgetToolkit toolkit = context.getToolkit();
        String labelText = Messages.LoadAsWizardPage_LocalPathLabel;
        Label label = toolkit.createLabel(composite, labelText);
        GridDataFactory.defaultsFor(label).grab(false, false).align(SWT.FILL, SWT.CENTER)
            .applyTo(label);

        Text pathWithinSandbox = new Text(composite, SWT.BORDER);
        GridDataFactory.defaultsFor(pathWithinSandbox).grab(true, false).align(SWT.FILL, SWT.CENTER)
            .span(1, 1).applyTo(pathWithinSandbox);

        final Button browseButton = toolkit.createButton(composite,
            Messages.LoadAsWizardPage_0, SWT.PUSH);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String path = null;

                // Loops until the user picks a path inside the sandbox or cancels; a bad pick
                // shows an error and reopens the dialog.
                while (true) {
                    // Folders default to the sandbox root but prefer the current local location
                    // when that directory exists; any exception keeps the sandbox default.
                    String defaultPath = input.getSandboxPath().toOSString();
                    if (input.getItem().isFolder()) {
                        String preferred = input.getLocalLocation().toOSString();
                        try {
                            File f = new File(preferred);
                            if (f.exists()) {
                                defaultPath = preferred;
                            }
                        } catch (Exception ignored) {
                            // ignore / fallback
                        }
                        DirectoryDialog dialog = new DirectoryDialog(browseButton.getShell());
                        dialog.setFilterPath(defaultPath);
                        path = dialog.open();
                    } else if (input.getItem().isFile()) {
                        // For files, the loop walks up from the local location's parent to the
                        // nearest existing directory and prepends each missing segment to the
                        // proposed name. For example, with local location /ws/a/b/f.txt where only
                        // /ws/a exists, the dialog opens in /ws/a proposing b/f.txt.
                        String name = input.getRelativeLocationWithinSandbox().getName();
                        String preferredPath = input.getLocalLocation().getParent().toOSString();
                        try {
                            java.io.File file = (java.io.File) input.getLocalLocation().getParent()
                                .getAdapter(java.io.File.class);
                            while (!file.exists()) {
                                name = file.getName() + java.io.File.separator + name;
                                file = file.getParentFile();
                            }
                            preferredPath = file.getAbsolutePath();
                        } catch (Exception ignored) {
                            // ignore / fallback
                        }
                        // SAVE style lets the user name a file that does not exist yet, and
                        // setOverwrite asks for confirmation if it does.
                        FileDialog dialog = new FileDialog(browseButton.getShell(), SWT.SAVE);
                        dialog.setFilterPath(preferredPath);
                        dialog.setFileName(name);
                        dialog.setOverwrite(true);
                        path = dialog.open();
                    }
                    // A null path means the dialog was cancelled; it is also null for an item that
                    // is neither folder nor file, since no dialog opens then.
                    if (path == null) {
                        return;
                    }
                    String sandboxPath = input.getSandboxPath().toOSString();
                    // The sandbox prefix is stripped along with one leading separator of either
                    // style, giving a sandbox-relative path: sandbox C:\ws and choice
                    // C:\ws\proj\src yields proj\src.
                    if (path.startsWith(sandboxPath)) {
                        path = path.substring(sandboxPath.length());
                        if (path.startsWith("/") || path.startsWith("\\")) //$NON-NLS-1$ //$NON-NLS-2$
                            path = path.substring(1); // drop sandbox separator
                        break;
                    }
                    // Cancel is button index 0 and the default; OK is index 1.
                    MessageDialog errorDialog = new MessageDialog(browseButton.getShell(),
                        Messages.LoadAsWizardPage_BAD_PATH_TITLE,
                        null,
                        Messages.LoadAsWizardPage_BAD_PATH_TEXT,
                        MessageDialog.ERROR,
                        new String[] {IDialogConstants.CANCEL_LABEL, IDialogConstants.OK_LABEL}, 0);
                    int result = errorDialog.open();
                    // A result of 0 means Cancel and -1 means the dialog was closed, and both end
                    // the browse; OK falls through and the loop reopens the chooser.
                    if (result == 0 || result == -1) {
                        return;
                    }
                }
                // Setting the observable updates the text field, and through the binding the
                // input's pathWithinSandbox.
                localPathValue.setValue(path);
            }
        });
        browseButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));

        bindLocalPathFieldToModel(pathWithinSandbox);
    }

    private void createCopyFileAreaPart(Composite parent, WidgetFactoryContext context) {

        String description;
        if (input.getItem().isFolder()) {
            description = Messages.LoadAsWizardPage_CopyFileAreaPickerDescription;
        } else if (input.getItem().isFile()) {
            description = Messages.LoadAsWizardPage_CopyFileAreaPickerLoadFileDescription;

        } else {
            description = Messages.LoadAsWizardPage_CopyFileAreaPickerLoadLinkDescription;
        }
        // The description passed to the combo matches the item kind, using the same folder, file,
        // otherwise-link split as the constructor.
        CopyFileAreaCombo copyFileAreaCombo = new CopyFileAreaCombo(parent, context, description);
        bindCopyFileAreaCombo(copyFileAreaCombo);
    }

    private void bindLocalPathFieldToModel(Text loadPathField) {
        // Observing on SWT.Modify pushes every edit to the model, not just edits on focus loss.
        localPathValue = SWTObservables.observeText(loadPathField, SWT.Modify);
        IObservableValue localPathModelValue = JFaceObservables.observeProperty(input,
            "pathWithinSandbox", //$NON-NLS-1$
            "com.ibm.team.filesystem.ide.ui.LocalLocationProperty"); //$NON-NLS-1$
        dataBindingContext.bindValue(localPathValue, localPathModelValue);
    }

    private void bindCopyFileAreaCombo(CopyFileAreaCombo copyFileAreaCombo) {
        // The combo binds itself to the input and returns an observable status describing the
        // connection state, which feeds the page message below.
        IObservableValue connectionStatus = copyFileAreaCombo.connectLoadInput(input,
            dataBindingContext);

        validationStatus.addStatus(connectionStatus);
        validationStatus.addStatus(input.getValidationStatus());

        if (advancedOptions != null) {
            // On each change to the input's validation status, an ERROR severity expands the
            // advanced options and resizes the wizard; other severities never collapse it.
            statusListener = new IChangeListener() {

                @Override
                public void handleChange(ChangeEvent event) {
                    IStatus status = (IStatus) input.getValidationStatus().getValue();

                    if (status.getSeverity() == IStatus.ERROR) {
                        advancedOptions.setExpanded(true);
                        advancedOptions.getParent().layout();

                        IWizardContainer container = getContainer();
                        if (container instanceof IWizardContainer2) {
                            ((IWizardContainer2) container).updateSize();
                        }
                    }
                }
            };
            input.getValidationStatus().addChangeListener(statusListener);
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        // Disposing the context removes every binding made by the parts on this page.
        dataBindingContext.dispose();

        // The listener was added to the input's status, which outlives this page, so it is removed
        // here when it was registered.
        if (statusListener != null) {
            input.getValidationStatus().removeChangeListener(statusListener);
        }
    }
}
