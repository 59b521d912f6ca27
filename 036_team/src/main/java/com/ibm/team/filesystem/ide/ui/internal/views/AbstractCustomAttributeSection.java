/*
 * Shows a table of name/value custom attributes with Add, Edit and Remove buttons, and leaves the
 * widget factory, the row list, the repository, the project area and the storage changes to
 * subclasses. The constructor calls createContents, so an override of it runs before the subclass
 * constructor body has assigned any field. Table selection drives button enablement. Double-click
 * or Edit opens a value prompt, and the Delete key or Remove removes every selected entry. Add
 * runs through the operation runner: it fetches the defined attribute identifiers for the project
 * area, caching them per project area id, and then shows the add dialog.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyDialog;
import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyEntry;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * T is the widget factory handed to the abstract create methods; it is only used while building
 * the contents and is not kept.
 */
public abstract class AbstractCustomAttributeSection<T> {

	private final static int MIN_TABLE_WIDTH = 100;
	private final static int MIN_TABLE_HEIGHT = SWT.DEFAULT;
	/**
	 * Both columns use this weight and minimum width, so they split the table width evenly and
	 * each stays at least 125 pixels wide.
	 */
	private final int NAME_COLUMN_WEIGHT = 52;
	private final int NAME_COLUMN_MIN_WIDTH = 125;

	/**
	 * Rows come from the input given to setInput, turned into entries by the subclass's
	 * getElements.
	 */
	TableViewer viewer;
	private ViewerComparator viewerComparator;
	private CustomAttributeLabelProvider viewerLabelProvider;
	private CustomAttributeContentProvider viewerContentProvider;

	/**
	 * Keyed by project area item id and filled only after a successful fetch; entries are never
	 * removed or updated in this class.
	 */
	private Map<UUID, Collection<String>> customAttributesPerProjectAreaCache = new HashMap<UUID, Collection<String>>();

	private class CustomAttributeLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 is the name and column 1 the value on one line: "a\r\nb\nc" becomes "a b c".
		 * CRLF is replaced first; if "\n" were replaced alone, a stray "\r" would be left behind.
		 */
		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
				case 0:
					return ((CustomAttributeEntry) element).getName();
				case 1:
					String value = ((CustomAttributeEntry) element).getValue();
					value = value.replaceAll("\r\n", " ");
					return value.replaceAll("\n", " ");
				default:
					return null;
			}
		}

	}

	private class CustomAttributeContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * Delegates on every refresh, so the subclass decides the rows each time the viewer is
		 * refreshed.
		 */
		public Object[] getElements(Object inputElement) {
			return AbstractCustomAttributeSection.this.getElements(inputElement);
		}
	}

	// Updates the button enablement when the table selection changes
	private ISelectionChangedListener updateEnablementListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			updateEnablement();
		}
	};
	/**
	 * Only a single selected entry is edited; a double-click on a multi-selection does nothing.
	 */
	private IDoubleClickListener doubleClickListener = new IDoubleClickListener() {
		public void doubleClick(DoubleClickEvent event) {
			ISelection sel = event.getSelection();
			if (sel instanceof IStructuredSelection) {
				IStructuredSelection ssel = (IStructuredSelection) sel;
				if (ssel.size() == 1) {
					Object firstElement = ssel.getFirstElement();
					if (firstElement instanceof CustomAttributeEntry) {
						doEdit((CustomAttributeEntry) firstElement);
					}
				}
			}
		}
	};

	/**
	 * Passed both to the workspace manager when listing defined identifiers and to the add dialog.
	 */
	private int artifactType;

	private IOperationRunner opRunner;

	Composite control;

	/**
	 * When true, all three buttons are disabled regardless of the selection.
	 */
	private boolean disableAllWidgets = false;

	private Button addButton;

	private Button editButton;

	private Button removeButton;

	public AbstractCustomAttributeSection(int artifactType, IOperationRunner opRunner, Composite parent, T toolkit) {
		this.artifactType = artifactType;
		this.opRunner = opRunner;
		// The subclass's createContents and create methods run here, before any subclass field has
		// been assigned.
		control = createContents(parent, toolkit);
	}

	public int getArtifactType() {
		return this.artifactType;
	}

	public IOperationRunner getOperationRunner() {
		return this.opRunner;
	}

	public Control getControl() {
		return control;
	}

	protected Composite createContents(Composite composite, T toolkit) {
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

		Composite tableComposite = createComposite(toolkit, composite, SWT.NONE);

		// Column 0 of the two-column grid, spanning six rows so the buttons stack in column 1
		// beside it. A 1x1 hint stops the table's preferred size from growing with its rows, so
		// its size comes from the grabbed space.
		GridDataFactory.fillDefaults().grab(true, true).span(1, 6).hint(1, 1).minSize(MIN_TABLE_WIDTH, MIN_TABLE_HEIGHT).applyTo(
				tableComposite);

		// MULTI lets several rows be selected so Remove and Delete can act on all of them at once.
		int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
		Table table = createTable(toolkit, tableComposite, style);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL)
					doRemove();
			}
		});

		TableColumnLayout columnLayout = new TableColumnLayout();
		TableColumn name = new TableColumn(table, SWT.NONE);
		name.setText(Messages.CustomAttributeSection_2);
		columnLayout.setColumnData(name, new ColumnWeightData(NAME_COLUMN_WEIGHT, NAME_COLUMN_MIN_WIDTH, true));

		TableColumn value = new TableColumn(table, SWT.NONE);
		value.setText(Messages.CustomAttributeSection_3);
		columnLayout.setColumnData(value, new ColumnWeightData(NAME_COLUMN_WEIGHT, NAME_COLUMN_MIN_WIDTH, true));

		tableComposite.setLayout(columnLayout);

		viewer = new TableViewer(table);
		viewerLabelProvider = new CustomAttributeLabelProvider();
		viewer.setLabelProvider(viewerLabelProvider);
		// Rows are sorted by name ignoring case, so "alpha" sorts before "Beta".
		viewerComparator = new ViewerComparator() {
			public int compare(Viewer viewer, Object o1, Object o2) {
				CustomAttributeEntry e1 = (CustomAttributeEntry) o1;
				CustomAttributeEntry e2 = (CustomAttributeEntry) o2;
				return e1.getName().compareToIgnoreCase(e2.getName());
			}
		};
		viewer.setComparator(viewerComparator);
		viewerContentProvider = new CustomAttributeContentProvider();
		viewer.setContentProvider(viewerContentProvider);
		viewer.addSelectionChangedListener(updateEnablementListener);
		viewer.addDoubleClickListener(doubleClickListener);

		addButton = createPushButton(toolkit, composite, Messages.CustomAttributeSection_4, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doAdd();
			}
		});

		editButton = createPushButton(toolkit, composite, Messages.CustomAttributeSection_6, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doEdit(getFirstSelection());
			}
		});

		removeButton = createPushButton(toolkit, composite, Messages.CustomAttributeSection_5, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doRemove();
			}
		});

		// With nothing selected yet, only Add can be enabled at this point.
		updateEnablement();
		return composite;
	}

	public void setInput(Object input) {
		this.viewer.setInput(input);
	}

	protected abstract Table createTable(T toolkit, Composite parent2, int style);

	protected abstract Composite createComposite(T toolkit, Composite parent, int style);

	/**
	 * Progress is split 25 for finding the project area and 75 for the repository query. A cache
	 * hit returns a new list, so callers cannot change the cache. A null project area yields an
	 * empty set. On a repository error the exception is logged, the empty set is returned and
	 * nothing is cached, so the next call asks the repository again.
	 */
	protected Collection<String> getAvailableCustomAttributes(IProgressMonitor monitor) {
		SortedSet<String> customAttributes = new TreeSet<String>();

		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IProjectAreaHandle projectArea = getAssociatedProjectArea(progress.newChild(25));
		if (projectArea != null) {
			Collection<String> cachedCustomAttributes = customAttributesPerProjectAreaCache.get(projectArea.getItemId());
			if (cachedCustomAttributes != null) {
				return new ArrayList<String>(cachedCustomAttributes);
			}
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(getRepository());
			try {
				customAttributes.addAll(Arrays.asList(wm.getDefinedCustomAttributeIdentifiers(projectArea, getArtifactType(), progress.newChild(75))));
				// The cache does not reflect custom attributes defined after it was filled.
				customAttributesPerProjectAreaCache.put(projectArea.getItemId(), new ArrayList<String>(customAttributes));
			} catch (TeamRepositoryException e) {
				StatusUtil.log(this, e);
			}
		}

		progress.done();

		return customAttributes;
	}

	/**
	 * Re-runs the enablement logic so the change takes effect at once.
	 */
	public void setDisableAllWidgets(boolean disableAllWidgets) {
		this.disableAllWidgets = disableAllWidgets;
		updateEnablement();
	}

	/**
	 * Update the enablement of the widgets depending on {@link #disableAllWidgets} and the
	 * selection.
	 */
	protected void updateEnablement() {
		if (disableAllWidgets) {
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
			editButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
			List<CustomAttributeEntry> selection = getSelectedCustomAttributes();
			removeButton.setEnabled(!selection.isEmpty());
			// Editing is only enabled for a single selected custom attribute.
			editButton.setEnabled(selection.size() == 1);
		}
	}

	/**
	 * The fetch and the dialog run inside the enqueued operation. At most one entry is added per
	 * dialog, and the count only decides whether the viewer is refreshed.
	 */
	protected void doAdd() {
		getOperationRunner().enqueue(Messages.AbstractCustomAttributeSection_FetchCustomAttributesJobName, new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// Count the custom attributes that are added.
				int count = 0;

				Collection<String> availableCustomAttributes = getAvailableCustomAttributes(monitor);

				AddCustomAttributeDialog dlg = new AddCustomAttributeDialog(control.getShell(), availableCustomAttributes.toArray(new String[availableCustomAttributes
						.size()]), getArtifactType(), getRepository(), getHelpContextIdForAdd());
				if (dlg.open() == Window.OK) {
					SCMPropertyEntry propertyEntry = dlg.getPropertyEntry();

					// If the dialog gives no property entry, nothing is added and the viewer is
					// not refreshed.
					if (propertyEntry != null) {
						addCustomAttribute(new CustomAttributeEntry(propertyEntry.getPropertyName(), propertyEntry.getValue()));
						count++;
					}
				}

				if (count > 0) {
					refreshViewer();
				}
			}
		});
	}

	protected abstract ITeamRepository getRepository();

	protected abstract IProjectAreaHandle getAssociatedProjectArea(IProgressMonitor monitor );

	protected abstract void addCustomAttribute(CustomAttributeEntry newCustomAttributeEntry);

	/**
	 * A null attribute (nothing selected) and a cancelled prompt both return without changes. An
	 * unchanged value is not written back. The table is not refreshed here, so the subclass must
	 * trigger the refresh after setCustomAttribute.
	 */
	protected void doEdit(final CustomAttributeEntry attribute) {
		if (attribute == null) {
			return;
		}
		String newValue = promptForNewValue(attribute);
		if (newValue == null) {
			return;
		}
		if (!newValue.equals(attribute.getValue())) {
			setCustomAttribute(attribute.getName(), newValue);
		}
	}

	/**
	 * Returns the edited value on OK and null on cancel, which doEdit treats as no change.
	 */
	private String promptForNewValue(CustomAttributeEntry attribute) {
		SCMPropertyDialog dialog = new SCMPropertyDialog(control.getShell(), attribute.getName(), attribute.getValue(), Messages.CustomAttributeSection_7,
				Messages.AbstractCustomAttributeSection_AddCustomAttributeDialogDescription, false, getHelpContextIdForEdit());
		int result = dialog.open();

		if (result == Window.OK) {
			SCMPropertyEntry propertyEntry = dialog.getPropertyEntry();
			return propertyEntry.getValue();
		}
		return null;
	}

	protected abstract String getHelpContextIdForAdd();

	protected abstract String getHelpContextIdForEdit();

	protected abstract void setCustomAttribute(String name, String newValue);

	/**
	 * Removal is left to the subclass, and the table is not refreshed here. The enablement update
	 * is based on the viewer's selection after the call.
	 */
	protected void doRemove() {
		Collection<CustomAttributeEntry> toRemove = getSelectedCustomAttributes();
		if (!toRemove.isEmpty()) {
			removeCustomAttributes(toRemove);
			// Ensure that the enablement of the buttons is adjusted appropriately after an item is removed.
			updateEnablement();
		}
	}

	protected abstract void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove);

	protected abstract Button createPushButton(T toolkit, Composite parent, String text, SelectionListener listener);

	/**
	 * Returns the first CustomAttributeEntry in selection order, or null when none is selected,
	 * which makes doEdit do nothing.
	 */
	private CustomAttributeEntry getFirstSelection() {
		ISelection selection = viewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			for (Iterator iter = structuredSelection.iterator(); iter.hasNext();) {
				Object element = iter.next();
				if (element instanceof CustomAttributeEntry) {
					CustomAttributeEntry cae = (CustomAttributeEntry) element;
					return cae;
				}
			}
		}
		return null;
	}

	/**
	 * Never returns null: a non-structured or empty selection gives an empty list, and non-entry
	 * elements are skipped.
	 */
	private List<CustomAttributeEntry> getSelectedCustomAttributes() {
		ISelection selection = viewer.getSelection();
		List<CustomAttributeEntry> result = new ArrayList<CustomAttributeEntry>();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			for (Iterator iter = structuredSelection.iterator(); iter.hasNext();) {
				Object element = iter.next();
				if (element instanceof CustomAttributeEntry) {
					CustomAttributeEntry cae = (CustomAttributeEntry) element;
					result.add(cae);
				}
			}
			return result;
		}
		return result;
	}

	protected void refreshViewer() {
		viewer.refresh();
	}

	protected abstract Object[] getElements(Object inputElement);

	/**
	 * Nothing to release in this class; subclasses override it to detach their listeners.
	 */
	public void dispose() {
	}

}
