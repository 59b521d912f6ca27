/*
 * Builds the editor page where a language definition's source code data scanners and its
 * dependency types are edited. createContent starts a background job that resolves translator
 * names into the parent editor's cache, then lays out two stacked form sections: a scanner table
 * with add/remove/up/down buttons, and a DependencyTypesControl below it. Every edit goes straight
 * into the working copy supplied by setWorkingCopy, whose scanner list is the table's input, and
 * then marks the editor dirty. Adding scanners fetches the available scanners in a LongRunningJob,
 * filters out names already listed, shows a selection dialog and merges each chosen scanner's
 * dependency types. setWorkingCopy must run before createContent, because building the scanner
 * section reads the working copy's scanner list.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.metadata.client.scanner.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.metadata.client.scanner.MetadataScannerUtil;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.IGenericListener;
import com.ibm.team.enterprise.systemdefinition.ui.ITranslatorEntryConsumer;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.ScannerSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.editors.DependencyTypesControl;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.LongRunningJob;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.LongRunningJobListener;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.util.MetadataScannerLabelProvider;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/*
 * This editor page supports scanners and the mapped dependency types
 * 
 */
public class ScannerLanguageDefinitionEditorPage extends AbstractLanguageDefinitionItemEditorPage implements ITranslatorEntryConsumer {

    /**
     * Captured in createContent and used to create every section, composite, table and button on
     * this page, so it must be set before either create method runs.
     */
    private FormToolkit fToolkit;
    /** The parent <code>Composite</code> of our page. **/
    private Composite fParent;
    /** The containing <code>Section</code> for the source code data scanners of the record. */
    private Section fMetadataScannersSection;
    /** The containing <code>Section</code> for the dependency types of the record. */
    private Section fDependencyTypesSection;
    /** A <code>TableViewer</code> for the source code data scanners. */
    private TableViewer fMetadataScannersViewer;
    /** A <code>Control</code> for dependency types. */
    private DependencyTypesControl fDependencyTypesControl;

    /** The working copy language definition which is edited by this page. */
    private ILanguageDefinition fLanguageDefinitionWorkingCopy;

    /**
     * @param id the page id
     * @param title the page title
     */
    public ScannerLanguageDefinitionEditorPage(String id, String title) {
        super(id, title);
    }

    /**
     * Resolves the translator cache first, then builds the scanner section before the dependency
     * types section; the second section's FormData attaches to the first section, so this order is
     * required.
     */
    public void createContent(Composite managedForm, FormToolkit toolkit) {
        fToolkit = toolkit;
        fParent = managedForm;

        // Resolving Definition Caches
        resolveSystemDefinitionCaches();

        FormLayout layout = new FormLayout();
        managedForm.setLayout(layout);

        createMetadataScannersSection(managedForm);

        createDependencyTypesSection(managedForm);
    }

    /**
     * The cast means only ILanguageDefinition instances may be passed; anything else fails with
     * ClassCastException. The stored working copy is edited in place by every handler on this
     * page.
     */
    public void setWorkingCopy(ISystemDefinition workingCopy) {
        fLanguageDefinitionWorkingCopy = (ILanguageDefinition)workingCopy;
    }

    /**
     * The page has no checks of its own, so it always reports valid and clears the page error
     * indicator.
     */
    public boolean validate() {
        boolean isValid = true;
        setPageErrorIndicator(!isValid);
        return isValid;
    }

    protected void createMetadataScannersSection(Composite sectionParent) {

        // Disabling the section when the definition is archived greys out the table and its
        // buttons together, since they all sit inside it.
        fMetadataScannersSection = fToolkit.createSection(sectionParent, Section.DESCRIPTION | Section.TITLE_BAR);

        // If the language definition that is being edited is an archived one (ie. fLanguageDefinitionWorkingCopy.isArchived() is true),
        // then set the Section to disabled, so GUI widgets are greyed out, and not selectable.
        if (fLanguageDefinitionWorkingCopy != null && fLanguageDefinitionWorkingCopy.isArchived()) {
            fMetadataScannersSection.setEnabled(false);
        }

        // Pins the section 10 pixels from the top and left of the form and stretches it to the
        // right edge; the dependency section is then attached below this one.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100);
        fMetadataScannersSection.setLayoutData(data);
        fMetadataScannersSection.setLayout(new GridLayout(1, false));
        fMetadataScannersSection.setText(Messages.ScannerSection_TITLE);
        fMetadataScannersSection.setDescription(Messages.ScannerSection_DESCRIPTION);

        Composite tableAndButtonsComposite = fToolkit.createComposite(fMetadataScannersSection);
        tableAndButtonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fToolkit.setBorderStyle(SWT.BORDER);
        tableAndButtonsComposite.setLayout(new GridLayout(2, false));

        // The table that shows the source code data scanners.
        Table table = fToolkit.createTable(tableAndButtonsComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

        // Setting the layout data after initializing the TableWidget
        GridData tableLayoutData = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
        // Sizes the table to show ten rows before scrolling, using the row height of the new
        // table's font.
        tableLayoutData.heightHint = table.getItemHeight() * 10;
        table.setLayoutData(tableLayoutData);
        // When the table is empty, screen readers would have nothing to announce, so the section
        // description is given as the table's accessible name; once rows exist, the default name
        // is kept.
        table.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                Accessible acc = (Accessible)e.getSource();
                if (acc.getControl() instanceof Table) {
                    Table t = (Table)acc.getControl();
                    if(t.getItemCount() == 0) {
                        e.result = Messages.ScannerSection_DESCRIPTION;
                    }
                }
            }
        });

        fMetadataScannersViewer = new TableViewer(table);
        fMetadataScannersViewer.setContentProvider(new ListContentProvider());
        // Scanner labels can become available only after the row is first drawn; when the helper
        // reports a label, the whole viewer is refreshed so the new text appears.
        fMetadataScannersViewer.setLabelProvider(new MetadataScannerLabelProvider(getTeamRepository()) {
            @Override
            protected ScannerLabelHelper getLabelHelper(Object element) {
                return new ScannerLabelHelper(this) {
                    @Override
                    public void labelAvailable(String text, String name) {
                        // The callback can arrive after the editor is closed, and refreshing a
                        // disposed table would throw, so the refresh is skipped then.
                        if (!fMetadataScannersViewer.getTable().isDisposed()) {
                            fMetadataScannersViewer.refresh(true);
                        }
                    }
                };
            }
        });
        // The viewer is bound to the live scanner list of the working copy, so add, remove and
        // move only need a refresh afterwards, not a new input; a null working copy fails here.
        fMetadataScannersViewer.setInput(fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners());
        // Keeps the remove, up and down buttons in step with the current row selection.
        fMetadataScannersViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateScannerButtonEnablement();
            }
        });

        createScannerEditingButttons(tableAndButtonsComposite);

        // Registers the table-and-buttons composite as the section's client so the section lays it
        // out beneath its title and description.
        fMetadataScannersSection.setClient(tableAndButtonsComposite);

    }

    /**
     * Returns a listener that ignores every event, so this page reacts to nothing through it.
     */
    protected ISelectionChangedListener getSelectionChangedListener() {
        return fScannerTableListener;
    }

    private ISelectionChangedListener fScannerTableListener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            // Nothing to do
        }
    };

    protected void createDependencyTypesSection(Composite sectionParent) {

        // Same archived rule as the scanner section: the whole dependency types area is disabled
        // for archived definitions.
        fDependencyTypesSection = fToolkit.createSection(sectionParent, Section.DESCRIPTION | Section.TITLE_BAR);

        // If the language definition that is being edited is an archived one (ie. fLanguageDefinitionWorkingCopy.isArchived() is true),
        // then set the Section to disabled, so GUI widgets are greyed out, and not selectable.
        if (fLanguageDefinitionWorkingCopy != null && fLanguageDefinitionWorkingCopy.isArchived()) {
            fDependencyTypesSection.setEnabled(false);
        }

        FormData data = new FormData();
        // Attaches this section's top 10 pixels below the scanner section, which therefore must
        // already exist.
        data.top = new FormAttachment(fMetadataScannersSection, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100);
        fDependencyTypesSection.setLayoutData(data);
        fDependencyTypesSection.setLayout(new GridLayout(1, false));
        fDependencyTypesSection.setText(Messages.DependencyTypesSection_TITLE);
        fDependencyTypesSection.setDescription(Messages.DependencyTypesSection_DESCRIPTION);

        Composite dependencyControlsContainer = fToolkit.createComposite(fDependencyTypesSection);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(dependencyControlsContainer);
        GridLayoutFactory.fillDefaults().applyTo(dependencyControlsContainer);

        final Composite dependencyButtonsContainer = fToolkit.createComposite(dependencyControlsContainer);
        // The width hint of 100 only sets a preferred starting width; the horizontal grab lets the
        // container widen with the section.
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).hint(100, SWT.DEFAULT).applyTo(dependencyButtonsContainer);
        GridLayoutFactory.fillDefaults()
        .numColumns(3)
        .equalWidth(false)
        .margins(5, 5)
        .applyTo(dependencyButtonsContainer);

        fDependencyTypesSection.setClient(dependencyControlsContainer);

        // The control is told whether the input is the latest version, and it receives this page
        // as its translator entry consumer, giving it access to getTranslatorCache.
        AbstractEditorInput editorInput = (AbstractEditorInput)getEditorInput();
        fDependencyTypesControl = new DependencyTypesControl(dependencyButtonsContainer, fToolkit, fLanguageDefinitionWorkingCopy,
                getTeamRepository(), fLanguageDefinitionWorkingCopy.getProjectArea(), this, editorInput.isLatest());

        // Any change made through the control marks the editor dirty via this listener.
        fDependencyTypesControl.addListener(fDependencyTypesListener);

        // Translators are set before dependency types; both are the working copy's own lists, not
        // copies.
        fDependencyTypesControl.setTranslators(fLanguageDefinitionWorkingCopy.getTranslators());
        fDependencyTypesControl.setDependencyTypes(fLanguageDefinitionWorkingCopy.getDependencyTypes());
    }

    /**
     * Created once when the page object is built, through the overridable factory below, so a
     * subclass can supply a different listener that is then registered on the control.
     */
    private IGenericListener fDependencyTypesListener = getDependencyTypesListener();

    protected IGenericListener getDependencyTypesListener() {
        return new IGenericListener() {

            @Override
            public void contentsModified() {
                setDirty(true);
            }

        };
    }

    /**
     * Shared between the fetch job and its end listener: doTheWork fills it with the filtered
     * scanners, and onEnd hands it to the dialog. Reset to an empty array before each fetch so a
     * failed fetch leaves no entries from an earlier run.
     */
    IFileMetadataScanner[] scanners;

    /**
     * Fetches the scanners in the zos and all categories, drops the ones already listed, lets the
     * user pick from the rest, and then appends each picked scanner's name and merges its
     * dependency types into the working copy. Any exception raised while setting this up is only
     * printed, and the working copy stays unchanged.
     */
    private void addScanners() {
        try {

            ITeamRepository repository = getTeamRepository();

            @SuppressWarnings("deprecation")
            IMetadataScannerClientLibrary scannerClientLib = (IMetadataScannerClientLibrary)repository
            .getClientLibrary(IMetadataScannerClientLibrary.class);

            scanners = new IFileMetadataScanner[0];

            // The dialog needs the complete project area item, so the handle held by the working
            // copy is fetched from the repository first.
            IProjectArea projArea = (IProjectArea)repository.itemManager().fetchCompleteItem(fLanguageDefinitionWorkingCopy.getProjectArea(),
                    IItemManager.DEFAULT, null);
            final ScannerSelectionDialog dialog = new ScannerSelectionDialog(getSite().getShell(), projArea);

            LongRunningJobListener listener = new LongRunningJobListener(getSite().getShell()) {
                @Override
                protected void onEnd() {
                    // Runs after the fetch job ends and reads the scanners field that doTheWork
                    // filled; nothing changes unless the dialog closes with OK.
                    dialog.setElements(scanners);
                    if (dialog.open() == IDialogConstants.OK_ID) {

                        IFileMetadataScanner[] selected = dialog.getSelectedScanners();

                        for (IFileMetadataScanner scanner : selected) {
                            IStringHelper item = ModelFactory.eINSTANCE.createStringHelper();
                            item.setValue(scanner.getName());
                            // Scanners are stored by name only, wrapped in a new string helper and
                            // appended at the end of the list.
                            fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().add(item);

                            List<String> newDependencyTypes = MetadataScannerUtil.getDependencyTypes(scanner);
                            List<IDependencyType> types = fLanguageDefinitionWorkingCopy.getDependencyTypes();

                            // A dependency type is added only if no existing type has the same
                            // name, compared exactly. For example, with existing types COPY and a
                            // scanner reporting COPY and MACRO, only MACRO is added, at level 0.
                            // Because new types go into the same live list, a name reported by two
                            // selected scanners is added once.
                            for (String typeString : newDependencyTypes) {
                                boolean exists = false;
                                // check if dependency type already exists in the language definition
                                for (IDependencyType type : types) {
                                    if (type.getName().equals(typeString)) {
                                        exists = true;
                                        break;
                                    }
                                }

                                if (!exists) {
                                    IDependencyType t = ModelFactory.eINSTANCE.createDependencyType();
                                    t.setLevel(0);
                                    t.setName(typeString);
                                    types.add(t);
                                }
                            }
                        }

                        // Both viewers are refreshed because their underlying lists were changed
                        // in place, and then the editor is marked dirty.
                        fMetadataScannersViewer.refresh();
                        fDependencyTypesControl.refreshDependencyTypesViewer();
                        IStructuredSelection newSelection = new StructuredSelection(selected);
                        fMetadataScannersViewer.setSelection(newSelection);
                        setDirty(true);
                    }
                }
            };

            LongRunningJob job = new LongRunningJob(listener) {
                @Override
                protected void doTheWork(IProgressMonitor monitor) throws CoreException {
                    try {
                        // Any failure in the fetch or the filter is rethrown as an ERROR
                        // CoreException that carries the original message and cause, with an empty
                        // plug-in id.
                        scanners = scannerClientLib.getMetadataScannerByCategories(new String[] { "zos", "all" }); //$NON-NLS-1$ //$NON-NLS-2$

                        scanners = filterExistingScannerInLangDef(scanners);
                    } catch (Exception e) {
                        throw new CoreException(new Status(IStatus.ERROR, "", e.getLocalizedMessage(), e)); //$NON-NLS-1$
                    }
                }
            };
            // The job is started with a null monitor.
            job.run(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Button fAddScannerButton;
    Button fRemoveScannerButton;
    Button fMoveScannerUpButton;
    Button fMoveScannerDownButton;

    /**
     * Builds a one-column bar to the right of the table. Only Add starts enabled; the other three
     * depend on the selection and are updated again after each action.
     */
    private void createScannerEditingButttons(Composite sectionClient) {
        Composite buttonBar = fToolkit.createComposite(sectionClient);
        buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
        buttonBar.setLayout(new GridLayout(1, false));

        // Button for adding a source code data scanner
        fAddScannerButton = fToolkit.createButton(buttonBar, Messages.GeneralLanguageDefinitionEditorPage_ADD_BUTTON, SWT.PUSH);
        fAddScannerButton.setEnabled(true);
        // Tags the button with a fixed name in its widget data, so the button can be found by that
        // key.
        fAddScannerButton.setData("name", "add.scanner.button"); //$NON-NLS-1$ //$NON-NLS-2$
        fAddScannerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addScanners();
            }
        });

        // Button for removing a source code data scanner
        fRemoveScannerButton = fToolkit.createButton(buttonBar, Messages.GeneralLanguageDefinitionEditorPage_REMOVE_BUTTON, SWT.PUSH);
        fRemoveScannerButton.setEnabled(false);
        fRemoveScannerButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeScanners();
                updateScannerButtonEnablement();
            }
        });
        // Button for moving a source code data scanner up
        fMoveScannerUpButton = fToolkit.createButton(buttonBar, Messages.GeneralLanguageDefinitionEditorPage_UP_BUTTON, SWT.PUSH);
        fMoveScannerUpButton.setEnabled(false);
        fMoveScannerUpButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveScanners(true);
                updateScannerButtonEnablement();
            }
        });

        // Button for moving a source code data scanner down
        fMoveScannerDownButton = fToolkit.createButton(buttonBar, Messages.GeneralLanguageDefinitionEditorPage_DOWN_BUTTON, SWT.PUSH);
        fMoveScannerDownButton.setEnabled(false);
        fMoveScannerDownButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveScanners(false);
                updateScannerButtonEnablement();
            }
        });

        // Sizes the four buttons together so the bar has a single, uniform width.
        resizeButtons(new Button[] { fAddScannerButton, fRemoveScannerButton, fMoveScannerUpButton, fMoveScannerDownButton });
    }

    /**
     * Keeps only the scanners whose name matches no existing entry, preserving the fetched order;
     * an empty input yields an empty array.
     */
    private IFileMetadataScanner[] filterExistingScannerInLangDef(IFileMetadataScanner[] scanners) {
        List<IFileMetadataScanner> result = new ArrayList<IFileMetadataScanner>();
        for (IFileMetadataScanner scanner : scanners) {
            if (!existInLangDef(scanner)) {
                result.add(scanner);
            }
        }
        return result.toArray(new IFileMetadataScanner[0]);
    }

    /**
     * Compares the scanner's name to each stored value with equals, so the match is case-sensitive
     * and exact; a stored entry with a null value would throw here.
     */
    private boolean existInLangDef(IFileMetadataScanner scanner) {
        List<IStringHelper> scanners = fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners();
        for (int i = 0; i < scanners.size(); i++) {
            if (scanners.get(i).getValue().equals(scanner.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the selected scanners.
     */
    private void removeScanners() {
        // Stays at -1 when nothing is selected; the block below then does nothing.
        int newSelectionIndex = -1;

        IStructuredSelection selection = (IStructuredSelection)fMetadataScannersViewer.getSelection();
        Iterator<?> iter = selection.iterator();
        while (iter.hasNext()) {
            IStringHelper scanner = (IStringHelper)iter.next();
            int index = indexOfScanner(scanner);
            // Each selected row is found by value and removed from the live list one at a time, so
            // indexes are looked up again after every earlier removal.
            fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().remove(index);
            newSelectionIndex = index + 1;
        }

        if (!selection.isEmpty()) {
            fMetadataScannersViewer.refresh();
            setDirty(true);

            int remainingItems = fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().size();
            if (remainingItems > 0) {
                // The modulo keeps the selection inside the remaining rows, wrapping past the end;
                // for example, removing index 2 from four rows gives 3 % 3 = 0, the first row. If
                // the list is now empty, no selection is made.
                newSelectionIndex = newSelectionIndex % remainingItems;
                fMetadataScannersViewer.getTable().setSelection(newSelectionIndex);
            }
        }
    }

    /**
     * Moves the selected source code data scanner up or down.
     * 
     * @param up <code>true</code> if the selected scanner should be moved up, <code>false</code> if it should be moved
     *            down.
     */
    private void moveScanners(boolean up) {
        // Moves each selected entry one place by removing it and reinserting it at its old index
        // minus or plus one, in selection order. The button enablement keeps up disabled when the
        // first selected row is at index 0.
        IStructuredSelection selection = (IStructuredSelection)fMetadataScannersViewer.getSelection();

        if (up) {
            Iterator<?> iter = selection.iterator();
            while (iter.hasNext()) {
                IStringHelper scanner = (IStringHelper)iter.next();
                int index = indexOfScanner(scanner);
                fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().remove(index);
                fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().add(index - 1, scanner);
            }
        } else {
            Iterator<?> iter = selection.iterator();
            while (iter.hasNext()) {
                IStringHelper scanner = (IStringHelper)iter.next();
                int index = indexOfScanner(scanner);
                fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().remove(index);
                fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().add(index + 1, scanner);
            }
        }
        // One refresh after all moves redraws the reordered list, and the editor is marked dirty.
        fMetadataScannersViewer.refresh();
        setDirty(true);
    }

    /**
     * Enables remove for any non-empty selection. Up is enabled only if the first selected row is
     * not the top row. Down is enabled only if the first selected index plus the selection size
     * stays below the row count; for example, with five rows and two selected starting at index 3,
     * 3 + 2 = 5 is not below 5, so down is disabled.
     */
    private void updateScannerButtonEnablement() {
        IStructuredSelection selection = (IStructuredSelection)fMetadataScannersViewer.getSelection();
        boolean isEmptySelection = selection.isEmpty();
        fRemoveScannerButton.setEnabled(isEmptySelection);
        if (isEmptySelection) {
            fRemoveScannerButton.setEnabled(false);
            fMoveScannerUpButton.setEnabled(false);
            fMoveScannerDownButton.setEnabled(false);
        } else {
            fRemoveScannerButton.setEnabled(true);
            IStringHelper scanner = (IStringHelper)selection.getFirstElement();
            int index = indexOfScanner(scanner);
            fMoveScannerUpButton.setEnabled(index > 0);
            fMoveScannerDownButton.setEnabled((index + selection.size()) < fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().size());
        }
    }

    /**
     * Returns the index of the scanner with the same value as the given one.
     * 
     * @param scanner
     * @return The index of the scanner, or -1 if none.
     */
    private int indexOfScanner(IStringHelper scanner) {
        // Matches on value rather than identity, so when two entries share a name, the first one's
        // index is returned.
        List<IStringHelper> list = fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners();
        for (int i = 0; i < list.size(); i++) {
            IStringHelper next = list.get(i);
            if (next.getValue().equals(scanner.getValue())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ensures all of the buttons are the same size.
     * 
     * @param buttons The buttons to be sized.
     */
    private void resizeButtons(Button[] buttons) {
        // With no buttons there is nothing to measure, so it returns at once.
        if (buttons == null || buttons.length == 0) { return; }
        Button nextButton = buttons[0];
        // The GC is only needed to read font metrics from the first button's font and is disposed
        // right away to free the native resource.
        GC gc = new GC(nextButton);
        gc.setFont(nextButton.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        // Starts from a minimum width of 61 horizontal dialog units in that font, then widens it
        // to the largest preferred width among the buttons, so every button fits the longest
        // label.
        int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61);
        for (int i = 0; i < buttons.length; i++) {
            nextButton = buttons[i];
            Point minSize = nextButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            maxWidth = Math.max(maxWidth, minSize.x);
        }
        for (int i = 0; i < buttons.length; i++) {
            nextButton = buttons[i];
            // Each button gets its own GridData, because layout data objects are not shared
            // between controls.
            final GridData data = new GridData(128);
            data.widthHint = maxWidth;
            nextButton.setLayoutData(data);
        }
    }

    @Override
    protected String getContextHelpId() {
        // Help context id shown when help is requested on this page.
        return "com.ibm.team.build.ui.editor_languagedefinitionscanners"; //$NON-NLS-1$
    }

    /**
     * Causes the Dependency Types viewer to be refreshed.
     */
    public void refreshDependencyTypesControl() {
        // Null-safe so it can be called before createContent has built the control.
        if (fDependencyTypesControl != null) {
            fDependencyTypesControl.refreshDependencyTypesViewer();
        }
    }

    /**
     * Rebinds both viewers to the current working copy, for example after setWorkingCopy replaces
     * it; each part is skipped if its widget is not built yet.
     */
    public void refreshViewerInput() {
        if (fMetadataScannersViewer != null) {
            fMetadataScannersViewer.setInput(fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners());
        }
        if (fDependencyTypesControl != null) {
            fDependencyTypesControl.setLanguageDefinitionWorkingCopy(fLanguageDefinitionWorkingCopy);
        }
    }

    /**
     * Retrieves all of the system definition caches the editor is interested in, and stores them in the parent editor.
     * <p>
     * For most of them, it is just the cached names of the objects that are of interest to the editor.
     */
    private void resolveSystemDefinitionCaches() {
        final ITeamRepository fRepository = getTeamRepository();
        // The parent editor will store the retrieved translator names
        final LanguageDefinitionEditor fParentEditor = (LanguageDefinitionEditor)getEditor();

        // The lookup runs only while the parent editor's cache is empty, so it happens once per
        // editor, and other pages see the names it stores.
        if (fParentEditor.getTranslatorCache().isEmpty()) {

            final List<ITranslatorEntry> translatorEntryList = fLanguageDefinitionWorkingCopy.getTranslators();

            // The job fills a private map off the UI thread and publishes it to the editor only
            // when the job finishes.
            Job job = new SystemDefinitionJob(Messages.TranslatorLabelHelper_JOB_LABEL, false, fRepository) {

                private Map<String, String> fTranslatorCache = new HashMap<String, String>();

                @Override
                protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

                    String label;

                    for (ITranslatorEntry entry : translatorEntryList) {
                        // Substitution variable entries need no server call: their value is stored
                        // as both key and label.
                        if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$ // Don't need to call server for this!
                            fTranslatorCache.put(entry.getValue(), entry.getValue());
                        } else {
                            // Translation entries represent the translator that is referenced as a UUID string in the getValue() method
                            String translatorUuid = entry.getValue();
                            label = translatorUuid;
                            // Translator entries with an empty UUID string are skipped and get no
                            // cache entry.
                            if (translatorUuid.length() > 0) {
                                ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getJobTeamRepository());
                                // Only the name property is fetched; a translator that cannot be
                                // found is cached with the not-found message, so it is not looked
                                // up again.
                                ITranslatorHandle translatorHandle = (ITranslatorHandle)ITranslator.ITEM_TYPE.createItemHandle(UUID
                                        .valueOf(translatorUuid), null);
                                ITranslator translator = (ITranslator)client.fetchSystemDefinition(translatorHandle, Arrays
                                        .asList(new String[] { ITranslator.NAME_PROPERTY }), monitor);
                                if (translator != null) {
                                    label = translator.getName();
                                } else {
                                    label = Messages.TranslatorLabelHelper_ITEM_NOT_FOUND;
                                }
                                fTranslatorCache.put(translatorUuid, label);
                            }
                        }

                    }
                    return Status.OK_STATUS;
                }

                @Override
                protected void jobFinished(IStatus status) {
                    // Store retrieved cache values in Editor
                    fParentEditor.setTranslatorCache(fTranslatorCache);
                    // The viewer refresh is posted to the UI thread, because jobFinished may run
                    // on a worker thread; the null check covers a job that finishes before the
                    // control exists.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            // Refresh viewers.
                            if (fDependencyTypesControl != null) {
                                fDependencyTypesControl.refreshDependencyTypesViewer();
                            }
                        }
                    });
                }
            };
            job.schedule();
        }

    }

    /**
     * Exposes the parent editor's translator names, keyed by UUID string or variable value, to the
     * dependency types control that receives this page as its consumer.
     */
    public Map<String, String> getTranslatorCache() {
        return ((LanguageDefinitionEditor)getEditor()).getTranslatorCache();
    }
}
