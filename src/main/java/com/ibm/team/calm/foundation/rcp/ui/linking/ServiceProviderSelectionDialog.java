/*
 * Lists the given service providers and, once one is chosen, works out which selection and
 * creation pickers can be offered for it. Choosing a provider calls updateButtons, which schedules
 * a job whose background part looks up a matching local project area and takes picker descriptions
 * either from ItemPickerDialogRegistry or from the provider's fetched service document, storing
 * them in fields. Its UI part reads those fields to enable the radio buttons, fill both combos and
 * set the message and OK button. Callers read the chosen provider, project and picker through the
 * getters, and a static map remembers the last provider per descriptor.
 */
package com.ibm.team.calm.foundation.rcp.ui.linking;

import com.ibm.icu.text.Collator;
import com.ibm.team.calm.foundation.client.IServiceProviderClient;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PickerType;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ServiceDocument;
import com.ibm.team.calm.foundation.common.linking.PickerDescription;
import com.ibm.team.calm.foundation.rcp.ui.internal.CALMFoundationRCPUIPlugin;
import com.ibm.team.calm.foundation.rcp.ui.internal.HelpContextIds;
import com.ibm.team.calm.foundation.rcp.ui.internal.linking.ItemPickerDialogDescription;
import com.ibm.team.calm.foundation.rcp.ui.internal.linking.ItemPickerDialogRegistry;
import com.ibm.team.calm.foundation.rcp.ui.internal.linking.Messages;
import com.ibm.team.calm.foundation.rcp.ui.linking.CALMResourcePickerDialog.ServiceProviderDescriptor;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.AuthenticationException;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog to select a registered service provider.
 */
class ServiceProviderSelectionDialog extends TitleAreaDialog {

    /**
     * Key into the static provider cache; when null, no earlier choice is restored and none is
     * remembered.
     */
    private final ServiceProviderDescriptor fServiceProviderDesc;

    /**
     * Providers shown in the list; the size also sets the list height, and a null or empty
     * collection leaves the list without input and starts no lookup.
     */
    private final Collection<ServiceProvider> fServiceProviders;

    /**
     * Repository whose IServiceProviderClient library does both the local project lookup and the
     * service document fetch.
     */
    private final ITeamRepository fRepository;

    private ListViewer fProviderList;

    private Button fSelectionButton;

    private Button fCreationButton;

    private ComboViewer fSelectionCombo;

    private ComboViewer fCreationCombo;

    /**
     * Progress display shown only while a lookup runs; it is a BackgroundProgressMonitorPart so
     * the job's background part can report to it.
     */
    private ProgressMonitorPart fMonitorPart;

    /**
     * Local project area matching the current provider, written by the job; reset to null at the
     * start of each lookup and left null when no match is found.
     */
    private IProjectAreaHandle fLocalProject;

    /**
     * Provider last passed to updateButtons; getCALMLink returns it and createUserLevelStatus
     * takes the host for its messages from it.
     */
    private ServiceProvider fCurrentProvider;

    /**
     * Local pickers from ItemPickerDialogRegistry, set only when a local project area was found; a
     * null one makes the job fetch that kind of picker remotely.
     */
    private ItemPickerDialogDescription fLocalCreationPicker;

    private ItemPickerDialogDescription fLocalSelectionPicker;

    /**
     * Remote pickers from the service document, sorted by title; a list with zero or one entry is
     * kept exactly as returned, which may be null.
     */
    private List<PickerDescription> fRemoteCreationPickers;

    private List<PickerDescription> fRemoteSelectionPickers;

    /**
     * Remote pickers currently chosen in the two combos; the job sets each to the first sorted
     * entry when it fills the combo.
     */
    private PickerDescription fCurrentRemoteCreationPicker;

    private PickerDescription fCurrentRemoteSelectionPicker;

    /**
     * Global configuration URI handed to the service document when it lists pickers; null when the
     * shorter constructor is used.
     */
    private final String fGlobalConfigurationParameter;

    /**
     * Decides which picker the getters return; null until a radio is clicked or the job picks a
     * default, and the getters treat null like SELECTION.
     */
    private PickerType fPickerType;

    /**
     * Shared by every instance of the dialog: maps a descriptor to the provider last chosen for
     * it, so a later dialog with the same descriptor opens with that provider preselected.
     */
    private static final Map<ServiceProviderDescriptor, ServiceProvider>
            fgServiceProviderCache = new HashMap<ServiceProviderDescriptor, ServiceProvider>();

    // A NULL safe comparator for PickerDescription
    // Puts all NULL instances of PickerDescription as well as those
    // PickerDescription instances having NULL title to the tail of the
    // sorted list.
    private static final Comparator<PickerDescription>
            fgPickerDescriptionComparator = new Comparator<PickerDescription>() {
        // Locale-aware ICU collator, so titles sort in natural language order rather than by raw
        // character codes.
        Collator collator = CollatorCache.getInstance();

        // Worked example: titles "b", null and "a" sort as "a", "b", then the null one; two null
        // titles compare equal, and since Collections.sort is stable they keep their order.
        public int compare(PickerDescription o1,
                PickerDescription o2) {
            String l1 = o1 != null ? o1.getTitle() : null;
            String l2 = o2 != null ? o2.getTitle() : null;
            if (l1 == null && l2 == null) {
                return 0;
            }
            if (l1 == null) {
                return 1;
            }
            if (l2 == null) {
                return -1;
            }
            return collator.compare(l1, l2);
        }
    };
    
    /**
     * Link type whose target end point supplies the name in the title; it is also passed to the
     * service document when listing pickers.
     */
    private final CALMLinkTypeInformation fLinkType;

    /**
     * Constructor of ServiceProviderSelectionDialog.
     * 
     * @param linkType The CALM link type information.
     * @param serviceProviders The collection of ServiceProvider instances
     *            obtained from registry.
     * @param repository
     * @param parentShell
     * @param serviceProviderDesc The description of service provider (such as AC
     *            OSLC provider for a RM project).
     */
    public ServiceProviderSelectionDialog(CALMLinkTypeInformation linkType,
            Collection<ServiceProvider> serviceProviders,
            ITeamRepository repository,
            Shell parentShell,
            ServiceProviderDescriptor serviceProviderDesc) {
        // Delegates with no global configuration URI.
        this(linkType, serviceProviders, repository, parentShell, serviceProviderDesc,
                null);
    }
    
    /**
     * Constructor of ServiceProviderSelectionDialog.
     * 
     * @param linkType The CALM link type information.
     * @param serviceProviders The collection of ServiceProvider instances
     *            obtained from registry.
     * @param repository
     * @param parentShell
     * @param serviceProviderDesc The description of service provider (such as AC
     *            OSLC provider for a RM project).
     * @param globalConfigurationParameter The global configuration uri
     */
    public ServiceProviderSelectionDialog(CALMLinkTypeInformation linkType,
            Collection<ServiceProvider> serviceProviders,
            ITeamRepository repository,
            Shell parentShell,
            ServiceProviderDescriptor serviceProviderDesc,
            String globalConfigurationParameter) {
        super(parentShell);
        // Adds SWT.RESIZE to the inherited style so the user can resize the dialog.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        fLinkType = linkType;
        fServiceProviders = serviceProviders;
        fRepository = repository;
        fServiceProviderDesc = serviceProviderDesc;
        setHelpAvailable(true);
        fGlobalConfigurationParameter = globalConfigurationParameter;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.ServiceProviderSelectionDialog_DIALOG_TITLE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
         Composite composite = (Composite)super.createDialogArea(parent);
        initializeDialogUnits(composite);
        // Ties the dialog area to its help context so a help request opens the matching topic.
        HelpContextIds.hookHelpListener(composite, "com.ibm.team.calm.foundation.rcp.ui.link_remote_clm_artifact"); //$NON-NLS-1$
        
        // The title names the display name of the link type's target end point.
        setTitle(NLS.bind(Messages.ServiceProviderSelectionDialog_DIALOG_TITLE_ACTION,
                fLinkType.getItemLinkType().getTargetEndPointDescriptor().getDisplayName()));
        composite.setLayout(new GridLayout(1, false));
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(layoutData);
        // Selection of Project Area
        //
        final Composite projComp = new Composite(composite, SWT.NULL);
        projComp.setLayout(new GridLayout(1, false));
        projComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final Label projectLabel = new Label(projComp, SWT.WRAP);
        GridData labelData = new GridData();
        // The width hint is what lets the SWT.WRAP label wrap; without it the label would stretch
        // to the width of its whole text.
        labelData.widthHint = convertWidthInCharsToPixels(50);
        labelData.horizontalAlignment = GridData.FILL;
        projectLabel.setLayoutData(labelData);
        projectLabel.setText(Messages.ServiceProviderSelectionDialog_LABEL_SERVICE_PROVIDER);
        // Builds the provider list under its label in the same one-column grid.
        createServiceProviderList(projComp);

        // Radio buttons with items
        final Composite actionComp = new Composite(composite, SWT.NULL);
        actionComp.setLayout(new GridLayout(2, false));
        actionComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        
        final Label actionLabel = new Label(actionComp, SWT.WRAP);
        GridData actionData = new GridData();
        actionData.widthHint = convertWidthInCharsToPixels(50);
        actionData.horizontalSpan = 2;
        actionData.horizontalAlignment = GridData.FILL;
        actionLabel.setLayoutData(actionData);
        actionLabel.setText(Messages.ServiceProviderSelectionDialog_LABEL_LINK_ACTION);

        final Composite columComp = new Composite(actionComp, SWT.NULL);
        columComp.setLayout(new GridLayout(2, false));
        columComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        // Spans both columns of the parent grid so the radio and combo pairs line up as one
        // two-column block.
        GridData actionGridData = (GridData) columComp.getLayoutData();
        actionGridData.horizontalSpan = 2;

        // Radios and combos start disabled; the lookup job enables them once it knows which
        // pickers exist for the chosen provider.
        fSelectionButton = new Button(columComp, SWT.RADIO);
        fSelectionButton.setLayoutData(new GridData(SWT.CENTER));
        GridData gData = (GridData) fSelectionButton.getLayoutData();
        gData.verticalAlignment = SWT.CENTER;
        fSelectionButton.setText(Messages.ServiceProviderSelectionDialog_LABEL_SELECTION_BUTTON);
        fSelectionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                // Only a user click reaches this listener, because setSelection calls made in code
                // do not fire it; those places set fPickerType themselves.
                fPickerType = PickerType.SELECTION;
            }
        });
        fSelectionButton.setEnabled(false);

        fSelectionCombo = new ComboViewer(columComp, SWT.READ_ONLY);
        fSelectionCombo.setContentProvider(new PickerContentProvider());
        fSelectionCombo.setLabelProvider(new PickerLabelProvider());
        fSelectionCombo.getCombo().setLayout(new GridLayout(1, false));
        fSelectionCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        gData = (GridData) fSelectionCombo.getCombo().getLayoutData();
        gData.verticalAlignment = SWT.CENTER;
        // Choosing an entry stores it as the current remote selection picker and moves the radio
        // mark to the selection row.
        fSelectionCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent evt) {
                IStructuredSelection sel = (IStructuredSelection) evt.getSelection();
                if (!sel.isEmpty()) {
                    fCurrentRemoteSelectionPicker = (PickerDescription) sel.getFirstElement();
                    fSelectionButton.setSelection(true);
                    fCreationButton.setSelection(false);
                }
            }
        });
        fSelectionCombo.getCombo().setEnabled(false);

        fCreationButton = new Button(columComp, SWT.RADIO);
        fCreationButton.setLayoutData(new GridData(SWT.CENTER));
        gData = (GridData) fCreationButton.getLayoutData();
        gData.verticalAlignment = SWT.CENTER;
        fCreationButton.setText(Messages.ServiceProviderSelectionDialog_LABEL_CREATION_BUTTON);
        fCreationButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                fPickerType = PickerType.CREATION;
            }
        });
        fCreationButton.setEnabled(false);

        fCreationCombo = new ComboViewer(columComp, SWT.READ_ONLY);
        fCreationCombo.setContentProvider(new PickerContentProvider());
        fCreationCombo.setLabelProvider(new PickerLabelProvider());
        fCreationCombo.getCombo().setLayout(new GridLayout(1, false));
        fCreationCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        gData = (GridData) fCreationCombo.getCombo().getLayoutData();
        gData.verticalAlignment = SWT.CENTER;
        // Choosing an entry stores it as the current remote creation picker and moves the radio
        // mark to the creation row.
        fCreationCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent evt) {
                IStructuredSelection sel = (IStructuredSelection) evt.getSelection();
                if (!sel.isEmpty()) {
                    fCurrentRemoteCreationPicker = (PickerDescription) sel.getFirstElement();
                    fSelectionButton.setSelection(false);
                    fCreationButton.setSelection(true);
                }
            }
        });
        fCreationCombo.getCombo().setEnabled(false);

        // The progress part sits below the action rows.
        fMonitorPart = new BackgroundProgressMonitorPart(composite, new GridLayout(1, false));
        fMonitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Hidden until updateButtons starts the first lookup.
        fMonitorPart.setVisible(false);
        
        applyDialogFont(composite);
        // Runs before the button bar exists, since JFace builds the dialog area first; a lookup
        // may already be scheduled here.
        updateServiceProviderList();
        // Sizes the area to its contents after the list has been filled.
        composite.pack();
        return composite;
    }

    @Override
    public void create() {
        super.create();
        // The OK button only exists after super.create, so it is disabled here; it is enabled
        // later by a successful lookup or by choosing the loaded provider again.
        updateOkButton(false);
    }

    public IProjectAreaHandle getLocalProject() {
        return fLocalProject;
    }

    /**
     * Returns the remote creation picker when CREATION is chosen and the remote selection picker
     * otherwise, including when no type has been set; either may be null.
     */
    public PickerDescription getOSLCPickerDescription() {
        if (PickerType.CREATION.equals(fPickerType)) {
            return fCurrentRemoteCreationPicker;
        }
        return fCurrentRemoteSelectionPicker;
    }

    /**
     * Makes the same choice between the local registry pickers; both are null when no local
     * project area was found.
     */
    public ItemPickerDialogDescription getItemPickerDescription() {
        if (PickerType.CREATION.equals(fPickerType)) {
            return fLocalCreationPicker;
        }
        return fLocalSelectionPicker;
    }

    /**
     * Returns the provider last passed to updateButtons, which may be null.
     */
    public ServiceProvider getCALMLink() {
        return fCurrentProvider;
    }

    private void createServiceProviderList(Composite parent) {
        // A read-only bordered list with a vertical scroll bar for the providers.
        final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL);
        fProviderList = new ListViewer(list);
        fProviderList.setContentProvider(new SelectionDialogContentProvider());
        fProviderList.setLabelProvider(new ServiceProviderLabelProvider());
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Shows between four and seven rows: 2 providers give 4 rows, 5 give 5 and 12 give 7, with
        // the rest reached by scrolling.
        data.heightHint = convertHeightInCharsToPixels(Math.max(4, Math.min(fServiceProviders.size(), 7)));
        data.horizontalIndent = 10;
        fProviderList.getList().setLayoutData(data);
        
        fProviderList.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                // Only a non-empty structured selection is handled; an empty one leaves the
                // buttons and OK state as they are.
                if ((selection != null) && (!selection.isEmpty()) && (selection instanceof IStructuredSelection)) {
                    Object selObj = ((IStructuredSelection) selection).getFirstElement();
                    if (selObj instanceof ServiceProvider) {
                        // Choosing the provider that is already loaded just re-enables OK without
                        // another lookup; any other provider starts a new lookup through
                        // updateButtons.
                        if (fCurrentProvider != null && selObj.equals(fCurrentProvider)) {
                            updateOkButton(true);
                        } else {
                            ServiceProvider selProvider = (ServiceProvider) selObj;
                            updateButtons(selProvider);
                        }
                        // By now fCurrentProvider holds the chosen provider, so the static cache
                        // remembers it for the next dialog with the same descriptor.
                        if (fServiceProviderDesc != null) {
                            fgServiceProviderCache.put(fServiceProviderDesc, fCurrentProvider);
                        }
                    } else {
                        // Anything other than a ServiceProvider disables OK.
                        updateOkButton(false);
                    }
                }
            }
        });
    }

    /**
     * updates the buttons with the new selected service provider
     * 
     * @param provider new service provider
     */
    private void updateButtons(final ServiceProvider provider) {
        // Reset the members environmental on each service provider.
        //
        fCurrentProvider = provider;
        // Radios, message and OK are reset before the lookup so the user cannot confirm while it
        // runs.
        fSelectionButton.setEnabled(false);
        fCreationButton.setEnabled(false);
        updateStatus(Status.OK_STATUS);
        updateOkButton(false);

        // Shown here and hidden again at the start of runInUI.
        showMonitor(true);
        fLocalProject = null;
        // Results pass from runInBackground to runInUI through the dialog fields and fStatus.
        final UIUpdaterJob updaterJob = new UIUpdaterJob("") {//$NON-NLS-1$

            // Outcome of the background part; it stays OK unless an exception is caught, and
            // runInUI may replace it with an INFO message.
            private IStatus fStatus = Status.OK_STATUS;

            @SuppressWarnings("restriction")
            public IStatus runInBackground(IProgressMonitor monitor) {
                try {
                    // All remote calls go through the client library of the repository the dialog
                    // was opened for.
                    IServiceProviderClient calmFoundationClient =
                            (IServiceProviderClient) fRepository.getClientLibrary(IServiceProviderClient.class);
                    // One unit of work named for the connection lookup; newChild(1) hands that
                    // unit to findRepositoryConnection.
                    SubMonitor subMon =
                            SubMonitor.convert(fMonitorPart,
                                    Messages.ServiceProviderSelectionDialog_TASK_FIND_REPOSITORY_CONNECTION, 1);

                    /**
                     * Check whether there is a local repository connection
                     * corresponding to the remote project area.
                     */
                    //May return null
                    fLocalProject = calmFoundationClient.findRepositoryConnection(fCurrentProvider, subMon.newChild(1));

                    // With a local project, the registry is asked for both picker kinds by the
                    // provider's target resource ID; a null for either makes the code below fetch
                    // that kind remotely.
                    if (fLocalProject != null) {
                        String targetResourceId =
                                fCurrentProvider.getLinkTypeInfo().getTargetResourceId();
                        // The creation picker dialog description
                        fLocalCreationPicker =
                                ItemPickerDialogRegistry.getItemPickerDescription(
                                        targetResourceId, PickerType.CREATION);

                        // The selection picker dialog description
                        fLocalSelectionPicker =
                                ItemPickerDialogRegistry.getItemPickerDescription(
                                        targetResourceId, PickerType.SELECTION);

                    } else {
                        // Clear the local pickers for remote wizard fetching
                        //
                        fLocalCreationPicker = null;
                        fLocalSelectionPicker = null;
                    }
                    
                    // Shared by both branches below so the document is fetched at most once per
                    // lookup: with no local project, the creation branch fetches it and the
                    // selection branch reuses it.
                    ServiceDocument serviceDocument = null;

                    if (fLocalCreationPicker == null) {
                        // Retrieve the remote pickers if we do not have local
                        // counterparts markers.

                        subMon =
                                SubMonitor.convert(fMonitorPart,
                                        Messages.ServiceProviderSelectionDialog_TASK_RETRIEVE_REMOTE_DIALOG_INFO, 1);

                        /**
                         * Retrieve the remote creation picker description.
                         */
                        serviceDocument =
                                calmFoundationClient.fetchServiceDocument(fCurrentProvider,
                                        subMon.newChild(1));
                        // Remote pickers are sorted by title before being stored.
                        if (serviceDocument != null) {
                            fRemoteCreationPickers =
                                    sortPickers(serviceDocument.getPickerDescriptions(
                                            PickerType.CREATION, fLinkType, fGlobalConfigurationParameter));
                        }
                    }

                    if (fLocalSelectionPicker == null) {
                        // Retrieve the remote pickers if we do not have local
                        // counterparts markers.
                        if (serviceDocument == null) {
                            // Reached only when the creation branch did not run or got a null
                            // document, for example when a local creation picker exists but the
                            // registry had no selection picker.
                            subMon =
                                    SubMonitor.convert(fMonitorPart,
                                            Messages.ServiceProviderSelectionDialog_TASK_RETRIEVE_REMOTE_DIALOG_INFO, 1);

                            /**
                             * Retrieve the remote selection picker description.
                             */
                            serviceDocument =
                                    calmFoundationClient.fetchServiceDocument(fCurrentProvider,
                                            subMon.newChild(1));
                        }
                        if (serviceDocument != null) {
                            fRemoteSelectionPickers =
                                    sortPickers(serviceDocument.getPickerDescriptions(
                                            PickerType.SELECTION, fLinkType, fGlobalConfigurationParameter));
                        }
                    }
                } catch (TeamRepositoryException ex) {
                    // Failures become a user-facing status that is logged here and shown by
                    // runInUI; the background part still returns OK.
                    fStatus = createUserLevelStatus(ex);
                    CALMFoundationRCPUIPlugin.getDefault().log(fStatus);
                } finally {
                    // Set finish hint to the monitor part
                    //
                    if ((fMonitorPart != null) && (!fMonitorPart.isDisposed())) {
                        // done is passed on to a UI job by BackgroundProgressMonitorPart; the
                        // disposed check covers the dialog being closed during the fetch.
                        fMonitorPart.done();
                    }
                }
                return Status.OK_STATUS;
            }

            // Returns null and one-element lists as given; longer lists are copied before sorting,
            // so the list from the service document keeps its own order.
            private List<PickerDescription> sortPickers(List<PickerDescription> pickerDescriptions) {
                int size = pickerDescriptions == null ? 0 : pickerDescriptions.size();
                if (size <= 1) {
                    return pickerDescriptions;
                }
                // sort copy of list
                List<PickerDescription> sorted = new ArrayList<PickerDescription>(pickerDescriptions.size());
                sorted.addAll(pickerDescriptions);
                Collections.sort(sorted, fgPickerDescriptionComparator);
                return sorted;
            }

            // Applies the background results to the widgets.
            public IStatus runInUI(IProgressMonitor monitor) {
                showMonitor(false);

                // The dialog may have closed while the background part ran; its widgets are then
                // disposed and nothing is updated.
                if (fSelectionButton.isDisposed() || fCreationButton.isDisposed()) {
                    return Status.OK_STATUS;
                }
                // A kind is offered when a local picker exists or at least one remote picker was
                // found.
                fSelectionButton.setEnabled((fLocalSelectionPicker != null) || 
                                            ((fRemoteSelectionPickers != null) && (!fRemoteSelectionPickers.isEmpty())));
                fCreationButton.setEnabled((fLocalCreationPicker != null) || 
                                           ((fRemoteCreationPickers != null) && (!fRemoteCreationPickers.isEmpty())));
                // No error but no picker of either kind yields an INFO message; IStatus.isOK is
                // false for INFO, so OK stays disabled below.
                if (fStatus.isOK() && (!fSelectionButton.isEnabled()) && (!fCreationButton.isEnabled())) {
                    fStatus = new Status(IStatus.INFO, "com.ibm.team.calm.foundation.rcp.ui", Messages.ServiceProviderSelectionDialog_INFO_UNSUPPORTED_ARTIFIACT); //$NON-NLS-1$
                }

                // Update the selection and creation combo box with
                // corresponding pickers.
                //
                if (fSelectionButton.isEnabled()) {
                    // Selection is preferred when both are possible; setSelection does not fire
                    // the radio listeners, so fPickerType is set directly.
                    fSelectionButton.setSelection(true);
                    fCreationButton.setSelection(false);
                    fPickerType = PickerType.SELECTION;

                } else if (fCreationButton.isEnabled()) {
                    fSelectionButton.setSelection(false);
                    fCreationButton.setSelection(true);
                    fPickerType = PickerType.CREATION;
                }
                // A local picker appears as the single disabled combo entry; callers get it from
                // getItemPickerDescription, not from the remote picker fields.
                if (fLocalSelectionPicker != null) {
                    fSelectionCombo.setInput(new Object[] { fLocalSelectionPicker });
                    fSelectionCombo.getCombo().select(0);
                    fSelectionCombo.getCombo().setEnabled(false);
                } else if (fRemoteSelectionPickers != null && !fRemoteSelectionPickers.isEmpty()) {
                    // The combo is enabled only when there is a choice: one remote picker is
                    // selected but left disabled, two or more enable it.
                    Object[] input = fRemoteSelectionPickers.toArray();
                    fSelectionCombo.setInput(input);
                    if (input.length > 0) {
                        // By default we select the first one as current selected
                        fSelectionCombo.getCombo().select(0);
                        fCurrentRemoteSelectionPicker = fRemoteSelectionPickers.get(0);
                    }
                    fSelectionCombo.getCombo().setEnabled(input.length > 1);
                }
                // The creation combo follows the same rules as the selection combo above.
                if (fLocalCreationPicker != null) {
                    fCreationCombo.setInput(new Object[] { fLocalCreationPicker });
                    fCreationCombo.getCombo().select(0);
                    fCreationCombo.getCombo().setEnabled(false);
                } else if ((fRemoteCreationPickers != null) && (!fRemoteCreationPickers.isEmpty())) {
                    Object[] input = fRemoteCreationPickers.toArray();
                    fCreationCombo.setInput(input);
                    if (input.length > 0) {
                        // By default we select the first one as current
                        // selected
                        fCreationCombo.getCombo().select(0);
                        fCurrentRemoteCreationPicker = fRemoteCreationPickers.get(0);
                    }
                    fCreationCombo.getCombo().setEnabled(input.length > 1);
                }
                // The message and OK button follow the final status, with OK enabled only for an
                // OK status.
                updateStatus(fStatus);
                updateOkButton(fStatus.isOK());
                return Status.OK_STATUS;
            }
        };
        // With no provider, for example when none was remembered, the reset above stands and no
        // lookup runs.
        if (fCurrentProvider != null) {
            updaterJob.schedule();
        }
    }

    /**
     * updates the message area of the dialog according to the given status
     * 
     * @param status the status to show in the message area
     */
    private void updateStatus(IStatus status) {
        // OK and CANCEL severities both fall to the default, which restores the standard dialog
        // message.
        switch (status.getSeverity()) {
            case IStatus.INFO:
                setMessage(status.getMessage(), IMessageProvider.INFORMATION);
                break;
            case IStatus.WARNING:
                setMessage(status.getMessage(), IMessageProvider.WARNING);
                break;
            case IStatus.ERROR:
                setMessage(status.getMessage(), IMessageProvider.ERROR);
                break;
            default:
                setMessage(Messages.ServiceProviderSelectionDialog_DIALOG_TITLE_MESSAGE);
                break;
        }
    }

    private void updateOkButton(boolean isOk) {
        // May be called before the button is created.
        Button okBtn = getButton(IDialogConstants.OK_ID);
        if (okBtn != null) {
            okBtn.setEnabled(isOk);
        }
    }

    /**
     * Does nothing when there are no providers, leaving the list empty and OK disabled.
     */
    private void updateServiceProviderList() {
        if ((fServiceProviders != null) && (!fServiceProviders.isEmpty())) {
            ServiceProvider[] input = fServiceProviders.toArray(new ServiceProvider[fServiceProviders.size()]);
            ServiceProvider lastSelectedProvider = null;
            if (fServiceProviderDesc != null) {
                // A remembered provider is restored only if the static cache holds one for this
                // descriptor.
                lastSelectedProvider = (ServiceProvider) fgServiceProviderCache.get(fServiceProviderDesc);
            }
            fProviderList.setInput(input);
            // A single provider is always preselected and looked up, overriding any remembered
            // one; with several, the remembered one is found by its label.
            if (input.length == 1) {
                fProviderList.getList().select(0);
                lastSelectedProvider = input[0];
            }else if (input.length > 0 && lastSelectedProvider != null) {
                // The match is by displayed name, so the first item with that name is selected;
                // selecting in code does not notify the list listener, which is why updateButtons
                // is called directly below.
                String item = ((ILabelProvider)fProviderList.getLabelProvider()).getText(lastSelectedProvider);
                int index = fProviderList.getList().indexOf(item);
                fProviderList.getList().select(index);
            }
            // Starts the lookup for the preselected provider, or only resets the controls when
            // lastSelectedProvider is null.
            updateButtons(lastSelectedProvider);
        } 
    }
    
    /**
     * Unwraps one level of cause and maps it to a status naming the provider's host:
     * authentication failures and socket timeouts become WARNING, permission denial and anything
     * else ERROR, so a TeamRepositoryException caused by a SocketTimeoutException gives a timeout
     * WARNING.
     */
    private Status createUserLevelStatus(Exception ex) {
        Throwable target = ex.getCause() != null ? ex.getCause() : ex;
        // Needs fCurrentProvider set and its service URL parseable, since URI.create throws
        // IllegalArgumentException on a malformed string.
        String host = URI.create(fCurrentProvider.getProviderServiceUrl()).getHost();
        Status status = null;
        if (target instanceof AuthenticationException) {
            status = new Status(IStatus.WARNING, "com.ibm.team.calm.foundation.rcp.ui", //$NON-NLS-1$
                    NLS.bind(Messages.ServiceProviderSelectionDialog_WARNING_SERVICE_PROVIDER_ACCESS_DENIED, host), target);
        } else if (target instanceof SocketTimeoutException) {
            status = new Status(IStatus.WARNING, "com.ibm.team.calm.foundation.rcp.ui", //$NON-NLS-1$
                    NLS.bind(Messages.ServiceProviderSelectionDialog_WARNING_SERVICE_PROVIDER_CONNECTION_TIMEOUT, host), target);
        } else if (target instanceof PermissionDeniedException) {
            status = new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.rcp.ui", //$NON-NLS-1$
                    NLS.bind(Messages.ServiceProviderSelectionDialog_ERROR_SERVICE_PROVIDER_PERMISSION_DENIED, host), target);
        } else {
            status = new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.rcp.ui", //$NON-NLS-1$
                    NLS.bind(Messages.ServiceProviderSelectionDialog_ERROR_ACCESSING_SERVICE_DOCUMENT, host), target);
        }
        return status;
    }

    /**
     * Guards against the part not yet existing or already disposed, since runInUI can run after
     * the dialog has closed.
     */
    private void showMonitor(boolean visible) {
        if (fMonitorPart != null && !fMonitorPart.isDisposed()) {
            fMonitorPart.setVisible(visible);
        }
    }
    
    /**
     * Labels list entries by provider name; any other non-null element uses toString and null
     * gives null.
     */
    private static class ServiceProviderLabelProvider implements ILabelProvider {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element) {
            if (element != null && element instanceof ServiceProvider) {
                return ((ServiceProvider) element).getProviderName();
            }
            return element != null ? element.toString() : null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        public Image getImage(Object element) {
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void addListener(ILabelProviderListener listener) {
            //nothing to do
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
         */
        public void dispose() {
            //nothing to do
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
         */
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void removeListener(ILabelProviderListener listener) {
            //nothing to do
        }
    }

    /**
     * 
     * The content provider that supports adding the associated providers to the
     * viewer.
     */
    private class SelectionDialogContentProvider implements IStructuredContentProvider {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement) {
            // Only an Object[] input is shown, element for element; any other input, including
            // null, shows nothing.
            if (inputElement instanceof Object[]) {
                return (Object[]) inputElement;
            }
            return new Object[0];
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
         * java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * 
     * The label provider for the PickerDescription model.
     */
    private static class PickerLabelProvider implements ILabelProvider {
        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }

        public Image getImage(Object element) {
            return null;
        }

        public String getText(Object element) {
            // Handles both remote PickerDescription and local ItemPickerDialogDescription entries,
            // since either kind can fill a combo.
            if (element != null) {
                if (element instanceof PickerDescription) {
                    return ((PickerDescription) element).getLabel();
                } else if (element instanceof ItemPickerDialogDescription) {
                    return ((ItemPickerDialogDescription) element).getLabel();
                }
            }
            return element != null ? element.toString() : null;
        }

    }

    /**
     * 
     * The content provider that supports the combo viewer of pickers.
     */
    private class PickerContentProvider implements IStructuredContentProvider {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement) {
            // Same Object[]-only rule as the list's content provider.
            if (inputElement instanceof Object[]) {
                return (Object[]) inputElement;
            }
            return new Object[0];
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
         * java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Progress part that may be driven from the job's background part: each override checks
     * disposal and then reruns the inherited method inside a scheduled FoundationUIJob, so the
     * call returns at once and the widget update happens later.
     */
    private class BackgroundProgressMonitorPart extends ProgressMonitorPart {

        private static final String NO_NAME = "";//$NON-NLS-1$

        public BackgroundProgressMonitorPart(Composite parent, Layout layout) {
            super(parent, layout);
        }

        @Override
        @SuppressWarnings("restriction")
        public void beginTask(final String name, final int totalWork) {
            // A closed dialog drops progress calls instead of scheduling work against a disposed
            // widget.
            if (isDisposed()) {
                return;
            }
            new FoundationUIJob(NO_NAME) {
                protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                    // The qualified super call reaches ProgressMonitorPart's own method, not this
                    // override, so the job does not schedule itself again.
                    BackgroundProgressMonitorPart.super.beginTask(name, totalWork);
                    return Status.OK_STATUS;
                }
            }.schedule();
        }

        @Override
        @SuppressWarnings("restriction")
        public void internalWorked(final double work) {
            if (isDisposed()) {
                return;
            }
            new FoundationUIJob(NO_NAME) {
                protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                    // Same pattern for each reported amount of work.
                    BackgroundProgressMonitorPart.super.internalWorked(work);
                    return Status.OK_STATUS;
                }
            }.schedule();
        }

        @Override
        @SuppressWarnings("restriction")
        public void done() {
            if (isDisposed()) {
                return;
            }
            new FoundationUIJob(NO_NAME) {
                protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                    // Same pattern; this is the call the lookup makes in its finally block.
                    BackgroundProgressMonitorPart.super.done();
                    return Status.OK_STATUS;
                }
            }.schedule();
        }

        @Override
        @SuppressWarnings("restriction")
        protected void updateLabel() {
            if (isDisposed()) {
                return;
            }
            new FoundationUIJob(NO_NAME) {
                protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                    // Label refreshes go through a UI job as well, like the other overrides.
                    BackgroundProgressMonitorPart.super.updateLabel();
                    return Status.OK_STATUS;
                }
            }.schedule();
        }
    }

}
