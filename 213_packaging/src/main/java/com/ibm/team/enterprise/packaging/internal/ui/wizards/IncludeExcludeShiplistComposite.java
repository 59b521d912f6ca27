/*
 * Shows and edits one keyed include or exclude shiplist for a packaging definition, inside either
 * a build definition editor or a wizard page. The constructor reads two stored properties and
 * parses them into two keyed tables, one of data set or library entries and one of HFS entries,
 * and hands both to a tree viewer. Add, edit, remove and Delete-key actions open filter dialogs or
 * drop rows. Each then rewrites the changed table, serializes it back to the build definition or
 * the wizard configuration, and schedules a UI refresh. The parse, dialog and remove paths must
 * build keys the same way, or lookups by key miss the entry. For include lists in work item
 * packaging, setVisible collects the members that the current summary marks as deleted, and these
 * drive warning icons, tooltips and the page message set in validate.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.enterprise.automation.common.summary.IOutputNode;
import com.ibm.team.enterprise.automation.common.summary.ISummaryNode;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationIncludeShiplistWizardPage;
import com.ibm.team.enterprise.automation.ui.table.AutomationViewerComparator;
import com.ibm.team.enterprise.packaging.common.util.CreateShiplistUtil;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeMember;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableContentProvider;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableContentProvider.IncludeExcludeCategory;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableContentProvider.IncludeExcludeInput;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableLabelIBMiProvider;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableLabelProvider;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableLabelZProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Class that contains methods related to viewing and manipulating the treeview
 * of the keyed-include or keyed-exclude table
 */
public class IncludeExcludeShiplistComposite extends Composite {

    /**
     * Exposed publicly; its input wraps the two member tables below, so resetting the input makes
     * it re-read their current contents.
     */
    public TreeViewer treeViewer;

    /**
     * Non-HFS entries keyed by their serialized form. On z/OS that is "PDS(MEMBER)" for
     * partitioned members and "DS.RES" or "DS" for sequential ones; elsewhere it is "LIB(OBJ)
     * OBJTYPE(TYP)". saveMembersList writes these same key strings back, so the key format is also
     * the stored format.
     */
    private Hashtable<String, IncludeExcludeMember> members = new Hashtable<String, IncludeExcludeMember>();
    /**
     * HFS entries keyed by CreateShiplistUtil.joinHFSSegments(directory, pattern); these are saved
     * from the member values, not from the keys.
     */
    protected Hashtable<String, IncludeExcludeMember> hfsMembers = new Hashtable<String, IncludeExcludeMember>();
    /**
     * Labels of outputs that the work item summary marks as deletions, reformatted to member-key
     * form off z/OS. collectDeletedMembers fills it from a background job; the label provider, the
     * tooltip and validate read it.
     */
    private final Set<String> workItemDeletionMembers = new HashSet<String>();

    /**
     * Kept as a field so the column header listener can switch the sort column before refreshing.
     */
    private AutomationViewerComparator comparator;

    /**
     * The constructor asserts that exactly one of page and editor is non-null. A page routes saves
     * to the wizard configuration and enables validate; an editor is marked dirty and revalidated
     * after each save.
     */
    private AbstractAutomationIncludeShiplistWizardPage page;
    private AbstractConfigurationElementEditor editor;
    /**
     * Source of the stored lists and target of saves when there is no wizard page; replaceable
     * through setBuildDefinitionWorkingCopy.
     */
    private IBuildDefinition fBuildDefinitionWorkingCopy;
    /**
     * True when the template id is one of the two z/OS packaging ids. It decides the key format,
     * the list delimiter, the label provider and whether the add button shows a menu.
     */
    private boolean isZos;
    /**
     * True only for shiplistType "include"; any other string, null included, yields an exclude
     * list.
     */
    private final boolean isInclude;
    
    /**
     * Edit and remove start disabled and follow the tree selection through
     * updateButtonsEnablement.
     */
    public Button addButton;
    public Button editButton; 
    public Button removeButton;
    
    /** The summary page, or <code>null</code> if unknown. */
    private PackagingWorkItemSummaryWizardPage summaryPage;
    /** The most recent summary node, may be <code>null</code>. */
    private ISummaryNode currentSummaryNode;
    
    /** Is work item packaging ? */
    private boolean isWorkItemPackaging;
    
    /**
     * Build property name for this list, chosen once in the constructor by isInclude; used both to
     * load the list and as its save target.
     */
    private final String membersProperty;
    
    private final String hfsMembersProperty;
    
    /**
     * Constructor
     * @param parent
     * @param page
     * @param editor
     * @param fBuildDefinitionWorking
     * @param shiplistType Any string - "include" results with assumption
     *                         that call is for an include parameter
     *                         and all other values with assumption that
     *                         call is for an exclude parameter.
     */
    public IncludeExcludeShiplistComposite(
            Composite parent,
            AbstractAutomationIncludeShiplistWizardPage page,
            AbstractConfigurationElementEditor editor,
            IBuildDefinition fBuildDefinitionWorking,
            String shiplistType) {

        super(parent, SWT.NONE);

        // Exactly one owner is allowed: a wizard page or a configuration editor, never both or
        // neither.
        Assert.isTrue((page == null) ^ (editor == null));
        this.page = page;
        this.editor = editor;
        this.fBuildDefinitionWorkingCopy = fBuildDefinitionWorking;
        // A definition without a template id property counts as non-z/OS, since isZosPackageDef
        // returns false for null.
        this.isZos = isZosPackageDef(fBuildDefinitionWorkingCopy
                .getProperty("com.ibm.team.build.internal.template.id")); //$NON-NLS-1$
        this.isInclude = "include".equals(shiplistType); //$NON-NLS-1$
        if (isInclude) {
            membersProperty = "team.package.common.include.binaries"; //$NON-NLS-1$
            hfsMembersProperty = "team.package.common.include.hfs.binaries"; //$NON-NLS-1$
        } else {
            membersProperty = "team.package.common.exclude.binaries"; //$NON-NLS-1$
            hfsMembersProperty = "team.package.common.exclude.hfs.binaries"; //$NON-NLS-1$
        }

        // Two columns: the tree on the left and the button bar on the right.
        setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        
        Composite treeComposite = new Composite(this, SWT.NONE);
        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        treeComposite.setLayout(treeColumnLayout);
        // Height hint of 250 pixels; the width grabs the free horizontal space.
        GridDataFactory.fillDefaults().indent(5, 0).hint(SWT.DEFAULT, 250).grab(true, false).applyTo(treeComposite);
        Tree resultsTree = new Tree(treeComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        TreeColumn fromColumn = new TreeColumn(resultsTree, SWT.LEFT, 0);
        if (isInclude) { 
            fromColumn.setText(Messages.IncludeExcludeShiplistComposite_INCLUDE_COLUMN_LABEL);
        } else {
            fromColumn.setText(Messages.IncludeExcludeShiplistComposite_EXCLUDE_COLUMN_LABEL);
        }
        fromColumn.addSelectionListener(getColumnSelectionListener(resultsTree, fromColumn, 0));
        treeColumnLayout.setColumnData(fromColumn, new ColumnWeightData(100));
        treeViewer = new TreeViewer(resultsTree);
        resultsTree.setHeaderVisible(true);
        resultsTree.setLinesVisible(true);
        
        // The single column is the initial sort column, ascending.
        resultsTree.setSortColumn(resultsTree.getColumn(0));
        resultsTree.setSortDirection(SWT.UP);

        // Include lists get anonymous providers that put a warning icon on rows whose text is a
        // deleted work item member. Exclude lists use the plain providers and get no tooltip.
        IncludeExcludeTableLabelProvider labelProvider;
        if (isInclude) {
            if (!isZos)
                labelProvider = new IncludeExcludeTableLabelIBMiProvider() {
                    @Override
                    public Image getColumnImage(Object element,
                            int columnIndex) {
                        // Applies only while setVisible has found work item packaging. The row
                        // text is the member key, so it can be looked up directly in the deletion
                        // set.
                        if (isWorkItemPackaging) {
                            String key = getColumnText(element, columnIndex);
                            if (key != null
                                    && workItemDeletionMembers.contains(key)) {
                                return PlatformUI
                                        .getWorkbench()
                                        .getSharedImages()
                                        .getImage(ISharedImages.IMG_DEC_FIELD_WARNING);
                            }
                        }
                        return null;
                    }
                };
            else
                labelProvider = new IncludeExcludeTableLabelZProvider() {
                    @Override
                    public Image getColumnImage(Object element,
                            int columnIndex) {
                        if (isWorkItemPackaging) {
                            String key = getColumnText(element, columnIndex);
                            if (key != null
                                    && workItemDeletionMembers.contains(key)) {
                                return PlatformUI
                                        .getWorkbench()
                                        .getSharedImages()
                                        .getImage(ISharedImages.IMG_DEC_FIELD_WARNING);
                            }
                        }
                        return null;
                    }
                };
            // The tooltip follows the same rule as the icon, reading the column 0 text through the
            // same label provider.
            new TooltipSupport(treeViewer.getControl(), false, false) {
               @Override
               protected String getMarkup(
                       Object element, boolean isFocus) {
                   if (isWorkItemPackaging) {
                       String key = labelProvider.getColumnText(element, 0);
                       if (key != null
                               && workItemDeletionMembers.contains(key)) {
                           return Messages.IncludeExcludeShiplistComposite_WARNING_MEMBER_DELETED;
                       }
                   }
                   return null;
               }
            };
        } else {
            if (!isZos)
                labelProvider = new IncludeExcludeTableLabelIBMiProvider();
            else
                labelProvider = new IncludeExcludeTableLabelZProvider();
        }
        treeViewer.setContentProvider(new IncludeExcludeTableContentProvider());
        treeViewer.setLabelProvider(labelProvider);
        // IncludeExcludeComparator ranks category rows apart from members; column 0 is the only
        // column.
        comparator = new IncludeExcludeComparator();
        comparator.setColumn(0);
        treeViewer.setComparator(comparator);
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener(){

            public void selectionChanged(SelectionChangedEvent event) {
                // Each selection change re-evaluates which buttons apply.
                updateButtonsEnablement();
                
            }});

        // Both lists are loaded from the build definition properties, even on a wizard page. A
        // missing property gives an empty string and therefore an empty table.
        this.members = retrievePreviousMembers(fBuildDefinitionWorkingCopy
                .getPropertyValue(
                        membersProperty,
                        ""));//$NON-NLS-1$
        this.hfsMembers = retrievePreviousHFSMembers(fBuildDefinitionWorkingCopy
                .getPropertyValue(
                        hfsMembersProperty,
                        "")); //$NON-NLS-1$
        treeViewer.setInput(new IncludeExcludeInput(members, hfsMembers, isZos));

        // Expanded so that every stored entry shows under its category.
        treeViewer.expandAll();
        Composite buttonBar = new Composite(this, SWT.NONE);
        buttonBar.setLayout(GridLayoutFactory.fillDefaults().create());
        buttonBar.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());
        addButton = new Button(buttonBar, SWT.PUSH);
        addButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        addButton.setText(Messages.IncludeExcludeShiplistComposite_ADD_BUTTON_TEXT);
        // Off z/OS, the button runs the library add action directly. On z/OS it shows a popup menu
        // with one action for data set entries and one for HFS entries.
        if (!isZos) {
            addButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // This name equals membersProperty for the same isInclude value.
                    String property = "team.package.common.exclude.binaries"; //$NON-NLS-1$
                    if (isInclude)
                        property = "team.package.common.include.binaries"; //$NON-NLS-1$
                    // Creates a new action on each click, bound to the non-HFS table.
                    new AddAction(treeViewer, members, property).run();
                }
            });
        } else {
            MenuManager addFileMenu = new MenuManager("#Popup"); //$NON-NLS-1$
            addFileMenu.add(new AddAction(treeViewer, members, membersProperty));
            addFileMenu.add(new AddHFSAction(treeViewer, hfsMembers, hfsMembersProperty));
            ButtonUtils.installMenu(addButton, addFileMenu);
        }
        editButton = new Button(buttonBar, SWT.PUSH);
        editButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        editButton.setText(Messages.IncludeExcludeShiplistComposite_EDIT_BUTTON_TEXT);
        editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Edit uses only the first selected element and ignores category rows.
                IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
                Object selected = selection.getFirstElement();
                if (selected instanceof IncludeExcludeMember) {
                    edit((IncludeExcludeMember)selected);
                }
            }
        });
        // A double-click edits in the same way as the edit button.
        treeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
                Object selected = selection.getFirstElement();
                if (selected instanceof IncludeExcludeMember) {
                    edit((IncludeExcludeMember)selected);
                }                    
            }
        });
        editButton.setEnabled(false);
        removeButton = new Button(buttonBar, SWT.PUSH);
        removeButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        removeButton.setText(Messages.IncludeExcludeShiplistComposite_REMOVE_BUTTON_TEXT);
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                @SuppressWarnings("unchecked")
				List<IncludeExcludeMember> selection = ((IStructuredSelection)treeViewer.getSelection()).toList();
                // The list may hold category rows as well as members; removeEntries sorts them out
                // by class.
                removeEntries(treeViewer, members, hfsMembers, selection, membersProperty, hfsMembersProperty);
            }
        });
        treeViewer.getTree().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // The Delete key does the same as the remove button.
                if (e.keyCode == SWT.DEL) {
                    List<IncludeExcludeMember> selection = ((IStructuredSelection)treeViewer.getSelection()).toList();
                    removeEntries(treeViewer, members, hfsMembers, selection, membersProperty, hfsMembersProperty);
                }
            }
        });
        removeButton.setEnabled(false);
        
    }
    
    /**
     * Reopens the matching dialog in edit mode, seeded with the member's values, so that the
     * dialog method can remove the old key before adding the results.
     */
    private void edit(IncludeExcludeMember member) {
        String pds;
        String memberFilter;
        String objectTypeFilter = null;
        if (member.isHFS()) {
            getAddEditHFSShiplistDialog(member.getContainerName(), 
                    member.getResourceName(), 
                    treeViewer, 
                    hfsMembers, 
                    hfsMembersProperty,
                    true);
        } else {
            pds = member.getContainerName();
            memberFilter = member.getResourceName();
            objectTypeFilter = member.getType();
            // A sequential data set is keyed as one name. For container "A.B" and resource "C",
            // the filter becomes "A.B.C" with an empty member filter, and that is the key
            // getAddEditShiplistDialog then removes.
            if (member.isSequential()) {
                if (memberFilter != null && memberFilter.length() > 0) {
                    pds += '.' + memberFilter;
                }
                memberFilter = ""; //$NON-NLS-1$
            }
            getAddEditShiplistDialog(pds,
                    memberFilter,
                    objectTypeFilter, 
                    treeViewer, 
                    members, 
                    membersProperty,
                    true);
        }
    }
        
    /**
     * Get a selection listener to handle the colum sorting
     * @param tree
     * @param treeColumn
     * @param columnNum
     * @return
     */
    protected SelectionListener getColumnSelectionListener(final Tree tree,
            final TreeColumn treeColumn, final int columnNum) {
        // Clicking the current sort column flips its direction: DOWN becomes UP, anything else
        // becomes DOWN. Clicking another column makes it the sort column, ascending. The
        // comparator column is set first so the refresh sorts by it.
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                comparator.setColumn(columnNum);
                if (tree.getSortColumn() == treeColumn) {
                    if (tree.getSortDirection() == SWT.DOWN)
                        tree.setSortDirection(SWT.UP);
                    else
                        tree.setSortDirection(SWT.DOWN);
                } else {
                    tree.setSortColumn(treeColumn);
                    tree.setSortDirection(SWT.UP);
                }
                treeViewer.refresh();
            }
        };
    }

    /**
     * Opens the data set or library filter dialog. On OK with at least one result, it replaces the
     * edited entry with the results, schedules a tree refresh and saves the table. Cancel, or OK
     * with no results, changes nothing.
     */
    protected void getAddEditShiplistDialog(
            String dataSetFilter,
            String memberFilter,
            String typeFilter,
            TreeViewer viewer,
            Hashtable<String, IncludeExcludeMember> members,
            String propertyName,
            boolean editType) {
        // The dialog receives the build definition UUID stored in the packaging definition (empty
        // if unset) and the repository from getRepository, which may be null.
        String buildDefUUID = fBuildDefinitionWorkingCopy.getPropertyValue(
                "team.package.common.buildDefinition.uuid", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ITeamRepository repository = getRepository(fBuildDefinitionWorkingCopy);
        AddEditShiplistFilterDialog dialog = new AddEditShiplistFilterDialog(
                getShell(), buildDefUUID, repository,
                dataSetFilter, memberFilter, typeFilter, isZos, isInclude, editType);
        if (dialog.open() == Window.OK) {
            Object[] results = dialog.getResult();
            if (results != null && results.length > 0) {
                // Size before the change; if the table was empty, the refresh expands everything
                // so the new rows are visible.
                final int originalSize = members.size();
                // An empty data set filter marks an add, so nothing is removed. A non-empty filter
                // identifies the entry being edited, and its key is rebuilt here.
                if (!"".equals(dataSetFilter)) { //$NON-NLS-1$
                    if (!isZos) {
                        // Off z/OS, the old key is removed only when a member filter was given;
                        // for example, "LIB", "OBJ" and "TYP" remove "LIB(OBJ) OBJTYPE(TYP)".
                        if (!"".equals(memberFilter)) //$NON-NLS-1$
                            members.remove(dataSetFilter + "(" + memberFilter + ")" + " OBJTYPE(" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    + typeFilter + ")"); //$NON-NLS-1$ 
                    } else {
                        // On z/OS, a member filter gives "PDS(MEM)". An empty one, which edit
                        // passes for sequential data sets, gives the data set name alone.
                        String key;
                        if (memberFilter.length() > 0)
                            key = dataSetFilter + '(' + memberFilter + ')';
                        else
                            key = dataSetFilter;
                        members.remove(key);
                    }
                }
                // Each result is stored under a freshly built key. A result whose key already
                // exists replaces the older entry, so the table never holds two entries with the
                // same key.
                for (Object result : results) {
                    IncludeExcludeMember member = (IncludeExcludeMember)result;
                    String key = null;

                    // Sequential members join container and resource with a dot, or use the
                    // container alone when the resource is empty. Other members use
                    // "container(resource)".
                    if (member.isSequential()) {
                        String resourceName = ((IncludeExcludeMember) result)
                                .getResourceName();

                        if (resourceName != null && resourceName.length() > 0)
                            key = ((IncludeExcludeMember) result)
                                    .getContainerName()
                                    + "." + resourceName; //$NON-NLS-1$
                        else
                            key = ((IncludeExcludeMember) result)
                                    .getContainerName();
                    }

                    else {
                        key = ((IncludeExcludeMember) result).getContainerName()
                                + "(" + ((IncludeExcludeMember) result).getResourceName() //$NON-NLS-1$ 
                                + ")"; //$NON-NLS-1$
                    }
                    // Library keys append the object type, e.g. "LIB(OBJ) OBJTYPE(TYP)", the
                    // format that retrievePreviousMembers parses.
                    if (!isZos)
                        key = key + " OBJTYPE(" + ((IncludeExcludeMember) result).getType() + ")"; //$NON-NLS-1$ //$NON-NLS-2$

                    members.put(key, (IncludeExcludeMember) result);
                }
                // The refresh runs later on the UI thread; the save below runs first,
                // synchronously.
                UIJob job = new UIJob(""){ //$NON-NLS-1$
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        // Resetting the input rebuilds the tree, which would lose expansion. The
                        // expansion state is therefore captured and restored, unless the table has
                        // just gone from empty to non-empty.
                        Object[] expanded = treeViewer.getExpandedElements();
                        viewer.setInput(viewer.getInput());

                        if (originalSize == 0 && members.size() > 0)
                            viewer.expandAll();
                        else
                            viewer.setExpandedElements(expanded);
                        // Rechecks deletion warnings against the new contents.
                        validate();
                        return Status.OK_STATUS;
                    }};
                job.schedule();
                // Only the keys are saved, since each key string is the serialized entry.
                saveMembersList(members.keySet(), propertyName);
            }
        }
    }

    /**
     * Uses the definition's origin repository, falling back to the origin of its process area.
     * Returns null when the definition is null or neither origin is set.
     */
    private ITeamRepository getRepository(IBuildDefinition def) {
        ITeamRepository repository = null;
        if (def != null) {
            repository = (ITeamRepository) def.getOrigin();
            // fall back to the origin of the process area
            if (repository == null) {
                IProcessAreaHandle paHandle = def.getProcessArea();
                if (paHandle != null) {
                    repository = (ITeamRepository)paHandle.getOrigin();
                }
            }
        }
        return repository;
    }
    
    /**
     * HFS counterpart of getAddEditShiplistDialog, with the same OK and empty-result handling. The
     * difference is that keys come from CreateShiplistUtil.joinHFSSegments and the table is saved
     * from its values, not its keys.
     */
    protected void getAddEditHFSShiplistDialog(
            String directoryFilter,
            String patternFilter,
            TreeViewer viewer,
            Hashtable<String, IncludeExcludeMember> members,
            String propertyName,
            boolean editType) {
        String buildDefUUID = fBuildDefinitionWorkingCopy.getPropertyValue(
                "team.package.common.buildDefinition.uuid", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ITeamRepository repository = getRepository(fBuildDefinitionWorkingCopy);
        AddEditHFSShiplistFilterDialog dialog = new AddEditHFSShiplistFilterDialog(
                getShell(), buildDefUUID, repository,
                directoryFilter, patternFilter, isZos, isInclude, editType);
        if (dialog.open() == Window.OK) {
            Object[] results = dialog.getResult();
            if (results != null && results.length > 0) {
                final int originalSize = members.size();
                // remove the entry we are replacing, hence the editType check
                if (editType) {
                    String key = CreateShiplistUtil.joinHFSSegments(directoryFilter, patternFilter);
                    members.remove(key);
                }
                for (Object result : results) {
                    IncludeExcludeMember member = (IncludeExcludeMember)result;
                    // A result with the same directory and pattern as an existing entry overwrites
                    // it.
                    String key = CreateShiplistUtil.joinHFSSegments(member.getContainerName(), member.getResourceName());

                    members.put(key, member);
                }

                UIJob job = new UIJob(""){ //$NON-NLS-1$
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        Object[] expanded = treeViewer.getExpandedElements();
                        viewer.setInput(viewer.getInput());

                        if (originalSize == 0 && members.size() > 0)
                            viewer.expandAll();
                        else
                            viewer.setExpandedElements(expanded);
                        validate();
                        return Status.OK_STATUS;
                    }};
                job.schedule();
                // HFS entries are saved as directory and pattern pairs taken from the member
                // objects.
                saveHFSMembersList(members.values(), propertyName);
            }
        }
    }
    
    /**
     * Serializes the keys, each followed by the delimiter, in the set's iteration order. For
     * example, keys "A(B)" and "C" on z/OS give "A(B);C;"; off z/OS the delimiter is ";;". With no
     * wizard page the result goes to the build definition; otherwise it goes to the wizard
     * configuration's include or exclude shiplist.
     */
    public void saveMembersList(Set<String> members, String propertyName) {
        String delim = ";"; //$NON-NLS-1$
        if (!isZos)
            delim = ";;"; //$NON-NLS-1$

        String stringRepresentation = ""; //$NON-NLS-1$
        for (String member : members) {
            stringRepresentation += member + delim;
        }
        // A one-character result can only be a lone z/OS delimiter from a single empty key, and it
        // is stored as empty.
        if (stringRepresentation.length() == 1)
            stringRepresentation = ""; //$NON-NLS-1$
        
        if (page == null) {
            fBuildDefinitionWorkingCopy.setProperty(propertyName, stringRepresentation);
        } else {
            if (isInclude)
                ((IPackagingWizardConfiguration)page.getConfiguration()).setIncludeShiplist(stringRepresentation);
            else
                ((IPackagingWizardConfiguration)page.getConfiguration()).setExcludeShiplist(stringRepresentation);
        }
        // Under the editor, each save marks the definition dirty and revalidates it.
        if( editor != null)
        {
            editor.setDirty( true );
            editor.validate();
        }
        
    }

    /**
     * Flattens the entries into alternating directory and pattern strings, the layout
     * retrievePreviousHFSMembers reads back, and lets CreateShiplistUtil encode them into one
     * property value.
     */
    protected void saveHFSMembersList(Collection<IncludeExcludeMember> members, String propertyName) {
        List<String> pairs = new ArrayList<String>();
        for (IncludeExcludeMember member : members) {
            pairs.add(member.getContainerName());
            pairs.add(member.getResourceName());
        }
        
        String stringRepresentation = CreateShiplistUtil.convertHFSEntriesToProperty(pairs);
        
        if (page == null) {
            fBuildDefinitionWorkingCopy.setProperty(propertyName, stringRepresentation);
            fBuildDefinitionWorkingCopy.getProperty(propertyName).setGenericEditAllowed(false);
        } else {
            if (isInclude)
                ((IPackagingWizardConfiguration)page.getConfiguration()).setIncludeHFSShiplist(stringRepresentation);
            else
                ((IPackagingWizardConfiguration)page.getConfiguration()).setExcludeHFSShiplist(stringRepresentation);
        }
        if( editor != null)
        {
            editor.setDirty( true );
            editor.validate();
        }
    }
    
    /**
     * Parses a stored list back into a table keyed by the raw token, so keys round-trip unchanged
     * through saveMembersList.
     */
    protected Hashtable<String, IncludeExcludeMember> retrievePreviousMembers(String storedValue) {
        Hashtable<String, IncludeExcludeMember> members = new Hashtable<String, IncludeExcludeMember>();
        String delim = ";"; //$NON-NLS-1$
        if (!isZos)
            delim = ";;"; //$NON-NLS-1$

        // StringTokenizer treats each character of delim as a separator and skips empty tokens. So
        // ";;" splits the same as ";", and "A(B);;C;;" gives "A(B)" and "C".
        StringTokenizer tokens = new StringTokenizer(storedValue, delim);
        while (tokens.hasMoreElements()) {
            String token = tokens.nextToken();
            int index = token.indexOf("("); //$NON-NLS-1$
            String pds; 
            String memberString;
            String type;
            // A token without a parenthesis is the whole data set name, as for a sequential key
            // like "DS.RES", with an empty member. Otherwise the member is the text between the
            // first '(' and the final character: "PDS(MEM)" gives "PDS" and "MEM".
            if (index < 0) {
                pds = token;
                memberString = ""; //$NON-NLS-1$
            } else {
                pds = token.substring(0, index);
                memberString = token.substring(index + 1, token.length() - 1);
            }
                
            type = ""; //$NON-NLS-1$ // place-holder, value never used on mvs so string can be empty
            // Library tokens are re-split. For "LIB(OBJ) OBJTYPE(TYP)", the member runs from after
            // the first '(' up to ") ", giving "OBJ". The type starts 8 characters (the length of
            // "OBJTYPE(") after that marker and drops the closing parenthesis, giving "TYP".
            if (!isZos) {
                int index2 = token.indexOf(") "); //$NON-NLS-1$
                memberString = token.substring(index+1, index2);

                int index3 = token.indexOf("OBJTYPE("); //$NON-NLS-1$
                type = token.substring(index3 + 8, token.length() - 1);
            }
            // Non-HFS entries pass false as the last flag, where retrievePreviousHFSMembers passes
            // true.
            IncludeExcludeMember member = new IncludeExcludeMember(memberString, pds, type, true, false);
            members.put(token, member);
        }

        return members;
    }

    // the parsed segments alternate between container (directory) and resource
    protected Hashtable<String, IncludeExcludeMember> retrievePreviousHFSMembers(String storedValue) {
        List<String> pairs = CreateShiplistUtil.parseHFSEntries(storedValue);
        
        Hashtable<String, IncludeExcludeMember> members = new Hashtable<String, IncludeExcludeMember>(pairs.size() / 2);
        
        // Reads segments two at a time. The loop stops before an unpaired trailing segment, so an
        // odd count drops the last one.
        for (int i = 0; i + 1 < pairs.size(); i += 2) {
            IncludeExcludeMember member = new IncludeExcludeMember(pairs.get(i + 1), pairs.get(i), "", true, true); //$NON-NLS-1$
            // Keyed the same way as in the dialog and remove paths, so later lookups match.
            String key = CreateShiplistUtil.joinHFSSegments(member.getContainerName(), member.getResourceName());
            members.put(key, member);
        }

        return members;
    }

    /**
     * Removes the selected rows from the two tables, saves whichever table changed to its own
     * property, and schedules a single refresh.
     */
    protected void removeEntries(final TreeViewer treeViewer, final Hashtable<String, IncludeExcludeMember> members, final Hashtable<String, IncludeExcludeMember> hfsMembers,
            List<IncludeExcludeMember> selection, final String propertyName, final String hfsPropertyName) {
        boolean modified = false;
        boolean hfsModified = false;
        IncludeExcludeCategory selectedCategory = null;
        IncludeExcludeCategory selectedHFSCategory = null;
        // Category rows are only remembered here; members are removed by rebuilding the key their
        // table uses.
        for (Object element : selection) {
            if (element instanceof IncludeExcludeCategory) {
                if (((IncludeExcludeCategory) element).isHFS())
                    selectedHFSCategory = (IncludeExcludeCategory)element;
                else
                    selectedCategory = (IncludeExcludeCategory)element;
            } else if (element instanceof IncludeExcludeMember) {
                IncludeExcludeMember item = (IncludeExcludeMember)element;
                if (item.isHFS()) {
                    String key = CreateShiplistUtil.joinHFSSegments(item.getContainerName(), item.getResourceName());
                    
                    if (hfsMembers.remove(key) != null)
                        hfsModified = true;
                } else {
                    String key;
                        
                    // Uses the same key formats as getAddEditShiplistDialog; a member with no
                    // matching key leaves its table unchanged.
                    if (!isZos)
                        key = item.getContainerName() + "(" + item.getResourceName() + ") OBJTYPE(" + item.getType() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    else {
                        String containerName = item.getContainerName();
                        String resourceName = item.getResourceName();
                    
                        if (item.isSequential())
                        {
                            if (resourceName != null && !resourceName.isEmpty())
                                key = containerName + "." + resourceName; //$NON-NLS-1$
                            else
                                key = containerName;
                        } else {
                            key = containerName + "(" + resourceName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    if (members.remove(key) != null)
                        modified = true;
                }
            }
        }
        // A selected category clears its whole table, but only when no single member of that table
        // was removed in the same selection. Selecting a category together with one of its members
        // removes just that member.
        if (!modified && selectedCategory != null) {
            members.clear();
            modified = true;
        }
        if (!hfsModified && selectedHFSCategory != null) {
            hfsMembers.clear();
            hfsModified = true;
        }
        
        // Each table is saved only if it changed.
        if (modified)
            saveMembersList(members.keySet(), propertyName);

        if (hfsModified)
            saveHFSMembersList(hfsMembers.values(), hfsPropertyName);

        if (modified || hfsModified) {
            UIJob job = new UIJob(""){ //$NON-NLS-1$
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    Object[] expanded = treeViewer.getExpandedElements();
                    treeViewer.setInput(treeViewer.getInput());
                    // Expansion is restored only when both tables still have entries; otherwise
                    // the tree stays as setInput leaves it.
                    if (members.size() > 0 && hfsMembers.size() > 0)
                        treeViewer.setExpandedElements(expanded);
                    validate();
                    return Status.OK_STATUS;
                }};
            job.schedule();
        }
    }
    
    /**
     * Action that opens the data set or library dialog in add mode, with empty filters and
     * editType false, for the given table and property.
     */
    private class AddAction extends Action{
        
        TreeViewer viewer;
        String propertyName;
        Hashtable<String, IncludeExcludeMember> members;

        AddAction(
                TreeViewer viewer,
                Hashtable<String, IncludeExcludeMember> members,
                String propertyName){
            // The text depends on the outer isZos at construction time.
            super(isZos ? 
                    com.ibm.team.enterprise.automation.internal.ui.nls.Messages
                        .AbstractAutomationConfigurationEditor_ADD_MVS :
                    com.ibm.team.enterprise.automation.internal.ui.nls.Messages
                        .AbstractAutomationConfigurationEditor_ADD_LIBRARY_OBJECTS);
            this.viewer = viewer;
            this.propertyName = propertyName;
            this.members = members;
        }
         
        public void run(){
            if (viewer != null)
                getAddEditShiplistDialog("", "", "", viewer, members, propertyName, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }
    
    /**
     * Keeps AddAction's fields, replaces the text, and opens the HFS dialog instead.
     */
    private class AddHFSAction extends AddAction {
        AddHFSAction(
                TreeViewer viewer, 
                Hashtable<String, IncludeExcludeMember> members,
                String propertyName) {
            super(viewer, members, propertyName);
            setText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages
                .AbstractAutomationConfigurationEditor_ADD_HFS);
        }
        
        public void run(){
            if (viewer != null)
                getAddEditHFSShiplistDialog("", "", viewer, members, propertyName, false); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * On a wizard page, sets a warning when any deletion label equals a key in the non-HFS table;
     * otherwise it clears the page message. HFS entries are not checked.
     */
    protected void validate() {
        if (page == null) return; // only used on a wizard page
        boolean valid = true;
        if (!workItemDeletionMembers.isEmpty() && !members.isEmpty()) {
            for (String deletion : workItemDeletionMembers) {
                if (members.containsKey(deletion)) {
                    valid = false;
                    page.setMessage(Messages.IncludeExcludeShiplistComposite_WARNING_MEMBERS_DELETED, 
                            IMessageProvider.WARNING);
                    break;
                }
            }
        }
        if (valid) {
            page.setMessage(null);
        }
    }

    /**
     * Returns true only for the two z/OS packaging template ids; a null property or any other
     * value means non-z/OS.
     */
    protected boolean isZosPackageDef(IBuildProperty property) {
        if (property == null)
            return false;
        String value = property.getValue();
        if (!"com.ibm.team.enterprise.packaging.zos".equals(value) && !"com.ibm.team.enterprise.packaging.nonseq.zos".equals(value)) //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        
        return true;
    }
    
    /**
     * Edit needs exactly one selected row, and that row must be a member rather than a category.
     * Remove accepts any non-empty selection, categories included.
     */
    protected void updateButtonsEnablement() {
        IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
        editButton.setEnabled(selection.size()==1 && selection.getFirstElement() instanceof IncludeExcludeMember);
        removeButton.setEnabled(selection.size()>=1);
        
    }

    /**
     * Category ranks read by the comparator: 0 for member rows, 1 for the data set category row
     * and 2 for the HFS category row.
     */
    public static class IncludeExcludeComparator extends AutomationViewerComparator {
        
        public int category(Object element) {
            if (element instanceof IncludeExcludeCategory) {
                return ((IncludeExcludeCategory)element).isHFS() ? 2 : 1;
            }
            
            return 0;
        }      
    }
    
    /**
     * Affects only later reads and saves; the tables loaded in the constructor are not reloaded.
     */
    public void setBuildDefinitionWorkingCopy(IBuildDefinition buildDefinitionWorkingCopy) {
        fBuildDefinitionWorkingCopy = buildDefinitionWorkingCopy;
    }

    /**
     * Sets this composite's visibility.
     *
     * @param visible the new visibility state
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Only an include list shown on a wizard page tracks work item deletions.
        if (visible && isInclude && page != null) {
            boolean oldIsWorkItemPackaging = isWorkItemPackaging;
            // Recomputed on every show, so a package type changed elsewhere in the wizard is
            // picked up.
            isWorkItemPackaging = "workitem".equals(((IPackagingWizardConfiguration)page.getConfiguration()).getPackageType()); //$NON-NLS-1$
            if (isWorkItemPackaging) {
                // The summary page is searched once and cached; if the wizard has none, no
                // deletions are collected.
                if (summaryPage == null) {
                    // find the summary page for future reference
                    for (IWizardPage next : page.getWizard().getPages()) {
                        if (next instanceof PackagingWorkItemSummaryWizardPage) {
                            summaryPage = (PackagingWorkItemSummaryWizardPage)next;
                            break;
                        }
                    }
                }
                
                if (summaryPage != null) {
                    // query the current summary result
                    new Job("") { //$NON-NLS-1$
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            ISummaryNode node = summaryPage.getSummaryNode(true);
                            if (currentSummaryNode == null || !currentSummaryNode.equals(node)) {
                                currentSummaryNode = node;
                                workItemDeletionMembers.clear();
                                if (currentSummaryNode != null) {
                                    collectDeletedMembers(currentSummaryNode);
                                }
                                new UIJob("") { //$NON-NLS-1$
                                    @Override
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        // The composite may have been disposed while the job ran.
                                        if (!treeViewer.getTree().isDisposed()) {
                                            treeViewer.refresh();
                                            validate();
                                        }
                                        return Status.OK_STATUS;
                                    }
                                }.schedule();
                            }
                            return Status.OK_STATUS;
                        }
                    }.schedule();

                }
            } else if (isWorkItemPackaging != oldIsWorkItemPackaging) {
                // Leaving work item packaging triggers one refresh so the warning icons disappear;
                // the deletion set itself is kept.
                treeViewer.refresh();
            }
        }
    }
    
    /**
     * Walks the summary tree depth-first and adds the label of each output node flagged as a
     * deletion, so labels can be compared with member keys.
     */
    protected void collectDeletedMembers(INode node) {
        if (node == null)
            return;
        
        if (node.getType() == INode.Type.OUTPUT && ((IOutputNode)node).isDeletion()) {
            IOutputNode output = (IOutputNode)node;
            String label = output.getLabel();
            // Off z/OS, the text after the first '/' up to the next space becomes a parenthesized
            // member: "LIB/OBJ OBJTYPE(TYP)" turns into "LIB(OBJ) OBJTYPE(TYP)". A label missing
            // either character is kept as it is.
            if (!isZos) {
                // reformat label to match included/excluded member members
                int slash = label.indexOf('/');
                if (slash != -1) {
                    int space = label.indexOf(' ', slash);
                    if (space != -1) {
                        label = label.substring(0, slash) + '('+label.substring(slash+1, space)+')'+label.substring(space);
                    }
                }
            }
            workItemDeletionMembers.add(label);
        }
        
        if (node.hasChildren()) {
            for (INode kid : node.getChildren()) {
                collectDeletedMembers(kid);
            }
        }
    }
}
