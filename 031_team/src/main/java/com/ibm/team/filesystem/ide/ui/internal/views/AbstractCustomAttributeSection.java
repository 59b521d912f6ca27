/*
 * Builds and drives an editable two-column table of custom attribute names and values, leaving
 * widget creation, storage and project-area lookup to subclasses through abstract methods. The
 * constructor builds the table and the Add, Edit and Remove buttons at once. Selection,
 * double-click and the Delete key route into doAdd, doEdit and doRemove, which call the subclass's
 * addCustomAttribute, setCustomAttribute and removeCustomAttributes. Adding runs as a queued
 * repository operation that looks up the names the project area defines, caching them per project
 * area id, and then returns to the UI thread to prompt. Button enablement is recomputed from the
 * selection and the disableAllWidgets flag after each change.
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

public abstract class AbstractCustomAttributeSection<T> {
	/**
	 * Minimum width in pixels that the table area keeps when the layout shrinks it.
	 */
	private static final int MIN_TABLE_WIDTH = 100;
	private static final int MIN_TABLE_HEIGHT = -1;

	private final int NAME_COLUMN_WEIGHT = 52;
	private final int NAME_COLUMN_MIN_WIDTH = 125;

	TableViewer viewer;

	private ViewerComparator viewerComparator;
	private CustomAttributeLabelProvider viewerLabelProvider;
	private CustomAttributeContentProvider viewerContentProvider;
	/**
	 * Attribute names fetched per project area item id and filled by getAvailableCustomAttributes;
	 * entries are only ever added, so later adds reuse the first successful lookup for the life of
	 * this section.
	 */
	private Map<UUID, Collection<String>> customAttributesPerProjectAreaCache = new HashMap<UUID, Collection<String>>();
	/**
	 * Shows the name in column 0 and the value, flattened to one line, in column 1. Any other
	 * column index gets null text, and no column has an image.
	 */
	private class CustomAttributeLabelProvider
			extends LabelProvider implements ITableLabelProvider {
	
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	
		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
				case 0:
					return ((CustomAttributeEntry)element).getName();
				case 1:
				{
					String value = ((CustomAttributeEntry)element).getValue();
					// Carriage-return pairs are replaced first so each becomes a single space:
					// "a\r\nb" becomes "a b", not "a  b". The remaining bare newlines then become
					// spaces.
					value = value.replaceAll("\r\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
					return value.replaceAll("\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
				}
				default:
					return null;
			}
		}
	}

	/**
	 * Delegates to the abstract getElements, so the subclass decides which rows the viewer's input
	 * yields; there is no state to set up or release.
	 */
	private class CustomAttributeContentProvider
			implements IStructuredContentProvider {
	
		public void dispose() {
		}
	
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	
		public Object[] getElements(Object inputElement) {
	        return AbstractCustomAttributeSection.this.getElements(inputElement);
		}
	}

	private ISelectionChangedListener updateEnablementListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			updateEnablement();
		}
	};

	/**
	 * Edits only when exactly one row is double-clicked and that row is a CustomAttributeEntry; a
	 * double-click on several rows does nothing.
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


	private Button addButton;
	private Button editButton;
	private Button removeButton;

	private int artifactType;
	private IOperationRunner opRunner;
	Composite control;
	
	/**
	 * When true, updateEnablement disables all three buttons regardless of the selection.
	 */
	private boolean disableAllWidgets = false;

	/**
	 * Widgets are built from inside the constructor, so subclass overrides of createComposite,
	 * createTable and createPushButton run before the subclass's own fields are initialized and
	 * must not rely on them.
	 */
	public AbstractCustomAttributeSection(int artifactType, IOperationRunner opRunner, Composite parent, T toolkit) {
        this.artifactType = artifactType;
        this.opRunner = opRunner;
        this.control = createContents(parent, toolkit);
    }

	public int getArtifactType() {
        return artifactType;
    }

	public IOperationRunner getOperationRunner() {
        return opRunner;
    }

    public Control getControl() {
	    return control;
	}
		
	protected Composite createContents(Composite composite, T toolkit) {

		// Two columns: the table fills the first, and the buttons stack in the second.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

		Composite tableComposite = createComposite(toolkit, composite, 0);
		// Spanning six rows lets the buttons sit beside the table in the second column. The 1x1
		// hint keeps the table's preferred size from driving the layout, while grab lets it take
		// the spare space.
		GridDataFactory.fillDefaults().grab(true, true).span(1,6).hint(1, 1).minSize(MIN_TABLE_WIDTH, MIN_TABLE_HEIGHT).applyTo(tableComposite);

		Table table = createTable(toolkit, tableComposite,SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// The Delete key removes the selected rows, the same as the Remove button.
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					doRemove();
				}
			}
		});


		TableColumnLayout columnLayout = new TableColumnLayout();

		TableColumn name = new TableColumn(table, SWT.NONE);
		name.setText(Messages.CustomAttributeSection_2); 
		columnLayout.setColumnData(name, new ColumnWeightData(NAME_COLUMN_WEIGHT, NAME_COLUMN_MIN_WIDTH, true));
		
		TableColumn value = new TableColumn(table, SWT.NONE);
		value.setText(Messages.CustomAttributeSection_3); 
		// Both columns use the same weight and minimum width, so name and value share the table
		// width equally and neither drops below 125 pixels.
		columnLayout.setColumnData(value, new ColumnWeightData(NAME_COLUMN_WEIGHT, NAME_COLUMN_MIN_WIDTH, true));

		tableComposite.setLayout(columnLayout);

		viewer = new TableViewer(table);
		viewerLabelProvider = new CustomAttributeLabelProvider();
		viewer.setLabelProvider(viewerLabelProvider);
		// Rows sort by name ignoring case, so "beta" lists before "Gamma".
		viewerComparator = new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object o1, Object o2) {
				CustomAttributeEntry e1 = (CustomAttributeEntry)o1;
				CustomAttributeEntry e2 = (CustomAttributeEntry)o2;
				return e1.getName().compareToIgnoreCase(e2.getName());
			}
		};
		viewer.setComparator(viewerComparator);
		viewerContentProvider = new CustomAttributeContentProvider();
		viewer.setContentProvider(viewerContentProvider);

		// Keeps the Edit and Remove buttons in step with the selection.
		viewer.addSelectionChangedListener(updateEnablementListener);	

		viewer.addDoubleClickListener(doubleClickListener);

		addButton = createPushButton(toolkit, composite, Messages.CustomAttributeSection_4,
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						doAdd();
					}
				});

		editButton = createPushButton(toolkit, composite, Messages.CustomAttributeSection_6,
				new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// getFirstSelection returns null when no entry is selected, and doEdit ignores
				// null.
				doEdit(getFirstSelection());
			}
		});

		removeButton = createPushButton(toolkit, composite, Messages.CustomAttributeSection_5,
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						doRemove();
					}
				});

		// Sets the initial button states. This must come after all three buttons exist, because
		// updateEnablement dereferences each of them.
		updateEnablement();
		return composite;
	}
	
	public void setInput(Object input) {
		viewer.setInput(input);
	}

	protected abstract Table createTable(T toolkit, Composite tableComposite, int flags);

	protected abstract Composite createComposite(T toolkit, Composite composite, int flags);

	/**
	 * Returns the attribute names defined for the associated project area and artifact type, in
	 * sorted order. Without a project area, or when the lookup throws, the result is empty and
	 * nothing is cached, so a later call tries again. Each return is a new collection.
	 */
	protected Collection<String> getAvailableCustomAttributes(IProgressMonitor monitor) {
		SortedSet<String> customAttributes = new TreeSet<String>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		// A quarter of the progress goes to resolving the project area, and the rest to the server
		// lookup.
		IProjectAreaHandle projectArea = getAssociatedProjectArea(progress.newChild(25));
		if (projectArea != null) {
			Collection<String> cachedCustomAttributes = customAttributesPerProjectAreaCache
					.get(projectArea.getItemId());
			if (cachedCustomAttributes != null) {
				// This copy is already sorted, since the cached list was built from the TreeSet.
				return new ArrayList<String>(cachedCustomAttributes);
			}

			final IWorkspaceManager wm = SCMPlatform
					.getWorkspaceManager(getRepository());
			try {
				customAttributes.addAll(Arrays.asList(wm
						.getDefinedCustomAttributeIdentifiers(projectArea,
								getArtifactType(), progress.newChild(75))));
				// cache a copy so callers can modify the returned collection
				customAttributesPerProjectAreaCache.put(projectArea.getItemId(),
						new ArrayList<String>(customAttributes));
			} catch (TeamRepositoryException e) {
				// The failure is logged, not rethrown, so the caller gets the empty set.
				StatusUtil.log(this, e);
			}
		}

		progress.done();
		return customAttributes;
	}

	/**
	 * Takes effect at once by recomputing button enablement.
	 */
	public void setDisableAllWidgets(boolean disableAllWidgets) {
    	this.disableAllWidgets = disableAllWidgets;
    	updateEnablement();
    }

	
	/**
	 * Add is enabled whenever widgets are not disabled. Remove needs at least one selected entry
	 * and Edit needs exactly one, so selecting two rows enables Remove but disables Edit.
	 */
	protected void updateEnablement() {
		if (disableAllWidgets) {
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
			editButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
			List<CustomAttributeEntry> selection = getSelectedCustomAttributes();
			removeButton.setEnabled(! selection.isEmpty());
			editButton.setEnabled(selection.size() == 1);
		}
	}

	protected void doAdd() {
		// The fetch runs through the operation runner off the UI thread;
		// FetchCustomAttributesOperation then posts the prompt back to the display.
		getOperationRunner().enqueue(Messages.AbstractCustomAttributeSection_FetchCustomAttributesJobName, new FetchCustomAttributesOperation(this));
	}

	protected abstract ITeamRepository getRepository();

	protected abstract IProjectAreaHandle getAssociatedProjectArea(IProgressMonitor monitor);

	protected abstract void addCustomAttribute(CustomAttributeEntry newCustomAttribute);

	/**
	 * Null means there is nothing to edit. The setter is called only when the dialog returns a
	 * value that differs from the current one, so Cancel, or OK with an unchanged value, leaves
	 * the attribute alone.
	 */
	protected void doEdit(CustomAttributeEntry attribute) {
		if (attribute == null) {
			return;
		}

		String newValue = promptForNewValue(attribute);
		if (newValue != null && !newValue.equals( attribute.getValue()) ) {
			setCustomAttribute(attribute.getName(), newValue);
		}
	}

	/**
	 * Opens the property dialog pre-filled with the entry's name and value. Returns the entered
	 * value on OK and null on any other result.
	 */
	private String promptForNewValue(CustomAttributeEntry attribute) {
	
	    SCMPropertyDialog dialog = new SCMPropertyDialog(control.getShell(), attribute.getName(), attribute.getValue(), 
	            Messages.CustomAttributeSection_7,
	            Messages.AbstractCustomAttributeSection_AddCustomAttributeDialogDescription, false, getHelpContextIdForEdit());
	
	     int result = dialog.open();
	        if (result == Window.OK)
	        {
	            SCMPropertyEntry propertyEntry = dialog.getPropertyEntry();
	            return propertyEntry.getValue();
	        }
	        return null;
	}

	protected abstract String getHelpContextIdForAdd();

	protected abstract String getHelpContextIdForEdit();

	protected abstract void setCustomAttribute(String name, String value);
	
	protected void doRemove() {
		Collection<CustomAttributeEntry> toRemove = getSelectedCustomAttributes();
		if (!toRemove.isEmpty()) {
			removeCustomAttributes(toRemove);
			// Enablement is re-evaluated because the removed rows may have made up the selection.
			updateEnablement();
		}
	}

	protected abstract void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove);

	protected abstract Button createPushButton(T toolkit, Composite composite, String label,
			SelectionListener listener);

	/**
	 * Returns the first selected element that is a CustomAttributeEntry, skipping other types, or
	 * null when there is none.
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
	 * Collects every selected CustomAttributeEntry in selection order. The result is never null;
	 * it is empty when nothing qualifies.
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
	    }
	    return result;
	}

	public void dispose() {
	}

	protected void refreshViewer() {
		viewer.refresh();
	}

	/**
	 * Supplies the rows for a viewer input. PickCustomAttributeRunnable also calls it to find the
	 * names that are already set.
	 */
	protected abstract Object[] getElements(Object inputElement);
}
