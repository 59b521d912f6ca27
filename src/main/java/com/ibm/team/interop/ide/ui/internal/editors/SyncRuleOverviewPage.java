package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.PropertyMapping;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.ide.ui.internal.ConstrainedTableViewer;
import com.ibm.team.interop.ide.ui.internal.TableColumnInfo;
import com.ibm.team.interop.ide.ui.internal.TeamAreaSelectorControl;
import com.ibm.team.interop.ide.ui.internal.WidgetUtil;
import com.ibm.team.interop.rcp.ui.internal.SyncRuleWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Overview page for the Sync Rule editor.
 */
public class SyncRuleOverviewPage extends TeamFormPage {
    
    /**
     * Column indices of the property mapping table. They must match the positions in
     * PROPERTY_MAPPINGS_COLUMN_INFO, because they are used for getColumn lookups, as switch cases
     * in the sort comparator and by the label provider.
     */
    static final int        ITEM_IDENTIFIER_COLUMN                   = 0;
    static final String     ITEM_IDENTIFIER_COLUMN_NAME              = Messages.SyncRuleOverviewPage_ITEM_IDENTIFIER_COLUMN_HEADER;
	static final int        ITEM_PROPERTY_COLUMN                     = 1;
	static final String     ITEM_PROPERTY_COLUMN_NAME                = Messages.SyncRuleOverviewPage_ITEM_PROPERTY_COLUMN_HEADER;
	static final int        DIRECTION_COLUMN                         = 2;
	static final String     DIRECTION_COLUMN_NAME                    = Messages.SyncRuleOverviewPage_DIRECTION_COLUMN_HEADER;
    static final int        EXTERNAL_IDENTIFIER_COLUMN               = 3;
    static final String     EXTERNAL_IDENTIFIER_COLUMN_NAME          = Messages.SyncRuleOverviewPage_EXTERNAL_IDENTIFIER_COLUMN_HEADER;
	static final int        EXTERNAL_PROPERTY_COLUMN                 = 4;
	static final String     EXTERNAL_PROPERTY_COLUMN_NAME            = Messages.SyncRuleOverviewPage_EXTERNAL_PROPERTY_COLUMN_HEADER;
	
	static final int        IMAGE_COLUMN_WIDTH                       = 80;
	
	/**
	 * Weights add up to 100: the two property name columns get 35 each and the identifier and
	 * direction columns get 10 each, so the property names take most of the table width.
	 */
	static final TableColumnInfo[] PROPERTY_MAPPINGS_COLUMN_INFO            = {
	    new TableColumnInfo(ITEM_IDENTIFIER_COLUMN, SWT.LEFT, new ColumnWeightData(10, true), ITEM_IDENTIFIER_COLUMN_NAME, null),
		new TableColumnInfo(ITEM_PROPERTY_COLUMN, SWT.LEFT, new ColumnWeightData(35, true), ITEM_PROPERTY_COLUMN_NAME, null),
		new TableColumnInfo(DIRECTION_COLUMN, SWT.LEFT, new ColumnWeightData(10, true), DIRECTION_COLUMN_NAME, null),
		new TableColumnInfo(EXTERNAL_IDENTIFIER_COLUMN, SWT.LEFT, new ColumnWeightData(10, true), EXTERNAL_IDENTIFIER_COLUMN_NAME, null),
		new TableColumnInfo(EXTERNAL_PROPERTY_COLUMN, SWT.LEFT, new ColumnWeightData(35, true), EXTERNAL_PROPERTY_COLUMN_NAME, null)
	};
	
	/**
	 * Listener that will reload the contents of the page when the working copy becomes valid.
	 */
	private IChangeListener fWorkingCopyListener = new IChangeListener() {
		// Reacts only when the working copy's validity property changes and the copy is now valid.
		// The page reloads only when it has no unsaved edits, so pending user changes are not
		// overwritten. fInitialized is cleared before refresh so that refresh's own widget updates
		// do not mark the page dirty; refresh sets it back to true when it finishes.
		public void changed(Object source, Object property) {
			if (property != IWorkingCopy.PROP_VALID)
				return;
			if (!fWorkingCopy.isValid())
				return;
			if (!isDirty()) {
				fInitialized = false;
				refresh();
			}
		}
	};
	
	/**
	 * Listener that will be notified of changes in preferences.
	 */
	private IPropertyChangeListener fPreferencePropertyChangeListener = new IPropertyChangeListener() {
        // Keeps this page's "show archived" checkbox in step with the shared preference, which any
        // open sync rule editor may change. The new value may arrive as a Boolean or a String
        // depending on how it was stored; String values are parsed with Boolean.parseBoolean, and
        // any other type, including null, unchecks the box.
        public void propertyChange(PropertyChangeEvent event) {
            if (event.getProperty().equals("syncRuleEditor.showArchivedTeamAreas")) { //$NON-NLS-1$
                Object newValue = event.getNewValue();
                if (newValue instanceof Boolean)
                    fShowArchivedButton.setSelection(((Boolean) newValue).booleanValue());
                else if (newValue instanceof String)
                    fShowArchivedButton.setSelection(Boolean.parseBoolean(newValue.toString()));
                else
                    fShowArchivedButton.setSelection(false);
                // Applies the new filter to the team area selector and also writes the checkbox
                // value back to the preference store.
                archiveFilterSelected();
            }                
        }
    };
	
	/**
	 * Listener that will mark the page as dirty.
	 */
	private SelectionListener fPageDirtySelectionListener = new SelectionListener() {
        // Both default selection (such as Enter) and normal selection mark the page dirty;
        // setPageDirty ignores them until the page has finished initializing.
        public void widgetDefaultSelected(SelectionEvent e) {
            setPageDirty(true);           
        }
        public void widgetSelected(SelectionEvent e) {
            setPageDirty(true);
        }
	}; 
	
	/**
	 * Listener that will mark the page as dirty.
	 */
	private ModifyListener fPageDirtyModifyListener = new ModifyListener() {
        // Fires on every text change, including programmatic ones, which is why setPageDirty
        // checks fInitialized.
        public void modifyText(ModifyEvent e) {
            setPageDirty(true);
        }
	};
	
	/**
	 * Listener that will mark the current mapping as dirty.
	 */
	private SelectionListener fMappingDirtySelectionListener = new SelectionListener() {
        // Marks the selected property mapping dirty; setMappingDirty then also dirties the page
        // and commits the mapping details at once.
        public void widgetDefaultSelected(SelectionEvent e) {
            setMappingDirty(true);            
        }
        public void widgetSelected(SelectionEvent e) {
            setMappingDirty(true);
        }
	}; 
	
	/**
	 * Listener that will mark the current mapping as dirty.
	 */
	private ModifyListener fMappingDirtyModifyListener = new ModifyListener() {
        // Text changes in mapping detail combos go through the same path, so each keystroke is
        // copied into the current mapping.
        public void modifyText(ModifyEvent e) {
            setMappingDirty(true);
        }
	};
	
	/**
	 * Listener that will refresh the property mapping table when the user selects
	 * a column to sort by.
	 */
	private SelectionListener fPropertyMappingColumnSortListener = new SelectionAdapter() {
        // Clicking the column that is already the sort column flips the direction between SWT.UP
        // and SWT.DOWN; clicking another column makes it the sort column and keeps the current
        // direction. Only the item property and external property columns have this listener.
        public void widgetSelected(SelectionEvent e) {
            TableColumn column = (TableColumn) e.getSource();
            TableColumn sortColumn = fPropertyMappingTable.getSortColumn();
            if (column == sortColumn) {
                int currentDirection = fPropertyMappingTable.getSortDirection();
                fPropertyMappingTable.setSortDirection(
                        currentDirection == SWT.UP ? SWT.DOWN : SWT.UP);
            }
            else {
                fPropertyMappingTable.setSortColumn(column);
            }
            
            // Re-order the displayed mappings.
            fPropertyMappingTableViewer.refresh();
        }
	};
	
    /**
     * The viewer comparator that sorts the property mapping table, as specified by the user.
     */
    private ViewerComparator fPropertyMappingViewerComparator =
    		new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                // With no sort column the index defaults to 0, which in this table is the item
                // identifier column and falls to the default case.
                Table table = ((TableViewer) viewer).getTable();
                TableColumn sortColumn = table.getSortColumn();
                int columnIndex = sortColumn == null ? 0 : table.indexOf(sortColumn);
                int direction = table.getSortDirection();
                
                IPropertyMapping m1 = (IPropertyMapping) e1;
                IPropertyMapping m2 = (IPropertyMapping) e2;
                String s1, s2;
                // Only the two property name columns sort; every other column treats all rows as
                // equal, so no reordering is done by them.
                switch (columnIndex)
                {
                case ITEM_PROPERTY_COLUMN:
                    // Compares the display names the user sees, looked up by each mapping's
                    // internal property name, not the internal names themselves.
                    s1 = fItemPropertyChoices.getDisplayNameByAlternateName(m1.getItemPropertyName());
                    s2 = fItemPropertyChoices.getDisplayNameByAlternateName(m2.getItemPropertyName());
                    break;
                    
                case EXTERNAL_PROPERTY_COLUMN:
                    s1 = fExternalPropertyChoices.getDisplayNameByAlternateName(m1.getExternalPropertyName());
                    s2 = fExternalPropertyChoices.getDisplayNameByAlternateName(m2.getExternalPropertyName());
                    break;

                default:
                    return 0;
                }
                
                // A property whose name has no matching choice yields a null display name; it
                // compares as the empty string, so such rows sort first in ascending order.
                if (s1 == null)
                    s1 = EMPTY;
                if (s2 == null)
                    s2 = EMPTY;
                // Example: "owner" against "Summary" ignoring case gives a negative result, so
                // with SWT.UP "owner" comes first; with SWT.DOWN the result is negated and
                // "Summary" comes first.
                int result = s1.compareToIgnoreCase(s2);
                return direction == SWT.UP ? result : -result;
            }
	}; 
	
	/**
	 * IElementComparer for property mappings (used to choose viewer update methods).
	 */
	private IElementComparer fPropertyMappingElementComparer = new IElementComparer() {
        // The viewer uses this comparer when it matches elements in refresh, update and
        // setSelection. Two PropertyMapping objects are equal when their built strings match, so a
        // mapping matches another instance with the same field values; other element types fall
        // back to their own equals. Two nulls are equal and a null never equals a non-null
        // element.
        public boolean equals(Object a, Object b) {
            if (a == null) {
                if (b == null)
                    return true;
                else
                    return false;
            }
            if (b == null)
                return false;
            if (a instanceof PropertyMapping && b instanceof PropertyMapping) {
                PropertyMapping m1 = (PropertyMapping) a;
                PropertyMapping m2 = (PropertyMapping) b;
                return propertyMappingToString(m1).equals(propertyMappingToString(m2));
            }
            else {
                return a.equals(b);
            }            
        }

        // Must agree with equals: PropertyMapping elements hash their built string, so elements
        // equal by content produce the same hash code.
        public int hashCode(Object element) {
            if (!(element instanceof PropertyMapping))
                return element.hashCode();
            else
                return propertyMappingToString((PropertyMapping) element).hashCode();
        }
        
        // Concatenates the six string fields, with null written as "null", followed by the five
        // flags as "true" or "false", without separators between them.
        private String propertyMappingToString(PropertyMapping e) {
            StringBuilder s = new StringBuilder();
            s.append(safeString(e.getExternalPropertyName()));
            s.append(safeString(e.getItemPropertyName()));
            s.append(safeString(e.getReferenceSyncRule()));
            s.append(safeString(e.getRequiredExternalProperties()));
            s.append(safeString(e.getRequiredItemProperties()));
            s.append(safeString(e.getTransformExtension()));
            s.append(Boolean.toString(e.isExternalIdentifier()));
            s.append(Boolean.toString(e.isExternalModifier()));
            s.append(Boolean.toString(e.isIncoming()));
            s.append(Boolean.toString(e.isItemIdentifier()));
            s.append(Boolean.toString(e.isOutgoing()));
            return s.toString();
        }
        
        private String safeString(String s) {
            return s == null ? "null" : s;  //$NON-NLS-1$
        }
	};
	
	/**
	 * Job that fetches external type info.
	 */
	private final FetchExternalTypeInfoJob fFetchExternalTypeInfoJob = new FetchExternalTypeInfoJob();
    
    /**
     * Comparator for value mappings.
     */
    private Comparator<IValueMapping> fValueMappingComparator =
    		new Comparator<IValueMapping>() {
        // Orders value mappings by item value ignoring case, with null values compared as empty
        // strings. editValueMappings uses it to sort the current mappings before building the
        // dialog's value choices.
        public int compare(IValueMapping o1, IValueMapping o2) {
            String s1 = o1.getItemValue();
            if (s1 == null)
                s1 = EMPTY;
            String s2 = o2.getItemValue();
            if (s2 == null)
                s2 = EMPTY;
            return s1.compareToIgnoreCase(s2);
        }
    };
    
    /**
     * The viewer comparator that sorts the value mapping table, as specified by the user.
     */
    private ViewerComparator fValueMappingViewerComparator =
    		new ViewerComparator() {
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            // With no sort column the index defaults to 0, which here is the item value column, so
            // the table still sorts by item value.
            Table table = ((TableViewer) viewer).getTable();
            TableColumn sortColumn = table.getSortColumn();
            int columnIndex = sortColumn == null ? 0 : table.indexOf(sortColumn);
            int direction = table.getSortDirection();
            
            IValueMapping m1 = (IValueMapping) e1;
            IValueMapping m2 = (IValueMapping) e2;
            String s1, s2;
            switch (columnIndex)
            {
            // Unlike the property table, the raw stored values are compared, since value mappings
            // have no display name lookup.
            case ITEM_VALUE_COLUMN:
                s1 = m1.getItemValue();
                s2 = m2.getItemValue();
                break;
                
            case EXTERNAL_VALUE_COLUMN:
                s1 = m1.getExternalValue();
                s2 = m2.getExternalValue();
                break;

            default:
                return 0;
            }
            
            if (s1 == null)
                s1 = EMPTY;
            if (s2 == null)
                s2 = EMPTY;
            // Example: item values "low" and "High" compare positive ignoring case, so "High"
            // sorts first with SWT.UP and last with SWT.DOWN.
            int result = s1.compareToIgnoreCase(s2);
            return direction == SWT.UP ? result : -result;
        }
    };
    
    /**
     * Listener that will refresh the value mapping table when the user selects
     * a column to sort by.
     */
    private SelectionListener fValueMappingColumnSortListener = new SelectionAdapter() {
        // Same toggle rule as the property table: clicking the current sort column flips its
        // direction, clicking another column makes it the sort column.
        public void widgetSelected(SelectionEvent e) {
            Table table = fValueMappingsTableViewer.getTable();
            TableColumn column = (TableColumn) e.getSource();
            TableColumn sortColumn = table.getSortColumn();
            if (column == sortColumn) {
                int currentDirection = table.getSortDirection();
                table.setSortDirection(currentDirection == SWT.UP ? SWT.DOWN : SWT.UP);
            }
            else {
                table.setSortColumn(column);
            }
            
            // Re-order the displayed mappings.
            fValueMappingsTableViewer.refresh();
        }
    };
    
	/**
	 * Page identifier passed to the form page superclass.
	 */
	private static final String PAGE_ID = "com.ibm.team.interop.ide.ui.SyncRuleEditor.Overview"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.SyncRuleOverviewPage_OVERVIEW_PAGE_TITLE;
	
	/**
	 * Held as int so they can be passed straight to String.indexOf and lastIndexOf.
	 */
	private static final int DOT_CHAR = '.';
	private static final int COLON_CHAR = ':';
	
	/**
	 * A fresh empty string used as the null substitute in comparisons, as text for spacer labels,
	 * and as the qualifier map key for type info without a qualifier ID.
	 */
	private static final String EMPTY = new String();
	
	/**
	 * Column indices of the value mapping table; they must match VALUE_MAPPINGS_COLUMN_INFO and
	 * are used by the comparator and the label provider.
	 */
	private static final int ITEM_VALUE_COLUMN = 0;
	private static final String ITEM_VALUE_COLUMN_NAME = Messages.SyncRuleOverviewPage_ITEM_VALUE_COLUMN_HEADER;
	private static final int EXTERNAL_VALUE_COLUMN = 1;
	private static final String EXTERNAL_VALUE_COLUMN_NAME = Messages.SyncRuleOverviewPage_EXTERNAL_VALUE_COLUMN_HEADER;
	
	/**
	 * Two equal-weight columns, 50 each, so item and external values share the width evenly.
	 */
	private static final TableColumnInfo[] VALUE_MAPPINGS_COLUMN_INFO = {
		new TableColumnInfo(ITEM_VALUE_COLUMN, SWT.LEFT, new ColumnWeightData(50, true), ITEM_VALUE_COLUMN_NAME, null),
		new TableColumnInfo(EXTERNAL_VALUE_COLUMN, SWT.LEFT, new ColumnWeightData(50, true), EXTERNAL_VALUE_COLUMN_NAME, null)
	};
	
	/**
	 * Source of the sync rule being edited and of manager, type, transformer and repository info;
	 * the page reads from and writes into it.
	 */
	private final SyncRuleWorkingCopy fWorkingCopy;
	private final ResourceManager fResourceManager;
	
	/**
	 * Item side lookups filled by loadManagerInfo: manager ID to manager info, item type name to
	 * the managers offering it, and item type name to a map from qualifier ID (EMPTY for none) to
	 * type info.
	 */
	private final Map<String, IManagerInfoDTO> fItemManagerToManagerInfoMap = new HashMap<String, IManagerInfoDTO>();
	private final Map<String, List<IManagerInfoDTO>> fItemTypeToManagerInfoMap = new HashMap<String, List<IManagerInfoDTO>>();
	private final Map<String, Map<String, ITypeInfoDTO>> fItemTypeToTypeInfoMap = new HashMap<String, Map<String, ITypeInfoDTO>>();
	
	/**
	 * External side lookups. The manager map is filled by loadManagerInfo; the short-name map is
	 * filled by the fetch job, keyed by the last dotted segment of each external type name, so
	 * typed text can be resolved.
	 */
	private final Map<String, IManagerInfoDTO> fExternalManagerToManagerInfoMap = new HashMap<String, IManagerInfoDTO>();
	private final Map<String, List<IManagerInfoDTO>> fExternalTypeToManagerInfoMap = new HashMap<String, List<IManagerInfoDTO>>();
	private final Map<String, ITypeInfoDTO> fShortExternalTypeToTypeInfoMap = new HashMap<String, ITypeInfoDTO>();
	
	/**
	 * Each ComboChoices holds the current entries for one combo; each entry pairs a display name
	 * with an alternate name (the internal name or ID, used for lookups from stored rule values)
	 * and a value object read back by getComboSelection.
	 */
	private final WidgetUtil.ComboChoices<ITypeInfoDTO> fItemTypeChoices = 
			new WidgetUtil.ComboChoices<ITypeInfoDTO>();
	private final WidgetUtil.ComboChoices<ITypeInfoDTO> fItemTypeQualifierChoices = 
			new WidgetUtil.ComboChoices<ITypeInfoDTO>();
	private final WidgetUtil.ComboChoices<IManagerInfoDTO> fItemManagerChoices =
			new WidgetUtil.ComboChoices<IManagerInfoDTO>();
	private final WidgetUtil.ComboChoices<IExternalRepositoryConnection> fExternalRepositoryChoices =
			new WidgetUtil.ComboChoices<IExternalRepositoryConnection>();
	private final WidgetUtil.ComboChoices<ITypeInfoDTO> fExternalTypeChoices =
			new WidgetUtil.ComboChoices<ITypeInfoDTO>();
	private final WidgetUtil.ComboChoices<IManagerInfoDTO> fExternalManagerChoices = 
			new WidgetUtil.ComboChoices<IManagerInfoDTO>();
	
	/**
	 * fPageDirty means the page has uncommitted edits; isDirty also consults the superclass state.
	 */
	private boolean fPageDirty;
	private boolean fMappingDirty;		// mapping details are dirty
	/**
	 * False while the page fills its own widgets; while false, setPageDirty and setMappingDirty do
	 * nothing, so programmatic updates never count as edits.
	 */
	private boolean fInitialized;
	
	private Combo fItemTypeCombo;
	private Combo fItemTypeQualifierCombo;
	private Combo fItemManagerCombo;
	private Combo fExternalRepositoryCombo;
	private Combo fExternalTypeCombo;
	private Combo fExternalManagerCombo;
	private Label fEnabledTeamAreasLabel;
	private TeamAreaSelectorControl fTeamAreaSelector;
	private Button fShowArchivedButton;
	private Spinner fMaxCycleCountSpinner;
	private Button fSyncAllItemStatesButton;
	private Table fPropertyMappingTable;
	private TableViewer fPropertyMappingTableViewer;
	private Button fInitializePropertyMappingsButton;
	private Button fAddPropertyMappingsButton;
	private Button fRemovePropertyMappingsButton;
	
	/**
	 * Also passed to PropertyMappingLabelProvider, so rebuilding these lists changes the property
	 * names shown in the table.
	 */
	private final WidgetUtil.ComboChoices<IPropertyInfoDTO> fItemPropertyChoices =
			new WidgetUtil.ComboChoices<IPropertyInfoDTO>();
	private final WidgetUtil.ComboChoices<IPropertyInfoDTO> fExternalPropertyChoices =
			new WidgetUtil.ComboChoices<IPropertyInfoDTO>();
	/**
	 * Filled once by createSyncDirectionChoices and reused for the details combo and the property
	 * mapping dialog.
	 */
	private final WidgetUtil.ComboChoices<SyncDirection> fSyncDirectionChoices =
			new WidgetUtil.ComboChoices<SyncDirection>();
	/**
	 * Entries use sync rule names as both display name and value, with no alternate name.
	 */
	private final WidgetUtil.ComboChoices<String> fReferenceSyncRuleChoices =
			new WidgetUtil.ComboChoices<String>();
	private final WidgetUtil.ComboChoices<ITransformerInfoDTO> fValueTransformerChoices =
			new WidgetUtil.ComboChoices<ITransformerInfoDTO>();
	
	/**
	 * The property mapping shown in the details group. It is null unless exactly one row is
	 * selected, and commitMappingDetails writes into it.
	 */
	private IPropertyMapping fCurrentMapping;
	
	/**
	 * Parent of all mapping detail controls; disabling it disables editing when zero or several
	 * mappings are selected.
	 */
	private Composite fMappingDetailsComposite;
	private Button fNoItemPropertyButton;
	private Button fNoExternalPropertyButton;
	private Combo fItemPropertyNameCombo;
	private Combo fSyncDirectionCombo;
	private Combo fExternalPropertyNameCombo;
	private Button fItemIdentifierButton;
	private Button fExternalIdentifierButton;
	private Button fExternalModifierButton;
	private Button fNoTransformButton;
	private Combo fReferenceSyncRuleCombo;
	private Combo fValueTransformerCombo;
	private Hyperlink fRequiredPropertiesLink;
	private TableViewer fValueMappingsTableViewer;
	private Button fInitializeValueMappingsButton;
	private Button fAddValueMappingsButton;
	private Button fRemoveValueMappingsButton;
	private Button fChangeValueMappingButton;
	
	/**
	 * Create a new instance.
	 */
	public SyncRuleOverviewPage(FormEditor editor, SyncRuleWorkingCopy workingCopy, ResourceManager resourceManager) {
		// Only stores the collaborators; widgets are created later in createFormContent and filled
		// by refresh.
		super(editor, PAGE_ID, PAGE_TITLE);
		fWorkingCopy = workingCopy;
		fResourceManager = resourceManager;
	}
	
	/**
	 * Lays the body out in two columns: the type mapping section with a width hint of 200 on the
	 * left, and the property mapping section, which grabs the remaining space with a minimum width
	 * of 300, on the right.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		// Form
		ScrolledForm form = managedForm.getForm();
		
		// Body
		Composite body = form.getBody();
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getFormBodyMargins()).spacing(LayoutConstants2.getFormBodySpacing()).applyTo(body);

		// Type mapping section
		Section typeMappingSection = createTypeMappingSection(body);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true).hint(200, SWT.DEFAULT).applyTo(typeMappingSection);
		
		// Property mapping section.
		Section propertyMappingSection = createPropertyMappingSection(body);
		// The working copy listener is added only after all widgets exist, because it can call
		// refresh, which fills them; dispose removes it.
		GridDataFactory.fillDefaults().grab(true, true).minSize(300, SWT.DEFAULT).applyTo(propertyMappingSection);
		
		// Add listeners.
		fWorkingCopy.addListener(fWorkingCopyListener);
		
		// Setup help.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(body, "com.ibm.team.interop.ide.ui.syncRuleEditorOverview"); //$NON-NLS-1$
	}
	
	@Override
	public void dispose() {
		// Removes the two listeners this page registered, the working copy listener and the
		// preference listener added in createTypeMappingSection.
		fWorkingCopy.removeListener(fWorkingCopyListener);
        InteropIdeUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(fPreferencePropertyChangeListener);
		super.dispose();
	}
	
	@Override
	public boolean isDirty() {
		// The page tracks its own dirty state in addition to the dirty
		// state tracked by the superclass.  The page is dirty if either
		// of them says so.
	    
	    if (!fPageDirty) {
	        if (!super.isDirty())
	            return false;
	    }
	    
	    return true;
	}
	
	/**
	 * The state of the page has changed.
	 * @param dirty new state of the page
	 */
	public void setPageDirty(boolean dirty) {
		// Ignored until the page is initialized. The combined dirty state is read before the flag
		// changes, and PROP_DIRTY is fired only when the requested state differs from it; for
		// example, a clean page set to dirty fires once, and a second call with true fires
		// nothing.
		if (fInitialized) {
			boolean wasDirty = isDirty();
			fPageDirty = dirty;
			if (dirty != wasDirty)
				firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}
	
	/**
	 * Reset the dirty and initialized state before a reload.
	 */
	public void prepareForReload() {
		// Dirty is cleared first, while fInitialized is still true, because setPageDirty does
		// nothing once the page is marked uninitialized. The page then counts as uninitialized, so
		// the next refresh fills widgets without dirtying it.
		setPageDirty(false);
		fInitialized = false;
	}
	
	/**
	 * Order matters: choices must be loaded before selections are set, and item type dependent
	 * lists must be rebuilt before their selections are made.
	 */
	public void refresh() {
		// Load all of the item and external manager information
		loadManagerInfo();
		
		// Sync item type and sub-type.
		ISyncRule syncRule = fWorkingCopy.getSyncRule();
		// The stored qualified type name is matched against the alternate names in the item type
		// choices to find the entry to select.
		String syncItemTypeName = syncRule.getQualifiedSyncItemTypeName();
		WidgetUtil.setComboChoices(fItemTypeCombo, fItemTypeChoices, false);
		WidgetUtil.setComboSelection(fItemTypeCombo, fItemTypeChoices.getDisplayNameByAlternateName(syncItemTypeName), fItemTypeChoices);
		
		// Rebuilds the item manager and qualifier choices for the type just selected, so the
		// qualifier and manager selections below are made from the matching lists.
		itemTypeSelected();
		
		WidgetUtil.setComboChoices(fItemTypeQualifierCombo, fItemTypeQualifierChoices, false);
		WidgetUtil.setComboSelection(fItemTypeQualifierCombo, fItemTypeQualifierChoices.getDisplayNameByAlternateName(syncRule.getSyncItemTypeQualifier()), fItemTypeQualifierChoices);
		
		// Item manager.
		WidgetUtil.setComboChoices(fItemManagerCombo, fItemManagerChoices, false);
		String itemManagerName = syncRule.getItemManager();
		WidgetUtil.setComboSelection(fItemManagerCombo, fItemManagerChoices.getDisplayNameByAlternateName(itemManagerName), fItemManagerChoices);
		
		// External repository
		WidgetUtil.setComboChoices(fExternalRepositoryCombo, fExternalRepositoryChoices, false);
		IExternalRepositoryConnection externalRepository = fWorkingCopy.getExternalRepositoryConnection();
		// With no connection the "none" entry is selected by its display name; otherwise the
		// connection's name is the display name, as loadManagerInfo adds repositories by name.
		String externalRepositoryName = externalRepository == null ? Messages.SyncRuleOverviewPage_CHOICE_NONE : externalRepository.getName();
		WidgetUtil.setComboSelection(fExternalRepositoryCombo, externalRepositoryName, fExternalRepositoryChoices);
		
		// External manager and external type.  The external type choices
		// are updated later by the fetch job.
		WidgetUtil.setComboChoices(fExternalManagerCombo, fExternalManagerChoices, false);
		String externalManagerName = syncRule.getExternalManager();
		WidgetUtil.setComboSelection(fExternalManagerCombo, fExternalManagerChoices.getDisplayNameByAlternateName(externalManagerName), fExternalManagerChoices);
		// loadManagerInfo has just emptied the external type choices, so this selection usually
		// finds no entry; when the fetch job is scheduled on an uninitialized page it reselects
		// the rule's external type once types arrive.
		WidgetUtil.setComboSelection(fExternalTypeCombo, fExternalTypeChoices.getDisplayNameByAlternateName(syncRule.getExternalTypeName()), fExternalTypeChoices);
		// Schedules the external type fetch or clears the external type choices, depending on
		// whether both the manager and the repository are set.
		externalManagerOrRepositorySelected();
		
		// Item and external property lists
		createItemPropertyChoices(getSelectedItemTypeInfo());
		createExternalPropertyChoices(getSelectedExternalTypeInfo());
		
		// Cycle count.
		fMaxCycleCountSpinner.setSelection(syncRule.getMaxCycleCount());
		
		// Sync all item states.
		fSyncAllItemStatesButton.setSelection(syncRule.isSyncAllItemStates());
		
		// Property mappings.
		fPropertyMappingTableViewer.setInput(fWorkingCopy);
		
		// Enabled team areas.
		IProjectArea projectArea = fWorkingCopy.getProjectArea();
		// Team areas can only be shown when a project area is known; otherwise the selector and
		// its count label keep their earlier state.
		if (projectArea != null) {
			fTeamAreaSelector.setSelectedTeamAreas(projectArea, 
					fWorkingCopy.getSyncRule().getEnabledTeamAreas(), fShowArchivedButton.getSelection());
		    updateEnabledTeamAreasLabel();
		}
		
		// Update component enablement.
		itemTypeSelectionChanged();
		propertyMappingSelectionChanged((IStructuredSelection) fPropertyMappingTableViewer.getSelection());
		
		// Done initializing the page.
		fInitialized = true;
	}

	public void commit() {
		
		// Nothing is written unless some widget edit marked the page dirty.
		if (!fPageDirty)
			return;
			
		ISyncRule syncRule = fWorkingCopy.getSyncRule();
		String itemTypeString = null;

		// Save the type selected in the combo.  Its name is a dotted
		// name like "teamEnterprise.workItem.defect".
		ITypeInfoDTO typeInfo = WidgetUtil.getComboSelection(fItemTypeCombo, fItemTypeChoices);
		// The "none" entry carries a null value, so choosing it, or any entry without a name,
		// clears the sync item type.
		if (typeInfo != null)
			itemTypeString = typeInfo.getName();
		if (itemTypeString == null || itemTypeString.length() == 0)
			syncRule.setSyncItemType(null);
		else {
			syncRule.setQualifiedSyncItemTypeName(itemTypeString);
		}
		
		// Save the selected type qualifier, which is either the identifier
		// for an existing type qualifier or the string the user has entered.
		ITypeInfoDTO subTypeInfo = WidgetUtil.getComboSelection(fItemTypeQualifierCombo, fItemTypeQualifierChoices);
		// A chosen list entry stores its qualifier ID; otherwise the typed text is stored
		// verbatim, possibly empty.
		if (subTypeInfo != null)
			syncRule.setSyncItemTypeQualifier(subTypeInfo.getQualifierId());
		else
			syncRule.setSyncItemTypeQualifier(fItemTypeQualifierCombo.getText());
		
		// Save the selected item manager identifier.
		IManagerInfoDTO managerInfo = WidgetUtil.getComboSelection(fItemManagerCombo, fItemManagerChoices);
		// The "none" entry has no value, so the item manager is stored as null.
		if (managerInfo != null)
			syncRule.setItemManager(managerInfo.getId());
		else
			syncRule.setItemManager(null);
		
		// Save the selected external repository connection.
		IExternalRepositoryConnection externalRepository = 
				WidgetUtil.getComboSelection(fExternalRepositoryCombo, fExternalRepositoryChoices);
		// Both the rule and the working copy's current connection are updated, so a later refresh
		// shows the same connection; choosing "none" stores null in both.
		syncRule.setExternalRepository(externalRepository);
		fWorkingCopy.updateExternalRepositoryConnection(externalRepository);
		
		// Save the external type name, either from the selected type or
		// from the text the user has entered.
		typeInfo = WidgetUtil.getComboSelection(fExternalTypeCombo, fExternalTypeChoices);
		// An external type chosen from the list stores its full name; typed text is stored as
		// entered.
		if (typeInfo != null)
			syncRule.setExternalTypeName(typeInfo.getName());
		else
			syncRule.setExternalTypeName(fExternalTypeCombo.getText());
		
		// Save the selected external manager identifier.
		managerInfo = WidgetUtil.getComboSelection(fExternalManagerCombo, fExternalManagerChoices);
		if (managerInfo != null)
			syncRule.setExternalManager(managerInfo.getId());
		else
			syncRule.setExternalManager(null);
		
		// Save the enabled team areas.
		Collection<ITeamArea> enabledTeamAreas = fTeamAreaSelector.getExplicitlySelectedTeamAreas();
		// The rule's list object is kept and its contents are replaced with the areas explicitly
		// selected in the selector.
		syncRule.getEnabledTeamAreas().clear();
		for (ITeamArea teamArea : enabledTeamAreas)
			syncRule.getEnabledTeamAreas().add(teamArea);
		
		// Save the cycle count.
		syncRule.setMaxCycleCount(fMaxCycleCountSpinner.getSelection());
		
        // Save all item states.
        syncRule.setSyncAllItemStates(fSyncAllItemStatesButton.getSelection());

        // Save the mapping details.
        commitMappingDetails();
	}
	
	/**
	 * Create the type mapping section.
	 * @param parent a composite
	 * @return a new section
	 */
	private Section createTypeMappingSection(Composite parent) {
		// Stacks three composites in one column: the label and combo grid for types, managers and
		// repository, then the cycle count and item state options, then the team area selector.
		FormToolkit toolkit = getManagedForm().getToolkit();
		
		Section section = createSection(toolkit, parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.TWISTIE, Messages.SyncRuleOverviewPage_TYPE_MAPPING_SECTION_TITLE);
		
		Composite sectionComposite = toolkit.createComposite(section, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(sectionComposite);
		section.setClient(sectionComposite);
		
		// Type mapping portion
		
		final int COMBO_WIDTH = 75;	// hint width for text fields and combos
		
		Composite typeMappingComposite = toolkit.createComposite(sectionComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(typeMappingComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(typeMappingComposite);
		
		// Item type.
		toolkit.createLabel(typeMappingComposite, Messages.SyncRuleOverviewPage_ITEM_TYPE_LABEL);
		// Read-only, so only listed types can be chosen; a selection cascades to the manager and
		// qualifier lists.
		fItemTypeCombo = new Combo(typeMappingComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(COMBO_WIDTH, SWT.DEFAULT).applyTo(fItemTypeCombo);
		fItemTypeCombo.setToolTipText(Messages.SyncRuleOverviewPage_ITEM_TYPE_TOOLTIP);
		
        // Listener: Mark page dirty.
        fItemTypeCombo.addModifyListener(fPageDirtyModifyListener);
        
		fItemTypeCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
				itemTypeSelected();
            }
		});

		// Sub-type.  This is a combo box where the user can either choose
		// from the set of known sub-types, or may type a generic sub-type
		// name.
		toolkit.createLabel(typeMappingComposite, Messages.SyncRuleOverviewPage_ITEM_TYPE_QUALIFIER_LABEL);
		// Editable, so a qualifier not in the list can be typed; commit stores that text when no
		// list entry is selected.
		fItemTypeQualifierCombo = new Combo(typeMappingComposite, SWT.DROP_DOWN);
		GridDataFactory.fillDefaults().grab(true, false).hint(COMBO_WIDTH, SWT.DEFAULT).applyTo(fItemTypeQualifierCombo);
		fItemTypeQualifierCombo.setToolTipText(Messages.SyncRuleOverviewPage_ITEM_TYPE_QUALIFIER_TOOLTIP);
        
        // Listener: Mark page dirty.
        fItemTypeQualifierCombo.addModifyListener(fPageDirtyModifyListener);
		
		// #	===========================================================================================
		// #	Item manager
		// #	===========================================================================================
		
		toolkit.createLabel(typeMappingComposite, Messages.SyncRuleOverviewPage_ITEM_MANAGER_LABEL);
		// Its entries are rebuilt by itemTypeSelected to only the managers registered for the
		// chosen item type.
		fItemManagerCombo = new Combo(typeMappingComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(COMBO_WIDTH, SWT.DEFAULT).applyTo(fItemManagerCombo);
		fItemManagerCombo.setToolTipText(Messages.SyncRuleOverviewPage_ITEM_MANAGER_TOOLTIP);
        
        // Listener: Mark page dirty.
        fItemManagerCombo.addModifyListener(fPageDirtyModifyListener);

        // #	===========================================================================================
		// #	External repository connection
		// #	===========================================================================================
		
		toolkit.createLabel(typeMappingComposite, Messages.SyncRuleOverviewPage_EXTERNAL_REPOSITORY_LABEL);
		fExternalRepositoryCombo = new Combo(typeMappingComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(COMBO_WIDTH, SWT.DEFAULT).applyTo(fExternalRepositoryCombo);
		fExternalRepositoryCombo.setToolTipText(Messages.SyncRuleOverviewPage_EXTERNAL_REPOSITORY_TOOLTIP);
        
        // Listener: Mark page dirty.
        fExternalRepositoryCombo.addModifyListener(fPageDirtyModifyListener);
        
		// External types can only be fetched with both a repository and a manager, so a change in
		// either combo triggers a new fetch.
		fExternalRepositoryCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
				externalManagerOrRepositorySelected();
            }
		});
		
		// # 	===========================================================================================
		// #	External manager ID
		// #	===========================================================================================
		
		toolkit.createLabel(typeMappingComposite, Messages.SyncRuleOverviewPage_EXTERNAL_MANAGER_LABEL);
		fExternalManagerCombo = new Combo(typeMappingComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(COMBO_WIDTH, SWT.DEFAULT).applyTo(fExternalManagerCombo);
		fExternalManagerCombo.setToolTipText(Messages.SyncRuleOverviewPage_EXTERNAL_MANAGER_TOOLTIP);
        
        // Listener: Mark page dirty.
        fExternalManagerCombo.addModifyListener(fPageDirtyModifyListener);
		
		// Same handler as the repository combo, for the same reason.
		fExternalManagerCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
				externalManagerOrRepositorySelected();
            }
		});
		
		//	===========================================================================================
		//	External type
		//	===========================================================================================
		
		toolkit.createLabel(typeMappingComposite, Messages.SyncRuleOverviewPage_EXTERNAL_TYPE_LABEL);
		// Editable; text typed here is resolved by getSelectedExternalTypeInfo through the
		// short-name map filled by the fetch job.
		fExternalTypeCombo = new Combo(typeMappingComposite, SWT.DROP_DOWN);
		GridDataFactory.fillDefaults().grab(true, false).hint(COMBO_WIDTH, SWT.DEFAULT).applyTo(fExternalTypeCombo);
		fExternalTypeCombo.setToolTipText(Messages.SyncRuleOverviewPage_EXTERNAL_TYPE_TOOLTIP);
        
        // Listener: Mark page dirty.
        fExternalTypeCombo.addModifyListener(fPageDirtyModifyListener);
		
        // The combo is both editable and dropdown, so no selection
        // listener is used.
		
		// Options portion.
		Composite optionsComposite = toolkit.createComposite(sectionComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(optionsComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(optionsComposite);
		
		// #	===========================================================================================
		// #	Cycle count
		// #	===========================================================================================
		
		toolkit.createLabel(optionsComposite, Messages.SyncRuleOverviewPage_CYCLE_COUNT_LABEL);
		fMaxCycleCountSpinner = new Spinner(optionsComposite, SWT.NONE);
		fMaxCycleCountSpinner.setToolTipText(Messages.SyncRuleOverviewPage_CYCLE_COUNT_TOOLTIP);
        
        // Listener: Mark page dirty.
        fMaxCycleCountSpinner.addModifyListener(fPageDirtyModifyListener);
		
		GridLayoutFactory.fillDefaults().generateLayout(fMaxCycleCountSpinner);
		
		// #	===========================================================================================
		// #	Sync all item states
		// #	===========================================================================================
		
		fSyncAllItemStatesButton = toolkit.createButton(optionsComposite, Messages.SyncRuleOverviewPage_SYNC_ALL_ITEM_STATES_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fSyncAllItemStatesButton);
		fSyncAllItemStatesButton.setToolTipText(Messages.SyncRuleOverviewPage_SYNC_ALL_ITEM_STATES_TOOLTIP);
        
        // Listener: Mark page dirty.
        fSyncAllItemStatesButton.addSelectionListener(fPageDirtySelectionListener);
		
		// #	===========================================================================================
		// #	Enabled team areas
		// #	===========================================================================================
		
		// Team area portion.
		Composite teamAreasComposite = toolkit.createComposite(sectionComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(teamAreasComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(teamAreasComposite);

		// Starts with a count of 0; updateEnabledTeamAreasLabel replaces it on refresh and after
		// each check change.
		fEnabledTeamAreasLabel = toolkit.createLabel(teamAreasComposite, 
				NLS.bind(Messages.SyncRuleOverviewPage_ENABLED_TEAM_AREAS_LABEL, Integer.valueOf(0)));
		fEnabledTeamAreasLabel.setToolTipText(Messages.SyncRuleOverviewPage_TEAM_AREA_SELECTOR_TOOLTIP);
		
		fTeamAreaSelector = new TeamAreaSelectorControl(teamAreasComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fTeamAreaSelector.getControl());
		// A check only dirties the page when the selector reports itself dirty, but the count
		// label is updated on every check change.
		fTeamAreaSelector.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
			    if (fTeamAreaSelector.isDirty())
			        setPageDirty(true);
				updateEnabledTeamAreasLabel();
			}
			
		});
		
		fShowArchivedButton = toolkit.createButton(teamAreasComposite, Messages.SyncRuleOverviewPage_SHOW_ARCHIVED_BUTTON_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().applyTo(fShowArchivedButton);
		// The initial checkbox state comes from the plugin preference shared by all sync rule
		// editors.
		boolean showArchived = InteropIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("syncRuleEditor.showArchivedTeamAreas"); //$NON-NLS-1$
		fShowArchivedButton.setSelection(showArchived);
		
		// Toggling the box applies the filter and stores the preference, which notifies the
		// preference listener of every open page.
		fShowArchivedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				archiveFilterSelected();
			}			
		});
		
		// Watch for changes in the property that controls whether archived
		// team areas are shown.  This allows all sync rule editors that are
		// open to update their team area list when the user uses this button
		// to change the preference.
		InteropIdeUIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(fPreferencePropertyChangeListener);
		
		return section;
	}
	
	/**
	 * Create the property mapping section.
	 * @param parent a composite
	 * @return a new section
	 */
	private Section createPropertyMappingSection(Composite parent) {
		// Two columns: the property mapping table with a button column beside it, and below them
		// the mapping details group spanning both columns.
		FormToolkit toolkit = getManagedForm().getToolkit();
		
		Section section = createSection(toolkit, parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.TWISTIE, Messages.SyncRuleOverviewPage_PROPERTY_MAPPINGS_SECTION_TITLE);

		Composite sectionComposite = toolkit.createComposite(section, SWT.NONE);
		section.setClient(sectionComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(sectionComposite);
		
		// Property mapping table portion.
		
		fPropertyMappingTableViewer = new ConstrainedTableViewer(toolkit, sectionComposite, SWT.MULTI | SWT.BORDER | SWT.LEFT | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, false);
		fPropertyMappingTable = fPropertyMappingTableViewer.getTable();
		fPropertyMappingTable.setHeaderVisible(true);
		fPropertyMappingTable.setLinesVisible(true);
		fPropertyMappingTable.setEnabled(true);
		
		// Columns are created from PROPERTY_MAPPINGS_COLUMN_INFO, so their indices follow the
		// column constants.
		TableColumnInfo.createColumns(fPropertyMappingTable, PROPERTY_MAPPINGS_COLUMN_INFO, fResourceManager);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fPropertyMappingTable);
		
		// Only the two property name columns respond to header clicks; the initial sort is by item
		// property in ascending order, matching what the comparator supports.
		fPropertyMappingTable.getColumn(ITEM_PROPERTY_COLUMN).addSelectionListener(fPropertyMappingColumnSortListener);
		fPropertyMappingTable.getColumn(EXTERNAL_PROPERTY_COLUMN).addSelectionListener(fPropertyMappingColumnSortListener);
		fPropertyMappingTable.setSortColumn(fPropertyMappingTable.getColumn(ITEM_PROPERTY_COLUMN));
		fPropertyMappingTable.setSortDirection(SWT.UP);
		
		fPropertyMappingTable.getColumn(ITEM_IDENTIFIER_COLUMN).setToolTipText(Messages.SyncRuleOverviewPage_ITEM_IDENTIFIER_COLUMN_TOOLTIP);
		fPropertyMappingTable.getColumn(EXTERNAL_IDENTIFIER_COLUMN).setToolTipText(Messages.SyncRuleOverviewPage_EXTERNAL_IDENTIFIER_COLUMN_TOOLTIP);
		fPropertyMappingTable.getColumn(DIRECTION_COLUMN).setToolTipText(Messages.SyncRuleOverviewPage_DIRECTION_COLUMN_TOOLTIP);
		
		fPropertyMappingTableViewer.setContentProvider(new PropertyMappingContentProvider());
		// The label provider holds the same choice objects the page rebuilds, so it always
		// resolves names against the current lists.
		fPropertyMappingTableViewer.setLabelProvider(new PropertyMappingLabelProvider(fItemPropertyChoices, fExternalPropertyChoices, fResourceManager));
		fPropertyMappingTableViewer.setComparator(fPropertyMappingViewerComparator);
		// With this comparer, update and setSelection find a mapping by its field values rather
		// than by object identity.
		fPropertyMappingTableViewer.setComparer(fPropertyMappingElementComparer);
		
		// Post-selection events drive the details refresh; JFace delays them during keyboard
		// navigation, so the details are not rebuilt for every row passed over.
		fPropertyMappingTableViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
				propertyMappingSelectionChanged((IStructuredSelection) event.getSelection());
            }
		});

		ConstrainedTableViewer.hookResizeHandler(section, fPropertyMappingTable, PROPERTY_MAPPINGS_COLUMN_INFO);
		
		// Property mapping button portion.
		
		Composite buttonComposite = toolkit.createComposite(sectionComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(buttonComposite);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.TOP).applyTo(buttonComposite);
		
		// Add button
		fAddPropertyMappingsButton = toolkit.createButton(buttonComposite, Messages.SyncRuleOverviewPage_PROPERTY_ADD_BUTTON_LABEL, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.TOP).applyTo(fAddPropertyMappingsButton);
		// Add opens a dialog offering only properties not yet mapped.
		fAddPropertyMappingsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editPropertyMappings(false);
			}
		});

		// Remove button
		fRemovePropertyMappingsButton = toolkit.createButton(buttonComposite, Messages.SyncRuleOverviewPage_PROPERTY_REMOVE_BUTTON_LABEL, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.TOP).applyTo(fRemovePropertyMappingsButton);
		// Removes every selected mapping from the sync rule.
		fRemovePropertyMappingsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removePropertyMappings();
			}
		});

		// Initialize button
		fInitializePropertyMappingsButton = toolkit.createButton(buttonComposite, Messages.SyncRuleOverviewPage_PROPERTY_INITIALIZE_BUTTON_LABEL, SWT.PUSH);
		fInitializePropertyMappingsButton.setToolTipText(Messages.SyncRuleOverviewPage_INITIALIZE_BUTTON_TOOLTIP);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.TOP).applyTo(fInitializePropertyMappingsButton);
		// Initialize asks the sync rule for candidate mappings instead of opening a dialog.
		fInitializePropertyMappingsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The "true," indicates we are auto-initializing.
				editPropertyMappings(true);
			}
		});
		
		// Property mapping details portion.
		
		Group detailsComposite = new Group(sectionComposite, SWT.NONE);
		// Kept in a field so refreshMappingDetails can enable or disable the whole group.
		fMappingDetailsComposite = detailsComposite;
		detailsComposite.setText(Messages.SyncRuleOverviewPage_MAPPING_DETAILS_LABEL);
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(detailsComposite);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(detailsComposite);
		
		// Property name portion.
		
		// Item property and external property.
		Composite propertyNameComposite = new Composite(detailsComposite, SWT.NONE);
		// Three-column grid: item property, sync direction, external property.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(propertyNameComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(propertyNameComposite);
		
		// Property names row.
		toolkit.createLabel(propertyNameComposite, Messages.SyncRuleOverviewPage_ITEM_PROPERTY_LABEL);
		toolkit.createLabel(propertyNameComposite, Messages.SyncRuleOverviewPage_SYNC_DIRECTION_LABEL);
		toolkit.createLabel(propertyNameComposite, Messages.SyncRuleOverviewPage_EXTERNAL_PROPERTY_LABEL);
		
		// Checking "None" clears and disables the item property combo.
		fNoItemPropertyButton = toolkit.createButton(propertyNameComposite, Messages.SyncRuleOverviewPage_NONE_BUTTON_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fNoItemPropertyButton);
		fNoItemPropertyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				noItemPropertyButtonSelected();
			}
		});
		
		// Empty spacer under the direction label, so the external "None" box lines up under the
		// external property label.
		toolkit.createLabel(propertyNameComposite, EMPTY);
		
		fNoExternalPropertyButton = toolkit.createButton(propertyNameComposite, Messages.SyncRuleOverviewPage_NONE_BUTTON_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fNoExternalPropertyButton);
		fNoExternalPropertyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				noExternalPropertyButtonSelected();
			}
		});
		
		// Property controls row
		fItemPropertyNameCombo = new Combo(propertyNameComposite, SWT.DROP_DOWN);
		GridDataFactory.fillDefaults().grab(true, false).hint(60, SWT.DEFAULT).applyTo(fItemPropertyNameCombo);
		fItemPropertyNameCombo.setToolTipText(Messages.SyncRuleOverviewPage_ITEM_PROPERTY_TOOLTIP);

		// Sync direction combo is read-only.
		fSyncDirectionCombo = new Combo(propertyNameComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(30, SWT.DEFAULT).applyTo(fSyncDirectionCombo);
		fSyncDirectionCombo.setToolTipText(Messages.SyncRuleOverviewPage_SYNC_DIRECTION_TOOLTIP);
		fSyncDirectionCombo.addModifyListener(fMappingDirtyModifyListener);
		
		fExternalPropertyNameCombo = new Combo(propertyNameComposite, SWT.DROP_DOWN);
		GridDataFactory.fillDefaults().grab(true, false).hint(60, SWT.DEFAULT).applyTo(fExternalPropertyNameCombo);
		fExternalPropertyNameCombo.setToolTipText(Messages.SyncRuleOverviewPage_EXTERNAL_PROPERTY_TOOLTIP);
        
        // Listener: Mark mapping dirty.
        fItemPropertyNameCombo.addModifyListener(fMappingDirtyModifyListener);
        fItemPropertyNameCombo.addSelectionListener(fMappingDirtySelectionListener);
        fExternalPropertyNameCombo.addModifyListener(fMappingDirtyModifyListener);
        fExternalPropertyNameCombo.addSelectionListener(fMappingDirtySelectionListener);
		
		// Identifier and modifier portion.
		fItemIdentifierButton = toolkit.createButton(propertyNameComposite, Messages.SyncRuleOverviewPage_ITEM_IDENTIFIER_LABEL, SWT.CHECK);
		// Spans the first two columns, so the external identifier box falls under the external
		// property column.
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fItemIdentifierButton);
		fItemIdentifierButton.setToolTipText(Messages.SyncRuleOverviewPage_ITEM_IDENTIFIER_TOOLTIP);

        // Listener: Mark mapping dirty.
        fItemIdentifierButton.addSelectionListener(fMappingDirtySelectionListener);
		
		fExternalIdentifierButton = toolkit.createButton(propertyNameComposite, Messages.SyncRuleOverviewPage_EXTERNAL_IDENTIFIER_LABEL, SWT.CHECK);
		fExternalIdentifierButton.setToolTipText(Messages.SyncRuleOverviewPage_EXTERNAL_IDENTIFIER_TOOLTIP);

        // Listener: Mark mapping dirty.
        fExternalIdentifierButton.addSelectionListener(fMappingDirtySelectionListener);
		
		// Empty spacer spanning two columns, so the external modifier box also sits in the
		// external property column.
		Label dummy = toolkit.createLabel(propertyNameComposite, EMPTY);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(dummy);
		
		fExternalModifierButton = toolkit.createButton(propertyNameComposite, Messages.SyncRuleOverviewPage_EXTERNAL_MODIFIER_LABEL, SWT.CHECK);
		fExternalModifierButton.setToolTipText(Messages.SyncRuleOverviewPage_EXTERNAL_MODIFIER_TOOLTIP);

        // Listener: Mark mapping dirty.
        fExternalModifierButton.addSelectionListener(fMappingDirtySelectionListener);

		// Value mapping portion
		
		fNoTransformButton = new Button(detailsComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().applyTo(fNoTransformButton);
		fNoTransformButton.setText(Messages.SyncRuleOverviewPage_NO_TRANSFORM_LABEL);
		
		// noTransformPressed updates enablement first and clears the transform widgets when the
		// box is checked; marking the mapping dirty then commits, which clears the reference rule,
		// transformer and value mappings while the box is checked.
		fNoTransformButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				noTransformPressed();
				setMappingDirty(true);
			}
		});
		
		Composite valueTransformComposite = new Composite(detailsComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(valueTransformComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(valueTransformComposite);
		
		// Reference sync rule and value transformer combos.
		
		final int COMBO_WIDTH = 60;
		
		toolkit.createLabel(valueTransformComposite, Messages.SyncRuleOverviewPage_REFERENCE_SYNCRULE_LABEL, SWT.NONE);
		// Editable; commit stores its raw text as the reference sync rule, and blank text means no
		// reference.
		fReferenceSyncRuleCombo = new Combo(valueTransformComposite, SWT.DROP_DOWN);
		GridDataFactory.fillDefaults().grab(true, false).hint(COMBO_WIDTH, SWT.DEFAULT).applyTo(fReferenceSyncRuleCombo);
		fReferenceSyncRuleCombo.setToolTipText(Messages.SyncRuleOverviewPage_REFERENCE_SYNCRULE_TOOLTIP);
		
        // Listener: Mark mapping dirty.
        fReferenceSyncRuleCombo.addModifyListener(fMappingDirtyModifyListener);
		
		// Note: the value transform combo is dropdown-list (non-editable)
		// so we don't set any listeners on it except selection changed.
		toolkit.createLabel(valueTransformComposite, Messages.SyncRuleOverviewPage_VALUE_TRANSFORMER_LABEL, SWT.NONE);
		// Read-only; its selection decides whether the required properties link is shown.
		fValueTransformerCombo = new Combo(valueTransformComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(COMBO_WIDTH, SWT.DEFAULT).applyTo(fValueTransformerCombo);
		fValueTransformerCombo.setToolTipText(Messages.SyncRuleOverviewPage_VALUE_TRANSFORMER_TOOLTIP);
		
		fValueTransformerCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				valueTransformerSelectionChanged();
			}
		});
		
        // Empty spacer in the label column, so the link sits under the transformer combo.
        toolkit.createLabel(valueTransformComposite, EMPTY);
        fRequiredPropertiesLink = toolkit.createHyperlink(valueTransformComposite, Messages.SyncRuleOverviewPage_REQUIRED_PROPERTIES_LABEL, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(fRequiredPropertiesLink);
        // Opens the required properties dialog for the current mapping.
        fRequiredPropertiesLink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                editRequiredProperties();
            }
        });
		
		// Value mapping portion.

		toolkit.createLabel(detailsComposite, Messages.SyncRuleOverviewPage_VALUE_MAPPINGS_LABEL, SWT.NONE);
		
		Composite valueMappingsComposite = new Composite(detailsComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(valueMappingsComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(valueMappingsComposite);
		
		// Multi-select, so Remove works on several value mappings while Change needs exactly one.
		fValueMappingsTableViewer = new ConstrainedTableViewer(toolkit, valueMappingsComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, false);
		Table table = fValueMappingsTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumnInfo.createColumns(table, VALUE_MAPPINGS_COLUMN_INFO, fResourceManager);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		
		// Both columns sort on header click; the initial sort is by item value in ascending order.
		table.getColumn(ITEM_VALUE_COLUMN).addSelectionListener(fValueMappingColumnSortListener);
		table.getColumn(EXTERNAL_VALUE_COLUMN).addSelectionListener(fValueMappingColumnSortListener);
		table.setSortColumn(table.getColumn(ITEM_VALUE_COLUMN));
		table.setSortDirection(SWT.UP);
		
		fValueMappingsTableViewer.setContentProvider(new ValueMappingsContentProvider());
		fValueMappingsTableViewer.setLabelProvider(new ValueMappingsLabelProvider(fResourceManager));
		fValueMappingsTableViewer.setComparator(fValueMappingViewerComparator);
		
		fValueMappingsTableViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				valueMappingSelectionChanged((IStructuredSelection) event.getSelection());
			}	
		});
		
        // Double-click edits the selected value mapping; editValueMappings passes it to the dialog
        // only when exactly one row is selected.
        fValueMappingsTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                editValueMappings(true, false);
            }
        });

		ConstrainedTableViewer.hookResizeHandler(valueMappingsComposite, table, VALUE_MAPPINGS_COLUMN_INFO);
		
		// Reuses the local variable for a second button column beside the value table.
		buttonComposite = new Composite(valueMappingsComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttonComposite);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.TOP).applyTo(buttonComposite);
		
		// Add button
		fAddValueMappingsButton = new Button(buttonComposite, SWT.PUSH);
		fAddValueMappingsButton.setText(Messages.SyncRuleOverviewPage_VALUE_ADD_BUTTON_LABEL);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).applyTo(fAddValueMappingsButton);
	
		// Add opens the value mapping dialog with no mapping to edit.
		fAddValueMappingsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editValueMappings(false, false);
			}
		});
		
		// Remove button
		fRemoveValueMappingsButton = new Button(buttonComposite, SWT.PUSH);
		fRemoveValueMappingsButton.setText(Messages.SyncRuleOverviewPage_VALUE_REMOVE_BUTTON_LABEL);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).applyTo(fRemoveValueMappingsButton);
	
		fRemoveValueMappingsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeValueMappings();
			}
		});
		
		// Change button
		fChangeValueMappingButton = new Button(buttonComposite, SWT.PUSH);
		fChangeValueMappingButton.setText(Messages.SyncRuleOverviewPage_VALUE_CHANGE_BUTTON_LABEL);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).applyTo(fChangeValueMappingButton);
	
		// Change edits the single selected value mapping; valueMappingSelectionChanged enables it
		// only for a single selection.
		fChangeValueMappingButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editValueMappings(true, false);
			}
		});
		
		// Initialize button
		fInitializeValueMappingsButton = toolkit.createButton(buttonComposite, Messages.SyncRuleOverviewPage_VALUE_INITIALIZE_BUTTON_LABEL, SWT.PUSH);
		fInitializeValueMappingsButton.setToolTipText(Messages.SyncRuleOverviewPage_INITIALIZE_VALUE_MAPPINGS_TOOLTIP);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.TOP).applyTo(fInitializeValueMappingsButton);
		
		// Initialize asks the sync rule for candidate value mappings instead of opening a dialog.
		fInitializeValueMappingsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// "true" indicates we are doing auto-initializing.
				editValueMappings(false, true);
			}
		});
		
		return section;
	}
	
	/**
	 * The show archived filter has been selected (or un-selected).
	 */
	private void archiveFilterSelected() {
		// Applies the filter, then stores it as the shared preference. The preference listener of
		// every open page then sets that page's checkbox and runs this method again.
		fTeamAreaSelector.setIncludeArchived(fShowArchivedButton.getSelection());
        InteropIdeUIPlugin.getDefault().getPreferenceStore().setValue(
                "syncRuleEditor.showArchivedTeamAreas", fShowArchivedButton.getSelection()); //$NON-NLS-1$
	}
	
	/**
	 * Handle selection of a item type.
	 */
	private void itemTypeSelected() {
		// With no item type every known manager is offered after a "none" entry, and the qualifier
		// list is emptied. With a type only that type's managers are offered, without "none",
		// together with its qualifiers; loadManagerInfo records a manager list and a qualifier map
		// for every type it lists.
		ITypeInfoDTO typeInfo = WidgetUtil.getComboSelection(fItemTypeCombo, fItemTypeChoices);
		
		if (typeInfo == null) {
			createItemManagerChoices(null);
			fItemTypeQualifierChoices.clear();
		}
		else {
			List<IManagerInfoDTO> managerInfoList = fItemTypeToManagerInfoMap.get(typeInfo.getName());
			if (managerInfoList != null) {
    			createItemManagerChoices(managerInfoList);
			}
			
			Map<String, ITypeInfoDTO> typeQualifierMap = fItemTypeToTypeInfoMap.get(typeInfo.getName());
			if (typeQualifierMap != null)
				createTypeQualifierChoices(typeQualifierMap);
		}
			
		// When no type is selected the manager selection is reset to the entry whose alternate
		// name is null, which is the "none" entry.
		WidgetUtil.setComboChoices(fItemManagerCombo, fItemManagerChoices, true);
		if (typeInfo == null)
			WidgetUtil.setComboSelection(fItemManagerCombo, fItemManagerChoices.getDisplayNameByAlternateName(null), fItemManagerChoices);
		WidgetUtil.setComboChoices(fItemTypeQualifierCombo, fItemTypeQualifierChoices, true);
		
		// Initializing property mappings needs an item type, so the button's enablement follows
		// this selection.
		itemTypeSelectionChanged();
	}

	/**
	 * Invoked when the user selects another external manager or repository combo value.
	 */
	private void externalManagerOrRepositorySelected() {
		// For an unlicensed working copy nothing is fetched and the external type choices stay as
		// they are.
		if (!fWorkingCopy.isLicensed())
			return;
		
		SyncRuleEditor editor = (SyncRuleEditor) getEditor();
		IManagerInfoDTO managerInfo = WidgetUtil.getComboSelection(fExternalManagerCombo, fExternalManagerChoices);
		IExternalRepositoryConnection externalConnection = WidgetUtil.getComboSelection(fExternalRepositoryCombo, fExternalRepositoryChoices);

		// Stop any running fetch job.  If it cannot be cancelled, wait
		// for it to finish.
		
		if (!fFetchExternalTypeInfoJob.cancel()) {
			try {
				fFetchExternalTypeInfoJob.join();
			} catch (InterruptedException e) {
				// Nothing to do, we're just going to reschedule the job.
			}
		}
		
		// External types can only be fetched when both the manager and
		// the external repository are set.
		
		if (managerInfo == null || externalConnection == null) {
			editor.updateStatus(null);
			fExternalTypeChoices.clear();
			WidgetUtil.setComboChoices(fExternalTypeCombo, fExternalTypeChoices, true);
			return;
		}
		
		// External type updates are done in a background job.
		editor.updateStatus(StatusUtil.newStatus(this, IStatus.INFO, Messages.SyncRuleOverviewPage_MESSAGE_FETCHING_EXTERNAL_TYPE_INFO));
		// Passing fInitialized tells the job whether to restore the rule's saved external type: it
		// does so only when scheduled while the page was still loading.
		fFetchExternalTypeInfoJob.setJobInfo(managerInfo, externalConnection, fInitialized);
		fFetchExternalTypeInfoJob.schedule();
	}
	
	/**
	 * An item type has been selected or updated.
	 */
	private void itemTypeSelectionChanged() {
		ITypeInfoDTO typeInfo = WidgetUtil.getComboSelection(fItemTypeCombo, fItemTypeChoices);
		fInitializePropertyMappingsButton.setEnabled(typeInfo != null);
	}
	
	/**
	 * The selected property mapping has changed.
	 */
	private void propertyMappingSelectionChanged(IStructuredSelection selection) {
		// Remove works for any non-empty selection; the details refresh first commits the
		// previously selected mapping.
		fRemovePropertyMappingsButton.setEnabled(selection.size() > 0);
		refreshMappingDetails();
	}
	
	/**
	 * The selected value mapping has changed.
	 */
	private void valueMappingSelectionChanged(IStructuredSelection selection) {
		fRemoveValueMappingsButton.setEnabled(selection.size() > 0);
		// Change needs exactly one value mapping, Remove at least one.
		fChangeValueMappingButton.setEnabled(selection.size() == 1);
	}
	
	/**
	 * The selected value transformer has changed.
	 */
	private void valueTransformerSelectionChanged() {
		ITransformerInfoDTO transformerInfo = WidgetUtil.getComboSelection(fValueTransformerCombo, fValueTransformerChoices);
		// The "none" entry carries a null value, so the required properties link is hidden unless
		// a real transformer is chosen.
		fRequiredPropertiesLink.setVisible(transformerInfo != null);
		setMappingDirty(true);
	}
	
	/**
	 * Checked "None" clears and disables the combo; the mapping is marked dirty either way, which
	 * has no effect while the page is uninitialized.
	 */
	protected void noItemPropertyButtonSelected() {
		boolean enabled = !fNoItemPropertyButton.getSelection();
		if (!enabled) {
			WidgetUtil.setComboSelection(fItemPropertyNameCombo, null, fItemPropertyChoices);
		}
		fItemPropertyNameCombo.setEnabled(enabled);
		setMappingDirty(true);
	}

	protected void noExternalPropertyButtonSelected() {
		boolean enabled = !fNoExternalPropertyButton.getSelection();
		if (!enabled) {
			WidgetUtil.setComboSelection(fExternalPropertyNameCombo, null, fExternalPropertyChoices);
		}
		fExternalPropertyNameCombo.setEnabled(enabled);
		setMappingDirty(true);
	}
	
	/**
	 * Set the dirty state of the current mapping details.  A dirty mapping
	 * also marks the page dirty and is committed right away.
	 * 
	 * @param dirty
	 */
	private void setMappingDirty(boolean dirty) {
		// Only acts on an initialized page. Setting dirty also dirties the page and commits at
		// once, and commitMappingDetails ends by calling this with false, which just clears the
		// flag without further calls.
		if (fInitialized) {
			fMappingDirty = dirty;
			if (dirty) {
				setPageDirty(dirty);
				commitMappingDetails();
			}
		}
	}
	/**
	 * Refresh editabilty of the mapping details.  If the current selection is a single
	 * property mapping, then the fields are enabled.  Otherwise they are disabled.
	 */
	private void refreshMappingDetails() {
		
		// Commit the current mapping details as it's focus is changing.
		commitMappingDetails();
		
		// Refresh the details.
		
		boolean wasInitialized = fInitialized;
		// Cleared while the details are filled, so the combo and checkbox updates, and the three
		// handler calls at the end, do not mark the mapping dirty or commit half-filled values.
		fInitialized = false;
		// Ensures the direction choices exist before the combo gets its items.
		createSyncDirectionChoices();
		WidgetUtil.setComboChoices(fSyncDirectionCombo, fSyncDirectionChoices, false);
		
		IStructuredSelection selection = (IStructuredSelection) fPropertyMappingTableViewer.getSelection();
		// Zero or several selected mappings: every control is reset and the group is disabled.
		// With fCurrentMapping null, commitMappingDetails has nothing to write into.
		if (selection.size() != 1) {
			fCurrentMapping = null;
			fNoItemPropertyButton.setSelection(true);
			fNoExternalPropertyButton.setSelection(true);
			WidgetUtil.setComboSelection(fItemPropertyNameCombo, null, fItemPropertyChoices);
			WidgetUtil.setComboSelection(fExternalPropertyNameCombo, null, fExternalPropertyChoices);
			WidgetUtil.setComboSelection(fSyncDirectionCombo, Messages.SyncRuleOverviewPage_CHOICE_NONE, fSyncDirectionChoices);
			fItemIdentifierButton.setSelection(false);
			fExternalIdentifierButton.setSelection(false);
			fExternalModifierButton.setSelection(false);
			fNoTransformButton.setSelection(true);
			WidgetUtil.setComboSelection(fReferenceSyncRuleCombo, null, fReferenceSyncRuleChoices);
			WidgetUtil.setComboSelection(fValueTransformerCombo, null, fValueTransformerChoices);
			fValueMappingsTableViewer.setInput(null);
			
			fMappingDetailsComposite.setEnabled(false);
		}
		else {
			// Exactly one mapping selected; later edits are committed into this object.
			fCurrentMapping = (IPropertyMapping) selection.getFirstElement();
			
			// Always refresh property choices.
			
			createItemPropertyChoices(getSelectedItemTypeInfo());
			createExternalPropertyChoices(getSelectedExternalTypeInfo());
			
			fMappingDetailsComposite.setEnabled(true);
			
			String propName;
			WidgetUtil.setComboChoices(fItemPropertyNameCombo, fItemPropertyChoices, false);
			propName = fCurrentMapping.getItemPropertyName();
			// A blank item property name checks "None"; otherwise the name is shown by its display
			// name.
			if (propName != null && propName.length() != 0) {
				fNoItemPropertyButton.setSelection(false);
				WidgetUtil.setComboSelection(fItemPropertyNameCombo, fItemPropertyChoices.getDisplayNameByAlternateName(propName), fItemPropertyChoices);
			}
			else {
				fNoItemPropertyButton.setSelection(true);
				WidgetUtil.setComboSelection(fItemPropertyNameCombo, null, fItemPropertyChoices);
			}
			
			WidgetUtil.setComboChoices(fExternalPropertyNameCombo, fExternalPropertyChoices, false);
			propName = fCurrentMapping.getExternalPropertyName();
			if (propName != null && propName.length() != 0) {
				fNoExternalPropertyButton.setSelection(false);
				WidgetUtil.setComboSelection(fExternalPropertyNameCombo, 
						fExternalPropertyChoices.getDisplayNameByAlternateName(propName), fExternalPropertyChoices);
			}
			else {
				fNoExternalPropertyButton.setSelection(true);
				WidgetUtil.setComboSelection(fExternalPropertyNameCombo, null, fExternalPropertyChoices);
			}
			
			SyncDirection syncDirection;
			
			// Maps the two flags to one choice: both set gives IN_OUT, only incoming gives IN,
			// only outgoing gives OUT, neither gives NONE.
			if (fCurrentMapping.isIncoming() && fCurrentMapping.isOutgoing())
				syncDirection = SyncDirection.IN_OUT;
			else if (fCurrentMapping.isIncoming())
				syncDirection = SyncDirection.IN;
			else if (fCurrentMapping.isOutgoing())
				syncDirection = SyncDirection.OUT;
			else
				syncDirection = SyncDirection.NONE;
			// Direction entries use the enum name as alternate name, so the derived enum's name
			// finds its entry.
			WidgetUtil.setComboSelection(fSyncDirectionCombo, fSyncDirectionChoices.getDisplayNameByAlternateName(syncDirection.name()), fSyncDirectionChoices);
			
			fItemIdentifierButton.setSelection(fCurrentMapping.isItemIdentifier());
			fExternalIdentifierButton.setSelection(fCurrentMapping.isExternalIdentifier());
			fExternalModifierButton.setSelection(fCurrentMapping.isExternalModifier());
			
			// "No transform" is checked only when the mapping has no reference rule, no
			// transformer and no value mappings; any one of them unchecks it.
			fNoTransformButton.setSelection(
				(fCurrentMapping.getReferenceSyncRule() == null ||
						fCurrentMapping.getReferenceSyncRule().length() == 0) &&
				(fCurrentMapping.getTransformExtension() == null ||
						fCurrentMapping.getTransformExtension().length() == 0) &&
				(fCurrentMapping.getValueMappings().isEmpty()));
			
			createSyncRuleChoices();
			WidgetUtil.setComboChoices(fReferenceSyncRuleCombo, fReferenceSyncRuleChoices, false);
			// Reference rule entries are displayed by rule name, so the stored name is used
			// directly as the display name to select.
			WidgetUtil.setComboSelection(fReferenceSyncRuleCombo, fCurrentMapping.getReferenceSyncRule(), fReferenceSyncRuleChoices);
			
			createTransformerChoices();
			WidgetUtil.setComboChoices(fValueTransformerCombo, fValueTransformerChoices, false);
			// The stored transform extension is the transformer ID, which is the alternate name of
			// its entry.
			WidgetUtil.setComboSelection(fValueTransformerCombo, fValueTransformerChoices.getDisplayNameByAlternateName(fCurrentMapping.getTransformExtension()), fValueTransformerChoices);
			
			// Value mappings...
			fValueMappingsTableViewer.setInput(fCurrentMapping);
			
			// Sets the Remove and Change buttons from the value table's current selection.
			valueMappingSelectionChanged((IStructuredSelection) fValueMappingsTableViewer.getSelection());
		}
		
		// Apply enablement from the checkbox states just set; their setMappingDirty calls do
		// nothing because fInitialized is still false.
		noTransformPressed();
		
		noItemPropertyButtonSelected();
		noExternalPropertyButtonSelected();

		// Restores the flag saved on entry, so a call during refresh leaves the page uninitialized
		// until refresh ends.
		fInitialized = wasInitialized;

	}
	
	/**
	 * Commit mapping details for the current mapping.  
	 */
	private void commitMappingDetails() {
		
		// If we have no current mapping, the mapping details aren't
		// even displayed.
		
		if (fCurrentMapping == null)
			return;
		
		// If the current mapping has not been modified, then nothing
		// to do.
		
		if (!fMappingDirty)
			return;
		
		// Copy the mapping edit fields to the current mapping.  Note that
		// we check for the user having selected an item from the combos,
		// or typed a value into the combos, and we handle those two things
		// differently.
		
		IPropertyInfoDTO propertyInfo = WidgetUtil.getComboSelection(fItemPropertyNameCombo, fItemPropertyChoices);
		// A list entry gives the internal property name; otherwise the typed text is stored, which
		// is empty after "None" cleared the combo.
		if (propertyInfo != null)
			fCurrentMapping.setItemPropertyName(propertyInfo.getName());
		else
			fCurrentMapping.setItemPropertyName(fItemPropertyNameCombo.getText()); 
		
		propertyInfo = WidgetUtil.getComboSelection(fExternalPropertyNameCombo, fExternalPropertyChoices);
		if (propertyInfo != null)
			fCurrentMapping.setExternalPropertyName(propertyInfo.getName());
		else
			fCurrentMapping.setExternalPropertyName(fExternalPropertyNameCombo.getText()); 
		
		SyncDirection syncDirection = 
				WidgetUtil.getComboSelection(fSyncDirectionCombo, fSyncDirectionChoices);
		// No direction selected is stored as NONE, both flags false.
		if (syncDirection == null)
			syncDirection = SyncDirection.NONE;
		switch (syncDirection) {
		case NONE:
			fCurrentMapping.setIncoming(false);
			fCurrentMapping.setOutgoing(false);
			break;
		case IN:
			fCurrentMapping.setIncoming(true);
			fCurrentMapping.setOutgoing(false);
			break;
		case OUT:
			fCurrentMapping.setIncoming(false);
			fCurrentMapping.setOutgoing(true);
			break;
		case IN_OUT:
			fCurrentMapping.setIncoming(true);
			fCurrentMapping.setOutgoing(true);
			break;
		}
		
		fCurrentMapping.setItemIdentifier(fItemIdentifierButton.getSelection());
		fCurrentMapping.setExternalIdentifier(fExternalIdentifierButton.getSelection());
		fCurrentMapping.setExternalModifier(fExternalModifierButton.getSelection());
		
		// Note that value mappings were saved as they were edited, so we don't need
		// to save them here.
		
		// The "no transform" button overrides the reference sync rule and value
		// transformer combos.  If the button is selected then both the reference
		// sync rule name and the value transformer name are set to null and the
		// value mappings are cleared, regardless of the current selections.
		
		if (fNoTransformButton.getSelection()) {
			// The value mapping list of the mapping is cleared in place.
			fCurrentMapping.setReferenceSyncRule(null);
			fCurrentMapping.setTransformExtension(null);
			fCurrentMapping.getValueMappings().clear();
		}
		else {
			// Stored as typed; blank text means no reference sync rule.
			fCurrentMapping.setReferenceSyncRule(fReferenceSyncRuleCombo.getText());

			// The "none" entry has no value, so choosing it stores a null transform extension.
			ITransformerInfoDTO transformerInfo = WidgetUtil.getComboSelection(fValueTransformerCombo, fValueTransformerChoices);
			if (transformerInfo != null)
				fCurrentMapping.setTransformExtension(transformerInfo.getId());
			else
				fCurrentMapping.setTransformExtension(null);
		}

		// Refreshes the table row of the edited mapping so its new names and flags show.
		fPropertyMappingTableViewer.update(fCurrentMapping, null);

		// Clear the dirty state.
		setMappingDirty(false);
	}
	
	/**
	 * Resolves the item type from the list entry or, failing that, the combo text. When that type
	 * has a qualifier map, a single entry is returned directly; otherwise the selected qualifier
	 * entry, or the entry whose qualifier ID equals the typed qualifier text, is returned.
	 * Example: a type with only an unqualified variant returns that variant whatever the qualifier
	 * combo shows; with several variants and an unmatched qualifier the result is null.
	 */
	private ITypeInfoDTO getSelectedItemTypeInfo() {
		String itemTypeName = null;
		ITypeInfoDTO itemTypeInfo = WidgetUtil.getComboSelection(fItemTypeCombo, fItemTypeChoices);
		if (itemTypeInfo != null)
			itemTypeName = itemTypeInfo.getName();
		else
			itemTypeName = fItemTypeCombo.getText();
		if (itemTypeName != null) {
			Map<String, ITypeInfoDTO> subTypeInfoMap = fItemTypeToTypeInfoMap.get(itemTypeName);
			if (subTypeInfoMap != null) {
				if (subTypeInfoMap.size() == 1) {
					itemTypeInfo = subTypeInfoMap.values().iterator().next();
				}
				else {
					itemTypeInfo = WidgetUtil.getComboSelection(fItemTypeQualifierCombo, fItemTypeQualifierChoices); 
					if (itemTypeInfo == null && fItemTypeQualifierCombo.getText() != null)
						itemTypeInfo = subTypeInfoMap.get(fItemTypeQualifierCombo.getText());
				}
			}
		}
		return itemTypeInfo;
	}
	
	/**
	 * Resolves the external type from the list entry or by the short name of the typed text; for
	 * example typed "pkg.Defect" is looked up as "Defect".
	 */
	private ITypeInfoDTO getSelectedExternalTypeInfo() {
		ITypeInfoDTO externalTypeInfo = WidgetUtil.getComboSelection(fExternalTypeCombo, fExternalTypeChoices);
		if (externalTypeInfo == null && fExternalTypeCombo.getText() != null) {
			String shortTypeName = createShortNameFromDottedName(fExternalTypeCombo.getText());
			externalTypeInfo = fShortExternalTypeToTypeInfoMap.get(shortTypeName);
		}
		return externalTypeInfo;
	}
	
	/**
	 * Invoked when the "no transform" button is selected or deselected.
	 */
	private void noTransformPressed() {
		// When "No transform" is checked every transform control is disabled.
		boolean transformEnabled = !fNoTransformButton.getSelection();
		
		fReferenceSyncRuleCombo.setEnabled(transformEnabled);
		fValueTransformerCombo.setEnabled(transformEnabled);
		fValueMappingsTableViewer.getTable().setEnabled(transformEnabled);
		fAddValueMappingsButton.setEnabled(transformEnabled);
		fRemoveValueMappingsButton.setEnabled(transformEnabled);
		fChangeValueMappingButton.setEnabled(transformEnabled);
		fInitializeValueMappingsButton.setEnabled(transformEnabled);
		fRequiredPropertiesLink.setEnabled(transformEnabled);
		
		// Updates the required properties link for the current transformer.
		valueTransformerSelectionChanged();
		
		// Enabling just turned Remove and Change on unconditionally, so they are recalculated from
		// the value table selection; disabling clears both combos and empties the value table.
		if (transformEnabled) {
			valueMappingSelectionChanged((IStructuredSelection) fValueMappingsTableViewer.getSelection());
		}
		else {
			WidgetUtil.setComboSelection(fReferenceSyncRuleCombo, null, fReferenceSyncRuleChoices);
			WidgetUtil.setComboSelection(fValueTransformerCombo, null, fValueTransformerChoices);
			fValueMappingsTableViewer.setInput(null);
		}
	}
	
	/**
	 * Edit the property mappings, either by opening an editing dialog,
	 * or by auto-initializing the mappings.
	 */
	private void editPropertyMappings(boolean initialize) {
		// Stays null when the dialog is cancelled, and the method then returns without changes.
		IPropertyMapping[] newMappings = null;
		
		ITypeInfoDTO itemTypeInfo = getSelectedItemTypeInfo();
		ITypeInfoDTO externalTypeInfo = getSelectedExternalTypeInfo();
		
		// Initialize rebuilds the property choices and asks the sync rule for candidate mappings
		// between the two selected types. Only the dialog path adds the returned mappings below;
		// this path refreshes the table from whatever the rule now holds.
		if (initialize) {
			createItemPropertyChoices(itemTypeInfo);
			createExternalPropertyChoices(externalTypeInfo);
			newMappings = fWorkingCopy.getSyncRule().addCandidatePropertyMappings(itemTypeInfo, externalTypeInfo, false);
		}
		else {
			// The dialog only offers properties that no existing mapping uses yet.
			WidgetUtil.ComboChoices<IPropertyInfoDTO> itemPropertyChoices =
					createUnmappedItemPropertyChoices(itemTypeInfo);
			WidgetUtil.ComboChoices<IPropertyInfoDTO> externalPropertyChoices =
					createUnmappedExternalPropertyChoices(externalTypeInfo);
			
			createSyncDirectionChoices();
			
			PropertyMappingDialog dialog = new PropertyMappingDialog(getEditorSite().getShell(), itemPropertyChoices, externalPropertyChoices, 
					fSyncDirectionChoices, fResourceManager);
			if (dialog.open() == IDialogConstants.OK_ID)
				newMappings = dialog.getPropertyMappings();
		}
		
		// Nothing returned, or a cancelled dialog, leaves the table and the dirty state unchanged.
		if (newMappings == null || newMappings.length == 0)
			return;
		
		if (!initialize) {
			// Save the new mappings.
			ISyncRule syncRule = fWorkingCopy.getSyncRule();
			syncRule.addPropertyMappings(newMappings);
		}
		
		fPropertyMappingTableViewer.refresh();
		// Selects and reveals the first new mapping so the details group shows it.
		fPropertyMappingTableViewer.setSelection(new StructuredSelection(newMappings[0]));
		fPropertyMappingTableViewer.getTable().showSelection();
		
		propertyMappingSelectionChanged((IStructuredSelection) fPropertyMappingTableViewer.getSelection());
		
		// Adding mappings changes the rule, so the page is dirtied even though no widget changed.
		setPageDirty(true);
	}

	/**
	 * Removes from the rule's own list every mapping contained in the table selection, using the
	 * list iterator so removal happens in place, then refreshes the table.
	 */
	private void removePropertyMappings() {
		ISyncRule syncRule = fWorkingCopy.getSyncRule();
		List mappings = syncRule.getPropertyMappings();
		IStructuredSelection selection = (IStructuredSelection) fPropertyMappingTableViewer.getSelection();
		List toRemove = selection.toList();
		for (Iterator iterator = mappings.iterator(); iterator.hasNext();) {
			if (toRemove.contains(iterator.next()))
				iterator.remove();
		}
		fPropertyMappingTableViewer.refresh();
		setPageDirty(true);
	}
	
	/**
	 * Edit value mappings for a mapping group.
	 * @param selected whether this edit is for a selected mapping
	 * @param initialize whether this edit is an auto-initialization
	 */
	private void editValueMappings(boolean selected, boolean initialize) {
		// Needs a current mapping, which the value controls' enablement ensures. In edit mode the
		// dialog gets the selected value mapping only when exactly one row is selected; otherwise
		// it gets null.
		IValueMapping editMapping = null;
		IValueMapping[] newMappings = null;
		
		if (selected) {
			IStructuredSelection selection = (IStructuredSelection) fValueMappingsTableViewer.getSelection();
			if (selection.size() == 1)
				editMapping = (IValueMapping) selection.getFirstElement();
		}
		
		// Copied to an array and sorted by item value, so the dialogs' value choices are built in
		// a stable order.
		IValueMapping[] currentMappings = (IValueMapping[]) fCurrentMapping.getValueMappings().toArray(new IValueMapping[0]);
		Arrays.sort(currentMappings, fValueMappingComparator);
		
		// Null when the property was typed rather than chosen; the value choices then fall back to
		// values already used in mappings.
		IPropertyInfoDTO itemPropertyInfo = WidgetUtil.getComboSelection(fItemPropertyNameCombo, fItemPropertyChoices);
		IPropertyInfoDTO externalPropertyInfo = WidgetUtil.getComboSelection(fExternalPropertyNameCombo, fExternalPropertyChoices);
		
		// Initialize asks the sync rule for candidate value mappings between the selected item and
		// external properties; only the dialog path adds the returned mappings below.
		if (initialize) {
			newMappings = fWorkingCopy.getSyncRule().addCandidateValueMappings(fCurrentMapping, itemPropertyInfo, externalPropertyInfo, false);
		}
		else {
			ValueMappingDialog dialog = new ValueMappingDialog(getEditorSite().getShell(), 
				createItemPropertyValueChoices(itemPropertyInfo, currentMappings), 
				createExternalPropertyValueChoices(externalPropertyInfo, currentMappings), 
				editMapping, fResourceManager);
			if (dialog.open() == IDialogConstants.OK_ID)
				newMappings = dialog.getValueMappings();
		}
		
		if (newMappings == null || newMappings.length == 0)
			return;
		
		// For an edited mapping only its row is refreshed; new mappings are appended to the
		// current mapping and the first one is selected and revealed.
		if (selected) {
			fValueMappingsTableViewer.update(editMapping, null);
		}
		else {
			if (!initialize) {
    			// Save the new mappings.
    			for (IValueMapping mapping : newMappings)
    				fCurrentMapping.getValueMappings().add(mapping);
			}
			
			// Setting the input again hands the current mapping to the content provider before the
			// rows are reloaded.
			fValueMappingsTableViewer.setInput(fCurrentMapping);
			fValueMappingsTableViewer.refresh();
			fValueMappingsTableViewer.setSelection(new StructuredSelection(newMappings[0]));
			fValueMappingsTableViewer.getTable().showSelection();
			
			valueMappingSelectionChanged((IStructuredSelection) fValueMappingsTableViewer.getSelection());
		}
		
		// Marks the mapping dirty, which also dirties the page and commits the details at once.
		setMappingDirty(true);
	}
	
	/**
	 * Remove the selected value mappings.  The current selection is removed
	 * from the current mapping.
	 */
	private void removeValueMappings() {
		// Removes the selected value mappings from the current mapping's own list in place, then
		// refreshes the table.
		List mappings = fCurrentMapping.getValueMappings();
		IStructuredSelection selection = (IStructuredSelection) fValueMappingsTableViewer.getSelection();
		List toRemove = selection.toList();
		for (Iterator iterator = mappings.iterator(); iterator.hasNext();) {
			if (toRemove.contains(iterator.next()))
				iterator.remove();
		}
		fValueMappingsTableViewer.refresh();
		setMappingDirty(true);
	}
	
	/**
	 * Open the dialog to edit required properties for the current mapping.
	 */
	private void editRequiredProperties() {
		// The dialog sees every property mapping of the rule together with the current one; on OK
		// both required property lists are replaced and the mapping is committed.
		RequiredPropertiesDialog dialog = new RequiredPropertiesDialog(getEditorSite().getShell(), 
				fWorkingCopy.getSyncRule().getPropertyMappings(), fCurrentMapping, fResourceManager);
		if (dialog.open() == IDialogConstants.OK_ID) {
			fCurrentMapping.setRequiredItemPropertiesList(dialog.getRequiredItemProperties());
			fCurrentMapping.setRequiredExternalPropertiesList(dialog.getRequiredExternalProperties());
			setMappingDirty(true);
		}
	}

	/**
	 * Helper method for section widget creation
	 */
	private Section createSection(FormToolkit toolkit, Composite parent, int style, String title) {
		// Every section also gets LEFT_TEXT_CLIENT_ALIGNMENT added to the given style.
		Section section = toolkit.createSection(parent, style | Section.LEFT_TEXT_CLIENT_ALIGNMENT);
		section.setText(title);
		return section;
	}
	
    /**
     * Query type and manager info from the working copy and 
     * initialize the combo choice lists.  Note that the external types are
     * not initialized here.
     */
    private void loadManagerInfo() {
    	
    	// Empties all item lookups and choices; each manager and type list gets a "none" entry
    	// with no alternate name and no value, so its selection reads back as null.
    	fItemManagerToManagerInfoMap.clear();
    	fItemTypeToManagerInfoMap.clear();
    	fItemTypeToTypeInfoMap.clear();
		fItemManagerChoices.clear();
		fItemManagerChoices.add(Messages.SyncRuleOverviewPage_CHOICE_NONE, null, null);
		fItemTypeChoices.clear();
		fItemTypeChoices.add(Messages.SyncRuleOverviewPage_CHOICE_NONE, null, null);
		fItemTypeQualifierChoices.clear();
		

    	IManagerInfoDTO[] managerInfo = fWorkingCopy.getItemManagerInfo();
		if (managerInfo != null) {
			for (IManagerInfoDTO info : managerInfo) {
				String managerName = info.getName();
				// Managers without a display name are listed by their ID.
				if (managerName == null || managerName.length() == 0)
					managerName = info.getId();
				fItemManagerChoices.add(managerName, info.getId(), info);
				fItemManagerToManagerInfoMap.put(info.getId(), info);
				
				// A type name seen for the first time gets its choice entry, its manager list and
				// a new qualifier map; every type info, first or not, is then added to that map.
				ITypeInfoDTO[] managerTypeInfo = fWorkingCopy.getItemManagerTypeInfo(info);
				if (managerTypeInfo != null) {
					for (ITypeInfoDTO typeInfo : managerTypeInfo) {
						Map<String, ITypeInfoDTO> subTypeInfoMap = 
								fItemTypeToTypeInfoMap.get(typeInfo.getName());
						if (subTypeInfoMap == null) {
							subTypeInfoMap = new HashMap<String, ITypeInfoDTO>();
		    				
		    				// If the type name is "teamEnterprise.workItem.defect" then
		    				// the friendly name is "defect - teamEnterprise.workItem".
		    				
		    				String friendlyTypeName = createFriendlyDottedName(typeInfo.getName());
		    				
		    				fItemTypeChoices.add(friendlyTypeName, 
						    		typeInfo.getName(), typeInfo);
		    				
		    				List<IManagerInfoDTO> managerInfoList = fItemTypeToManagerInfoMap.get(typeInfo.getName());
							if (managerInfoList == null)
								managerInfoList = new ArrayList<IManagerInfoDTO>();
	    					managerInfoList.add(info);
	    					fItemTypeToManagerInfoMap.put(typeInfo.getName(), managerInfoList);
						}
						
	    				// Unqualified type info is keyed by EMPTY; a later info with the same
	    				// qualifier key replaces the earlier one.
	    				if (typeInfo.getQualifierId() == null)
							subTypeInfoMap.put(EMPTY, typeInfo);
						else
		    				subTypeInfoMap.put(typeInfo.getQualifierId(), typeInfo);
						fItemTypeToTypeInfoMap.put(typeInfo.getName(), subTypeInfoMap);
					}
				}
			}
		}

    	// Repository entries have no alternate name and are selected by their connection name.
    	fExternalRepositoryChoices.clear();
		fExternalRepositoryChoices.add(Messages.SyncRuleOverviewPage_CHOICE_NONE, null, null);
		List<IExternalRepositoryConnection> externalRepositories = fWorkingCopy.getExternalRepositoryConnections();
		if (externalRepositories != null) {
			for (IExternalRepositoryConnection externalRepository : externalRepositories) {
				fExternalRepositoryChoices.add(externalRepository.getName(), null, externalRepository);
			}
		}
		
    	// External managers are loaded here, but external types are left empty until the fetch job
    	// fills them.
    	fExternalManagerToManagerInfoMap.clear();
    	fExternalTypeToManagerInfoMap.clear();
    	fShortExternalTypeToTypeInfoMap.clear();
		fExternalManagerChoices.clear();
		fExternalManagerChoices.add(Messages.SyncRuleOverviewPage_CHOICE_NONE, null, null);
		fExternalTypeChoices.clear();
		managerInfo = fWorkingCopy.getExternalManagerInfo();
		if (managerInfo != null) {
    		for (IManagerInfoDTO info : managerInfo) {
    			String managerName = info.getName();
    			if (managerName == null || managerName.length() == 0)
    				managerName = info.getId();
    			fExternalManagerChoices.add(managerName, info.getId(), info);
    			fExternalManagerToManagerInfoMap.put(info.getId(), info);
			}
		}
		
		// External type choices are fetched separately by the fetch job.
	}
	
	/**
	 * Create a list of combo choices for a collection of manager info.
	 * @param managerInfoList list of manager info (maybe null)
	 */
	private void createItemManagerChoices(Collection<IManagerInfoDTO> managerInfoList) {
		// With null the list is "none" plus every known manager, in the order the manager map
		// yields them; with a list only those managers are offered, without "none".
		fItemManagerChoices.clear();
		if (managerInfoList == null) {
			fItemManagerChoices.add(Messages.SyncRuleOverviewPage_CHOICE_NONE, null, null);
			managerInfoList = fItemManagerToManagerInfoMap.values();
		}
		for (IManagerInfoDTO info : managerInfoList) {
			String managerName = info.getName();
			if (managerName == null || managerName.length() == 0)
				managerName = info.getId();
			fItemManagerChoices.add(managerName, info.getId(), info);
		}
	}

	/**
	 * Create a list of combo choices for a set of item type qualifiers.
	 * The qualifiers are represented by type info that have the same
	 * item type name and different qualifiers.
	 * @param typeQualifierMap map of qualifier ID to type info
	 */
	private void createTypeQualifierChoices(Map<String, ITypeInfoDTO> typeQualifierMap) {
		// Each entry is shown by its qualifier name, or else by the friendly form of its qualifier
		// ID; for example ID "a.b.c" shows as "c - a.b". Info with neither, such as the
		// unqualified variant without a name, is skipped.
		fItemTypeQualifierChoices.clear();
		for (ITypeInfoDTO typeInfo : typeQualifierMap.values()) {
			String typeQualifierName = typeInfo.getQualifierName();
			if ((typeQualifierName == null || typeQualifierName.length() == 0) &&
					typeInfo.getQualifierId() != null) {
    			typeQualifierName = createFriendlyDottedName(typeInfo.getQualifierId());
			}
			if (typeQualifierName == null || typeQualifierName.length() == 0)
				continue;
			fItemTypeQualifierChoices.add(typeQualifierName, typeInfo.getQualifierId(), typeInfo);
		}
	}
	
	/**
	 * Create the combo choices for value transformers, including a "none" choice.
	 */
	private void createTransformerChoices() {
		// Transformers without a name are listed by their ID, after a leading "none" entry with no
		// value.
		ITransformerInfoDTO[] transformerInfo = fWorkingCopy.getValueTransformerInfo();
		
		fValueTransformerChoices.clear();
		fValueTransformerChoices.add(Messages.SyncRuleOverviewPage_CHOICE_NONE, null, null);
		for (int i = 0; i < transformerInfo.length; i++) {
			String name = transformerInfo[i].getName();
			if (name == null || name.length() == 0)
				name = transformerInfo[i].getId();
			fValueTransformerChoices.add(name, transformerInfo[i].getId(), transformerInfo[i]);
		}
	}
	
	/**
	 * Create the combo choices for reference sync rule names.  There is no
	 * null choice.  If the combo is set to a blank value, then it indicates
	 * that there is no reference SyncRule.
	 */
	private void createSyncRuleChoices() {
		// Lists every sync rule in the project area by name; with no "none" entry, a blank combo
		// text stands for no reference.
		List<ISyncRule> syncRules = fWorkingCopy.getSyncRulesInProjectArea();
		fReferenceSyncRuleChoices.clear();
		for (int i = 0; i < syncRules.size(); i++)
			fReferenceSyncRuleChoices.add(syncRules.get(i).getName(), null, syncRules.get(i).getName());
	}

	/**
	 * Create the combo choices for item properties for the given item
	 * type.
	 * @param itemTypeInfo
	 */
	private void createItemPropertyChoices(ITypeInfoDTO itemTypeInfo) {
		// With known type properties, each is listed by display name, falling back to its name.
		fItemPropertyChoices.clear();
		
		// Without type info, or with a type that has no properties, property info is built from
		// the item property names already used in mappings, so those names still resolve in the
		// table and the details combo.
		if (itemTypeInfo == null || itemTypeInfo.getProperties().size() == 0) {
			List<IPropertyMapping> mappings = fWorkingCopy.getSyncRule().getPropertyMappings();
			for (IPropertyMapping mapping : mappings) {
				if (mapping.getItemPropertyName() == null || mapping.getItemPropertyName().length() == 0)
					continue;
				IPropertyInfoDTO info = InteropFactory.INSTANCE.createPropertyInfoDTO();
				info.setName(mapping.getItemPropertyName());
				info.setIdentifier(mapping.isItemIdentifier());
				info.setTransformer(mapping.getTransformExtension());
				fItemPropertyChoices.add(mapping.getItemPropertyName(), mapping.getItemPropertyName(), info);
			}
			return;
		}
		
		for (IPropertyInfoDTO propertyInfo : itemTypeInfo.getProperties()) {
			String displayName = propertyInfo.getDisplayname();
			if (displayName == null || displayName.length() == 0)
				displayName = propertyInfo.getName();
			fItemPropertyChoices.add(displayName, propertyInfo.getName(), propertyInfo);
		}
	}
	
	/**
	 * Create the combo choices for item properties that have
	 * not been mapped.
	 * @param itemTypeInfo
	 */
	private WidgetUtil.ComboChoices<IPropertyInfoDTO> createUnmappedItemPropertyChoices(ITypeInfoDTO itemTypeInfo) {
		// First get the currently defined property choices.
		createItemPropertyChoices(itemTypeInfo);
		
		WidgetUtil.ComboChoices<IPropertyInfoDTO> choices = 
				new WidgetUtil.ComboChoices<IPropertyInfoDTO>();
		
		// Now create a set of all item property mappings.
		List<IPropertyMapping> mappings = fWorkingCopy.getSyncRule().getPropertyMappings();
		HashSet<String> existingMappings = new HashSet<String>();
		for (IPropertyMapping mapping : mappings) {
			if (mapping.getItemPropertyName() == null || mapping.getItemPropertyName().length() == 0)
				continue;
			existingMappings.add(mapping.getItemPropertyName());
		}
		
		// Now add all of the current properties that have not already been mapped.
		for (IPropertyInfoDTO choice : fItemPropertyChoices.getChoices()) {
			if (!existingMappings.contains(choice.getName())) {
				String displayName = choice.getDisplayname();
				if (displayName == null || displayName.length() == 0)
					displayName = choice.getName();
				choices.add(displayName, choice.getName(), choice);
			}
		}
		
		return choices;
	}
	
	/**
	 * Create the combo choices for external properties for the given external
	 * type.
	 * @param externalTypeInfo
	 */
	private void createExternalPropertyChoices(ITypeInfoDTO externalTypeInfo) {
		// Same scheme as the item side, and the synthesized info also carries the external
		// modifier flag.
		fExternalPropertyChoices.clear();
		
		if (externalTypeInfo == null || externalTypeInfo.getProperties().size() == 0) {
			List<IPropertyMapping> mappings = fWorkingCopy.getSyncRule().getPropertyMappings();
			for (IPropertyMapping mapping : mappings) {
				if (mapping.getExternalPropertyName() == null || mapping.getExternalPropertyName().length() == 0)
					continue;
				IPropertyInfoDTO info = InteropFactory.INSTANCE.createPropertyInfoDTO();
				info.setName(mapping.getExternalPropertyName());
				info.setIdentifier(mapping.isExternalIdentifier());
				info.setModifier(mapping.isExternalModifier());
				info.setTransformer(mapping.getTransformExtension());
				fExternalPropertyChoices.add(mapping.getExternalPropertyName(), mapping.getExternalPropertyName(), info);
			}
		}
		else {
			for (IPropertyInfoDTO propertyInfo : externalTypeInfo.getProperties()) {
				String displayName = propertyInfo.getDisplayname();
				if (displayName == null || displayName.length() == 0)
					displayName = propertyInfo.getName();
				fExternalPropertyChoices.add(displayName, propertyInfo.getName(), propertyInfo);
			}
		}
	}
	
	/**
	 * Create the combo choices for external properties that have
	 * not been mapped.
	 * @param externalTypeInfo
	 */
	private WidgetUtil.ComboChoices<IPropertyInfoDTO> createUnmappedExternalPropertyChoices(ITypeInfoDTO externalTypeInfo) {
		// First get the currently defined property choices.
		createExternalPropertyChoices(externalTypeInfo);
		
		WidgetUtil.ComboChoices<IPropertyInfoDTO> choices = 
				new WidgetUtil.ComboChoices<IPropertyInfoDTO>();
		
		// Now create a set of all external property mappings.
		List<IPropertyMapping> mappings = fWorkingCopy.getSyncRule().getPropertyMappings();
		HashSet<String> existingMappings = new HashSet<String>();
		for (IPropertyMapping mapping : mappings) {
			if (mapping.getExternalPropertyName() == null || mapping.getExternalPropertyName().length() == 0)
				continue;
			existingMappings.add(mapping.getExternalPropertyName());
		}
		
		// Now add all of the current properties that have not already been mapped.
		for (IPropertyInfoDTO choice : fExternalPropertyChoices.getChoices()) {
			if (!existingMappings.contains(choice.getName())) {
				String displayName = choice.getDisplayname();
				if (displayName == null || displayName.length() == 0)
					displayName = choice.getName();
				choices.add(displayName, choice.getName(), choice);
			}
		}
		
		return choices;
	}

	/**
	 * Create a list of choices for item property values.  If the item property
	 * has an enumeration of values, then they are used as the choices.  Otherwise
	 * the choices are the existing value mappings.
	 * @param itemPropertyInfo item property info (maybe null)
	 * @param currentMappings existing value mappings
	 * @return a choices object
	 */
	private WidgetUtil.ComboChoices<String> createItemPropertyValueChoices(IPropertyInfoDTO itemPropertyInfo,
			IValueMapping[] currentMappings) {
		// With allowed values, exactly those are offered. Otherwise the distinct non-empty item
		// values of the current mappings are offered; for example values "High", "Low" and "High"
		// yield "High" and "Low".
		WidgetUtil.ComboChoices<String> choices = new WidgetUtil.ComboChoices<String>();
		if (itemPropertyInfo == null || itemPropertyInfo.getAllowedValues().size() == 0) {
			for (IValueMapping mapping : currentMappings) {
				if (mapping.getItemValue() == null || mapping.getItemValue().length() == 0)
					continue;
				if (choices.getChoiceByDisplayName(mapping.getItemValue()) != null)
					continue;
				choices.add(mapping.getItemValue(), null, mapping.getItemValue());
			}
		}
		else {
			for (String value : itemPropertyInfo.getAllowedValues())
				choices.add(value, null, value);
		}
		return choices;
	}
	
	/**
	 * Create a list of choices for external property values.  If the external property
	 * has an enumeration of values, then they are used as the choices.  Otherwise
	 * the choices are the existing value mappings.
	 * @param externalPropertyInfo external property info (maybe null)
	 * @param currentMappings existing value mappings
	 * @return a choices object
	 */
	private WidgetUtil.ComboChoices<String> createExternalPropertyValueChoices(IPropertyInfoDTO externalPropertyInfo,
			IValueMapping[] currentMappings) {
		// Same rule as the item side, applied to external values.
		WidgetUtil.ComboChoices<String> choices = new WidgetUtil.ComboChoices<String>();
		if (externalPropertyInfo == null || externalPropertyInfo.getAllowedValues().size() == 0) {
			for (IValueMapping mapping : currentMappings) {
				if (mapping.getExternalValue() == null || mapping.getExternalValue().length() == 0)
					continue;
				if (choices.getChoiceByDisplayName(mapping.getExternalValue()) != null)
					continue;
				choices.add(mapping.getExternalValue(), null, mapping.getExternalValue());
			}
		}
		else {
			for (String value : externalPropertyInfo.getAllowedValues())
				choices.add(value, null, value);
		}
		return choices;
	}

	/**
	 * Create the choices for the sync direction property mapping.
	 */
	private void createSyncDirectionChoices() {
		// Filled only on the first call; later calls return at once, so the shared list is never
		// duplicated. The enum name is each entry's alternate name.
		if (fSyncDirectionChoices.getChoices().size() != 0)
			return;
		fSyncDirectionChoices.add(Messages.SyncRuleOverviewPage_CHOICE_NONE, SyncDirection.NONE.name(), SyncDirection.NONE);
		fSyncDirectionChoices.add(Messages.SyncRuleOverviewPage_SYNC_DIRECTION_IN, SyncDirection.IN.name(), SyncDirection.IN); 
		fSyncDirectionChoices.add(Messages.SyncRuleOverviewPage_SYNC_DIRECTION_OUT, SyncDirection.OUT.name(), SyncDirection.OUT);
		fSyncDirectionChoices.add(Messages.SyncRuleOverviewPage_SYNC_DIRECTION_IN_OUT, SyncDirection.IN_OUT.name(), SyncDirection.IN_OUT);
	}
	/**
	 * Given a name like "teamEnterprise.workItem.defect" return
	 * a "friendly name" like "defect - teamEnterprise.workItem".
	 * Names with fewer than two dots are returned unchanged.
	 * @param dottedName
	 * @return a friendly name
	 */
	private String createFriendlyDottedName(String dottedName) {
		// Names with fewer than two dots come back unchanged. Otherwise the part after the last
		// dot comes first, then " - ", then the part before it; a colon after the first character
		// keeps the text up to it as a prefix. Example: "ns:a.b.c" gives prefix "ns: ", last part
		// "c" and rest "a.b", so the result is "ns: c - a.b".
		int dotIndex = dottedName.indexOf(DOT_CHAR);
		if (dotIndex < 0)
			return dottedName;
		
		dotIndex = dottedName.indexOf(DOT_CHAR, dotIndex+1);
		if (dotIndex < 0)
			return dottedName;
		
		StringBuilder sb = new StringBuilder();
		dotIndex = dottedName.lastIndexOf(DOT_CHAR);
		
		int prefixIndex = dottedName.indexOf(COLON_CHAR); 
		int start = 0;
		if (prefixIndex > 0) {
			start = prefixIndex + 1;
			sb.append(dottedName.substring(0, start));
			sb.append(' ');
		}
		
		sb.append(dottedName.substring(dotIndex + 1));
		sb.append(" - ");  //$NON-NLS-1$
		sb.append(dottedName.substring(start, dotIndex));
		return sb.toString();
	}
	
	/**
	 * Given a name like "teamEnterprise.workItem.defect" return
	 * a "short name" like "defect".
	 * @param dottedName
	 * @return the short name
	 */
	private String createShortNameFromDottedName(String dottedName) {
		// Returns the part after the last dot; a name with no dot, or one ending in a dot such as
		// "a.b.", comes back unchanged.
		int dotIndex = dottedName.lastIndexOf(DOT_CHAR);
		if (dotIndex < 0 || dotIndex == dottedName.length()-1)
			return dottedName;
		else
			return dottedName.substring(dotIndex+1);
	}
	
	/**
	 * Update the label that indicates how many team areas are selected.
	 */
	private void updateEnabledTeamAreasLabel() {
		// Shows the number of team areas the selector currently counts as selected.
		fEnabledTeamAreasLabel.setText(NLS.bind(Messages.SyncRuleOverviewPage_ENABLED_TEAM_AREAS_LABEL, fTeamAreaSelector.getSelectedTeamAreaCount()));
	}
	
	/**
	 * Job that fetches external manager type info for a non-null
	 * manager and external repository.
	 */
	private class FetchExternalTypeInfoJob extends Job {

		/**
		 * Set by setJobInfo before each schedule; run reads them on the job's thread.
		 */
		private IManagerInfoDTO fManagerInfo;
		private IExternalRepositoryConnection fExternalConnection;
		private boolean fWasInitialized;
		
		public FetchExternalTypeInfoJob() {
			super(Messages.SyncRuleOverviewPage_FETCH_EXTERNAL_TYPE_INFO_JOB_NAME);
			// A system job, so it is not shown in the progress views.
			setSystem(true);
		}
		
		/**
		 * Must be called before schedule; externalManagerOrRepositorySelected first cancels or
		 * waits for a running job.
		 */
		public void setJobInfo(IManagerInfoDTO managerInfo, IExternalRepositoryConnection externalConnection, boolean wasInitialized) {
			fManagerInfo = managerInfo;
			fExternalConnection = externalConnection;
			fWasInitialized = wasInitialized;
		}
		
		protected IStatus run(IProgressMonitor monitor) {
			// Cancellation is checked before the remote fetch, after it, and before the UI update,
			// so a cancelled run leaves the combo untouched.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			
			IStatus status = null;
			
			// Fetch the external types.
			ITypeInfoDTO[] managerTypeInfo = fWorkingCopy.getExternalManagerTypeInfo(fManagerInfo, fExternalConnection, monitor);
			
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			
			// Save the list for combo creation.
			
			fExternalTypeChoices.clear();
			if (managerTypeInfo != null) {
				fShortExternalTypeToTypeInfoMap.clear();
				for (ITypeInfoDTO typeInfo : managerTypeInfo) {
				    String friendlyTypeName = createFriendlyDottedName(typeInfo.getName());
					
					fExternalTypeChoices.add(friendlyTypeName, typeInfo.getName(), typeInfo);
					
					// Map short names to type info so that text typed into
					// the combo can be looked up.
					
					String shortTypeName = createShortNameFromDottedName(typeInfo.getName());
					// Type names ending in a dot come back whole from
					// createShortNameFromDottedName; only empty short names are skipped.
					if (shortTypeName.length() != 0)
						fShortExternalTypeToTypeInfoMap.put(shortTypeName, typeInfo);
				}
			}
			else if (fWorkingCopy.getLastError() != null) {
				status = StatusUtil.newStatus(this, IStatus.WARNING, 
						Messages.SyncRuleOverviewPage_MESSAGE_EXTERNAL_TYPE_INFO_NOT_AVAILABLE, 
					fWorkingCopy.getLastError());
			}
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			
			// Widget work must run on the display thread; the disposed check skips it when the
			// page was closed meanwhile.
			if (!fExternalTypeCombo.isDisposed()) {
				final IStatus newStatus = status;
				fExternalTypeCombo.getDisplay().asyncExec(new Runnable() { 
					public void run() {
						
						boolean saveInitialized = fInitialized;
						
						// Cleared while the combo is refilled, so the resulting modify events do
						// not dirty the page, and restored right after.
						fInitialized = false;
						WidgetUtil.setComboChoices(fExternalTypeCombo, fExternalTypeChoices, saveInitialized);
						
						// If the page was not initialized when the job was
						// scheduled, select the current external type
						// configured for the Sync Rule (if any).
						
						if (!fWasInitialized) {
							String currentValue = fWorkingCopy.getSyncRule().getExternalTypeName();
							if (currentValue != null && currentValue.length() != 0)
								WidgetUtil.setComboSelection(fExternalTypeCombo, fExternalTypeChoices.getDisplayNameByAlternateName(currentValue), fExternalTypeChoices); 
						}
						
						fInitialized = saveInitialized;
						
						SyncRuleEditor editor = (SyncRuleEditor) getEditor();
						// A null status clears the fetching message.
						editor.updateStatus(newStatus); 
					}
				});
			}
			
			return Status.OK_STATUS;
		}
	}

	/*
	 * Synchronization direction choices.
	 */
	enum SyncDirection {
		/**
		 * Matches the incoming and outgoing flags of a property mapping: NONE neither, IN incoming
		 * only, OUT outgoing only, IN_OUT both.
		 */
		NONE,
		IN,
		OUT,
		IN_OUT;
	}
	
	/**
	 * Content provider for the value mappings table.
	 */
	private static class ValueMappingsContentProvider implements IStructuredContentProvider {

		/**
		 * Set by inputChanged; only an IPropertyMapping input gives the table rows.
		 */
		private IPropertyMapping fPropertyMapping;
		
		/**
		 * The argument is ignored; rows come from the mapping captured by inputChanged, and with
		 * no mapping the table is empty.
		 */
		public Object[] getElements(Object inputElement) {
			if (fPropertyMapping == null)
				return new Object[0];
			return fPropertyMapping.getValueMappings().toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Any other input, including null, empties the table.
			if (newInput instanceof IPropertyMapping)
				fPropertyMapping = (IPropertyMapping) newInput;
			else
				fPropertyMapping = null;
		}
	}
	
	/**
	 * Label provider for the value mappings table.
	 */
	private static class ValueMappingsLabelProvider extends LabelProvider implements ITableLabelProvider {
        
		private final ResourceManager fResourceManager;
        
        ValueMappingsLabelProvider(ResourceManager resourceManager) {
        	fResourceManager = resourceManager;
        }
        
        /**
         * Cells holding a default value show the default marker image; every other cell gets the
         * empty image rather than none.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            IValueMapping valueMapping = (IValueMapping) element;
            switch (columnIndex) {
            case ITEM_VALUE_COLUMN:
                if (valueMapping.isDefaultItemValue())
                	return fResourceManager.createImage(InteropIdeUIPlugin.DEFAULT_IMAGE_DESCRIPTOR);
                break;
            case EXTERNAL_VALUE_COLUMN:
                if (valueMapping.isDefaultExternalValue())
                	return fResourceManager.createImage(InteropIdeUIPlugin.DEFAULT_IMAGE_DESCRIPTOR);
                break;
            }
            return fResourceManager.createImage(InteropIdeUIPlugin.EMPTY_IMAGE_DESCRIPTOR);
        }

        @Override
        public String getColumnText(Object element, int columnIndex)
        {
            // Other column indices get null text.
            IValueMapping valueMapping = (IValueMapping) element;
            switch (columnIndex)
            {
            case ITEM_VALUE_COLUMN:
                return valueMapping.getItemValue();

            case EXTERNAL_VALUE_COLUMN:
                return valueMapping.getExternalValue();
            }
            return null;
        }
    }
}
