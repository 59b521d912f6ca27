/*
 * A wizard page where the user picks which file changes go into a patch, where the patch goes
 * (clipboard or file) and which encoding it uses. showDialog builds an Input and opens the wizard
 * with this page, passing createPatch as the runnable given to WizardUtil.open. createBody builds
 * the destination and encoding parts and a checkbox tree of folders and changes, and joins their
 * validation into one status shown on the page. createPatch reads every choice on the UI thread.
 * It then queues a background job that renders the patch into memory, writes it out, and may show
 * a confirmation dialog back on the UI thread.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.client.internal.patches.CreatePatchUtil;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.internal.patch.ChangeClassifier;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ClipboardOrFilePart;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.EncodingPart;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.StructuralChangesViewLabelProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.viewers.ComparatorSorter;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConcurrentTreeContentProvider;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.repository.rcp.ui.wizards.IRunnableWithResult;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.osgi.service.prefs.Preferences;

public final class CreatePatchPart extends BaseWizardPage {

    /**
     * Paired by index with FILTER_EXTENSIONS for the file chooser: the first name labels
     * "*.patch;*.diff" and the second labels "*".
     */
    public static final String[] FILTER_NAMES = new String[] {
            Messages.CreatePatchPart_11, Messages.CreatePatchPart_12
    };

    public static final String[] FILTER_EXTENSIONS = new String[] {
            "*.patch;*.diff", "*" //$NON-NLS-1$ //$NON-NLS-2$
    };

    /**
     * Wraps PatchTreeProvider for the tree viewer; createBody hands this provider's known-elements
     * set to the label provider, so labels are built for exactly the elements the provider has
     * produced.
     */
    private final ConcurrentTreeContentProvider CHANGES_PROVIDER = new ConcurrentTreeContentProvider(new PatchTreeProvider());

    /**
     * Carries the values the page is built from; the constructor and setInput copy fields out of
     * it, so later changes to an Input do not reach the page.
     */
    public static class Input {
        ConfigurationChange input;
        Collection<FileChange> initialSelection;
        ChangeDescription description;
        IPathResolver pathResolver;

        public Input(ConfigurationChange input, Collection<FileChange> initialSelection, IPathResolver pathResolver, ChangeDescription description) {
            super();
            this.input = input;
            this.initialSelection = initialSelection;
            this.description = description;
            this.pathResolver = pathResolver;
        }
    }
    /**
     * The change set shown in the tree; setInput replaces it and rebuilds the tree from it.
     */
    private ConfigurationChange activity;
    private ChangeDescription description;
    private IPathResolver pathResolver;
    private ContainerCheckedTreeViewer changesViewer;
    /**
     * Holds OK while at least one tree element is checked and an error status otherwise; the
     * constructor sets it to OK so the page starts valid before the tree exists.
     */
    private WritableValue selectionValidationState = new WritableValue();
    /**
     * Joins the destination part's status, the encoding part's status and selectionValidationState
     * into one status, which createBody binds to the page message.
     */
    private CombinedStatus validationStatus = new CombinedStatus();
    private ClipboardOrFilePart clipboardOrFilePart;
    private EncodingPart encodingPart;

    public CreatePatchPart(String pageName, Input theInput) {
        super(pageName, Messages.CreatePatchPart_2, ImagePool.CREATE_PATCH_WIZBAN_IMAGE);
        activity = theInput.input;
        description = theInput.description;
        pathResolver = theInput.pathResolver;
        setDescription(Messages.CreatePatchPart_3);
        selectionValidationState.setValue(Status.OK_STATUS);
    }

    @Override
    protected void createBody(Composite parent) {
        // One preference node, scoped by this class's name, is given to both parts so they can
        // save and restore the destination and the encoding.
        Preferences prefs = getInstancePrefs();
        WidgetFactoryContext context = WidgetFactoryContext.forDialogBox();
        WidgetToolkit toolkit = context.getToolkit();

        // file or clip board part
        clipboardOrFilePart = new ClipboardOrFilePart(
                new ClipboardOrFilePart.ClipboardOrFilePartInput(null, Messages.ClipboardOrFilePart_FILE, Messages.BrowsableFilenameField_0, prefs, true, FILTER_EXTENSIONS, FILTER_NAMES));

        clipboardOrFilePart.create(parent, context);

        // encoding
        encodingPart = new EncodingPart(
                new EncodingPart.EncodingPartInput(Messages.CreatePatchPart_Encoding, Messages.CreatePatchPart_EncodingLabel, prefs));

        encodingPart.create(parent, context);

        // tree viewer
        Composite changesComposite = toolkit.createComposite(parent);
        toolkit.createLabel(changesComposite, context.getMnemonics().generate(Messages.CreatePatchPart_13));
        changesViewer = new ContainerCheckedTreeViewer(changesComposite);
        changesViewer.setContentProvider(CHANGES_PROVIDER);

        // The label provider shares CHANGES_PROVIDER's known elements and uses the same path
        // resolver that createPatch later passes to the patch writer.
        StructuralChangesViewLabelProvider lp = new StructuralChangesViewLabelProvider(CHANGES_PROVIDER.getKnownElements(), context.getBackgroundOperationRunner());
        lp.setPathResolver(pathResolver);
        changesViewer.setLabelProvider(lp);
        changesViewer.setSorter(new ComparatorSorter(new PatchSorter()));
        // The flat change list is grouped into ChangeFolder roots; every element starts checked
        // and expanded, so by default the whole change set goes into the patch.
        List<ChangeFolder> folders = ChangeFolder.computeChanges(activity.getChanges());
        changesViewer.setInput(folders);
        changesViewer.setAllChecked(true);
        changesViewer.expandAll();

        // Layouts are generated only after all children exist, because generateLayout works from
        // the children already present in the composite.
        GridLayoutFactory.fillDefaults().generateLayout(changesComposite);
        Dialog.applyDialogFont(parent);
        GridLayoutFactory.fillDefaults().generateLayout(parent);

        // add dependent part validation status
        validationStatus.addStatus(clipboardOrFilePart.getValidationStatus());
        validationStatus.addStatus(encodingPart.getValidationStatus());

        // Each check or uncheck recomputes selectionValidationState, so the page message follows
        // the tree's check state.
        changesViewer.addCheckStateListener(new ICheckStateListener() {

            public void checkStateChanged(CheckStateChangedEvent event) {
                updateEnablement();
            }
        });

        validationStatus.addStatus(selectionValidationState);

        // Runs once before the status is bound, so the first message shown matches the initial
        // all-checked tree.
        updateEnablement();

        DatabindingUtil.bindMessage(this, validationStatus);
    }

    /**
     * Nothing is enabled or disabled here; only selectionValidationState changes. For example,
     * unchecking every element makes getCheckedElements return 0 items and sets the error status.
     */
    private void updateEnablement() {
        boolean somethingSelected = changesViewer.getCheckedElements().length > 0;
        // validate
        if (somethingSelected) {
            selectionValidationState.setValue(Status.OK_STATUS);
        } else {
            selectionValidationState.setValue(StatusUtil.newStatus(this, IStatus.ERROR, Messages.CreatePatchPart_14));
        }
    }

    /**
     * Create the patch
     * 
     * @return false if overwriting the target was declined, true once the
     *         patch creation job has been scheduled
     * 
     */
    public boolean createPatch() {
        // save the preference
        clipboardOrFilePart.savePreferences();
        // The wizard shell's parent is used for the overwrite prompt, the dilemma dialogs and the
        // later information dialog.
        Shell parentShell = (Shell) getControl().getShell().getParent();
        ClipboardOrFilePart.ClipboardOrFileResult result = clipboardOrFilePart.getResult();
        // Asks the destination part's result whether an existing target may be replaced; a refusal
        // returns false before any job is scheduled.
        boolean confirmOverwrite = result.confirmOverwrite(parentShell);
        if (!confirmOverwrite) {
            return false;
        }
        EncodingPart.EncodingResult encodingResult = encodingPart.getResult();
        final String encoding = encodingResult.getEncoding();
        // Encoding, checked changes and description are read here on the UI thread, because the
        // job below runs on another thread and must not touch the widgets.
        final ConfigurationChange selectedChanges = computeSelectedChanges();
        final ChangeDescription description = this.description;
        // Display.getCurrent() is only non-null on the UI thread, so the display is captured here
        // for the job's write call and its asyncExec.
        final Display display = Display.getCurrent();
        final UIContext context = UIContext.createShellContext(parentShell);
        // run the patch create and write operation
        JobRunner jobRunner = new JobRunner(true);
        jobRunner.enqueue(Messages.CreatePatchPart_17, new RepositoryOperation() {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                // The whole patch is rendered into memory first and handed to the destination in a
                // single write. A failing write is reported to the collector and shown as an
                // error, and no information dialog follows.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                CreatePatchUtil.createPatch(new StandardCreatePatchDilemmaHandler(context), out, selectedChanges, description, pathResolver, encoding, progress);
                IStatus status = result.write(out, display);
                if (!status.isOK()) {
                    problems.reportProblem(status);
                    JFaceUtils.showError(null, null, status);
                } else {
                    // Write was successful - show information message unless
                    // the user turned it off
                    IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
                    // The "info_create_patch" preference decides whether the success dialog
                    // appears; the disposed check stops asyncExec being called on a display that
                    // has already gone away.
                    boolean prompt = store.getBoolean("info_create_patch"); //$NON-NLS-1$
                    if (!display.isDisposed() && prompt) {
                        display.asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialogWithToggle dialog = MessageDialogWithToggle.openInformation(parentShell, Messages.CreatePatchPart_20, Messages.CreatePatchPart_21,
                                        Messages.CreatePatchPart_0, false, null, null);
                                // The toggle value is stored inverted and only when the dialog
                                // returns OK. For example, an OK with the toggle ticked stores
                                // false, which suppresses later dialogs.
                                if (dialog.getReturnCode() == IDialogConstants.OK_ID)
                                    store.setValue("info_create_patch", !dialog.getToggleState()); //$NON-NLS-1$
                            }
                         });
                    }
                }
            }

        });
        // True means only that the job was queued; the job reports write failures and other
        // problems itself.
        return true;
    }

    /**
     * Needs createBody to have run first, since it resets the existing viewer: the tree is rebuilt
     * from the new change set and all its elements are checked again.
     */
    public void setInput(Input theInput) {
        activity = theInput.input;
        List<ChangeFolder> folders = ChangeFolder.computeChanges(activity.getChanges());
        changesViewer.setInput(folders);
        changesViewer.setAllChecked(true);
        changesViewer.expandAll();

    }

    /**
     * A checked folder contributes its getFolderChanges() and a checked file change contributes
     * itself. The hash set keeps a change that is reached twice only once.
     */
    public ConfigurationChange computeSelectedChanges() {
        Object[] elements = changesViewer.getCheckedElements();
        Set<FileChange> changes = NewCollection.hashSet();
        for (int i = 0; i < elements.length; i++) {
            Object nextObject = elements[i];
            if (nextObject instanceof ChangeFolder) {
                ChangeFolder cf = (ChangeFolder) nextObject;
                changes.addAll(cf.getFolderChanges());
            }
            if (nextObject instanceof FileChange) {
                changes.add((FileChange) nextObject);
            }
        }
        return new ConfigurationChange(changes);
    }

    /**
     * Preferences are stored under the plugin's instance node, in a child node named after this
     * class.
     */
    protected Preferences getInstancePrefs() {
        return new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").node(getClass().getName()); //$NON-NLS-1$
    }

    /**
     * An empty change set shows an information message and opens no wizard.
     */
    public static void showDialog(Shell parent, ConfigurationChange cc, IPathResolver pathResolver, ChangeDescription description) {
        if (cc.isEmpty()) {
            MessageDialogFactory.showMessage(parent, StatusUtil.newStatus(CreatePatchPart.class, IStatus.INFO, Messages.CreatePatchPart_26));
            return;
        }
        // The initial selection is the classifier's text changes followed by its folder changes,
        // passed in through Input.
        ChangeClassifier classifier = new ChangeClassifier(cc.getChanges());
        List<FileChange> initialSelection = NewCollection.arrayList();
        initialSelection.addAll(classifier.getTextChanges());
        initialSelection.addAll(classifier.getFolderChanges());

        Input input = new Input(cc, initialSelection, pathResolver, description);
        final CreatePatchPart createPatchPart = new CreatePatchPart("page", input); //$NON-NLS-1$
        WizardUtil.open(parent, Messages.CreatePatchPart_28, createPatchPart, new IRunnableWithResult<Boolean>() {
            public Boolean run() {
                return createPatchPart.createPatch();
            }
        }, "com.ibm.team.filesystem.ide.ui.wizard_newpatch"); //$NON-NLS-1$
    }

}
