/*
 * A JFace status dialog that collects a new metadata property's name and kind and, on OK, builds
 * one TransportProperty in the given namespace. The kinds are boolean, string, number, a fixed
 * "dependency" structure, or a complex value whose children are typed rows in a table. Existing
 * properties passed in are sorted and fill the editable name combo. Choosing one of their names
 * locks the type radios to that property's value type, and for type 3 loads its children as
 * read-only rows. Combo edits, radio clicks and the add/remove buttons all end in validate(),
 * whose status StatusDialog uses to enable OK. okPressed turns the choices into resultProperty,
 * which callers read afterwards through getResultProperty.
 */
package com.ibm.team.enterprise.metadata.collection.ui.editors;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.collection.ui.MetadataCollectionUIPlugin;
import com.ibm.team.enterprise.metadata.collection.ui.nls.Messages;
import com.ibm.team.enterprise.metadata.collection.ui.utils.MetadataCollectionComparator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents the dialog used to get input from the user to add
 * a new metadata property with name / type.  The user can optionally
 * pass in a list of properties so that the dialog will also populate
 * a combo box with the list of property names.
 */
@SuppressWarnings("restriction")
public class AddNewMetadataPropertyDialog extends StatusDialog implements SelectionListener {
    
    /**
     * False until updateButtonsEnableState has run once; that first run forces OK off whatever the
     * status says.
     */
    private boolean initialState = false;
    
    /**
     * Sorted in place by the constructor, so the caller's own list is reordered and the combo
     * lists names in that order.
     */
    private final List<TransportProperty> initialProperties;
    /**
     * Filled in createDialogArea and keyed by local name; if two initial properties share a local
     * name, the later one replaces the earlier here while the combo shows both.
     */
    private final Map<String, TransportProperty> initialPropertyMap;
    
    // Controls
    private Text descriptionLabel;
    /**
     * Editable combo (no READ_ONLY), so the user can type a new name or pick an existing one.
     */
    private CCombo propertyNameCombo;
    
    // Property type group
    private Button booleanProperty;
    private Button stringProperty;
    private Button numberProperty;
    private Button dependencyProperty;
    private Button complexProperty;
    
    // Structure group
    private Composite buttonComposite;
    private Button addProperty;
    private Button removeProperty;
    
    private Table complexPropertyTable;
    private TableViewerColumn complexNameColumn;
    private TableViewerColumn complexTypeColumn;
    private TableViewer complexPropertyTableViewer;
    /**
     * Handed to setColumnProperties; the editing supports pick their column by index and never
     * read these strings.
     */
    private String[] columnNames = new String[] { "column1", "column2" };
    
    private String namespace;
    
    /**
     * Index equals the type number used by ChildProperty and okPressed: 0 string, 1 boolean, 2
     * number. The combo cell editor's selection index is therefore the type itself, even though
     * the radio buttons appear in a different order.
     */
    private String[] propertyTypes = new String[] {
    										Messages.AddNewMetadataPropertyDialog_BUTTON_STRINGTYPE,
    										Messages.AddNewMetadataPropertyDialog_BUTTON_BOOLEANTYPE, 
    										Messages.AddNewMetadataPropertyDialog_BUTTON_NUMBERTYPE };
    
    /**
     * Created lazily by getChildProperties and set as the viewer input, so the rows shown after
     * each refresh are exactly this list's contents.
     */
    private List<ChildProperty> childList;
    
    /**
     * Once non-null, okPressed keeps it and does not rebuild it from the controls.
     */
    private TransportProperty resultProperty;
    
    private boolean isComplexStructureSet = false;
    
	/**
	 * Creates a new AddNewMetadataPropertyDialog.
	 * 
	 * @param parent the parent shell of the dialog
	 * @param selectedNamespace the namespace of the new property
	 */
	protected AddNewMetadataPropertyDialog(Shell parent, String selectedNamespace) {
		// An empty mutable list lets the sort and the combo-filling loop run unchanged when there
		// are no existing properties.
		this(parent, new ArrayList<TransportProperty>(), selectedNamespace);
	}
	
	/**
	 * Creates a new AddNewMetadataPropertyDialog.
	 * 
	 * @param parent the parent shell of the dialog
	 * @param initialProperties the list of existing properties
	 * @param selectedNamespace the namespace of the new property
	 */
	protected AddNewMetadataPropertyDialog(Shell parent, List<TransportProperty> initialProperties, String selectedNamespace) {
		super(parent);
		
		// Adds resizing to the default dialog style; the resize listener in createDialogArea then
		// refits the table columns.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		this.namespace = selectedNamespace;
		
		this.initialProperties = initialProperties;
		this.initialPropertyMap = new HashMap<String, TransportProperty>();
		
		// Runs before any control exists, so the combo and the map in createDialogArea see the
		// sorted order.
		Collections.sort(initialProperties, new MetadataCollectionComparator());
	}
	
	/**
	 * Supplies table rows from whatever List was last given as viewer input.
	 */
	class MetadataPropertyTableContentProvider implements IStructuredContentProvider {
		
		private List<ChildProperty> providerList; 
		 
		public Object[] getElements(Object inputObj) {
			// Null only if no List input has been set; createDialogArea sets childList as input
			// before the table is used.
			if (providerList != null) 
				return providerList.toArray();
			else
				return null;
		}

		public void dispose() { }

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Non-List inputs are ignored and the previous list stays in use.
			if (newInput instanceof List) {
				providerList = (List<ChildProperty>)newInput;
			}
		}

	}
	
	class MetadataPropertyTableLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 shows the child's name; column 1 maps its type number through propertyTypes,
		 * e.g. type 2 shows the number label and a negative type shows an empty cell.
		 */
		public String getColumnText(Object element, int columnIndex) {

			if (element instanceof ChildProperty) {
				ChildProperty prop = (ChildProperty)element;
				
				if (columnIndex == 0) {
					return prop.getChildPropertyName();
				} else if (columnIndex == 1) {
					int propType = prop.getChildPropertyType();
					return (propType >= 0 ? propertyTypes[propType] : null);
				}
			} 
			
			return null;
		}

		public void addListener(ILabelProviderListener listener) { }

		public void dispose() { }

		public boolean isLabelProperty(Object element, String property) {
			return true;
		}

		public void removeListener(ILabelProviderListener listener) { }

		
	} 
		
	/**
	 * One instance per column; the column index chosen at construction decides the editor and
	 * which ChildProperty field is read and written.
	 */
	class MetadataPropertyTableEditingSupport extends EditingSupport {

		private int column;
		private CellEditor editor;
		
		/**
		 * Column 0 gets a free-text editor and column 1 a read-only combo over propertyTypes, so
		 * the combo returns the type number as an Integer.
		 */
		MetadataPropertyTableEditingSupport(ColumnViewer viewer, int idx) {
			super(viewer);
			
			switch (idx) {
				case 0:
					editor = new TextCellEditor(((TableViewer)viewer).getTable());
					break;
				case 1:
					editor = new ComboBoxCellEditor(((TableViewer)viewer).getTable(), propertyTypes, SWT.READ_ONLY);
					break;
				default:
					editor = null;
			}
			this.column = idx;
		}
		
		protected boolean canEdit(Object element) {
			// Editability comes from the row itself; rows loaded from an existing complex property
			// are built with ChildProperty(false).
			return ((ChildProperty)element).isEditable;
		}

		protected CellEditor getCellEditor(Object element) {
			return editor;
		}

		protected Object getValue(Object element) {
			ChildProperty prop = (ChildProperty)element;
			
			switch (column) {
				case 0: return prop.getChildPropertyName();
				// Returns the Integer type, which ComboBoxCellEditor takes as its selected index.
				case 1: return prop.getChildPropertyType();
				default: return null;
			}
		}

		protected void setValue(Object element, Object value) {
			ChildProperty prop = (ChildProperty)element;
			
			switch (column) {
				case 0:
					// A name edit reruns validate so empty or default-name errors appear or clear
					// at once; type changes need no check because validate only looks at child
					// names.
					prop.setChildPropertyName(String.valueOf(value));
					validate();
					break; 
				case 1:
					prop.setChildPropertyType((Integer)value); 
					break;
				default: 
					break;
			}
			
			// Redraws only this row so the new name or type label shows.
			getViewer().update(element, null);
		}
	}

	
	/**
	 * Builds a three-column grid: labels or spacers in the first column, inputs spanning the other
	 * two, and for the complex table, table then button column.
	 */
	protected Control createDialogArea(Composite parent) {
		/* main composite which will contain all the controls */
		final Composite composite = new Composite(parent, SWT.NONE);
		
		List<Control> tabList = new ArrayList<Control>();
		
		GridData gd = createWidgetData(0, GridData.FILL_BOTH);
		composite.setLayoutData(gd);
		// Three columns: label, then controls spanning two, or table plus add/remove buttons.
		composite.setLayout(new GridLayout(3,false));
		
        // On each resize the name column gets a third of the usable width and the type column the
        // rest, and the description is rewrapped to the new width.
        composite.addControlListener(new ControlAdapter() {
        	@Override
        	public void controlResized(ControlEvent e) {
        		
        		// resize name column
        		Rectangle area = composite.getClientArea();
	            Point preferredSize = complexPropertyTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	            
	            // Example: a 400-pixel client area with a 20-pixel header gives 400 - 40 = 360, so
	            // the name column gets 120 and the type column 240.
	            int width = area.width - 2 * complexPropertyTable.getHeaderHeight();
	            
	            // Room for the vertical scroll bar is taken off only when the table's preferred
	            // height exceeds the area height plus one header.
	            if (preferredSize.y > area.height + complexPropertyTable.getHeaderHeight()) {
	                Point vBarSize = complexPropertyTable.getVerticalBar().getSize();
	                width -= vBarSize.x;
	            }
	            
	            Point oldSize = complexPropertyTable.getSize();
	            
	            // When the table is wider than the area, the columns are narrowed before the table
	            // shrinks; otherwise the table is resized first and the columns then fill it.
	            if (oldSize.x > area.width) {

	                complexNameColumn.getColumn().setWidth(width/3);
	                complexTypeColumn.getColumn().setWidth(width - complexNameColumn.getColumn().getWidth());
	                
	                complexPropertyTable.setSize(area.width, area.height);
	                
	            } else {

	                complexPropertyTable.setSize(area.width, area.height);
	                
	                complexNameColumn.getColumn().setWidth(width/3);
	                complexTypeColumn.getColumn().setWidth(width - complexNameColumn.getColumn().getWidth());
	            }
	            
	            // Height needed to wrap the description at the full client width; it becomes the
	            // row-layout hint together with the column width.
	            int lines = descriptionLabel.computeSize(area.width, SWT.DEFAULT).y;
	            	            
	            RowDataFactory.swtDefaults().hint(width, lines).applyTo(descriptionLabel);
        	}
        });
        
		/* property name label */
		Label propertyNameLabel = new Label(composite, SWT.NONE);
		propertyNameLabel.setText(Messages.AddNewMetadataPropertyDialog_LABEL_NAME);
		propertyNameLabel.setLayoutData(createWidgetData());

		/* property name combo */
		propertyNameCombo = new CCombo(composite, SWT.BORDER);
		propertyNameCombo.setLayoutData(createWidgetData(2));
		
		/* populate the dialog with initial properties */
		for (TransportProperty prop : initialProperties) {
			// Combo items and map keys use the same local name, which is how a typed or picked
			// name is later matched to an existing property.
			propertyNameCombo.add(prop.getLocalName());
			initialPropertyMap.put(prop.getLocalName(), prop);
		}
		
		propertyNameCombo.addSelectionListener(this);
		// Modify fires on every keystroke and on setText, so typing an existing name retypes the
		// radios immediately and rechecks the status.
		propertyNameCombo.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				handleValidatePropertyNameCombo();
				validate();
			}
		});
		
		tabList.add(propertyNameCombo);
		
		// Additional label for the left-hand side
		new Label(composite, SWT.NONE);

		/* description text box */
		Composite descriptionComposite = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().span(2,1).grab(true, false).applyTo(descriptionComposite);
		RowLayoutFactory.fillDefaults().wrap(true).margins(0, 5).applyTo(descriptionComposite);
		
		descriptionLabel = new Text(descriptionComposite, SWT.READ_ONLY | SWT.WRAP);
		descriptionLabel.setText(Messages.AddNewMetadataPropertyDialog_COMBO_DESCRIPTION);
		
		// Only a starting size for the wrapped description; the resize listener replaces it with
		// widths from the real client area.
		int dlgWidth = gd.widthHint - propertyNameLabel.getBounds().width;
		int lines = descriptionLabel.computeSize(dlgWidth, SWT.DEFAULT).y;
		
		RowDataFactory.swtDefaults().hint(dlgWidth, lines).applyTo(descriptionLabel);
		
		tabList.add(descriptionComposite);
		
		Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setText(Messages.AddNewMetadataPropertyDialog_LABEL_TYPE);
		typeLabel.setLayoutData(createWidgetData());
		
		booleanProperty = new Button(composite, SWT.RADIO);
		booleanProperty.setText(Messages.AddNewMetadataPropertyDialog_BUTTON_BOOLEANTYPE);
		booleanProperty.setLayoutData(createWidgetData(2));
		// Boolean is the initial kind, so the table and its buttons start disabled by
		// updateEnableState below.
		booleanProperty.setSelection(true);
		createSpacer(composite, 1);
		
		stringProperty = new Button(composite, SWT.RADIO);
		stringProperty.setText(Messages.AddNewMetadataPropertyDialog_BUTTON_STRINGTYPE);
		stringProperty.setLayoutData(createWidgetData(2));
		createSpacer(composite, 1);
		
		numberProperty = new Button(composite, SWT.RADIO);
		numberProperty.setText(Messages.AddNewMetadataPropertyDialog_BUTTON_NUMBERTYPE);
		numberProperty.setLayoutData(createWidgetData(2));
		createSpacer(composite, 1);
		
		dependencyProperty = new Button(composite, SWT.RADIO);
		dependencyProperty.setText(Messages.AddNewMetadataPropertyDialog_BUTTON_DEPENDENCYTYPE);
		dependencyProperty.setLayoutData(createWidgetData(2));
		createSpacer(composite, 1);

		complexProperty = new Button(composite, SWT.RADIO);
		complexProperty.setText(Messages.AddNewMetadataPropertyDialog_BUTTON_COMPLEXTYPE);
		complexProperty.setLayoutData(createWidgetData(2));
		
		booleanProperty.addSelectionListener(this);
		stringProperty.addSelectionListener(this);
		numberProperty.addSelectionListener(this);
		dependencyProperty.addSelectionListener(this);
		complexProperty.addSelectionListener(this);
		
		tabList.add(booleanProperty);
		
		// Additional label for the left-hand side
		createSpacer(composite, 1);
		
		// The table takes the middle column after the spacer, and the button composite created
		// next takes the third.
		createTableViewer(composite);
		
		// Passing childList itself means later list changes show up on the next refresh without
		// resetting the input.
		complexPropertyTableViewer.setInput(getChildProperties());
		
		buttonComposite = new Composite(composite, SWT.NONE);
		GridData complexGD = createWidgetData(1, GridData.FILL_VERTICAL);
		buttonComposite.setLayoutData(complexGD);
		buttonComposite.setLayout(new GridLayout(1,false));
		
		addProperty = new Button(buttonComposite, SWT.PUSH);
		addProperty.setLayoutData(createWidgetData(0, GridData.FILL_HORIZONTAL | SWT.BEGINNING));
		addProperty.setText(Messages.AddNewMetadataPropertyDialog_BUTTON_ADD);
		
		removeProperty = new Button(buttonComposite, SWT.PUSH);
		removeProperty.setLayoutData(createWidgetData(0, GridData.FILL_HORIZONTAL | SWT.BEGINNING));
		removeProperty.setText(Messages.AddNewMetadataPropertyDialog_BUTTON_REMOVE);
		
		addProperty.addSelectionListener(new SelectionListener() {			
			public void widgetDefaultSelected(SelectionEvent e) {	 }
			 
			public void widgetSelected(SelectionEvent e) {
				// The new row starts with a default name, so validate reports it until the user
				// renames it.
				handleAddChildProperty();
				validate();
			}
		});
		
		removeProperty.addSelectionListener(new SelectionListener() {			
			public void widgetDefaultSelected(SelectionEvent e) {	 }
			 
			public void widgetSelected(SelectionEvent e) {
				handleRemoveChildProperty();
				validate();
			}
		});
		
		// Refresh and force focus onto the property name dialog so that
		// the user can start typing immediate without needing to click in the
		// text field.
		updateEnableState();
		// Runs after updateEnableState so the name field gets focus even though the table was just
		// enabled or disabled.
		propertyNameCombo.forceFocus();
		
		/*
		 * Associate the form with a help context id so that we can get all the
		 * embedded pop up help icons and help clicks.
		 */
		PlatformUI.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"com.ibm.team.filesystem.ide.ui.addProperty_dialog"); //$NON-NLS-1$
	    
	    // Tab order visits the combo, the description and only the first radio button.
	    composite.setTabList(tabList.toArray(new Control[tabList.size()]));
	    
		return composite;
	}
	
	// Add a new property to the table viewer.
	private void handleAddChildProperty() {
		// A fresh ChildProperty is editable and is opened for name editing by the overload below.
		ChildProperty newProperty = new ChildProperty();
		
		handleAddChildProperty(newProperty);
	}
	
	/**
	 * The list is updated before the viewer, so the refresh that follows still shows the row, then
	 * the name cell editor opens on it for immediate typing.
	 */
	private void handleAddChildProperty(ChildProperty newProperty) {
		childList.add(newProperty);
		complexPropertyTableViewer.add(newProperty);
		complexPropertyTableViewer.refresh();
		complexPropertyTableViewer.editElement(newProperty, 0);
	}
	
	// Remove a property from the table viewer.
	private void handleRemoveChildProperty() {
		
		// Only the first selected row is removed, even though the table allows multiple selection.
		StructuredSelection tableSelection = (StructuredSelection)complexPropertyTableViewer.getSelection();
		
		Object selectionObject = tableSelection.getFirstElement();
		
		if (selectionObject instanceof ChildProperty) {
			
			ChildProperty childSelection = (ChildProperty)selectionObject;
			handleRemoveChildProperty(childSelection);
		}
	}
	
	private void handleRemoveChildProperty(ChildProperty oldProperty) {
		// The refresh rebuilds the rows from childList, which drops the removed one from the
		// table.
		childList.remove(oldProperty);
		complexPropertyTableViewer.refresh();
	}
	
	private void createTableViewer(Composite parent) {
		// create table viewer for complex type
		complexPropertyTableViewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

		// Hash lookup lets update and editElement find rows by element rather than by scanning the
		// table.
		complexPropertyTableViewer.setUseHashlookup(true);
		complexPropertyTableViewer.setColumnProperties(columnNames);

		// first column is for the property name
		complexNameColumn = new TableViewerColumn(complexPropertyTableViewer, SWT.NONE);
		complexNameColumn.getColumn().setText(Messages.AddNewMetadataPropertyDialog_COLUMN_NAME);
		complexNameColumn.getColumn().setWidth(100);
		complexNameColumn.setEditingSupport(new MetadataPropertyTableEditingSupport(complexPropertyTableViewer, 0));

		// second column is for the type
		complexTypeColumn = new TableViewerColumn(complexPropertyTableViewer, SWT.NONE);
		complexTypeColumn.getColumn().setText(Messages.AddNewMetadataPropertyDialog_COLUMN_TYPE);
		complexTypeColumn.getColumn().setWidth(100);
		complexTypeColumn.setEditingSupport(new MetadataPropertyTableEditingSupport(complexPropertyTableViewer, 1));

		complexPropertyTable = complexPropertyTableViewer.getTable();
		
		GridData complexData = createWidgetData();
		// A 30-pixel indent sets the table under the radio buttons; the 200 by 100 hints are only
		// its initial size.
		complexData.horizontalIndent = 30;
		complexData.widthHint = 200;
		complexData.heightHint = 100;
		
		complexPropertyTable.setLayoutData(complexData);
		complexPropertyTable.setLinesVisible(true);
		complexPropertyTable.setHeaderVisible(true);
		// Gives screen readers the complex-type label as the table's name.
		complexPropertyTable.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.AddNewMetadataPropertyDialog_BUTTON_COMPLEXTYPE; 
			}
		});
		
		complexPropertyTableViewer.setContentProvider(new MetadataPropertyTableContentProvider());
		complexPropertyTableViewer.setLabelProvider(new MetadataPropertyTableLabelProvider());
	}
	

	/**
	 * An empty label filling nColumns grid cells so the next control starts in the right column.
	 */
	private Label createSpacer(Composite parent, int nColumns) {
		Label spacer = new Label(parent, SWT.NONE);
		spacer.setLayoutData(createWidgetData(nColumns));
		return spacer;
	}
	
	private GridData createWidgetData() {
		return createWidgetData(0);
	}

	private GridData createWidgetData(int span) {
		return createWidgetData(span, GridData.FILL_HORIZONTAL);
	}
	
	/**
	 * A span of zero or less leaves GridData's own default span of one column.
	 */
	private GridData createWidgetData(int span, int flags) {
		GridData gd = new GridData(flags);
		if (span > 0)
			gd.horizontalSpan = span;
		return gd;
	}
	
    /**
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.AddNewMetadataPropertyDialog_TITLE);
    }
    
    /**
     * Called once from createDialogArea, which creates childList before any other method can touch
     * it.
     */
    private List<ChildProperty> getChildProperties() {
    	if (childList == null) {
    		childList = new ArrayList<ChildProperty>();
    	}
    	
    	return childList;
    }

    /** 
     * The callback to store the results when the OK button is pressed.
     */
	@Override
    protected void okPressed() {
    	// Skips rebuilding when a result already exists, so only the first OK builds it from the
    	// controls.
    	if (resultProperty == null) {
    		
		    String propertyName = propertyNameCombo.getText();
		    
		    // Radios are checked in this order and the first selected one decides the result; if
		    // none is selected, resultProperty stays null.
		    if (complexProperty.getSelection()) {
			    
			    List<TransportProperty> propertyList = new ArrayList<TransportProperty>();
				
				for (ChildProperty child : childList) {
					TransportProperty newProperty = null;
					String name = child.getChildPropertyName();
					// Each child becomes a default-valued property in the same namespace; types
					// outside 0 to 2 give null and are skipped. Example: rows ("a", 1) and ("b",
					// 0) give a=false and b="".
					switch (child.getChildPropertyType()) {
						case 0: newProperty = new TransportProperty(namespace, name, new TransportPropertyValue("")); break;
						case 1: newProperty = new TransportProperty(namespace, name, new TransportPropertyValue(Boolean.FALSE)); break;
						case 2: newProperty = new TransportProperty(namespace, name, new TransportPropertyValue(Double.valueOf("0"))); break;
					}
					
					if (newProperty != null) {
						propertyList.add(newProperty);
					}
				}
				
			    resultProperty = new TransportProperty(namespace, propertyName, new TransportPropertyValue(propertyList));
				
			} else if (dependencyProperty.getSelection()) {
		    	
		    	List<TransportProperty> dependencyPropertyList = new ArrayList<TransportProperty>();
		    	
		    	// The dependency structure is fixed: four string children, each holding its own
		    	// name as value, whatever the user typed.
		    	dependencyPropertyList.add(new TransportProperty(namespace, "dependencyFileType", new TransportPropertyValue("dependencyFileType")));
		    	dependencyPropertyList.add(new TransportProperty(namespace, "dependencyLogicalName", new TransportPropertyValue("dependencyLogicalName")));
		    	dependencyPropertyList.add(new TransportProperty(namespace, "dependencyReferenceType", new TransportPropertyValue("dependencyReferenceType")));
		    	dependencyPropertyList.add(new TransportProperty(namespace, "dependencyPath", new TransportPropertyValue("dependencyPath")));
		    	
		    	// Always named "dependency"; validate only allows this radio when the combo holds
		    	// that name in some letter case.
		    	this.resultProperty = new TransportProperty(namespace, "dependency", new TransportPropertyValue(dependencyPropertyList));
		    } else if (booleanProperty.getSelection()) {
		    	this.resultProperty = new TransportProperty(namespace, propertyName, new TransportPropertyValue(Boolean.FALSE));
		    } else if (stringProperty.getSelection()) {
		    	this.resultProperty = new TransportProperty(namespace, propertyName, new TransportPropertyValue(""));
		    } else if (numberProperty.getSelection()) {
		    	this.resultProperty = new TransportProperty(namespace, propertyName, new TransportPropertyValue(Double.valueOf("0")));
		    }
    	}
    	
    	// Marks the property as user-added before the dialog closes.
    	if (resultProperty != null) {
			resultProperty.setUserAdded(true);
		}
	    
	    // Lets StatusDialog close the dialog with the OK return code.
	    super.okPressed();
    }
    
    /**
     * Returns the property selected by the user or <code>null</code>.
     * 
     * @return property selected by the user or <code>null</code>.
     */
	public TransportProperty getResultProperty() {
	    return resultProperty;
	}
	
	private void updateEnableState() {
		// Table and add/remove buttons are usable only while the complex radio is selected.
		boolean enable = complexProperty.getSelection();
		
		buttonComposite.setEnabled(enable);
		
		// An existing name's structure is loaded read-only, so the table and buttons stay disabled
		// for it even with complex selected.
		if (enable && initialPropertyMap.containsKey(propertyNameCombo.getText())) {
			enable = false;
		}
		
		// On the change from disabled to enabled, the rows and childList are cleared and the
		// status rechecked, so a structure loaded from an existing property is not carried into a
		// new one.
		if (enable && !complexPropertyTable.isEnabled()) {
			complexPropertyTable.removeAll();
			childList.clear();
			validate();
		}
		
		complexPropertyTable.setEnabled(enable);
		addProperty.setEnabled(enable);
		removeProperty.setEnabled(enable);
	}
	
	/**
	 * Enable radio buttons which matches the specified type, and uncheck all other radio buttons.
	 * 
	 * @param enabledType the type index to be enabled, corresponds to the index in TransportPropertyValue's type:
	 *  
	 * 	    0. String
	 *  	1. Boolean
	 * 	    2. Number
	 *      3. List
	 *      
	 *      -1: all types are selectable
	 */
	private void updatePropertyTypeEnableState(int enabledType) {
		// -1 re-enables every radio but leaves the current selection as it is.
		if (enabledType == -1) {
			booleanProperty.setEnabled(true);
			stringProperty.setEnabled(true);
			numberProperty.setEnabled(true);
			dependencyProperty.setEnabled(true);
			complexProperty.setEnabled(true);
			
		} else {
			// Otherwise only the radio matching the type is enabled and checked. Example: 2 leaves
			// number enabled and selected and all others off; a type outside 0 to 3 leaves every
			// radio disabled and unchecked.
			booleanProperty.setEnabled(enabledType == 1);
			booleanProperty.setSelection(enabledType == 1);
			
			stringProperty.setEnabled(enabledType == 0);
			stringProperty.setSelection(enabledType == 0);
			
			numberProperty.setEnabled(enabledType == 2);
			numberProperty.setSelection(enabledType == 2);
			
			// Dependency is never offered for an existing property's type; it is enabled only by
			// the dependency branch of handleValidatePropertyNameCombo or by the -1 case.
			dependencyProperty.setEnabled(false);
			dependencyProperty.setSelection(false);
			
			complexProperty.setEnabled(enabledType == 3);
			complexProperty.setSelection(enabledType == 3);
		}
		
		updateEnableState();
	}
	
	private void updateComplexPropertyTypeStructure(TransportProperty complexProperty) {
		if (complexProperty != null) {
			// Rebuilds the rows from the existing property's child list as non-editable rows
			// carrying each child's name and value type.
			List<TransportProperty> structureProperties = complexProperty.getValue().getPropertyList();
			
			// Clearing first keeps repeated combo events from stacking duplicate rows.
			childList.clear();
			for (TransportProperty childProperty : structureProperties) {
				ChildProperty newProperty = new ChildProperty(false);
				
				newProperty.setChildPropertyName(childProperty.getLocalName());
				newProperty.setChildPropertyType(childProperty.getValue().getValueType());
				
				handleAddChildProperty(newProperty);
			}
			
			isComplexStructureSet = true;
			
		} else {
			childList.clear();
			complexPropertyTableViewer.refresh();
			
			isComplexStructureSet = false;
		}
	}
		
	private void validate() {
		// Starts from OK, and each later updateStatus replaces it, so the last error found is the
		// one shown. Example: name "a.b" with an unnamed complex child shows the child error, not
		// the illegal-character one.
		updateStatus(new Status(IStatus.OK, MetadataCollectionUIPlugin.getUniqueIdentifier(), "")); //$NON-NLS-1$

		// A name of only spaces counts as empty.
		if (propertyNameCombo.getText().trim().equalsIgnoreCase("")) {
			updateStatus(new Status(IStatus.ERROR, MetadataCollectionUIPlugin.getUniqueIdentifier(), Messages.AddNewMetadataPropertyDialog_ERROR_NONAME)); //$NON-NLS-1$
			
		} else {
			// check for illegal input
			validatePropertyName();
			
			// A complex value needs at least one child, and every child needs a name that is
			// neither empty nor the default row name, compared without regard to case.
			if (complexProperty.getSelection()) {
				if (!childList.isEmpty()) {
					for (ChildProperty prop : childList) {
						if (prop.getChildPropertyName().equalsIgnoreCase("")) {
							updateStatus(new Status(IStatus.ERROR, MetadataCollectionUIPlugin.getUniqueIdentifier(), Messages.AddNewMetadataPropertyDialog_ERROR_COMPLEX_NONAME));
						} else if (prop.getChildPropertyName().equalsIgnoreCase(Messages.ChildProperty_DEFAULTNAME)) {
							updateStatus(new Status(IStatus.ERROR, MetadataCollectionUIPlugin.getUniqueIdentifier(), Messages.AddNewMetadataPropertyDialog_ERROR_COMPLEX_DEFAULT));
						}
					}
				} else {
					updateStatus(new Status(IStatus.ERROR, MetadataCollectionUIPlugin.getUniqueIdentifier(), Messages.AddNewMetadataPropertyDialog_ERROR_COMPLEX_NOCHILD));	
				}
			
			} else if (dependencyProperty.getSelection()) {
				// The dependency kind is accepted only when the name is "dependency" in any letter
				// case.
				if (!propertyNameCombo.getText().equalsIgnoreCase("dependency")) {
					updateStatus(new Status(IStatus.ERROR, MetadataCollectionUIPlugin.getUniqueIdentifier(), Messages.AddNewMetadataPropertyDialog_ERROR_DEPENDENCY));
				}
			}
		}
	}
	
	/**
	 * Two checks: the name must parse as a java.net.URI, and then it must contain no dot, colon or
	 * backslash.
	 */
	private void validatePropertyName() {
		String propertyNameString = propertyNameCombo.getText();
		
		try {
		    // The parse is used only to reject bad syntax; for example "my prop" fails here
		    // because of the space.
		    new URI(propertyNameString);
			
		} catch (URISyntaxException uriSynEx) {
			updateStatus(new Status(IStatus.ERROR, MetadataCollectionUIPlugin.getUniqueIdentifier(), Messages.AddNewMetadataPropertyDialog_ERROR_SYNTAX));
			return;
			
		}
		
		// URI is valid, so check additional illegal chars
		if (propertyNameString.indexOf(".")  != -1 ||
			propertyNameString.indexOf(":") != -1 ||
			propertyNameString.indexOf("\\") != -1
			) {
			// Example: "a.b" parses as a URI but reaches this error because of the dot.
			updateStatus(new Status(IStatus.ERROR, MetadataCollectionUIPlugin.getUniqueIdentifier(), Messages.AddNewMetadataPropertyDialog_ERROR_ILLEGAL_CHAR));
		} 
	}

	public void widgetDefaultSelected(SelectionEvent e) {	 }
	
	/**
	 * Shared handler for the five radios and the name combo; the add and remove buttons have their
	 * own listeners.
	 */
	public void widgetSelected(SelectionEvent e) {
		
		Object selection = e.getSource();
		
		if (selection instanceof Button) {

			// Selecting dependency writes its required name; that setText fires Modify, which
			// locks the radios to dependency.
			if (selection == dependencyProperty) {
				if (dependencyProperty.getSelection()) {
					propertyNameCombo.setText("dependency");
				}
			}
			
			if (selection == complexProperty) {
				// Choosing complex adds a first empty row and moves focus to the table before the
				// enable state is recomputed.
				handleAddChildProperty();
				
				complexPropertyTableViewer.getTable().setFocus();
        		complexPropertyTableViewer.getTable().select(0);
				
				updateEnableState();
				
				// Forcefully disable the OK button.
				this.getButton(OK).setEnabled(false);
			}		
			
			// The status computed here also sets OK's enabled state again through updateStatus.
			validate();
			
		} else if (selection == propertyNameCombo) {
			// Picking an item from the combo list reruns the name-based typing of the radios.
			handleValidatePropertyNameCombo();
		}
	}
	
	/**
	 * Types the radio buttons from the combo text, as detailed in the branches below.
	 */
	private void handleValidatePropertyNameCombo() {
		
		String comboText = propertyNameCombo.getText();
		
		validatePropertyName();
		
		// "dependency" in any case forces the dependency kind, but only while the combo is
		// enabled.
		if (comboText.equalsIgnoreCase("dependency") && propertyNameCombo.isEnabled()) {
			booleanProperty.setEnabled(false);
			booleanProperty.setSelection(false);
			
			stringProperty.setEnabled(false);
			stringProperty.setSelection(false);
			
			numberProperty.setEnabled(false);
			numberProperty.setSelection(false);
			
			dependencyProperty.setEnabled(true);
			dependencyProperty.setSelection(true);
			
			complexProperty.setEnabled(false);
			complexProperty.setSelection(false);
		} else if (initialPropertyMap.containsKey(comboText)) {
			// An existing name's value type locks the radios to that type.
			int propertyValueType = initialPropertyMap.get(comboText).getValue().getValueType();
			updatePropertyTypeEnableState(propertyValueType);
			
			// if the type is complex, automatically load in the current structure
			if (propertyValueType == 3) {
				// Type 3 loads the existing child structure; any other type clears the table rows.
				updateComplexPropertyTypeStructure(initialPropertyMap.get(comboText));
			} else {
				updateComplexPropertyTypeStructure(null);
			}
		} else {
			// A new name re-enables all radios and keeps the current selection.
			isComplexStructureSet = false;
			updatePropertyTypeEnableState(-1);
		}
	}
	
	/**
     * Relabels the OK button.
	 */
	@Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        Button b = super.createButton(parent, id, label, defaultButton);
        
        // Only the OK button gets a new label; the other buttons keep their default text.
        if (id == OK) {
        	b.setText(Messages.AddNewMetadataPropertyDialog_BUTTON_OK);
        }
        
        return b;
    }
	
    /***
	 * Update the enable state of OK button to be disabled by default
	 * 
	 * @see org.eclipse.jface.dialogs.StatusDialog#updateButtonsEnableState(org.eclipse.core.runtime.IStatus)
	 */
	@Override
    protected void updateButtonsEnableState(IStatus status) {
		super.updateButtonsEnableState(status);
		
		// The first status update disables OK whatever its status, so OK is off when the dialog
		// opens; later updates follow the status.
		if (!initialState) {
			getButton(OK).setEnabled(false);
			initialState = true;
		}
	}

}
