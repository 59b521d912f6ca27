/*
 * Shows a language definition's dependency types in a two-column table (type name and translators)
 * with Add, Edit, Remove and Add All buttons beside it. The constructor builds the layout and
 * makes the viewer's input the definition's dependency-type list. It attaches button and
 * double-click handlers only when the control is editable. Add and Edit open a
 * DependencyTypeDialog, seeded with type names from a metadata scan run under a busy cursor, and
 * on OK they copy the dialog's values into the model, refresh the viewer and notify registered
 * IGenericListeners. Loading a new language definition first prunes translator references the
 * definition no longer has, then resets the viewer input. Edit and Remove enablement tracks the
 * table selection.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.metadata.client.scanner.MetadataScannerUtil;
import com.ibm.team.enterprise.metadata.common.scanner.DependencyMetadataScannerFilter;
import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.IGenericListener;
import com.ibm.team.enterprise.systemdefinition.ui.ITranslatorEntryConsumer;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.DependencyTypeDialog;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.DependencyTypeLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.ui.editor.TeamFormPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.IProgressService;

public class DependencyTypesControl implements ITranslatorEntryConsumer {

	/**
	 * Type names from the most recent metadata scan, handed to each dialog; null until a scan
	 * succeeds.
	 */
	private List<String> dependencyTypesResult = null;
	private final Shell fParentShell;
	/**
	 * Translator entries offered as choices in the dependency-type dialog.
	 */
	private List<ITranslatorEntry> fTranslators;
	/**
	 * Viewer input; removeDependencyTypes deletes from this list.
	 */
	private List<IDependencyType> fDependencyTypes;
	private ILanguageDefinition fLanguageDefinition;
	// Widgets
	private final Button fAddButton;
	private final Button fEditButton;
	private final Button fRemoveButton;
	private final Button fAddAllButton;
	private final TableViewer fTableViewer;
	/**
	 * Holds listeners added through addListener; notifyDependenciesModified calls contentsModified
	 * on each IGenericListener it holds.
	 */
	private final ListenerList fListenerList = new ListenerList();
	private final Composite fComposite;
	private final ITeamRepository fTeamRepository;
	private final IProjectAreaHandle fProjectArea;
	private final DependencyTypeLabelProvider fLabelProvider;
	private final TeamFormPage fOwningEditorPage;

	/**
	 * Column property keys; their order in columnProperties matches the header array, dependency
	 * type first.
	 */
	private static final String COLUMN_TRANSLATORS = "translators"; //$NON-NLS-1$	
	private static final String COLUMN_DEPENDENCY_TYPE = "dependencyType"; //$NON-NLS-1$

	private final FormToolkit fToolkit;

	public DependencyTypesControl(
		Composite parent,
		FormToolkit toolkit,
		ILanguageDefinition languageDefinition,
		ITeamRepository teamRepository,
		IProjectAreaHandle projectArea,
		final TeamFormPage parentPage,
		boolean isEditable) {

		fOwningEditorPage = parentPage;
		fTranslators = languageDefinition.getTranslators();
		fDependencyTypes = languageDefinition.getDependencyTypes();
		fLanguageDefinition = languageDefinition;
		fParentShell = parent.getShell();
		fToolkit = toolkit;

		fTeamRepository = teamRepository;
		fProjectArea = projectArea;

		fComposite = fToolkit.createComposite(parent);
		// Fills the width but not the height; the two columns hold the table on the left and the
		// button bar on the right.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).applyTo(fComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fComposite);

		final Composite tableComposite = fToolkit.createComposite(fComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComposite);

		final Table table = fToolkit.createTable(tableComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		final TableColumnLayout tcl = new TableColumnLayout();
		final String[] columnProperties = new String[] { 
				COLUMN_DEPENDENCY_TYPE,
				COLUMN_TRANSLATORS };
		String[] columnHeaders = new String[] {
				Messages.DependencyTypesControl_DEPENDENCY_TYPE,
				Messages.DependencyTypesControl_TRANSLATOR_NAME };
		// Equal weights, so each column takes half of the table width.
		int[] columnWeights = new int[] { 50, 50 };
		for (int i = 0; i < columnHeaders.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnHeaders[i]);
			tcl.setColumnData(column, new ColumnWeightData(columnWeights[i]));
		}
		((GridData) tableComposite.getLayoutData()).heightHint = table.getItemHeight() * 10;
		tableComposite.setLayout(tcl);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// When the table has no rows, screen readers get the section description as the table's
		// name; otherwise the default name stands.
		table.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				Accessible accessible = (Accessible) e.getSource();
				if (accessible.getControl() instanceof Table) {
					if (((Table) accessible.getControl()).getItemCount() == 0)
						e.result = Messages.DependencyTypesSection_DESCRIPTION;
				}
			}
		});

		fTableViewer = new TableViewer(table);
		fTableViewer.setColumnProperties(columnProperties);
		fTableViewer.setContentProvider(new ListContentProvider());
		fLabelProvider = new DependencyTypeLabelProvider(fTableViewer, fTeamRepository, fProjectArea, fLanguageDefinition, this);
		fTableViewer.setLabelProvider(fLabelProvider);
		fTableViewer.setInput(fDependencyTypes);
		// This listener is registered before the buttons exist, which is why
		// updateButtonEnablement checks them for null.
		fTableViewer.addSelectionChangedListener(getSelectionChangedListener());

		Composite buttonBar = fToolkit.createComposite(fComposite);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.TOP).applyTo(buttonBar);
		GridLayoutFactory.fillDefaults().applyTo(buttonBar);
		fAddButton = createButton(buttonBar, Messages.ADD_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		fEditButton = createButton(buttonBar, Messages.EDIT_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		fRemoveButton = createButton(buttonBar, Messages.REMOVE_BUTTON_LABEL, SWT.PUSH);
		// Empty label used as a spacer between Remove and Add All.
		fToolkit.createLabel(buttonBar, "");
		fAddAllButton = createButton(buttonBar, Messages.DependencyTypesControl_ADD_ALL_BUTTON_LABEL, SWT.PUSH);
		
		// When not editable the buttons are still created but do nothing; Edit and Remove
		// enablement still follows the selection.
		if (isEditable) {
			fTableViewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					handleDoubleClick(event);
				}
			});
			fAddButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					addDependencyType();
				}
			});
			fEditButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					IDependencyType dependencyType = getSelectedDependencyType();
					if (dependencyType != null) {
						editDependencyType(dependencyType);
					}
				}
			});
			fAddAllButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					addAllDependencyTypes();
				}
			});
			fRemoveButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					removeDependencyTypes();
				}
			});
		}
		// setButtonLayoutData must run after all four buttons exist, since it measures and lays
		// them out.
		updateButtonEnablement();
		setButtonLayoutData();
	}

	/**
	 * With a multi-selection only the first element counts; returns null on an empty selection or
	 * a non-dependency-type element.
	 */
	private IDependencyType getSelectedDependencyType() {
		IStructuredSelection selection = getCurrentSelection();
		Object element = selection.getFirstElement();
		if (element instanceof IDependencyType) {
			return (IDependencyType) element;
		} else {
			return null;
		}
	}
	
	protected IStructuredSelection getCurrentSelection() {
		return (IStructuredSelection) fTableViewer.getSelection();
	}

	public List<ITranslatorEntry> getTranslators() {
		return fTranslators;
	}
	
	public void setTranslators(List<ITranslatorEntry> translators) {
		this.fTranslators = translators;
	}
	
	public List<IDependencyType> getDependencyTypes() {
		return fDependencyTypes;
	}
	
	/**
	 * Stale translator references are pruned before the viewer is re-fed, so the refreshed rows
	 * never show translators the definition has dropped.
	 */
	public void setDependencyTypes(List<IDependencyType> dependencyTypes) {
		this.fDependencyTypes = dependencyTypes;
		updateDependencyTypes();
		fTableViewer.setInput(this.fDependencyTypes);
		fTableViewer.refresh();
		updateButtonEnablement();
	}
	
	/**
	 * The definition must be stored first, because setDependencyTypes prunes translators against
	 * fLanguageDefinition's current translator list.
	 */
	public void setLanguageDefinitionWorkingCopy(ILanguageDefinition languageDefinition) {
		this.fLanguageDefinition = languageDefinition;
		setTranslators(fLanguageDefinition.getTranslators());
		setDependencyTypes(fLanguageDefinition.getDependencyTypes());
		fLabelProvider.setLanguageDefinitionWorkingCopy(fLanguageDefinition);
	}
	
	protected ISelectionChangedListener getSelectionChangedListener() {
		return new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonEnablement();
			}
		};
	}
	
	/**
	 * Matches by translator value. Example: a type referencing values A and B, in a definition
	 * that only has A, loses its B entry. Entries are gathered first and removed after the inner
	 * loop, so the list is not changed while it is being iterated.
	 */
	private void updateDependencyTypes() {
		for (IDependencyType depType : fDependencyTypes) {
			List<ITranslatorEntry> toRemove = new ArrayList<ITranslatorEntry>();
			for (ITranslatorEntry entry : depType.getTranslators()) {
				String value = entry.getValue();
				boolean found = false;
				for (ITranslatorEntry te : fLanguageDefinition.getTranslators()) {
					if (te.getValue().equals(value)) {
						found = true;
						break;
					}
				}
				if (!found) {
					toRemove.add(entry);
				}
			}
			depType.getTranslators().removeAll(toRemove);
		}
	}

	public void addListener(IGenericListener listener) {
		fListenerList.add(listener);
	}

	public void removeListener(IGenericListener listener) {
		fListenerList.remove(listener);
	}

	/**
	 * Iterates over the array snapshot from getListeners, so adding or removing listeners during
	 * notification does not disturb the loop; entries that are not IGenericListener are skipped.
	 */
	protected void notifyDependenciesModified() {
		Object[] listeners = fListenerList.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			if (listeners[i] instanceof IGenericListener) {
				final IGenericListener listener = (IGenericListener) listeners[i];
				listener.contentsModified();
			}
		}
	}

	/**
	 * The scan runs under busyCursorWhile, which blocks the UI thread behind a busy cursor until
	 * it finishes. Any exception is caught and ignored, leaving the previous scan result, or null
	 * if none has succeeded, for the dialog.
	 */
	private DependencyTypeDialog getDependencyTypeDialog(IDependencyType dependencyType,
																				String title) {
		IProgressService ps = PlatformUI.getWorkbench().getProgressService();
		try {
			ps.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					setDependencyTypesResult(MetadataScannerUtil.getDependencyTypes
																	(fTeamRepository, 
																	 fLanguageDefinition, 
																	 new DependencyMetadataScannerFilter(), true));				
				}
			});
		} catch (Exception e) {					
		}
		return new DependencyTypeDialog(fParentShell,
										fToolkit,
										title,
										dependencyType,
										getDependencyTypesResult(),
										fTranslators,
										fLanguageDefinition.getDependencyTypes(),
										fTeamRepository,
										fProjectArea,
										this);
	}
	
	private List<String> getDependencyTypesResult() {
		return dependencyTypesResult;
	}

	/**
	 * Empties the previous list before the field is replaced with the new one.
	 */
	private void setDependencyTypesResult(List<String> newTypeList) {
		if (this.dependencyTypesResult != null) {
			this.dependencyTypesResult.clear();
		}
		this.dependencyTypesResult = newTypeList;
	}

	/**
	 * Only level and translators are updated; the name is left as it was. Translators are rebuilt
	 * as new entries copying kind and value, so the model holds its own entry objects rather than
	 * the dialog's.
	 */
	private void editDependencyType(IDependencyType dependencyType) {
		DependencyTypeDialog dialog =
			getDependencyTypeDialog(dependencyType, Messages.DependencyTypesControl_EDIT_TITLE);
		if (dialog.open() == Window.OK) {
			dependencyType.setLevel(dialog.getLevel());
			List<ITranslatorEntry> translators = dependencyType.getTranslators();
			translators.clear();
			for (ITranslatorEntry translator : dialog.getTranslators()) {
				ITranslatorEntry entry = ModelFactory.eINSTANCE.createTranslatorEntry();
				entry.setKind(translator.getKind());
				entry.setValue(translator.getValue());
				translators.add(entry);
			}
			this.fTableViewer.refresh();
			notifyDependenciesModified();
		}
	}

	/**
	 * The new type is created before the dialog so it can be passed in. It joins the definition
	 * only on OK; on Cancel it is discarded.
	 */
	private void addDependencyType() {
		IDependencyType dependencyType = ModelFactory.eINSTANCE.createDependencyType();
		DependencyTypeDialog dialog =
			getDependencyTypeDialog(dependencyType, Messages.DependencyTypesControl_ADD_TITLE);
		if (dialog.open() == Window.OK) {
			dependencyType.setName(dialog.getName());
			dependencyType.setLevel(dialog.getLevel());
			dependencyType.getTranslators().clear();
			List<ITranslatorEntry> translators = dependencyType.getTranslators();
			for (ITranslatorEntry translator : dialog.getTranslators()) {
				ITranslatorEntry entry = ModelFactory.eINSTANCE.createTranslatorEntry();
				entry.setKind(translator.getKind());
				entry.setValue(translator.getValue());
				translators.add(entry);
			}
			fLanguageDefinition.getDependencyTypes().add(dependencyType);
			this.fTableViewer.refresh();
			notifyDependenciesModified();
		}
	}

	/**
	 * Names are compared against existing types, and only missing names are added, at level 0. The
	 * table is refreshed in every case, but listeners hear about it only if the list grew.
	 */
	private void addAllDependencyTypes() {
		List<String> newDependencyTypes = Collections.emptyList();
		List<IDependencyType> types = fLanguageDefinition.getDependencyTypes();
		int sizeBefore = types.size();
		for (String typeString : newDependencyTypes) {
			boolean exists = false;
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
		this.fTableViewer.refresh();
		// Notify any listeners if we added at least one type:
		if (sizeBefore < types.size())
			notifyDependenciesModified();
	}

	/**
	 * Confirmation is asked first. The cast assumes every selected element is an IDependencyType.
	 * Refresh, notification and enablement run only when something was removed.
	 */
	private void removeDependencyTypes() {
		boolean deleteConfirmed =
			MessageDialog.openQuestion(fParentShell,
									   Messages.DependencyTypesControl_DEPENDENCY_TYPE_DELETE_CONFIRM_TITLE,
									   Messages.DependencyTypesControl_DEPENDENCY_TYPE_DELETE_CONFIRM);
		if (deleteConfirmed) {
			IStructuredSelection structuredSelection = getCurrentDependencyTypeSelection();
			List<IDependencyType> entriesRemoved = new ArrayList<IDependencyType>();
			for (Iterator<?> iter = structuredSelection.iterator(); iter.hasNext();) {
				IDependencyType dependencyType = (IDependencyType) iter.next();
				fDependencyTypes.remove(dependencyType);
				entriesRemoved.add(dependencyType);
			}
			if (!entriesRemoved.isEmpty()) {
				this.fTableViewer.refresh();
				notifyDependenciesModified();
				updateButtonEnablement();
			}
		}
	}

	private IStructuredSelection getCurrentDependencyTypeSelection() {
		return (IStructuredSelection)this.fTableViewer.getSelection();
	}

	/**
	 * Edit needs exactly one selected row; Remove needs at least one.
	 */
	private void updateButtonEnablement() {
		IStructuredSelection selection = getCurrentDependencyTypeSelection();
		if (fEditButton != null)
			fEditButton.setEnabled(selection.size() == 1);
		if (fRemoveButton != null)
			fRemoveButton.setEnabled(!selection.isEmpty());
	}

	private Button createButton(Composite parent, String label, int style) {
		return this.fToolkit.createButton(parent, label, style);
	}

	private void handleDoubleClick(DoubleClickEvent event) {
		ISelection selection = event.getSelection();
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (element instanceof IDependencyType) {
			IDependencyType dependencyType = (IDependencyType) element;
			editDependencyType(dependencyType);
		}
	}
	/**
	 * Gives all buttons the same width: the widest button's preferred width,
	 * but at least the default dialog button width.
	 */
	private void setButtonLayoutData() {
		// The GC is used only to read font metrics and is disposed straight away.
		GC gc = new GC(this.fAddButton);
		gc.setFont(this.fAddButton.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		// 61 horizontal dialog units, converted with the button font, give the minimum width; each
		// preferred width below can only raise it.
		int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61);
		Point minSize = this.fAddButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = this.fEditButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = this.fRemoveButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		// One GridData is shared by all four buttons, so they all get the same widthHint.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = maxWidth;
		this.fAddButton.setLayoutData(gridData);
		this.fEditButton.setLayoutData(gridData);
		this.fRemoveButton.setLayoutData(gridData);
		this.fAddAllButton.setLayoutData(gridData);
	}

	/**
	 * Disabling only turns Edit off; enabling recomputes Edit and Remove from the current
	 * selection.
	 */
	public void setEnabled(boolean b) {
		if (!b) {
			fEditButton.setEnabled(false);
		} else {
			updateButtonEnablement();
		}
	}

	public Widget getComposite() {
		return fComposite;
	}

	public void refreshDependencyTypesViewer() {
		fTableViewer.refresh();
	}
	
	public TeamFormPage getOwningEditorPage() {
		return this.fOwningEditorPage;
	}

	@Override
	public Map<String, String> getTranslatorCache() {
		// Delegates to the owning page when it is also an ITranslatorEntryConsumer; otherwise
		// returns null.
		if ((fOwningEditorPage != null) && (fOwningEditorPage instanceof ITranslatorEntryConsumer)) {
			return ((ITranslatorEntryConsumer)fOwningEditorPage).getTranslatorCache();
		}
		return null;
	}
}
