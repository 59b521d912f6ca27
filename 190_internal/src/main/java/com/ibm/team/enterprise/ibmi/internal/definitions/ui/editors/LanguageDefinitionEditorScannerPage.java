/*
 * Builds a form-editor page that edits two parts of a language definition working copy: its
 * ordered list of metadata scanner names and its dependency types. setWorkingCopy must supply the
 * working copy before createContent, which starts a background fill of the parent editor's
 * translator-name cache and then lays out the scanners section above the dependency types section.
 * Adding scanners fetches the available scanners in a long-running job, drops those already
 * listed, and lets the user choose some in a dialog. The chosen names are appended and their
 * comma-separated dependency types are merged in. Remove, up and down edit the list in place,
 * refresh the viewer and mark the page dirty.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.ibmi.internal.langdef.ui.jobs.LongRunningJob;
import com.ibm.team.enterprise.ibmi.internal.langdef.ui.jobs.LongRunningJobListener;
import com.ibm.team.enterprise.metadata.client.scanner.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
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
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;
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
import java.util.StringTokenizer;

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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class LanguageDefinitionEditorScannerPage extends AbstractSystemDefinitionEditorPage implements ITranslatorEntryConsumer {

	/**
	 * Model being edited, set only by setWorkingCopy; every list change on this page goes straight
	 * into its lists.
	 */
	private IIBMiLanguageDefinition fLanguageDefinitionWorkingCopy;
	private FormToolkit fToolkit;
	private Composite fParent;

	/**
	 * Scanners fetched by the job in addScanners and read by its listener's onEnd, so this field
	 * carries the fetch result from the job to the dialog.
	 */
	private IFileMetadataScanner[] scanners;

	private Section fMetadataScannersSection;
	private Section fDependencyTypesSection;

	// Metadata Scanners Section UI
	private TableViewer fMetadataScannersViewer;
	private Button fAddScannerButton;
	private Button fRemoveScannerButton;
	private Button fMoveScannerUpButton;
	private Button fMoveScannerDownButton;

	private DependencyTypesControl fDependencyTypesControl;

	/**
	 * Cached in createContent; isLatest() decides whether the scanner selection listener is
	 * attached and is passed on to the dependency types control.
	 */
	private AbstractEditorInput editorInput;

	public LanguageDefinitionEditorScannerPage(String pageId, String pageTitle) {
		super(pageId, pageTitle);
	}

	public void createContent(Composite parent, FormToolkit toolkit) {
		fToolkit = toolkit;
		fParent = parent;

		// Runs before any widget exists and reads the working copy, so setWorkingCopy must already
		// have been called; its job refreshes the dependency types control later, once that
		// control exists.
		resolveSystemDefinitionCaches();

		final FormLayout formLayout = new FormLayout();
		parent.setLayout(formLayout);

		// Stored before the sections are built because both sections read isLatest() from it.
		editorInput = (AbstractEditorInput)getEditorInput();

		// ...create scanners section...
		createMetadataScannersSection(parent);
		// ...create dependency types section...
		createDependencyTypesSection(parent);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
	}

	private void createMetadataScannersSection(Composite parent) {

		fMetadataScannersSection = fToolkit.createSection(parent, Section.TITLE_BAR
				| Section.DESCRIPTION);
		// An archived definition gets a disabled section, so none of its scanner controls respond.
		if (fLanguageDefinitionWorkingCopy != null && fLanguageDefinitionWorkingCopy.isArchived()) {
			fMetadataScannersSection.setEnabled(false);
		}
		final FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100);
		fMetadataScannersSection.setLayoutData(data);
		fMetadataScannersSection.setLayout(new GridLayout(1, false));

		fMetadataScannersSection.setText(Messages.LanguageDefinitionEditorScannerPage_ScannersText);
		fMetadataScannersSection.setDescription(Messages.LanguageDefinitionEditorScannerPage_ScannersDescription);

		final Composite composite = fToolkit.createComposite(fMetadataScannersSection);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fToolkit.setBorderStyle(SWT.BORDER);
		composite.setLayout(new GridLayout(2, false));

		final Table table = fToolkit.createTable(composite, SWT.FULL_SELECTION | SWT.H_SCROLL
				| SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		// Sizes the table to show ten rows at the current item height.
		gridData.heightHint = table.getItemHeight() * 10; // XXX: Eliminate magic #?
		table.setLayoutData(gridData);
		fMetadataScannersViewer = new TableViewer(table);
		fMetadataScannersViewer.setContentProvider(new ListContentProvider());
		fMetadataScannersViewer.setLabelProvider(new MetadataScannerLabelProvider(getTeamRepository()) {

			@Override
			protected ScannerLabelHelper getLabelHelper(Object element) {
				return new ScannerLabelHelper() {

					// Refreshes the whole viewer, labels included, when the helper reports a
					// scanner label; the disposed check keeps a late callback from touching a
					// closed table.
					public void labelAvailable(String label, String scannerName) {
						// Ensure everything is entirely in sync
						if(!fMetadataScannersViewer.getTable().isDisposed()) {
							fMetadataScannersViewer.refresh(true);
						}
					}
				};
			}

		});

		// The viewer shows the working copy's IStringHelper list itself, so edits to that list
		// appear after a refresh() with no new input.
		fMetadataScannersViewer.setInput(fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners());

		// Only the latest input tracks selection; otherwise remove, up and down keep the disabled
		// state set when they are created.
		if (editorInput.isLatest()) {
			fMetadataScannersViewer.addSelectionChangedListener(new ISelectionChangedListener() {

				public void selectionChanged(SelectionChangedEvent event) {
					updateScannerButtonEnablement();
				}

			});
		}

		createScannerEditingButtons(composite);
		fMetadataScannersSection.setClient(composite);

	}

	private void createScannerEditingButtons(Composite parent) {
		// ...create button bar...
		Composite buttonBar = fToolkit.createComposite(parent);
		buttonBar.setLayoutData(new GridData(SWT.END, SWT.FILL, false, true));
		buttonBar.setLayout(new GridLayout(1, false));

		// ...create add scanner button...
		fAddScannerButton = fToolkit.createButton(buttonBar, Messages.SystemDefinitionEditor_AddButton, SWT.PUSH);
		// Add is always enabled; the other three start disabled until a selection exists.
		fAddScannerButton.setEnabled(true);
		fAddScannerButton.setData("name", "add.scanner.button");
		fAddScannerButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				addScanners();
			}

		});

		// ...create remove scanner button...
		fRemoveScannerButton = fToolkit.createButton(buttonBar, Messages.SystemDefinitionEditor_RemoveButton, SWT.PUSH);
		fRemoveScannerButton.setEnabled(false);
		fRemoveScannerButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Enablement is recomputed after each edit because the selection and the list
				// positions have both changed.
				removeScanners();
				updateScannerButtonEnablement();
			}

		});

		// ...create move scanner up button...
		fMoveScannerUpButton = fToolkit.createButton(buttonBar, Messages.SystemDefinitionEditor_UpButton, SWT.PUSH);
		fMoveScannerUpButton.setEnabled(false);
		fMoveScannerUpButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				moveScanners(true);
				updateScannerButtonEnablement();
			}

		});

		// ...create move scanner down button...
		fMoveScannerDownButton = fToolkit.createButton(buttonBar, Messages.SystemDefinitionEditor_DownButton, SWT.PUSH);
		fMoveScannerDownButton.setEnabled(false);
		fMoveScannerDownButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				moveScanners(false);
				updateScannerButtonEnablement();
			}

		});

		// All four buttons get one shared width so the button bar lines up.
		resizeButtons(new Button[] { fAddScannerButton, fRemoveScannerButton, fMoveScannerUpButton, fMoveScannerDownButton });
	}

	private void addScanners() {
		try {
			// The project area's origin is taken as the team repository used for both the scanner
			// library and the item fetch.
			final ITeamRepository repository = (ITeamRepository) fLanguageDefinitionWorkingCopy.getProjectArea().getOrigin();
			final IMetadataScannerClientLibrary library = (IMetadataScannerClientLibrary) repository.getClientLibrary(IMetadataScannerClientLibrary.class);

			// Reset before the job starts so onEnd never shows a list left over from an earlier
			// call if the job does not assign a new one.
			scanners = new IFileMetadataScanner[0];
			final IProjectArea projectArea = (IProjectArea) repository.itemManager().fetchCompleteItem(
					fLanguageDefinitionWorkingCopy.getProjectArea(), IItemManager.DEFAULT, null);

			final ScannerSelectionDialog dialog = new ScannerSelectionDialog(getSite()
					.getShell(), projectArea);

			final LongRunningJobListener listener = new LongRunningJobListener(getSite().getShell()) {

				@Override
				protected void onEnd() {
					// onEnd reads the scanners field filled by doTheWork, so the dialog lists only
					// scanners not already in the definition.
					dialog.setElements(scanners);

					if (dialog.open() == Window.OK) {
						final IFileMetadataScanner[] selectedScanners = dialog.getSelectedScanners();
						for (final IFileMetadataScanner scanner : selectedScanners) {

							final IStringHelper helper = ModelFactory.eINSTANCE.createStringHelper();
							helper.setValue(scanner.getName());
							fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().add(helper);

							// The scanner's dependency types arrive as one comma-separated string;
							// for example "COPY, INCLUDE" gives the tokens "COPY" and " INCLUDE".
							String scannerList = scanner.getDependencyTypes();
							StringTokenizer scannerTokenizer = new StringTokenizer(scannerList, ",");
							List<String> newDependencyTypes = new ArrayList<String>();
							while(scannerTokenizer.hasMoreTokens()){
								newDependencyTypes.add(scannerTokenizer.nextToken());
							}

							List<IDependencyType> types = fLanguageDefinitionWorkingCopy.getDependencyTypes();
							for(String typeString : newDependencyTypes) {
								boolean exists = false;
								// A token is added only if no existing type has the same name
								// after trimming, so " INCLUDE" matches an existing "INCLUDE" and
								// is skipped.
								for(IDependencyType type : types) {
									if(type.getName().equals(typeString.trim())) {
										exists = true;
										break;
									}
								}
								
								if(!exists) {
									// New types start at level 0 with the trimmed name.
									IDependencyType t = ModelFactory.eINSTANCE.createDependencyType();
									t.setLevel(0);
									t.setName(typeString.trim());
									types.add(t);
								}
							}
							
						}
						// Both viewers are refreshed because the scanners list and the dependency
						// types list may both have grown.
						fMetadataScannersViewer.refresh();
						fDependencyTypesControl.refreshDependencyTypesViewer();
						StructuredSelection selection = new StructuredSelection(selectedScanners);
						fMetadataScannersViewer.setSelection(selection);
						setDirty(true);
					}
				}
			};
			LongRunningJob job = new LongRunningJob(listener) {
				protected void doTheWork(IProgressMonitor monitor) throws CoreException {
					try {
						// Asks the library only for scanners in the "ibmi" and "all" categories.
						scanners = library.getMetadataScannerByCategories(new String[] { "ibmi", "all" }); //$NON-NLS-1$ // $NON-NLS-1$
						scanners = filterExistingScannerInLangDef(scanners);
					} catch (Exception e) {
						// Any failure is wrapped in a CoreException with an ERROR status that
						// carries the original exception.
						throw new CoreException(new Status(Status.ERROR, "", e.getLocalizedMessage(), e)); //$NON-NLS-1$
					}
				}
			};

			// Any exception thrown while setting up the fetch is printed and the add does nothing
			// more.
			job.run(null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the input order and returns only scanners whose names are not yet listed; an empty
	 * input gives an empty array.
	 */
	private IFileMetadataScanner[] filterExistingScannerInLangDef(IFileMetadataScanner [] scanners) {
		List<IFileMetadataScanner> result = new ArrayList<IFileMetadataScanner>();
		for(IFileMetadataScanner scanner : scanners){
			if(!existInLangDef(scanner)){
				result.add(scanner);
			}
		}
		return result.toArray(new IFileMetadataScanner[]{});
	}

	/**
	 * Matching is by exact, case-sensitive name against each IStringHelper value.
	 */
	private boolean existInLangDef(IFileMetadataScanner scanner) {
		List<IStringHelper> scanners = fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners();
		for(int i=0; i<scanners.size(); i++){
			if(scanners.get(i).getValue().equals(scanner.getName())){
				return true;
			}
		}
		return false;
	}



	/**
	 * Each selected entry is removed from the working copy by its value's position;
	 * newSelectionIndex ends up one past the position of the last entry removed.
	 */
	private void removeScanners() {
		int newSelectionIndex = -1;
		// Select the next Scanner in the list after the remove operation
		// If no Scanners remain, then nothing will be selected...
		IStructuredSelection selection = (IStructuredSelection) fMetadataScannersViewer.getSelection();
		for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
			IStringHelper scanner = (IStringHelper) iter.next();
			final int index = indexOfScanner(scanner);
			fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().remove(index);
			newSelectionIndex = index + 1;
		}
		// With nothing selected the list, dirty state and selection are left alone.
		if (!selection.isEmpty()) {
			fMetadataScannersViewer.refresh();
			setDirty(true);
			int remainingItems = fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().size();
			if (remainingItems > 0) {
				// The modulo keeps the index inside the shortened list; for example, removing
				// position 2 from three entries leaves two, and 3 % 2 selects position 1.
				newSelectionIndex = newSelectionIndex % remainingItems;
				fMetadataScannersViewer.getTable().setSelection(newSelectionIndex);
			}
		}
	}

	/**
	 * Returns the first position whose value equals the given entry's value, or -1 when none does,
	 * so entries are matched by name, not by identity.
	 */
	private int indexOfScanner(IStringHelper scanner) {

		final List<IStringHelper> list = fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners();
		for (int count = 0; count < list.size(); count++) {
			final IStringHelper next = list.get(count);
			if (next.getValue().equals(scanner.getValue())) {
				return count;
			}
		}
		return -1;
	}

	private void createDependencyTypesSection(Composite parent) {

		fDependencyTypesSection = fToolkit.createSection(parent, Section.TITLE_BAR
				| Section.DESCRIPTION);
		if(fLanguageDefinitionWorkingCopy != null && fLanguageDefinitionWorkingCopy.isArchived()) {
			fDependencyTypesSection.setEnabled(false);
		}
		final FormData data = new FormData();
		// Placed 10 pixels below the scanners section, which must therefore already exist.
		data.top = new FormAttachment(fMetadataScannersSection, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100);
		fDependencyTypesSection.setLayoutData(data);
		fDependencyTypesSection.setLayout(new GridLayout(1, false));

		fDependencyTypesSection.setText(Messages.LanguageDefinitionEditorScannerPage_DependencyTypesText);
		fDependencyTypesSection.setDescription(Messages.LanguageDefinitionEditorScannerPage_DependencyTypesDescription);

		final Composite composite = fToolkit.createComposite(fDependencyTypesSection);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		final Composite composite1 = fToolkit.createComposite(composite);
		// The width hint of 100 lets the layout set the width by grabbing space, not from the
		// content's preferred width.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).hint(100, SWT.DEFAULT).applyTo(composite1);
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).margins(5, 5).applyTo(composite1);
		fDependencyTypesSection.setClient(composite);
		// The control edits the working copy's translators and dependency types directly and gets
		// this page as its translator-entry consumer.
		fDependencyTypesControl = new DependencyTypesControl(composite1, fToolkit, fLanguageDefinitionWorkingCopy, getTeamRepository(), fLanguageDefinitionWorkingCopy.getProjectArea(), this, editorInput.isLatest());
		// Edits reported by the control only mark the page dirty through this listener.
		fDependencyTypesControl.addListener(fDependencyTypesListener);
		fDependencyTypesControl.setTranslators(fLanguageDefinitionWorkingCopy.getTranslators());
		fDependencyTypesControl.setDependencyTypes(fLanguageDefinitionWorkingCopy.getDependencyTypes());
	}

	/**
	 * Set at construction through the protected factory method, so a subclass can supply its own
	 * listener.
	 */
	private IGenericListener fDependencyTypesListener = getDependencyTypesListener();

	protected IGenericListener getDependencyTypesListener() {

		return new IGenericListener() {

			public void contentsModified() {
				setDirty(true);
			}
		};

	}

	protected FormToolkit getToolkit() {
		return fToolkit;
	}

	/**
	 * Anything that is not an IBM i language definition is ignored and the previous working copy
	 * stays.
	 */
	public void setWorkingCopy(ISystemDefinition item) {
		if (item instanceof IIBMiLanguageDefinition) {
			fLanguageDefinitionWorkingCopy = (IIBMiLanguageDefinition) item;
		}
	}

	/**
	 * No conditions are checked yet, so this always returns true and clears the page error
	 * indicator.
	 */
	public boolean validate() {
		
		// Include validation conditions here
		boolean isValid = true;

		setPageErrorIndicator(!isValid);
		return isValid;
	}

	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_languageDefinitionIBMiScanners"; //$NON-NLS-1$
	}

	/**
	 * Each selected entry is removed and reinserted one slot higher or lower, found again by value
	 * on each pass; the bounds rely on the enablement rules in updateScannerButtonEnablement.
	 */
	private void moveScanners(boolean up) {
		IStructuredSelection selection = (IStructuredSelection) fMetadataScannersViewer.getSelection();
		if (up) {
			// ...for each selected scanner in the list, not including the first item...
			for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
				IStringHelper scanner = (IStringHelper) iter.next();
				final int index = indexOfScanner(scanner);

				// ...move the item up one slot in the list...
				fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().remove(index);
				fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().add(index - 1, scanner);
			}
		} else {
			// ...for each selected scanner in the list, not including the last item...
			for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
				IStringHelper scanner = (IStringHelper) iter.next();
				final int index = indexOfScanner(scanner);

				// ...move the item down one slot in the list...
				fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().remove(index);
				fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().add(index + 1, scanner);
			}
		}
		fMetadataScannersViewer.refresh();
		setDirty(true);
	}

	/**
	 * Enablement is decided from the first selected entry's position and the size of the
	 * selection.
	 */
	private void updateScannerButtonEnablement() {
		IStructuredSelection selection = (IStructuredSelection) fMetadataScannersViewer.getSelection();
		boolean isEmptySelection = selection.isEmpty();

		fRemoveScannerButton.setEnabled(isEmptySelection);

		if (isEmptySelection) {
			// ...if no selection then disable the remove, up and down buttons.
			fRemoveScannerButton.setEnabled(false);
			fMoveScannerUpButton.setEnabled(false);
			fMoveScannerDownButton.setEnabled(false);
		} else {
			fRemoveScannerButton.setEnabled(true);
			// ...if selection at beginning of list then disable the up button.
			IStringHelper scanner = (IStringHelper) selection.getFirstElement();
			final int index = indexOfScanner(scanner);
			// Up is allowed only when the first selected entry is not at position 0.
			fMoveScannerUpButton.setEnabled(index > 0);
			// ...if selection at end of list then disable the down button.
			fMoveScannerDownButton.setEnabled((index + selection.size()) < fLanguageDefinitionWorkingCopy.getSourceCodeDataScanners().size());
		}
	}

	private void resizeButtons(Button[] buttons) {
		if (buttons == null || buttons.length == 0) {
			return;
		}
		// ...determine the maximum button width of all buttons...
		Button nextButton = buttons[0];
		// The GC only supplies font metrics for the DLU conversion and is disposed at once.
		GC gc = new GC(nextButton);
		gc.setFont(nextButton.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		// The standard dialog button width converted to pixels is the minimum width, which grows
		// to the widest button's computed size.
		int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
		for (int i = 0; i < buttons.length; ++i) {
			nextButton = buttons[i];
			Point minSize = nextButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			maxWidth = Math.max(maxWidth, minSize.x);
		}
		// ...set the width of all buttons to the maximum button width...
		for (int i = 0; i < buttons.length; ++i) {
			nextButton = buttons[i];
			// Each button gets a new GridData that right-aligns it with the shared width hint.
			GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			gridData.widthHint = maxWidth;
			nextButton.setLayoutData(gridData);
		}
	}
	
	private void resolveSystemDefinitionCaches() {
		
		final ITeamRepository fRepository = getTeamRepository();
		
		final LanguageDefinitionEditor fParentEditor = (LanguageDefinitionEditor) getEditor();
		
		// The cache lives on the parent editor and is shared; it is filled only while empty.
		if (fParentEditor.getTranslatorCache().isEmpty()) {
			final List<ITranslatorEntry> translatorEntryList = fLanguageDefinitionWorkingCopy.getTranslators();
			Job job = new SystemDefinitionJob(Messages.LanguageDefinitionEditorGeneralPage_FetchTranslatorJob, false, fRepository){

				private Map<String, String> fTranslatorCache = new HashMap<String, String>();
				
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					
					for (ITranslatorEntry entry : translatorEntryList) {
						// Substitution-variable entries map their value to itself, with no
						// repository lookup.
						if(entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
							fTranslatorCache.put(entry.getValue(), entry.getValue());
							continue;
						}
						String translatorUuid = entry.getValue();
						String label = translatorUuid;
						// An entry with an empty value gets no cache entry.
						if (translatorUuid.length() > 0) {
							ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getJobTeamRepository());
							ITranslatorHandle translatorHandle = (ITranslatorHandle) ITranslator.ITEM_TYPE.createItemHandle(UUID.valueOf(translatorUuid), null);
							// Only the name property is fetched for each translator UUID; a null
							// result is labelled with the missing-translator message.
							ITranslator translator = (ITranslator) client.fetchSystemDefinition(translatorHandle, Arrays.asList(new String[]{ITranslator.NAME_PROPERTY}), monitor);
							if (translator != null) {
								label = translator.getName();
							} else {
								label = Messages.LanguageDefinitionEditorGeneralPage_translatorMissing;
							}
							fTranslatorCache.put(translatorUuid, label);
						}
					}
					
					return Status.OK_STATUS;
				}

				@Override
				protected void jobFinished(IStatus status) {
					// The finished map replaces the editor's cache, whatever the status.
					fParentEditor.setTranslatorCache(fTranslatorCache);
					// Runs the refresh on the UI thread, since this callback comes from the job,
					// and skips it when the control has not been created yet.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// The translator viewer might not be initialized at this point, ignore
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
	 * Reads the parent editor's cache, which stays empty until the job in
	 * resolveSystemDefinitionCaches finishes.
	 */
	public Map<String, String> getTranslatorCache() {
		return ((LanguageDefinitionEditor) getEditor()).getTranslatorCache();
	}

	/**
	 * Safe to call before the dependency types section is built; it does nothing then.
	 */
	public void refreshDependencyTypesControl() {
		if (fDependencyTypesControl != null) {
			fDependencyTypesControl.refreshDependencyTypesViewer();
		}
	}
}
