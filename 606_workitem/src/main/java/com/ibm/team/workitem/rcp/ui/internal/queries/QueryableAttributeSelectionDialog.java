/*
 * Shows a filterable tree of queryable attributes for the user to pick from, with optional check
 * boxes that show or hide built-in, custom (state extension), link and archived attributes at the
 * top level. Each check box writes one of four boolean fields and refreshes the tree, and the
 * viewer filter reads those fields on every refresh. The constructor loads the fields from a
 * dialog settings section named by the settings key, and close writes them back. configureButtons
 * only has an effect if it is called before the dialog area is built.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.jface.internal.AdaptedElementTreeSelectionDialog;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.FilteredTree;

/**
 * Query attribute selection dialog
 */
public class QueryableAttributeSelectionDialog extends AdaptedElementTreeSelectionDialog {
    /** filters attributes by the settings of the check boxes */
    private final ViewerFilter fFilter= new ViewerFilter() {
        // Keeps an element unless a check box rule or the excluded-ID set removes it. Elements
        // that are not IQueryableAttribute are always kept.
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof IQueryableAttribute) {
                IQueryableAttribute attr= (IQueryableAttribute)element;
                // Check box rules apply only to top-level elements, whose parent is the viewer
                // input. Deeper elements are judged only by the excluded-ID set.
                if (parentElement == viewer.getInput()) {
                    // Built-in means neither a state extension nor a link attribute, so hiding
                    // built-ins still leaves custom and link attributes. For example, a link
                    // attribute passes this test and is then judged by fShowLinks.
                    if (!fShowBuiltIn && !attr.isStateExtension() && !(attr instanceof QueryableLinkAttribute)) {
                        return false;
                    }
                    if (!fShowCustom && attr.isStateExtension()) {
                        return false;
                    }
                    if (!fShowLinks && attr instanceof QueryableLinkAttribute) {
                        return false;
                    }
                    // This test stacks on the type tests above: an archived custom attribute shows
                    // only when both the custom and the archived boxes are on.
                    if (!fShowArchived && attr.isArchived()) {
                        return false;
                    }
                }
                // The excluded IDs apply at every tree level and override the check boxes. The
                // field stays null until setFilteredAttributes is called, which means nothing is
                // excluded.
                if (fFiltered != null) {
                    return !fFiltered.contains(attr.getIdentifier());
                }
            }
            return true;
        }
    };

    /** These values are used to save and restore the buttons state */
    private static final String SETTINGS= QueryableAttributeSelectionDialog.class.getName();

    /**
     * Separate bits, so callers can or them together for configureButtons; for example SHOW_CUSTOM
     * | SHOW_LINKS gives 0x0C and shows just those two boxes.
     */
    public final static int SHOW_BUILT_IN= 0x02;
    public final static int SHOW_CUSTOM= 0x04;
    public final static int SHOW_LINKS= 0x08;
    public final static int SHOW_ARCHIVED= 0x10;
    /**
     * Keys inside the dialog settings section under which saveState and restoreState keep the four
     * check box values.
     */
    public final static String KEY_SHOW_BUILT_IN= "showBuiltIn"; //$NON-NLS-1$
    public final static String KEY_SHOW_CUSTOM= "showCustom"; //$NON-NLS-1$
    public final static String KEY_SHOW_LINKS= "showLinks"; //$NON-NLS-1$
    public final static String KEY_SHOW_ARCHVIED= "showArchived"; //$NON-NLS-1$

    /**
     * Identifiers of attributes to hide; a set, so each lookup in the filter is a hash check.
     */
    private HashSet<String> fFiltered;
    /**
     * The four show flags are set by restoreState and by the check boxes, read by fFilter, and
     * saved on close.
     */
    private boolean fShowBuiltIn;
    private boolean fShowCustom;
    private boolean fShowLinks;
    private boolean fShowArchived;
    /**
     * Bit mask of the check boxes to create; the constructor's 0xFFFFFF covers all four SHOW_
     * bits.
     */
    private int fButtonFilter;
    /**
     * Name of the settings section, so callers passing different keys keep separate check box
     * states.
     */
    private final String fSettingsKey;

    public QueryableAttributeSelectionDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider, String settingsKey) {
        super(parent, labelProvider, contentProvider);
        fSettingsKey = settingsKey;
        setMessage(Messages.QueryableAttributeSelectionDialog_SELECT_ATTRIBUTES);
        setStatusLineAboveButtons(false);
        setSorter(new ViewerSorter());
        addFilter(fFilter);
        // The flags must be loaded here, before createDialogArea uses them as the initial state of
        // the check boxes.
        restoreState(getDialogSettings());
        fButtonFilter= 0xFFFFFF;
    }

    public QueryableAttributeSelectionDialog(Shell parent, ILabelProvider labelProvider) {
        // Both shorter constructors use the class name as the settings key, so they share one
        // saved state.
        this(parent, labelProvider, new QueryableAttributeContentProvider(), SETTINGS);
    }

    public QueryableAttributeSelectionDialog(Shell parent) {
        this(parent, new QueryableAttributeLabelProvider(), new QueryableAttributeContentProvider(), SETTINGS);
    }

    /**
     * Attributes matching the given IDs will be filtered from the displayed set.
     */
    public void setFilteredAttributes(List<String> attributeIdentifiers) {
        // Copies the list, so later changes to the caller's list do not affect the filter, and
        // duplicate IDs collapse into one.
        fFiltered= new HashSet<String>(attributeIdentifiers);
    }

    /**
     * Choose which buttons to display. a bitwise or of the relevant
     * constants of this class.
     */
    public void configureButtons(int flags) {
        // Replaces the whole mask. It is read only in createDialogArea, so a call made after the
        // dialog area exists changes nothing.
        fButtonFilter= flags;
    }

    public List<IQueryableAttribute> getSelectedAttributes() {
        ArrayList<IQueryableAttribute> attrs= new ArrayList<IQueryableAttribute>();
        for (Object obj : getResult()) {
            if (obj instanceof IQueryableAttribute) {
                attrs.add((IQueryableAttribute)obj);
            }
        }
        return attrs;
    }

    protected Control createDialogArea(Composite parent) {
        // The check boxes go in one row below the area the superclass builds, in a fixed order:
        // built-in, custom, links, archived.
        Composite composite= (Composite)super.createDialogArea(parent);

        Composite filterComposite= new Composite(composite, SWT.NULL);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(filterComposite);
        filterComposite.setLayout(new RowLayout());

        if (showButton(SHOW_BUILT_IN)) {
            createShowBuiltInButton(filterComposite);
        }

        if (showButton(SHOW_CUSTOM)) {
            createShowCustomButton(filterComposite);
        }

        if (showButton(SHOW_LINKS)) {
            createShowLinksButton(filterComposite);
        }

        if (showButton(SHOW_ARCHIVED)) {
            createShowArchivedButton(filterComposite);
        }
        applyDialogFont(composite);
        HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.query_attribute_selection_dialog"); //$NON-NLS-1$

        return composite;
    }

    // moves the focus from the filter text to the first tree item on arrow down
    protected FilteredTree createFilteredTree(Composite parent) {
        FilteredTree filteredTree= super.createFilteredTree(parent);
        filteredTree.getFilterControl().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ARROW_DOWN) {
                    Tree tree= getTreeViewer().getTree();
                    // Acts only when nothing is selected and the tree has items, so the arrow key
                    // never overrides an existing selection.
                    if (tree.getSelectionCount() == 0 && tree.getItemCount() > 0) {
                        if (!tree.isFocusControl()) {
                            tree.setFocus();
                        }
                        tree.setSelection(tree.getItem(0));
                        // Setting the viewer's own selection again routes the SWT-level selection
                        // through the viewer, so its selection listeners see the new first item.
                        getTreeViewer().setSelection(getTreeViewer().getSelection());
                    }
                }
            }
        });
        initAccessibility(filteredTree);
        return filteredTree;
    }

    private void initAccessibility(FilteredTree filteredTree) {
        filteredTree.getViewer().getTree().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                // Screen readers get the dialog message as the tree's name; the tree's items are
                // left to their default names.
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result= getMessage();
                }
            }
        });
    }

    private void createShowLinksButton(Composite filterComposite) {
        // Each check box starts from its restored flag. When clicked, it updates the flag and
        // refreshes the tree without updating labels, so only the filter runs again.
        Button showLinks= new Button(filterComposite, SWT.CHECK);
        showLinks.setText(Messages.QueryableAttributeSelectionDialog_SHOW_LINKS);
        showLinks.setSelection(fShowLinks);
        showLinks.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fShowLinks= showLinks.getSelection();
                getTreeViewer().refresh(false);
            }
        });
    }

    private void createShowCustomButton(Composite filterComposite) {
        Button showCustom= new Button(filterComposite, SWT.CHECK);
        showCustom.setText(Messages.QueryableAttributeSelectionDialog_SHOW_CUSTOM);
        showCustom.setSelection(fShowCustom);
        showCustom.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fShowCustom= showCustom.getSelection();
                getTreeViewer().refresh(false);
            }
        });
    }

    private void createShowBuiltInButton(Composite filterComposite) {
        Button showBuiltIn= new Button(filterComposite, SWT.CHECK);
        showBuiltIn.setText(Messages.QueryableAttributeSelectionDialog_SHOW_BUILT_IN);
        showBuiltIn.setSelection(fShowBuiltIn);
        showBuiltIn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fShowBuiltIn= showBuiltIn.getSelection();
                getTreeViewer().refresh(false);
            }
        });
    }

    private void createShowArchivedButton(Composite filterComposite) {
        Button showArchived= new Button(filterComposite, SWT.CHECK);
        showArchived.setText(Messages.QueryableAttributeSelectionDialog_SHOW_ARCHIVED);
        showArchived.setSelection(fShowArchived);
        showArchived.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fShowArchived= showArchived.getSelection();
                getTreeViewer().refresh(false);
            }
        });
    }

    public boolean close() {
        IDialogSettings dialogSettings= getDialogSettings();
        // Saving before super.close means the next dialog opened with the same settings key starts
        // with these check box values.
        saveState(dialogSettings);
        return super.close();
    }

    protected void updateButtonsEnableState(IStatus status) {
        Button okButton= getOkButton();
        if (okButton != null && !okButton.isDisposed()) {
            // OK is enabled only when the status is not an error and the result holds at least one
            // element.
            okButton.setEnabled(!status.matches(IStatus.ERROR) && getResult().length > 0);
        }
    }

    private void saveState(IDialogSettings dialogSettings) {
        dialogSettings.put(KEY_SHOW_BUILT_IN, fShowBuiltIn);
        dialogSettings.put(KEY_SHOW_CUSTOM, fShowCustom);
        dialogSettings.put(KEY_SHOW_LINKS, fShowLinks);
        dialogSettings.put(KEY_SHOW_ARCHVIED, fShowArchived);
    }

    private void restoreState(IDialogSettings dialogSettings) {
        // If nothing has been saved yet, only built-in attributes are shown.
        fShowBuiltIn= getBooleanSetting(dialogSettings, KEY_SHOW_BUILT_IN, true);
        fShowCustom= getBooleanSetting(dialogSettings, KEY_SHOW_CUSTOM, false);
        fShowLinks= getBooleanSetting(dialogSettings, KEY_SHOW_LINKS, false);
        fShowArchived= getBooleanSetting(dialogSettings, KEY_SHOW_ARCHVIED, false);
    }

    private boolean getBooleanSetting(IDialogSettings dialogSettings, String key, boolean defaultValue) {
        // Checks that the key is present first, so a key that was never saved yields the given
        // default.
        return dialogSettings.get(key) != null ? dialogSettings.getBoolean(key) : defaultValue;
    }

    private boolean showButton(int button) {
        // For example, with the default mask 0xFFFFFF & SHOW_LINKS gives 0x08, so the box is
        // shown; with a mask of 0x02 the result is 0, so it is hidden.
        if ((fButtonFilter & button) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the dialog settings to use for this dialog
     * 
     * @return returns the dialog settings
     */
    private IDialogSettings getDialogSettings() {
        IDialogSettings settings= WorkItemRCPUIPlugin.getDefault().getDialogSettings();
        // The section is created on first use, so callers always get a settings section back.
        IDialogSettings dialogSettings= settings.getSection(fSettingsKey);
        if (dialogSettings == null)
            dialogSettings= settings.addNewSection(fSettingsKey);

        return dialogSettings;
    }
}
