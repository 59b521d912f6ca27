/*
 * Shows a list of service providers and, for the chosen provider, lets the user pick one picker
 * from either a selection list or a creation list, each guarded by a radio button. The first time
 * a provider is chosen, its pickers are fetched on a background Job, with progress shown inside
 * the composite, and the result is cached per provider. The result is applied on the UI thread,
 * which refreshes the combos and radio buttons. Every radio or combo change funnels into
 * updateControlState, which records the chosen picker and enables the OK control only when one is
 * chosen; that control must be set through setOkButton before any of these updates run.
 */
package com.ibm.team.calm.foundation.rcp.ui.linking;

import com.ibm.team.calm.foundation.rcp.ui.internal.linking.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class PickerSelectionViewer<ServiceProviderType, PickerDescriptionType> extends Composite {

    /**
     * Manual test harness that opens the dialog over four stub providers and prints the chosen
     * picker or "Cancelled" to standard output.
     */
    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        PickerSelectionDialog.SelectorArguments<String, String> selectorArgs = new PickerSelectionDialog.SelectorArguments<String, String>();
        selectorArgs.linkTargetDisplayName = "Is related to";
        selectorArgs.serviceProviders = Arrays.asList("Provider A", "Provider B", "Provider C", "Provider D");
        selectorArgs.pickerRetriever = new PickerSelectionDialog.PickerRetriever<String, String>() {
            @Override
            public PickerSelectionDialog.Pickers<String> getPickersForProvider(String provider, IProgressMonitor monitor) {

                // The retriever fakes a slow call with five 50 ms sleeps, each reporting one of
                // five work units, and stops early when the monitor is cancelled.
                SubMonitor progress = SubMonitor.convert(monitor, 5);
                progress.setTaskName("Doing slow stuff");
                try {
                    for (int i = 0; i < 5 && !monitor.isCanceled(); i++) {
                        Thread.sleep(50);
                        progress.worked(1);

                    }
                } catch (InterruptedException e) {
                }

                // Provider C gets neither list (both stay null and are later sanitized to empty,
                // so both radios and OK stay disabled). Provider A gets only a selection picker, D
                // gets only two creation pickers, and B gets both, which exercises every enable
                // and default branch in updateCurrentProvider.
                PickerSelectionDialog.Pickers<String> result = new PickerSelectionDialog.Pickers<String>();
                if (!"Provider C".equals(provider)) {
                    if (!"Provider A".equals(provider))
                    {
                        result.creationPickers = Arrays.asList(
                                new StringBuilder("Creation picker for ").append(provider).toString(),
                                "Another picker");
                    }
                    if (!"Provider D".equals(provider))
                    {
                        result.selectionPickers = Arrays.asList(
                                new StringBuilder("Selection picker for ").append(provider).toString());
                    }
                }
                return result;
            }

            @Override
            public IStatus statusForError(TeamRepositoryException error, String provider) {
                // Errors map to a cancel status; the stub never throws, so this path is not
                // reached from main.
                return Status.CANCEL_STATUS;
            }
        };
        final PickerSelectionDialog<?, ?> dialog = PickerSelectionDialog.create(
                shell, selectorArgs);
        int result = dialog.open();
        if (result == IDialogConstants.OK_ID) {
            System.out.println(new StringBuilder("Selection: ").append(dialog.getSelectedPicker()).toString()); //$NON-NLS-1$
        } else {
            System.out.println("Cancelled"); //$NON-NLS-1$
        }
    }

    /**
     * Factory that asserts a non-null parent and arguments; the constructor builds every child
     * control right away.
     */
    public static <ServiceProvider, PickerDescription> PickerSelectionViewer<ServiceProvider, PickerDescription> create(
            Composite parent, int style, PickerSelectionDialog.SelectorArguments<ServiceProvider, PickerDescription> args) {
        Assert.isNotNull(parent);
        Assert.isNotNull(args);

        return new PickerSelectionViewer<ServiceProvider, PickerDescription>(parent, style, args);
    }

    /**
     * Supplies the provider list and the retriever used by FetchPickersJob; it is read on both the
     * UI thread and the job thread.
     */
    private final PickerSelectionDialog.SelectorArguments<ServiceProviderType, PickerDescriptionType> args;
    private ListViewer providerList;
    private Button selectionButton;
    private ComboViewer selectionCombo;
    private Button creationButton;
    private ComboViewer creationCombo;
    /**
     * Enabled only while a picker is chosen; it stays null until setOkButton is called, and
     * updateControlState dereferences it.
     */
    private Control okButton;
    private ProgressMonitorPart monitorPart;
    /**
     * Provider whose pickers are currently shown in the combos; it lets a reselection of the same
     * cached provider skip the refresh.
     */
    private ServiceProviderType currentProvider;
    /**
     * Picker the user has chosen, or null when no radio is on or the active combo is empty.
     */
    private PickerDescriptionType currentSelection;


    private PickerSelectionViewer(Composite parent, int style, PickerSelectionDialog.SelectorArguments<ServiceProviderType, PickerDescriptionType> args) {
        super(parent, style);
        this.args = args;
        createInternalControls();
    }

    /**
     * Cache of fetched pickers per provider, written only in updateUI on the UI thread; after
     * sanitizing, neither list in a stored value is null.
     */
    private final Map<ServiceProviderType, PickerSelectionDialog.Pickers<PickerDescriptionType>> pickerMap =
            new HashMap<ServiceProviderType, PickerSelectionDialog.Pickers<PickerDescriptionType>>();

    /**
     * Applies the current selection state to the new control at once, so OK starts disabled until
     * a fetch fills the combos.
     */
    public void setOkButton(Control okButton) {
        Assert.isNotNull(okButton);
        this.okButton = okButton;
        updateControlState();
    }

    /**
     * Returns null when nothing is chosen, for example before the first fetch completes.
     */
    public PickerDescriptionType getSelectedPicker() {
        return currentSelection;
    }

    private void createInternalControls() {
        setLayout(new GridLayout(1, false));
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        setLayoutData(layoutData);

        // Every control must exist before the first provider is selected below, because the
        // selection handler touches the monitor part, combos and radios.
        createProviderListControl();
        createItemTypeSelectionControl();
        createProgressMonitorContorl();

        // Trigger selection change
        if (!args.serviceProviders.isEmpty())
        {
            // A programmatic SWT List.select does not notify the viewer's listeners, so the
            // handler is called directly to start the first fetch.
            providerList.getList().select(0);
            providerListSelectionChanged();
        }

        pack();
    }

    private void createProviderListControl ()
    {
        Composite projComp = new Composite(this, SWT.NONE);
        projComp.setLayout(new GridLayout(1, false));
        projComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Label projectLabel = new Label(projComp, SWT.WRAP);
        GridData labelData = new GridData();
        // The label wraps at about 50 dialog-font characters, so long text grows downward instead
        // of widening the dialog.
        labelData.widthHint = convertWidthInCharsToPixels(50, projectLabel);
        labelData.horizontalAlignment = GridData.FILL;
        projectLabel.setLayoutData(labelData);
        projectLabel.setText(Messages.ServiceProviderSelectionDialog_LABEL_SERVICE_PROVIDER);
        providerList = new ListViewer(projComp,
                SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
        providerList.setContentProvider(new ArrayContentProvider());
        providerList.setLabelProvider(new LabelProvider());
        providerList.setInput(args.serviceProviders);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Shows between 4 and 7 rows whatever the provider count, e.g. 2 providers give 4 rows and
        // 12 give 7.
        data.heightHint = convertHeightInCharsToPixels(constrainToRange(args.serviceProviders.size(), 4, 7), providerList.getList());
        data.horizontalIndent = 10;
        providerList.getList().setLayoutData(data);
        providerList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                providerListSelectionChanged();
            }
        });
    }

    private void createItemTypeSelectionControl ()
    {
        // Two-column grid: the label spans both columns, and inside columComp each row is a radio
        // button followed by its combo.
        Composite actionComp = new Composite(this, SWT.NONE);
        actionComp.setLayout(new GridLayout(2, false));
        actionComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        Label actionLabel = new Label(actionComp, SWT.WRAP);
        GridData actionData = new GridData();
        actionData.widthHint = convertWidthInCharsToPixels(50, actionLabel);
        actionData.horizontalSpan = 2;
        actionData.horizontalAlignment = GridData.FILL;
        actionLabel.setLayoutData(actionData);
        actionLabel.setText(Messages.ServiceProviderSelectionDialog_LABEL_LINK_ACTION);

        Composite columComp = new Composite(actionComp, SWT.NONE);
        columComp.setLayout(new GridLayout(2, false));
        columComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        ((GridData)columComp.getLayoutData()).horizontalSpan = 2;

        // Shared by both radios; SWT fires widgetSelected for the radio being turned off as well
        // as the one turned on, so state is recomputed after either.
        SelectionListener selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                updateControlState();
            }
        };
        // Radios sharing the composite columComp are grouped by SWT for user clicks; programmatic
        // setSelection does not deselect the partner, so the code below always sets both
        // explicitly.
        selectionButton = new Button(columComp, SWT.RADIO);
        selectionButton.setLayoutData(new GridData(SWT.CENTER));
        ((GridData)selectionButton.getLayoutData()).verticalAlignment = SWT.CENTER;
        selectionButton.setText(Messages.ServiceProviderSelectionDialog_LABEL_SELECTION_BUTTON);
        selectionButton.addSelectionListener(selectionListener);
        selectionButton.setEnabled(false);

        selectionCombo = new ComboViewer(columComp, SWT.READ_ONLY);
        selectionCombo.setContentProvider(new ArrayContentProvider());
        selectionCombo.setLabelProvider(new LabelProvider());
        selectionCombo.getCombo().setLayout(new GridLayout(1, false));
        selectionCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        ((GridData)selectionCombo.getCombo().getLayoutData()).verticalAlignment = SWT.CENTER;
        // Choosing an entry in this combo switches the radios to the selection option so the
        // choice takes effect without a separate click.
        selectionCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection sel = (IStructuredSelection)event.getSelection();
                if(!sel.isEmpty())
                {
                    selectionButton.setSelection(true);
                    creationButton.setSelection(false);
                }
                updateControlState();
            }
        });
        // Disabled until a provider's pickers arrive; updateCurrentProvider decides enablement.
        selectionCombo.getCombo().setEnabled(false);

        creationButton = new Button(columComp, SWT.RADIO);
        creationButton.setLayoutData(new GridData(SWT.CENTER));
        ((GridData)creationButton.getLayoutData()).verticalAlignment = SWT.CENTER;
        creationButton.setText(Messages.ServiceProviderSelectionDialog_LABEL_CREATION_BUTTON);
        creationButton.addSelectionListener(selectionListener);
        creationButton.setEnabled(false);

        creationCombo = new ComboViewer(columComp, SWT.READ_ONLY);
        creationCombo.setContentProvider(new ArrayContentProvider());
        creationCombo.setLabelProvider(new LabelProvider());
        creationCombo.getCombo().setLayout(new GridLayout(1, false));
        creationCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        ((GridData)creationCombo.getCombo().getLayoutData()).verticalAlignment = SWT.CENTER;
        // Mirrors the selection combo: a non-empty choice here turns on the creation radio and
        // turns off the other.
        creationCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection sel = (IStructuredSelection)event.getSelection();
                if(!sel.isEmpty())
                {
                    selectionButton.setSelection(false);
                    creationButton.setSelection(true);
                }
                updateControlState();
            }
        });
        creationCombo.getCombo().setEnabled(false);
    }

    private void createProgressMonitorContorl() {
        // Stays visible while a fetch runs; providerListSelectionChanged shows it and updateUI
        // hides it.
        monitorPart = new BackgroundProgressMonitorPart(this, new GridLayout(1, false));
        monitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    protected void updateControlState() {
        // Checks that at most one radio is on; it relies on the listeners and
        // updateCurrentProvider always clearing the partner radio.
        assert !selectionButton.getSelection() || !creationButton.getSelection(); // Only radio button

        // The chosen picker is the first element selected in the combo paired with the active
        // radio; with neither radio on, it is null.
        if (selectionButton.getSelection())
        {
            currentSelection = getSelectedPicker(selectionCombo);
        }
        else if (creationButton.getSelection())
        {
            currentSelection = getSelectedPicker(creationCombo);
        }
        else
        {
            currentSelection = null;
        }

        okButton.setEnabled(currentSelection != null);
    }

    /**
     * An uncached provider triggers a fetch, whose result is applied later through updateUI. A
     * cached provider refreshes the combos only when it differs from the one already shown, so
     * reselecting the same entry keeps the user's combo choices.
     */
    protected void providerListSelectionChanged ()
    {
        ServiceProviderType provider = getCurrentProvider();
        if (!pickerMap.containsKey(provider))
        {
            monitorPart.setVisible(true);
            FetchPickersJob job = new FetchPickersJob(provider);
            job.schedule();
        }
        else if (!provider.equals(currentProvider))
        {
           updateCurrentProvider();
        }
    }

    /**
     * Rebuilds both combos from the cache for whichever provider is selected now, which may differ
     * from the provider whose fetch just finished. If that provider is not cached yet, pickers is
     * null and both options are disabled until its own fetch completes.
     */
    private void updateCurrentProvider() {
        boolean selectionOk = false;
        boolean creationOk = false;

        ServiceProviderType provider = getCurrentProvider();
        PickerSelectionDialog.Pickers<PickerDescriptionType> pickers = pickerMap.get(provider);
        if(pickers != null)
        {
            selectionCombo.setInput(pickers.selectionPickers);
            if(!pickers.selectionPickers.isEmpty())
            {
                selectionOk = true;
                // SWT-level select does not fire the viewer listener, so the radio state is
                // handled below instead of through the combo listeners.
                selectionCombo.getCombo().select(0);
            }
            else
            {
                // A radio left on for an empty list is cleared so the default logic below can move
                // the choice to the other option.
                selectionButton.setSelection(false);
            }

            creationCombo.setInput(pickers.creationPickers);
            if(!pickers.creationPickers.isEmpty())
            {
                creationOk = true;
                creationCombo.getCombo().select(0);
            }
            else
            {
                creationButton.setSelection(false);
            }
        }

        selectionButton.setEnabled(selectionOk);
        // The && short-circuits when selectionOk is false, so pickers is never dereferenced while
        // null. The combo is enabled only with two or more entries; a single entry is preselected
        // and the radio alone chooses it.
        selectionCombo.getCombo().setEnabled(selectionOk && pickers.selectionPickers.size() > 1);

        creationButton.setEnabled(creationOk);
        creationCombo.getCombo().setEnabled(creationOk && pickers.creationPickers.size() > 1);

        // A radio still on from the previous provider is kept when its new list is non-empty.
        // Otherwise the selection option is preferred over creation, e.g. provider B defaults to
        // selection and provider D to creation.
        if(!selectionButton.getSelection() && !creationButton.getSelection())
        {
            // No default selected, default to available option
            if(selectionOk)
            {
                selectionButton.setSelection(true);
            }
            else if (creationOk)
            {
                creationButton.setSelection(true);
            }
        }

        // Recorded before updateControlState so a later reselection of this provider is recognized
        // as unchanged.
        currentProvider = provider;
        updateControlState();
    }

    /**
     * Returns the first selected element of the provider list, or null when nothing is selected.
     */
    private ServiceProviderType getCurrentProvider() {
        IStructuredSelection selection = (IStructuredSelection) providerList.getSelection();
        return (ServiceProviderType) selection.getFirstElement();
    }

    private PickerDescriptionType getSelectedPicker(ComboViewer combo)
    {
        IStructuredSelection selection = (IStructuredSelection)combo.getSelection();
        return (PickerDescriptionType)selection.getFirstElement();
    }

    /**
     * Retrieves one provider's pickers off the UI thread and hands them back to the UI thread for
     * caching and display.
     */
    private class FetchPickersJob extends Job {

        final ServiceProviderType forProvider;
        final Display ui;
        public FetchPickersJob(ServiceProviderType forProvider) {
            super("Retrieve remote dialog information"); //$NON-NLS-1$
            this.forProvider = forProvider;
            // Captured on the UI thread at construction so run can post back to it without
            // touching widgets from the job thread.
            ui = monitorPart.getDisplay();
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Progress is reported to the viewer's own monitor part, with one unit handed to the
            // retriever as a child monitor.
            SubMonitor subMonitor = SubMonitor.convert(monitorPart, 1);
            PickerSelectionDialog.Pickers<PickerDescriptionType> pickers;
            IStatus result;
            try {
                pickers = args.pickerRetriever.getPickersForProvider(forProvider, subMonitor.newChild(1));
                result = Status.OK_STATUS;
            } catch (TeamRepositoryException e) {
                // On a repository error the provider is still cached, with an empty Pickers whose
                // null lists sanitizeInput turns into empty sets, and the retriever's status
                // becomes the job result.
                pickers = new PickerSelectionDialog.Pickers<PickerDescriptionType>();
                result = args.pickerRetriever.statusForError(e, forProvider);
            }
            final PickerSelectionDialog.Pickers<PickerDescriptionType> finalPickers = pickers;
            // Widgets may be touched only on the display thread, so caching and the refresh are
            // posted there with asyncExec.
            ui.asyncExec(new Runnable() {

                public void run() {
                    updateUI(finalPickers);
                }
            });
            return result;
        }


        void updateUI(PickerSelectionDialog.Pickers<PickerDescriptionType> pickers) {
            if (!monitorPart.isDisposed())
                monitorPart.setVisible(false);
            // Cached on the UI thread, so later selections of this provider skip the fetch.
            pickerMap.put(forProvider, sanitizeInput(pickers));
            updateCurrentProvider();
        }

        private PickerSelectionDialog.Pickers<PickerDescriptionType> sanitizeInput(PickerSelectionDialog.Pickers<PickerDescriptionType> pickers) {
            // When either list is null, a new Pickers is built with empty sets in place of the
            // nulls, leaving the retriever's object unchanged. When both lists are present, the
            // same object is returned.
            if(pickers.creationPickers == null || pickers.selectionPickers == null)
            {
                PickerSelectionDialog.Pickers<PickerDescriptionType> result = new PickerSelectionDialog.Pickers<PickerDescriptionType>();
                result.creationPickers = pickers.creationPickers;
                if(result.creationPickers == null)
                {
                    result.creationPickers = Collections.emptySet();
                }
                result.selectionPickers = pickers.selectionPickers;
                if(result.selectionPickers == null)
                {
                    result.selectionPickers = Collections.emptySet();
                }
                return result;
            }
            return pickers;
        }
    }

    /**
     * Constrains the specified value to be between a minimum and maximum range (inclusive).
     * @param value the value.
     * @param minimum Minimum value allowed
     * @param maximum Maximum value allowed
     * @return value constrained to the range from minimum to maximum (inclusive)
     */
    static int constrainToRange(int value, int minimum, int maximum)
    {
        // Clamps by taking the smaller of value and maximum, then the larger of that and minimum,
        // e.g. (9, 4, 7) gives 7 and (2, 4, 7) gives 4.
        return Math.max(minimum, Math.min(value, maximum));
    }


    /**
     * Convert number of character heights to pixels
     * @param numRows
     * @param c a control whose font is used to perform the conversion
     */
    static int convertHeightInCharsToPixels(int numRows, Control c)
    {
        // The GC holds a native resource and is disposed in finally even if measuring fails.
        GC gc = new GC(c);
        try
        {
            // Measures with the dialog font rather than the control's own font, then multiplies
            // the line height by the row count, e.g. a 15 px line times 4 rows gives 60 px.
            gc.setFont(JFaceResources.getDialogFont());
            FontMetrics fontMetrics = gc.getFontMetrics();
            return fontMetrics.getHeight() * numRows;
        }
        finally
        {
            gc.dispose();
        }

    }

    /**
     * Convert number of characters to pixels
     * @param c a control whose font is used to perform the conversion
     */
    static int convertWidthInCharsToPixels(int numCharacters, Control c)
    {
        StringBuilder text = new StringBuilder();
        for(int i = 0; i < numCharacters; i++)
        {
            text.append('m'); // Wide character
        }

        GC gc = new GC(c);
        try
        {
            gc.setFont(JFaceResources.getDialogFont());
            FontMetrics fontMetrics = gc.getFontMetrics();
            // The width is the dialog font's average character width times the count, e.g. 7 px
            // times 50 characters gives 350 px; the string of 'm' characters built above does not
            // enter the result.
            return fontMetrics.getAverageCharWidth() * numCharacters;
        }
        finally
        {
            gc.dispose();
        }
    }
}
