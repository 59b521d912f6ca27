package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringMatcher;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base dialog for picking build items by string. Items can be shown as all items or only those of
 * a chosen process area, and filtered by a pattern. Checks that are hidden by the current view are
 * kept in fCheckedItems until those items show again.
 */
public abstract class AbstractBuildItemsEditDialog extends Dialog {
	
	/**
	 * List of checked items
	 */
	protected Set<String> fCheckedItems = new HashSet<String>();
	
	/**
	 * Table viewer for displaying items by name
	 */
	protected TableViewer fTableViewer;
	
	/**
	 * Radio button for showing all items
	 */
	protected Button fShowAllItemsButton;
	
	/**
	 * Radio button for showing items relevant to the selected process area
	 */
	protected Button fShowSubSetItemsButton;
	
	/**
	 * Button for selecting all items
	 */
	protected Button fSelectAllItemsButton;
	
	/**
	 * Button for deselecting all items
	 */
	protected Button fDeselectAllItemsButton;
	
	/**
	 * Button for browsing process areas 
	 */
	protected Button fBrowseButton;
	
	/**
	 * Label showing the dialog description.
	 */
	protected Label fDescriptionLabel;

	/**
	 * Label for the search by ID filter field
	 */
	protected Label fSearchByIDLabel;
	
	/**
	 * Label indicating how many items match the filter text
	 */
	protected Label fMatchingItemsLabel;
	
	/**
	 * Grid data that grabs the remaining space.
	 */
	private final GridData GRAB_TRUE_GRID_DATA = GridDataFactory.fillDefaults().grab(true, true).create();

	/**
	 * Text for the selected item's description
	 */
	protected Text fDescriptionText;
	
	/**
	 * Flag indicating whether single-select is used in the viewer instead of check boxes
	 */
	private boolean fSingleSelect;
	
	/**
	 * Shows the name of the selected process area
	 */
	protected Text fProcessAreaText;
	
	/**
	 * Text field for filtering items by name or identifier
	 */
	protected Text fFilterText;
	
	/**
	 * The id of the selected process area
	 */
	private String fSelectedProcessAreaItemId;
	
	/**
	 * The max amount of items that can be displayed
	 */
	private static final int MAX_ITEMS = 100;
	
	/**
	 * Creates a new edit dialog
	 * @param parentShell Parent shell for this dialog
	 */
	public AbstractBuildItemsEditDialog(Shell parentShell) {
		super(parentShell);
		// super must come first, so the parent shell is validated after it.
		ValidationHelper.validateNotNull("parentShell", parentShell); //$NON-NLS-1$
	}
	
	/**
	 * Flag this dialog in single selection mode - we use a structured viewer that supports single selection instead of check boxes.
	 * 
	 * @param singleSelect Flag for using single select
	 */
	public void setSingleSelect(boolean singleSelect) {
		// Must be called before the dialog area is created. createTableRow picks the viewer type
		// from this flag, and later code casts to CheckboxTableViewer whenever it is false.
		fSingleSelect = singleSelect;
	}
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.swtDefaults().applyTo(composite);
		// createFrom copies the shared GridData. One GridData instance must not be set on more
		// than one control.
		GridDataFactory.createFrom(GRAB_TRUE_GRID_DATA).applyTo(composite);
		fDescriptionLabel = createLabel(composite, getDialogDescription(), null);
		// setSelection does not fire selection events, so neither radio listener runs while the
		// buttons are created.
		fShowAllItemsButton = createRadioButton(composite, getShowAllLabel(), getShowListenerAll(), !isStartInSubSet());
		fShowSubSetItemsButton = createRadioButton(composite,getShowSubSetLabel(), getShowListener(), isStartInSubSet());
		createShowSubSetBar(composite);
		fSearchByIDLabel = createLabel(composite, BuildUIDialogMessages.AbstractEditItemsDialog_SEARCH_BY_ID_LABEL, null);
		createFilterText(composite);
		// Must be set before updateTableItems below, which reads it for the subset list.
		fSelectedProcessAreaItemId = getBuildProcessAreaItemId();
		// Bound to 0 as a placeholder. updateTableItems replaces it with the real count.
		fMatchingItemsLabel = createLabel(composite, NLS.bind(getMatchingItemsLabel(), 0), null);
		// The table must exist before the description row, which reads its selection.
		createTableRow(composite);
		createDescriptionRow(composite);
		// Runs last because it uses the browse button, process area text, matching label and
		// viewer created above. Passing the initial items makes them pending, so they are checked
		// once visible.
		updateTableItems(getInitialItems(), null);
		return composite;
	}

	/**
	 * Get the changed set of items.
	 * 
	 * @return The items whose checked state differs from the initial items
	 */
	protected Set<String> getChangedItems() {
		// Symmetric difference of the final checked items and the initial items. For example,
		// initial {a, b} and checked {b, c} give {a, c}: a was unchecked and c was newly checked.
		Set<String> changedItems = new HashSet<String>();
		changedItems.addAll(fCheckedItems);
		for (String item : getInitialItems()) {
			if (changedItems.contains(item)) {
				changedItems.remove(item);
			} else {
				changedItems.add(item);
			}
		}
		return changedItems;
	}
	
	/**
	 * Updates the items displayed by the table viewer. Checked items are retained between calls.
	 * @param oldChecked The items that were checked before this method was called
	 * @param filterText The pattern an item must match in order to show that item in the viewer
	 */
	private final void updateTableItems(Object[] oldChecked, String filterText) {
		
		//Retain old checked items
		setCheckedItems(oldChecked);
		
		boolean showAllItems = fShowAllItemsButton.getSelection();
		
		// Not enabled for "Show All"
		fBrowseButton.setEnabled(!showAllItems);		
		fProcessAreaText.setEnabled(!showAllItems);	
		
		fTableViewer.setLabelProvider(getLabelProvider(!showAllItems));
		
		// The process area id must already be set, because the subset list is fetched with it.
		List<String> matchingItems = getMatchingItems(showAllItems ? Arrays.asList(getAllItems())
																 : getFilteredItems(fSelectedProcessAreaItemId),
				filterText);
		
		if (matchingItems != null && matchingItems.size() > MAX_ITEMS) {
			// The cap keeps the first 100 in the order the candidates were supplied, before the
			// viewer comparator sorts them. Checked items past the cap stay pending rather than
			// being dropped.
			matchingItems = matchingItems.stream().limit(MAX_ITEMS).collect(Collectors.toList());
			fMatchingItemsLabel.setText(NLS.bind(getMatchingItemsMaxedLabel(), MAX_ITEMS));
		} else if (matchingItems != null){
			fMatchingItemsLabel.setText(NLS.bind(getMatchingItemsLabel(), matchingItems.size()));
		}
		
		fTableViewer.setInput(matchingItems);
		
		// List all checked items
		if (!fSingleSelect) {
			// After this loop fCheckedItems holds only checked items that the current view hides.
			// Visible checked items live in the viewer, so unchecking them needs no bookkeeping
			// here.
			for (Iterator<String> itr = fCheckedItems.iterator(); itr.hasNext();) {
				Object checked = itr.next();
				// setChecked returns false when the item is not among the viewer's current
				// elements, so only visible items leave the pending set. Checks on hidden items
				// survive subset, browse and filter changes.
				if (((CheckboxTableViewer) fTableViewer).setChecked(checked, true)) {
					itr.remove();
				}
			}
		} else {
			// Selecting an item that is not in the input has no effect. The selection read back
			// therefore holds exactly the visible items, and only those leave the pending set.
			fTableViewer.setSelection(new StructuredSelection(fCheckedItems.toArray()));
			fCheckedItems.removeAll(((IStructuredSelection) fTableViewer.getSelection()).toList());
		}
	}
	
	private List<String> getMatchingItems(List<String> candidates, String filterText) {
		// A null or empty filter becomes "*", so every candidate matches.
		filterText = (filterText == null || filterText.isEmpty()) ? "*" : filterText; //$NON-NLS-1$
		List<String> matchingElements = new ArrayList<String>();
		if (candidates != null) {
			StringMatcher matcher = new StringMatcher(filterText, true, false);
			for (String item : candidates) {
				if (matcher.match(item)) {
					matchingElements.add(item);
				}
			}		
			return matchingElements;
		} else {
			// A null candidate list yields an empty list, so the label reports 0 matches instead
			// of failing.
			return matchingElements;
		}

		
	}

	private void createShowSubSetBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.FILL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(7, 0).margins(4, 0).applyTo(composite);
		fProcessAreaText = new Text(composite, SWT.BORDER);
		fProcessAreaText.setEditable(false);
		String buildProcessAreaName = getBuildProcessAreaName();
		if (buildProcessAreaName == null) {
			buildProcessAreaName = BuildUIMessages.UNKNOWN_PROJECT_AREA;
		}
		fProcessAreaText.setText(buildProcessAreaName);
		GridDataFactory.fillDefaults().grab(true, false).minSize(400, -1).indent(21, 0).applyTo(fProcessAreaText);
		fBrowseButton = new Button(composite, SWT.PUSH);
		fBrowseButton.setText(BuildUIMessages.BROWSE_BUTTON_LABEL);
		initializeDialogUnits(fBrowseButton);
		setButtonLayoutData(fBrowseButton);
		GridDataFactory.fillDefaults().hint(BuildUIHelper.getPreferredButtonWidth(fBrowseButton), SWT.DEFAULT).align(SWT.LEFT, SWT.CENTER).grab(false, true).applyTo(
				fBrowseButton);
		fBrowseButton.addSelectionListener(getBrowseButtonSelectionListener());
	}
	private SelectionListener getBrowseButtonSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleBrowseButtonSelected();
			}
		};
	}
	
	private void handleBrowseButtonSelected() {
	ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(getShell(), false);
		dialog.setInput(getTeamRepository());
		if (dialog.open() == Window.OK) {
			IProcessArea selectedProcessArea = dialog.getSelectedProcessArea();
			if (selectedProcessArea != null) {
				fProcessAreaText.setText(selectedProcessArea.getName());
				// The id must change before the refresh, which loads the subset for this process
				// area.
				fSelectedProcessAreaItemId = selectedProcessArea.getItemId().getUuidValue();
				updateTableItems(getSelectedElements(), fFilterText.getText());
			}
		}
	}

	/**
	 * Creates a radio button with specified label, selection adapter, and selection state
	 * @param parent The parent for the new button
	 * @param text The text to set as the label of this radio button
	 * @param adapter The selection adapter to use for this button
	 * @param isSelected The initial selection state of this button
	 * @return The newly-created radio button
	 */
	private Button createRadioButton(Composite parent, String text, SelectionAdapter adapter, boolean isSelected) {
		int indent = 4;
		Button newButton = new Button(parent, SWT.RADIO);
		newButton.setText(text);
		newButton.addSelectionListener(adapter);
		newButton.setSelection(isSelected);
		GridDataFactory.fillDefaults().indent(indent, indent).grab(true, false).align(SWT.BEGINNING, SWT.FILL).applyTo(newButton);
		return newButton;
	}
	
	/**
	 * Gets a selection adapter to listen to show subset radio button changes
	 * @return A selection adapter
	 */
	protected SelectionAdapter getShowListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Switching radios fires on both the button losing and the button gaining
				// selection. Acting only for the newly selected one refreshes the table once.
				if (((Button) e.widget).getSelection()) {
					updateTableItems(getSelectedElements(), fFilterText.getText());
				}
			}
		};
	}
	
	/**
	 * Gets a selection adapter to listen to show all radio button changes
	 * @return A selection adapter
	 */
	protected SelectionAdapter getShowListenerAll() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					updateTableItems(getSelectedElements(), fFilterText.getText());
				}
			}
		};
	}
	
	/**
	 * Get the elements in the table viewer that are checked, or selected in single select mode
	 * @return The elements of the table viewer that are checked or selected
	 */
	private Object[] getSelectedElements() {
		if (fSingleSelect) {
			return ((IStructuredSelection)fTableViewer.getSelection()).toArray();
		} else {
			return ((CheckboxTableViewer) fTableViewer).getCheckedElements();
		}
	}
	
	/**
	 * Sets a list of checked items
	 * @param newChecked List of checked items
	 */
	protected final void setCheckedItems(Object[] newChecked) {
		// Only adds entries and never removes any. Each element must be a String, or the cast
		// throws. Duplicates collapse in the set.
		for (Object item : newChecked) {
			fCheckedItems.add((String)item);
		}
	}
	
	/**
	 * Creates the viewer table row of the dialog area
	 * @param parent The parent composite for the row
	 */
	private final void createTableRow(Composite parent) {
		Composite composite = new Composite(parent, SWT.FILL);
		GridDataFactory.createFrom(GRAB_TRUE_GRID_DATA).hint(parent.getSize().x, SWT.DEFAULT).applyTo(composite);
		// The second column holds the select and deselect all buttons, which exist only in
		// checkbox mode.
		int numColumns = fSingleSelect ? 1 : 2;
		GridLayoutFactory.swtDefaults().numColumns(numColumns).spacing(7, 0).margins(4, 0).applyTo(composite);
		if (fSingleSelect) {
			fTableViewer = new TableViewer(composite, SWT.BORDER);
		} else {
			fTableViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		}
		if (!fSingleSelect) {
			createTableButtonBar(composite);
		}
		fTableViewer.setComparator(getTableViewerComparator());
		fTableViewer.setContentProvider(getContentProvider());	
		fTableViewer.addSelectionChangedListener(getTableSelectionListener());
		fTableViewer.addOpenListener(getTableOpenListener());
		int hint = 200;
		GridDataFactory.createFrom(GRAB_TRUE_GRID_DATA).hint(hint, hint).applyTo(fTableViewer.getTable());
	}
	
	private ISelectionChangedListener getTableSelectionListener() {
		return new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateDescription((IStructuredSelection) event.getSelection());
			}
		};
	}

	private IOpenListener getTableOpenListener() {
		return new IOpenListener() {
			public void open(OpenEvent event) {
				// Only in single-select mode does a double-click confirm. In checkbox mode it does
				// nothing.
				if (fSingleSelect) { // if we are in single select mode, a double-click will count as selecting OK by default
					okPressed();
				}
			}
		};
	}

	protected void updateDescription(IStructuredSelection selection) {
		String description = getDescription(selection);
		// Both null and empty descriptions fall back to the placeholder message.
		if (description == null || description.length() == 0) {
			description = BuildUIDialogMessages.AbstractEditItemsDialog_NO_DESCRIPTION;
		}
		fDescriptionText.setText(description);
	}

	protected abstract String getDescription(IStructuredSelection selection);

	/**
	 * Creates the buttons to select or deselect all items in the table viewer 
	 * @param parent The parent composite for the viewer buttons
	 */
	private final void createTableButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.FILL);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		fSelectAllItemsButton = createPushButton(composite, BuildUIDialogMessages.AbstractEditItemsDialog_SELECT_ALL_LABEL, true, getSelectAllListener());
		fDeselectAllItemsButton = createPushButton(composite, BuildUIDialogMessages.AbstractEditItemsDialog_DESELECT_ALL_LABEL, true, getDeselectAllListener());
		GridDataFactory.fillDefaults().hint(BuildUIHelper.getPreferredButtonWidth(fSelectAllItemsButton), SWT.DEFAULT).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(fSelectAllItemsButton);
		GridDataFactory.fillDefaults().hint(BuildUIHelper.getPreferredButtonWidth(fDeselectAllItemsButton), SWT.DEFAULT).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(fDeselectAllItemsButton);
	}

	/**
	 * Creates a push button
	 * @param composite The parent for the push button
	 * @param text The text to display on the button
	 * @param isEnabled Flag indicating whether the button is enabled
	 * @param listener Listener for button events
	 * @return The newly-created push button
	 */
	private Button createPushButton(Composite composite, String text, boolean isEnabled, SelectionListener listener) {
		Button newButton = new Button(composite, SWT.PUSH);
		newButton.setText(text);
		newButton.setEnabled(isEnabled);
		newButton.addSelectionListener(listener);
		return newButton;
	}
	
	/**
	 * Gets a selection listener for the select all button
	 * @return The selection listener
	 */
	protected SelectionAdapter getSelectAllListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!fSingleSelect) {
					((CheckboxTableViewer) fTableViewer).setAllChecked(true);					
				}
			}};
	}
	
	/**
	 * Gets a selection listener for the deselect all button
	 * @return The selection listener
	 */
	protected SelectionAdapter getDeselectAllListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!fSingleSelect) {
					((CheckboxTableViewer) fTableViewer).setAllChecked(false);
				}				
			}
		};
	}
	
	/**
	 * Creates a label with specified display text and foreground color for a composite
	 * @param composite The label's parent
	 * @param text The label's display text
	 * @param color The label's foreground color
	 * @return The newly-created label
	 */
	private final Label createLabel(Composite composite, String text, Color color) {
		Label label = new Label(composite, SWT.WRAP);
		int indent = 4;
		label.setText(text);
		label.setForeground(color);
		GridDataFactory.fillDefaults().indent(indent, indent).applyTo(label);
		return label;
	}
	
	
	/**
	 * Create the description text box for items that appears at the bottom of the dialog area.
	 * 
	 * @param parent The parent composite
	 */
	private final void createDescriptionRow(Composite parent) {
		Composite composite = new Composite(parent, SWT.FILL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.swtDefaults().margins(4, 5).applyTo(composite);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(BuildUIDialogMessages.AbstractEditItemsDialog_DESCRIPTION);
		
		fDescriptionText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		fDescriptionText.setBackground(composite.getBackground());
		// The height fits three lines of text plus the widget trim. The background matches the
		// parent so the read-only text reads like a label.
		GridDataFactory.fillDefaults().grab(true, false).hint(100, fDescriptionText.computeTrim(0, 0, 100, fDescriptionText.getLineHeight() * 3).height).applyTo(fDescriptionText);
		// Sets the placeholder text at start, before anything is selected.
		updateDescription((IStructuredSelection) fTableViewer.getSelection());
	}
	
	/**
	 * Creates a filter text field to filter items by a name or ID pattern.
	 * @param parent The parent composite for the field
	 * @return The newly-created text field
	 */
	protected Text createFilterText(Composite parent) {
		Composite composite = new Composite(parent, SWT.FILL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.swtDefaults().margins(4, 0).applyTo(composite);
		Text text = new Text(composite, SWT.BORDER);
		GridData data = new GridData();
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.BEGINNING;
		text.setLayoutData(data);
		text.setFont(parent.getFont());
		
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				String filterText = fFilterText.getText();
				// Runs on every keystroke and re-merges the current checks first, so typing in the
				// filter never loses a check.
				updateTableItems(getSelectedElements(), filterText);
			}
		};
		text.addListener(SWT.Modify, listener);
		
		// Keep the Enter key in the filter field from closing the dialog
		text.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				// Otherwise Enter would trigger the dialog's default button and close it.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});
		
		// Assigned before any Modify event can fire, so the listener above can read fFilterText.
		this.fFilterText = text;
		return text;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getDialogTitle());
	}
	
	protected boolean isResizable() {
		return true;
	}
	
	protected void okPressed() {
		// Adds the visible checked or selected items to the hidden ones still pending, so
		// fCheckedItems holds the full result after OK.
		setCheckedItems(getSelectedElements());
		super.okPressed();
	}
	
	protected abstract ViewerComparator getTableViewerComparator();
	
	protected IContentProvider getContentProvider() {
		return new ArrayContentProvider();
	}
	
	/**
	 * Gets the dialog title for this dialog
	 * @return Title string
	 */
	protected abstract String getDialogTitle();
	
	/** 
	 * Get dialog description
	 * @return dialog description
	 */
	protected abstract String getDialogDescription();
	
	/**
	 * Get the show all items label
	 * @return The show all items label
	 */
	protected abstract String getShowAllLabel();
	
	/**
	 * Get the show subset items label
	 * @return The show subset items label
	 */
	protected abstract String getShowSubSetLabel();
	
	/**
	 * Get all the items
	 * @return The list of all items
	 */
	protected abstract String[] getAllItems();
	
	/**
	 * Get the initial items to display in the viewer when the dialog opens.
	 * @return The initial items to display
	 */
	protected abstract String[] getInitialItems();

	/**
	 * Gets the label provider for this dialog
	 * @param subSet Flag indicating that the label provider is being used for a subset of build items
	 * @return The label provider
	 */
	protected abstract LabelProvider getLabelProvider(boolean subSet);
	
	/**
	 * Gets a flag indicating whether to start in sub set mode (show items relevant to the process area only)
	 * @return The flag indicating whether to start in sub set mode
	 */
	protected abstract boolean isStartInSubSet();
	
	/**
	 * Get a list of item ids for the build item of relevance in the given process area.
	 *  
	 * @param processAreaItemID The process area ID
	 * @return The items for the build type in the given process area
	 */
	protected abstract List<String> getFilteredItems(String processAreaItemID);
	
	/**
	 * The team repository in which process areas are browsed
	 * @return The team repository
	 */
	protected abstract ITeamRepository getTeamRepository();
	
	/**
	 * The item ID of the process area initially used to filter the items.
	 * @return The item ID of the build's process area
	 */
	protected abstract String getBuildProcessAreaItemId();
	
	/**
	 * The name of the build project area
	 * @return The build project area name
	 */
	protected abstract String getBuildProcessAreaName();
	
	/**
	 * Get the label for matching items
	 * @return The matching items label
	 */
	protected abstract String getMatchingItemsLabel();
	
	/**
	 * Get the label for the maxed matching items
	 * @return The maxed matching items label
	 */
	protected abstract String getMatchingItemsMaxedLabel();
	
}
