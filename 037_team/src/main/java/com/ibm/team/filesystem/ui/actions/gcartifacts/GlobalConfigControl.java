/*
 * A composite with a read-only combo for choosing a global configuration, backed by a
 * most-recently-used list kept in the plugin's dialog settings. The constructor loads that list,
 * takes its head as the current selection, builds a label and the combo, and saves the list back
 * when the combo is disposed. Choosing a listed entry sets the selection directly. Choosing the
 * "more" or "select" item first checks for the picker service in a background job, then opens the
 * picker dialog on the UI thread. Each new selection moves to the front of the list and rebuilds
 * the combo. It then fires SWT.KeyUp on the combo, so listeners added through addGCChangedListener
 * learn of the change.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.rcp.ui.linking.GcPickerDialog;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.tooltips.IOslcURIReference;
import com.ibm.team.filesystem.ui.tooltips.OslcURITooltipSupport;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Deque;
import java.util.Objects;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/*
 * Composite that holds a combo which lists a few global config that can be used to fill the global config field.
 */
public class GlobalConfigControl extends Composite implements SelectionListener
{
    /**
     * Section in the plugin dialog settings that holds the list, stored as two parallel string
     * arrays: URIs under KEYS and labels under VALUES.
     */
    private static final String SETTINGS = "fileTraceabilityLinksDialog"; //$NON-NLS-1$
    private static final String KEYS = "uris"; //$NON-NLS-1$
    private static final String VALUES = "displaynames"; //$NON-NLS-1$
    /**
     * The list is cut to this size only when it is stored, so during one session the in-memory
     * list and the combo can hold more than five entries.
     */
    private static final int maxMruSize = 5;

    // handle to the ui fields
    private final Combo globalConfigComboBox;
    // list of global config that will appear in the drop-down (MRU)
    private final Deque<MruGcContext> mru;
    private final ITeamRepository repository;
    private final JobRunner jobRunner;
    /**
     * Null until a stored entry or a user pick supplies one; updateDialogState expects it to be
     * null exactly when mru is empty and otherwise to match the head of mru.
     */
    private GcContextReference selectedGC;

    /**
     * One list entry. Equality looks only at the URI, so updateMru's remove finds an earlier entry
     * for the same configuration even if its label has changed.
     */
    private static class MruGcContext implements Serializable {
        private static final long serialVersionUID = 1L;
        public String furi;
        public String displayName;
        public MruGcContext(String uri, String label)
        {
            Assert.isNotNull(uri);
            Assert.isNotNull(label);
            furi = uri;
            displayName =label;
        }
        @Override
        public int hashCode() {
            return furi.hashCode() ^ displayName.hashCode();
        }
        @Override
        public boolean equals(Object obj) {
            if(obj == null) {
                return false;
            }
            if(obj == this) {
                return true;
            }
            if(!getClass().equals(obj.getClass())) {
                return false;
            }
            MruGcContext in = (MruGcContext)obj;
            // ignoring display name
            return in.furi.equals(furi);
        }
    }

    /**
     * Attached to each combo item as data under its label; widgetSelected reads it back to recover
     * the URI. URI.create throws IllegalArgumentException on a malformed string.
     */
    private static class GcOslcURIReference implements IOslcURIReference {
        private final URI uri;
        public GcOslcURIReference(String uriString) {
            uri = URI.create(uriString);
        }
        @Override
        public URI getOslcFileLink() {
            return uri;
        }

        @Override
        public String getTitle() {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Pairs the two stored arrays by index to rebuild the deque in stored order, so the first
     * stored URI becomes the head. For example, uris {a, b} and labels {A, B} give [a/A, b/B]. If
     * the section or either array is missing, the result is an empty deque. The arrays are written
     * together by storeMruContexts, so their lengths are expected to match.
     */
    private static Deque<MruGcContext> getStoredMruContexts() {
        Deque<MruGcContext> mru = NewCollection.arrayDeque();
        // get the 'last used' gc info from dialog settings
        IDialogSettings parentSettings = UiPlugin.getDefault().getDialogSettings();
        IDialogSettings dialogSettings = parentSettings.getSection(SETTINGS);
        if (dialogSettings != null) {
            String[] uris = dialogSettings.getArray(KEYS);
            String[] values = dialogSettings.getArray(VALUES);
            if (uris != null && values != null) {
                int valueIndex=0;
                for (String uri : uris) {
                    String label = values[valueIndex++];
                    mru.addLast(new MruGcContext(uri, label));
                }
                return mru;
            }
        }
        return mru;
    }

    /**
     * Trims the passed deque in place, dropping from the tail (the oldest entries), then writes
     * both arrays in head-first order. For example, seven entries lose the last two and keys[0] is
     * the most recent URI. The section is created on first save.
     */
    private static void storeMruContexts(Deque<MruGcContext> mru) {
        Assert.isNotNull(mru);
        IDialogSettings parentSettings = UiPlugin.getDefault().getDialogSettings();
        IDialogSettings dialogSettings = parentSettings.getSection(SETTINGS);
        if (dialogSettings == null) {
            dialogSettings = parentSettings.addNewSection(SETTINGS);
        }
        while(mru.size() > maxMruSize) {
            mru.removeLast();
        }
        final int size = mru.size();
        String[] keys = new String[size];
        String[] values = new String[size];
        int k = 0;
        for (MruGcContext context: mru) {
            keys[k] = context.furi;
            values[k] = context.displayName;
            k++;
        }
        dialogSettings.put(KEYS, keys);
        dialogSettings.put(VALUES, values);
    }

    public GlobalConfigControl(Composite parent, ITeamRepository repo, JobRunner runner)
    {
        super(parent, SWT.NONE);
        Assert.isNotNull(repo);
        this.repository = repo;
        // With no runner supplied, the control makes its own JobRunner.
        if (runner == null) {
            jobRunner = new JobRunner(true);
        } else {
            jobRunner = runner;
        }
        // The list must be loaded before selectMostRecentSelection peeks at it, and both must come
        // before updateDialogState, which asserts that they agree.
        mru = getStoredMruContexts();
        selectMostRecentSelection();

        // create the layout & controls
        GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).margins(0, 0).generateLayout(this);
        Label label = new Label(this, SWT.LEFT | SWT.WRAP);
        label.setText(Messages.FileExternalLink_Dlg_CurrentGlobalContext);
        globalConfigComboBox = new Combo(this, SWT.BORDER | SWT.LEFT | SWT.READ_ONLY);
        GridDataFactory.defaultsFor(globalConfigComboBox).grab(true, false).applyTo(globalConfigComboBox);
        globalConfigComboBox.setToolTipText(Messages.GlobalConfigControl_Message_TooltipSelect);
        globalConfigComboBox.addSelectionListener(this);
        GC gc = new GC(globalConfigComboBox);
        gc.dispose();
        // Saving on dispose keeps the choices made during this session for the next control that
        // is opened.
        globalConfigComboBox.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                storeMruContexts(mru);
            }
        });

        addOslcToolTipSupport();
        updateDialogState();
    }
    /**
     * Takes the head of the list as the selection. If its stored URI does not parse, the error is
     * logged and selectedGC keeps its old value.
     */
    private void selectMostRecentSelection() {
        MruGcContext latest = mru.peek();
        if (latest != null) {
            try {
                selectedGC = new GcContextReference(new URI(latest.furi), latest.displayName);
            } catch (URISyntaxException e) {
                StatusUtil.log(this, e);
            }
        }
    }
    /**
     * The support object attaches itself to the combo; no reference to it is kept here.
     */
    private void addOslcToolTipSupport() {
        new OslcURITooltipSupport(globalConfigComboBox, repository);
    }

    /**
     * Null when nothing was stored and the user has not picked a configuration yet.
     */
    public GcContextReference getSelectedGCContext() {
        return selectedGC;
    }

    /**
     *
     * @param eventType
     * @param listener This listener will be notified with <code>SWT.KeyUp</code> whenever a different global config is selected.
     */
    public void addGCChangedListener(int eventType, Listener listener) {
        // updateSelection fires SWT.KeyUp with no event data, so a listener only hears of
        // selection changes if eventType is SWT.KeyUp.
        globalConfigComboBox.addListener(eventType, listener);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent event)
    {
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The combo holds MRU labels followed by "More", or, with no selection, "Disconnected" and
        // "Select". Both "More" and "Select" open the picker; any other text is treated as an MRU
        // label and looked up by its data key.
        if(event.widget== globalConfigComboBox)
        {
            final String selectedText= globalConfigComboBox.getText();
            if (selectedText==null || selectedText.isEmpty()) {
                return;
            }
            if(selectedText.equals(Messages.GlobalConfigControl_Message_More)) {
                letUserPickGC();
            } else if(selectedText.equals(Messages.GlobalConfigControl_Message_Select)) {
                letUserPickGC();
            } else {
                // user has selected a gc from the MRU list
                GcOslcURIReference ref = (GcOslcURIReference) globalConfigComboBox.getData(selectedText);
                // Items without data, such as the "Disconnected" placeholder, are ignored.
                if(ref != null) {
                    updateSelection(new GcContextReference(ref.getOslcFileLink(), selectedText));
                }
            }
        }
    }

    /**
     * The availability check may contact the repository, so it runs as a queued job. Its result is
     * then passed to the display thread with asyncExec, because the message box and picker dialog
     * must open there.
     */
    private void letUserPickGC() {
        final Display display= getShell().getDisplay();
        jobRunner.enqueue(Messages.FileExternalLink_FILELINKTYPE_INFO_DLG_OPENREMOVE, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                ITeamRepository[] repos = new ITeamRepository[]{repository};
                final boolean isGcAvailable = GcPickerDialog.isGcPickerAvailable(repos);
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        selectGcIfGCServiceAvailable(isGcAvailable);
                    }
                });
            }
        });
    }

    /*
     * Tells the user if the selected repository doesn't support  GC Picker or allows user to select a
     * GC
     */
    private void selectGcIfGCServiceAvailable(final boolean isGcAvailable) {
        // Without the picker service, the user gets an information box naming the repository, and
        // the combo is left as it is.
        if (!isGcAvailable) {
            MessageDialog.openInformation(getShell(), Messages.FileExternalLink_NO_GC_FOUND_TITLE, NLS.bind(Messages.FileExternalLink_NO_GC_FOUND, repository.getName()));
        } else {
            GcContextReference userSelection = selectGc();
            if (userSelection != null) {
                updateSelection(userSelection);
            } else {
                // After a cancel or a failed pick, rebuilding the combo selects index 0 again, so
                // "More" or "Select" does not stay shown as the current choice.
                updateDialogState();
            }
        }
    }

    /**
     * Returns the first non-null reference the picker hands back. Any exception is logged and
     * yields null, which callers treat the same as a cancel.
     */
    private GcContextReference selectGc() {
        try {
            // Stays null when there is no active workbench window; the picker is given whatever
            // was found.
            IRunnableContext runnableContext = null;
            IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (activeWorkbenchWindow != null) {
                runnableContext =activeWorkbenchWindow; //can be null;
            }

            GcPickerDialog gcPicker = new GcPickerDialog(getShell(), runnableContext, new ITeamRepository[]{repository});
            Collection<OSLCReference> ref = gcPicker.openAndGetResults();

            if (ref != null) {
                for (OSLCReference oslcref : ref) {
                    if(oslcref != null) {
                        return new GcContextReference(oslcref);
                    }
                }
            }
        } catch (Exception e) {
            // Unexpected exception; log it and prevent exception from propagating further
            StatusUtil.log(this, e);
        }
        return null;
    }

    /**
     * The order matters. updateMru reads selectedGC, so it must be set first. updateDialogState
     * asserts that the head of mru matches it, so mru must be updated before that. Listeners are
     * notified last, so they see the rebuilt combo and the new selection.
     */
    private void updateSelection(GcContextReference userSelection) {
        selectedGC = userSelection;
        updateMru();
        updateDialogState();
        globalConfigComboBox.notifyListeners(SWT.KeyUp, null);
    }

    /**
     * Moves the selection to the front without duplicates. For example, [A, B, C] with B selected
     * becomes [A, C] after remove and [B, A, C] after addFirst.
     */
    private void updateMru() {
        // If selection is already in list, remove it.
        MruGcContext temp = new MruGcContext(selectedGC.getResourceURI().toString(), selectedGC.getLabel());
        mru.remove(temp);

        // Add selection to front of list.
        mru.addFirst(temp);
    }

    /**
     * Rebuilds the items from scratch. With a selection, index 0 is the head of mru, which is the
     * current selection. The assertions run only when Java assertions are enabled.
     */
    private void updateDialogState()
    {
        assert (selectedGC == null) == mru.isEmpty();
        assert mru.isEmpty() || isSameGc(selectedGC, mru.peek());
        // This can run from an asyncExec after the control is gone, so a disposed combo is left
        // alone.
        if (globalConfigComboBox.isDisposed()) {
            return;
        }
        globalConfigComboBox.removeAll();
        if(selectedGC != null) {
            for (MruGcContext context : mru) {
                try {
                    addToCombo(new GcContextReference(new URI(context.furi), context.displayName));
                } catch (URISyntaxException e) {
                    StatusUtil.log(this, e);
                }
            }
            globalConfigComboBox.add(Messages.GlobalConfigControl_Message_More);
        } else {
            globalConfigComboBox.add(Messages.GlobalConfigControl_Message_Disconnected);
            globalConfigComboBox.add(Messages.GlobalConfigControl_Message_Select);
        }
        // The listener is detached around select(0) so that this programmatic selection is never
        // handled as a user choice.
        globalConfigComboBox.removeSelectionListener(this);
        globalConfigComboBox.select(0);
        globalConfigComboBox.addSelectionListener(this);
    }

    /**
     * The label is both the visible item text and the key for its data, which widgetSelected
     * depends on.
     */
    private void addToCombo(GcContextReference ref) {
        assert !globalConfigComboBox.isDisposed();
        globalConfigComboBox.add(ref.getLabel());
        globalConfigComboBox.setData(ref.getLabel(),new GcOslcURIReference(ref.getResourceURI().toString()));
    }

    /**
     * Compares the reference's URI as a string with the stored string; a null URI becomes the text
     * "null" through Objects.toString.
     */
    private static boolean isSameGc(GcContextReference gcReference, MruGcContext gcContext) {
        URI refUri = gcReference.getResourceURI();
        final String refUriStr = Objects.toString(refUri);
        return Objects.equals(refUriStr, gcContext.furi);
    }
}
