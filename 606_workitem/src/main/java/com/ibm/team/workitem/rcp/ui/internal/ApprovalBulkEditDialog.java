/*
 * Lets the user edit the approvals of several selected work items at once, showing them as a tree
 * of approval descriptors with their due dates and approvers below. fApprovalInfos, built from the
 * dialog's work items, is the model. The New, Edit, Remove and Assign buttons and the Delete key
 * change it through helper dialogs, and each change is followed by a tree refresh. Approver names
 * are resolved lazily: the sorter and label provider call resolveInBackground, whose job caches
 * the contributor and refreshes the tree so the next label pass finds it. getResult wraps the
 * edited set and the attribute into an operation.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.process.rcp.ui.UserLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

/**
 * A bulk edit dialog for approvals.
 */
public class ApprovalBulkEditDialog extends BulkEditDialog {

  /**
   * Key of the dialog-settings section that holds this dialog's persisted size.
   */
  private static final String SETTINGS_ID = "com.ibm.team.workitem.rcp.ui.internal.ApprovalBulkEditDialog"; //$NON-NLS-1$
  /**
   * Number of buttons stacked beside the tree; the tree area spans this many grid rows so that
   * each button gets its own row.
   */
  private static final int BUTTON_COUNT = 4;
  /**
   * Size hint for the dialog area, in character units, applied in createDialogArea.
   */
  private static final int CHAR_HINT_HEIGHT = 20;
  private static final int CHAR_HINT_WIDTH = 80;
  /**
   * Smallest shell size, in character units, that create allows after packing.
   */
  private static final int CHAR_MINIMAL_HEIGHT = 18;
  private static final int CHAR_MINIMAL_WIDTH = 60;
  /**
   * Column count of the dialog area's grid layout: the tree takes the first column and the buttons
   * the second.
   */
  public static final int TABLE_COLUMN_COUNT = 2;

  private TreeViewer fTreeViewer;

  /**
   * Field initializers run after the superclass constructor returns, so this sees whatever
   * fWorkItems holds at that point.
   */
  private ApprovalInfoSet fApprovalInfos = new ApprovalInfoSet(fWorkItems);
  /**
   * Used by editDueDate to round-trip a due date before handing it to the date picker.
   */
  private DateFormat fDateFormat;
  private Button fNewButton;
  private Button fEditButton;
  private Button fRemoveButton;
  private Button fAssignToAllButton;
  /**
   * Contributors fetched by resolveInBackground, keyed by item id so that different handle objects
   * for the same user share one entry; filled only on the UI thread.
   */
  private Map<UUID, IContributor> fResolvedContributors = new HashMap<UUID, IContributor>();

  /** 
   * A sorter for ApprovalInfo objects.
   */
  private static class ApprovalInfoViewerSorter extends ViewerSorter {

    private UserLabelProvider fUserLabelProvider = new UserLabelProvider();
    private ApprovalBulkEditDialog fParent;
    private static final int SORT_PLACE_BEFORE = -1;
    private static final int SORT_PLACE_AFTER = 1;

    /**
     * Constructor
     *
     * @param parent The hosting dialog
     */
    public ApprovalInfoViewerSorter(ApprovalBulkEditDialog parent) {
      fParent = parent;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object o1, Object o2) {
      // Descriptors sort by name, and due dates sort by timestamp.
      if (o1 instanceof ApprovalInfoSet.DescriptorInfo && o2 instanceof ApprovalInfoSet.DescriptorInfo) {
        ApprovalInfoSet.DescriptorInfo d1 = (ApprovalInfoSet.DescriptorInfo) o1;
        ApprovalInfoSet.DescriptorInfo d2 = (ApprovalInfoSet.DescriptorInfo) o2;
        return d1.getName().compareTo(d2.getName());
      }
      if (o1 instanceof ApprovalInfoSet.DueDateInfo && o2 instanceof ApprovalInfoSet.DueDateInfo) {
        ApprovalInfoSet.DueDateInfo d1 = (ApprovalInfoSet.DueDateInfo) o1;
        ApprovalInfoSet.DueDateInfo d2 = (ApprovalInfoSet.DueDateInfo) o2;
        return d1.getTimestamp().compareTo(d2.getTimestamp());
      }
      // A due date sorts before any element of another kind, which puts it above the approvers
      // under the same descriptor.
      if(o1 instanceof ApprovalInfoSet.DueDateInfo && !(o2 instanceof ApprovalInfoSet.DueDateInfo)){
        return SORT_PLACE_BEFORE;
      }
      if (o1 instanceof ApprovalInfoSet.ApproverInfo && o2 instanceof ApprovalInfoSet.ApproverInfo) {
        ApprovalInfoSet.ApproverInfo a1 = (ApprovalInfoSet.ApproverInfo) o1;
        ApprovalInfoSet.ApproverInfo a2 = (ApprovalInfoSet.ApproverInfo) o2;
        // Comparing approvers starts their resolution. Until both are cached, the name comparison
        // is skipped and the default comparison below decides; each finished job refreshes the
        // tree and so re-sorts it.
        fParent.resolveInBackground(a1.getContributorHandle());
        fParent.resolveInBackground(a2.getContributorHandle());
        IContributor contrib1 = fParent.getResolved(a1.getContributorHandle());
        IContributor contrib2 = fParent.getResolved(a2.getContributorHandle());
        if (contrib1 != null && contrib2 != null) {
          String name1 = fUserLabelProvider.getText(contrib1);
          String name2 = fUserLabelProvider.getText(contrib2);
          return name1.compareTo(name2);
        }
      }
      // An approver sorts after any non-approver. With the due-date rule above, a descriptor's due
      // dates come first and its approvers last.
      if(o1 instanceof ApprovalInfoSet.ApproverInfo && !(o2 instanceof ApprovalInfoSet.ApproverInfo)){
        return SORT_PLACE_AFTER;
      }
      return super.compare(viewer, o1, o2);
    }

  }

  /**
   * A label provider for the approval info tree.
   */
  private static class ApprovalInfoLabelProvider implements ITableLabelProvider {

    private ApprovalBulkEditDialog fParent;
    private UserLabelProvider fUserLabelProvider = new UserLabelProvider();
    private DateFormat fDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    private ResourceManager fManager;

    /**
     * Constructor
     *
     * @param parent The hosting dialog
     */
    public ApprovalInfoLabelProvider(ApprovalBulkEditDialog parent) {
      // The resource manager is tied to the current display's JFace resources, falling back to the
      // default display when called off the UI thread; it caches the images made from descriptors.
      fParent = parent;
      Display display = Display.getCurrent();
      if (display == null) {
        display = Display.getDefault();
      }
      fManager = new LocalResourceManager(JFaceResources.getResources(display));
    }

    public void addListener(ILabelProviderListener listener) {
    }

    public void dispose() {
      // Clears the references to the dialog and the resource manager once the viewer drops this
      // provider.
      fParent = null;
      fManager = null;
    }

    public boolean isLabelProperty(Object element, String property) {
      return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }

    /**
     * Only the first column carries an icon.
     */
    public Image getColumnImage(Object element, int columnIndex) {
      if (columnIndex == 0 && element != null) {
        return getImage(element);
      }
      return null;
    }

    private Image getImage(Object element) {
      if (element instanceof ApprovalInfoSet.DescriptorInfo) {
        ApprovalInfoSet.DescriptorInfo info = (ApprovalInfoSet.DescriptorInfo) element;
        // A descriptor's icon comes from its approval type's icon URL, with JazzResources
        // supplying a default image when that descriptor yields none.
        ImageDescriptor imageDesc = WorkItemUI.getImageDescriptor(info.getType().getIconURL());
        return getImage(imageDesc);
      }
      if (element instanceof ApprovalInfoSet.DueDateInfo) {
        return getImage(ImagePool.DATE);
      }
      if (element instanceof ApprovalInfoSet.ApproverInfo) {
        ApprovalInfoSet.ApproverInfo info = (ApprovalInfoSet.ApproverInfo) element;
        IContributorHandle handle = info.getContributorHandle();
        // No icon is returned until the approver's contributor is cached; the refresh triggered by
        // the job asks again.
        fParent.resolveInBackground(handle);
        IContributor resolved = fParent.getResolved(handle);
        if (resolved != null) {
          return fUserLabelProvider.getImage(resolved);
        }
      }
      return null;
    }

    private Image getImage(ImageDescriptor imageDesc) {
      return JazzResources.getImageWithDefault(fManager, imageDesc);
    }

    public String getColumnText(Object element, int columnIndex) {
      switch (columnIndex) {
        case 0:
          if (element instanceof ApprovalInfoSet.DescriptorInfo) {
            return ((ApprovalInfoSet.DescriptorInfo) element).getName();
          } else if (element instanceof ApprovalInfoSet.DueDateInfo) {
            // Due dates use a medium date with a short time, so no seconds are shown.
            return fDateFormat.format(((ApprovalInfoSet.DueDateInfo) element).getTimestamp());
          } else if (element instanceof ApprovalInfoSet.ApproverInfo) {
            ApprovalInfoSet.ApproverInfo info = (ApprovalInfoSet.ApproverInfo) element;
            IContributorHandle handle = info.getContributorHandle();
            fParent.resolveInBackground(handle);
            IContributor resolved = fParent.getResolved(handle);
            if (resolved != null) {
              return fUserLabelProvider.getText(resolved);
            }
            // Placeholder shown while resolution is pending or after it failed, since a failed
            // lookup caches nothing.
            return Messages.ApprovalBulkEditDialog_UNRESOLVED_USER;
          }
        // An element of none of the kinds above also reaches this branch, because case 0 has no
        // break. Column 1 tells whether a value is on every selected work item or only some. For
        // example, an approver on 2 of 5 items is bound as count 2 and total 5 into the "assigned
        // to some" message.
        case 1:
          if(element instanceof ApprovalInfoSet.ApprovalInfo){
            ApprovalInfoSet.ApprovalInfo info = (ApprovalInfoSet.ApprovalInfo) element;
            String text = Messages.ApprovalBulkEditDialog_VALUE_ASSIGNED_TO_ALL; 
                if(!info.isCommon()){
                text = NLS.bind(Messages.ApprovalBulkEditDialog_VALUE_ASSIGNED_TO_SOME, info.getCount(), new Object[] {info.getTotalCount()});
              }
              return text;
          }          
          break; 
      }
      return null;
    }

  }

  /**
   * Exposes the ApprovalInfoSet as a tree: its descriptor infos are the roots, and children and
   * parents come from each ApprovalInfo.
   */
  private static class ApprovalInfoContentProvider implements ITreeContentProvider {

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public Object[] getElements(Object inputElement) {
      if (inputElement instanceof ApprovalInfoSet) {
        ApprovalInfoSet infos = (ApprovalInfoSet) inputElement;
        return infos.getDescriptorInfos();
      }
      return null;
    }

    public Object[] getChildren(Object parentElement) {
      if (parentElement instanceof ApprovalInfoSet.ApprovalInfo) {
        return ((ApprovalInfoSet.ApprovalInfo) parentElement).getChildren();
      }
      return null;
    }

    public Object getParent(Object element) {
      if (element instanceof ApprovalInfoSet.ApprovalInfo) {
        return ((ApprovalInfoSet.ApprovalInfo) element).getParent();
      }
      return null;
    }

    public boolean hasChildren(Object element) {
      if (element instanceof ApprovalInfoSet.ApprovalInfo) {
        return ((ApprovalInfoSet.ApprovalInfo) element).hasChildren();
      }
      return false;
    }

  }

  /**
   * Constructor.
   *
   * @param attribute The attribute that is being bulk edited
   * @param selection The current selection of work items
   * @param shell The hosting shell
   */
  public ApprovalBulkEditDialog(IAttribute attribute, IStructuredSelection selection, Shell shell) {
    // The superclass receives the attribute, selection and shell before any field initializer of
    // this class runs.
    super(attribute, selection, shell);
    fDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.window.Window#create()
   */
  public void create() {
    // After the standard creation, the shell is resized to the contents' preferred size. The
    // minimum is then set to 60 by 18 characters so the user cannot shrink it below a usable
    // layout. Finally the contents are laid out again at the new size.
    super.create();
    // pack dialog
    Point preferred = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);
    getShell().setSize(preferred);
    int minx = convertWidthInCharsToPixels(CHAR_MINIMAL_WIDTH);
    int miny = convertHeightInCharsToPixels(CHAR_MINIMAL_HEIGHT);
    getShell().setMinimumSize(minx, miny);
    ((Composite) getContents()).layout();
  }

  protected IDialogSettings getDialogBoundsSettings() {
    // Reuses the plugin's section for this dialog if one exists and creates it otherwise, so the
    // stored bounds survive across openings.
    IDialogSettings dialogSettings = WorkItemRCPUIPlugin.getDefault().getDialogSettings();
    IDialogSettings settingsSection = dialogSettings.getSection(SETTINGS_ID);
    if (settingsSection != null) {
      return settingsSection;
    }
    return dialogSettings.addNewSection(SETTINGS_ID);
  }

  protected int getDialogBoundsStrategy() {
    // Only the size, not the location, is persisted between openings.
    return DIALOG_PERSISTSIZE;
  }

  /* (non-Javadoc)
   * @see com.ibm.team.workitem.rcp.ui.internal.BulkEditDialog#getResult()
   */
  public IBulkEditOperation getResult() {
    // The operation gets the same set the tree has been editing, so every change made in the
    // dialog is part of the result.
    return new ApprovalBulkEditOperation(fAttribute, fApprovalInfos);
  }

  protected int getShellStyle() {
    // Adds resizing to the inherited style so the tree can grow with the shell.
    return super.getShellStyle() | SWT.RESIZE;
  }

  private void addDescriptor() {
    NewApprovalDescriptorDialog dialog = new NewApprovalDescriptorDialog(Display.getCurrent().getActiveShell(), null, getTeamRepository(), false);
    // Passes the current descriptors to the dialog as the existing ones.
    dialog.setExisting(fApprovalInfos.getDescriptors());
    if (dialog.open() == Window.OK) {
      String name = dialog.getName();
      IApprovalType type = dialog.getType();
      Timestamp dueDate = dialog.getDueDate();
      Set<IContributorHandle> contribs = dialog.getContributorHandles();
      ApprovalInfoSet.DescriptorInfo added = fApprovalInfos.addDescriptor(name, type, dueDate, contribs);
      fTreeViewer.refresh();
      // Expands the new descriptor one level so its due date and approvers are visible at once.
      fTreeViewer.expandToLevel(added, 1);
    }
  }
  
  private void assignSelectedToAll() {
    // The Assign button is enabled only for exactly one selected element, so the selection array
    // is not null when this runs.
    ApprovalInfoSet.ApprovalInfo[] infos = getSelectedApprovalInfos();
    for (ApprovalInfoSet.ApprovalInfo info : infos) {
      info.assignToAll();
    }
    fTreeViewer.refresh();
  }

  private Button createNewButton(Composite area) {
    final Button result = new Button(area, SWT.NONE);
    result.setText(Messages.ApprovalBulkEditDialog_NEW_ACTION);
    setButtonLayoutData(result);
    // button listeners
    result.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        // Takes focus before opening the nested dialog.
        result.setFocus();
        addDescriptor();
      }
    });
    return result;
  }

  private TreeViewer createApprovalInfoTree(Composite area) {
    Composite treeArea = new Composite(area, SWT.NONE);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    // Spanning all button rows keeps the tree beside the whole button stack in the two-column
    // grid.
    gridData.verticalSpan = BUTTON_COUNT;
    treeArea.setLayoutData(gridData);
    TreeViewer viewer = new TreeViewer(treeArea, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.RESIZE);
    Tree tree = viewer.getTree();
    tree.setHeaderVisible(true);
    tree.setLinesVisible(true);
   
    // listen for remove key presses
    tree.addKeyListener(new KeyAdapter(){
      public void keyReleased(KeyEvent evt) {
        // The Delete key removes the selection just like the Remove button; deleteSelectedElements
        // returns early when nothing is selected.
        if(evt.character == SWT.DEL){
          deleteSelectedElements();
        }
      }
    });
    // the first column
    TreeViewerColumn elementCol = new TreeViewerColumn(viewer, SWT.LEFT);
    elementCol.getColumn().setText(fAttribute.getDisplayName());
    elementCol.getColumn().setMoveable(false);
    elementCol.getColumn().setResizable(true);
    // The assignment column
    TreeViewerColumn checkCol = new TreeViewerColumn(viewer, SWT.CENTER);
    checkCol.getColumn().setText(Messages.ApprovalBulkEditDialog_TABLE_HEADER_ASSIGN_TO);
    checkCol.getColumn().setMoveable(false);
    checkCol.getColumn().setResizable(true);
    // Lay out the tree
    TreeColumnLayout treeLayout = new TreeColumnLayout();
    // The name column takes the free width by weight, while the assignment column gets fixed pixel
    // data and is packed to its content once the dialog font is applied.
    treeLayout.setColumnData(elementCol.getColumn(), new ColumnWeightData(80, true));
    treeLayout.setColumnData(checkCol.getColumn(), new ColumnPixelData(checkCol.getColumn().getWidth(), false));
    treeArea.setLayout(treeLayout);
    // The sorter and label provider both get this dialog so they can call resolveInBackground and
    // getResolved.
    viewer.setSorter(new ApprovalInfoViewerSorter(this));
    viewer.setContentProvider(new ApprovalInfoContentProvider());
    viewer.setLabelProvider(new ApprovalInfoLabelProvider(this));
    applyDialogFont(treeArea);
    checkCol.getColumn().pack();
    return viewer;
  }
  
  private Button createAssignToAllButton(Composite area) {
    final Button result = new Button(area, SWT.NONE);
    result.setText(Messages.ApprovalBulkEditDialog_ASSIGN_TO_ALL_ACTION);
    // Disabled until the tree selection listener finds exactly one selected element.
    result.setEnabled(false);
    setButtonLayoutData(result);
    ((GridData) result.getLayoutData()).verticalAlignment = SWT.BEGINNING;
    // button listeners
    result.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        assignSelectedToAll();
      }
    });
    return result;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    GridLayout layout = new GridLayout();
    layout.numColumns = TABLE_COLUMN_COUNT;
    area.setLayout(layout);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    // Starts the area at about 80 by 20 characters; create later resizes the shell to the
    // preferred size of the contents.
    gridData.heightHint = convertHeightInCharsToPixels(CHAR_HINT_HEIGHT);
    gridData.widthHint = convertWidthInCharsToPixels(CHAR_HINT_WIDTH);
    area.setLayoutData(gridData);

    // The tree must be created before the buttons: the grid fills cells in creation order, so the
    // tree lands in the first column and the buttons stack in the second.
    fTreeViewer = createApprovalInfoTree(area);
    fTreeViewer.setInput(fApprovalInfos);
    fTreeViewer.expandAll();
    // The listener refers to the button fields before they are assigned below. This works only
    // because selection events arrive after createDialogArea has returned. Remove accepts any
    // non-empty selection, while Edit and Assign to all require exactly one element.
    fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener(){
      public void selectionChanged(SelectionChangedEvent event) {
        ISelection sel = event.getSelectionProvider().getSelection();
        if (sel != null && !sel.isEmpty() && sel instanceof IStructuredSelection) {
          IStructuredSelection structSel = (IStructuredSelection) sel;
          fRemoveButton.setEnabled(true);
          fEditButton.setEnabled(structSel.size() == 1);
          fAssignToAllButton.setEnabled(structSel.size() == 1);
        } else {
          fEditButton.setEnabled(false);
          fRemoveButton.setEnabled(false);
          fAssignToAllButton.setEnabled(false);
        }
      }

    });
    fNewButton = createNewButton(area);
    fEditButton = createEditButton(area);
    fRemoveButton = createRemoveButton(area);
    fAssignToAllButton = createAssignToAllButton(area);
    HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.approvals_bulk_edit_dialog"); //$NON-NLS-1$
    applyDialogFont(area);
    // Packs the tree and area before create computes the preferred shell size from them.
    fTreeViewer.getTree().pack();
    area.pack();
    // New starts with focus, since it is the only button enabled while nothing is selected.
    fNewButton.setFocus();
    return area;
  }

  private Button createEditButton(Composite area) {
    final Button result = new Button(area, SWT.NONE);
    result.setText(Messages.ApprovalBulkEditDialog_EDIT_ACTION);
    result.setEnabled(false);
    setButtonLayoutData(result);
    ((GridData) result.getLayoutData()).verticalAlignment = SWT.BEGINNING;
    // button listeners
    result.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        // The button stays disabled while the element is being edited
        result.setEnabled(false);
        // Computes the button's bottom-left corner in display coordinates for placing a pop-up
        // editor. For a 25-pixel-high button whose top-left is at display (400, 300), the point is
        // (0, 25) converted to (400, 325).
        Rectangle rect = result.getBounds(); 
        Point pt = new Point(0, rect.height);
        pt = result.toDisplay(pt);
        editSelectedElement(pt);
        result.setEnabled(true);
      }
    });
    return result;
  }

  private Button createRemoveButton(Composite area) {
    final Button result = new Button(area, SWT.NONE);
    result.setText(Messages.ApprovalBulkEditDialog_REMOVE_ACTION);
    result.setEnabled(false);
    setButtonLayoutData(result);
    ((GridData) result.getLayoutData()).verticalAlignment = SWT.BEGINNING;
    // button listeners
    result.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        deleteSelectedElements();
      }
    });
    return result;
  }

  private void deleteSelectedElements() {
    ApprovalInfoSet.ApprovalInfo[] infos = getSelectedApprovalInfos();
    // Null means an empty selection, which the Delete key path can produce.
    if (infos == null) {
      return;
    }
    for (ApprovalInfoSet.ApprovalInfo info : infos) {
      // Each selected info removes itself from the model; the single refresh afterwards updates
      // the tree.
      info.remove();
    }
    fTreeViewer.refresh();
  }

  private void editApprover(final ApprovalInfoSet.ApproverInfo approver, Point pt) {
    ApprovalInfoSet.DescriptorInfo descriptor = approver.getParent();
    // Excludes every approver already on the parent descriptor, including the one being replaced,
    // from the choices offered. This keeps the same user from appearing twice under one
    // descriptor.
    List<IContributorHandle> excluded = new ArrayList<IContributorHandle>(descriptor.getApprovers().size());
    for (ApprovalInfoSet.ApproverInfo info : descriptor.getApprovers()) {
      excluded.add(info.getContributorHandle());
    }
    TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(getShell(), getTeamRepository(), excluded, false);
    dialog.setTitle(Messages.ApprovalBulkEditDialog_EDIT_APPROVER_DIALOG_HEADER);
    dialog.setShellTitle(Messages.ApprovalBulkEditDialog_EDIT_APPROVER_SHELL_DIALOG_TITLE);
    dialog.setMessage(Messages.ApprovalBulkEditDialog_SELECT_USER);
    if (dialog.open() == Window.OK) {
      IContributorHandle[] contributorResult = dialog.getContributorResult();
      // Only the first chosen contributor replaces the approver; choosing none leaves the model
      // unchanged.
      if (contributorResult.length > 0) {
        IContributorHandle handle = contributorResult[0];
        descriptor.replaceApprover(approver, handle);
        fTreeViewer.refresh();
      }
    }
  }

  private void editDescriptor(ApprovalInfoSet.DescriptorInfo descriptor, Point pt) {
    NewApprovalDescriptorDialog dialog = new NewApprovalDescriptorDialog(Display.getCurrent().getActiveShell(), null, getTeamRepository(), true);
    // Pre-fills the dialog with the descriptor's current type, looked up by identifier, and its
    // name.
    dialog.setType(WorkItemApprovals.getType(descriptor.getType().getIdentifier()));
    dialog.setName(descriptor.getName());
    Set<ApprovalInfoSet.DescriptorInfo> infos = fApprovalInfos.getDescriptors();
    // Removes the descriptor being edited from the set passed as existing, so its own name does
    // not count against the edit.
    infos.remove(descriptor);
    dialog.setExisting(infos);
    // One shared due date is shown as a single value. Zero dates, or different dates across the
    // work items, are passed as a set instead.
    if (descriptor.getDueDates().size() == 1) {
      ApprovalInfoSet.DueDateInfo dueDate = (ApprovalInfoSet.DueDateInfo)new ArrayList<ApprovalInfoSet.DueDateInfo>(descriptor.getDueDates()).get(0);
      dialog.setDueDate(dueDate.getTimestamp());
    } else {
      dialog.setDueDates(getTimestampsFromDueDateInfos(descriptor.getDueDates()));
    }
    if (dialog.open() == Window.OK) {
      String name = dialog.getName();
      IApprovalType type = dialog.getType();
      Timestamp dueDate = dialog.getDueDate();
      Set<IContributorHandle> contribs = dialog.getContributorHandles();
      // The descriptor is replaced rather than changed in place, so the tree is expanded on the
      // returned replacement.
      ApprovalInfoSet.DescriptorInfo replacer = fApprovalInfos.replaceDescriptor(
          descriptor, name, type, dueDate, contribs);
      fTreeViewer.refresh();
      fTreeViewer.expandToLevel(replacer, 1);
    }
  }

  private void editDueDate(ApprovalInfoSet.DueDateInfo dueDate, Point pt) {
    ApprovalInfoSet.DescriptorInfo descriptor = dueDate.getParent();
    // The picker opens at the point below the Edit button computed in createEditButton.
    DatePicker picker = new DatePicker(getShell(), 2, DatePicker.ViewModes.DATETIME);
    picker.setLocation(pt.x, pt.y);
    try {
      // Formatting and then parsing drops any part the format does not show. For example, 14:30:45
      // becomes 14:30:00 in locales whose short time has only hours and minutes. On a parse
      // failure the error is logged and the picker opens without a preset date.
      picker.setDate(fDateFormat.parse(fDateFormat.format(dueDate.getTimestamp())));
    } catch (ParseException e) {
      WorkItemRCPUIPlugin.getDefault().log("Exception caught while parsing DateTime format during approvals bulk editing", e); //$NON-NLS-1$
    }
    picker.open();
    Date date = picker.getDateObject();
    // A null date leaves the due date unchanged; the tree is refreshed either way.
    if(date != null){
      Timestamp timestamp = new Timestamp(date.getTime());
      descriptor.replaceDueDate(dueDate, timestamp);
    }
    fTreeViewer.refresh();
  }

  private void editSelectedElement(Point pt) {
    // Edit is enabled only for a single selection, so the first element is the one to edit; its
    // kind picks the editor.
    ApprovalInfoSet.ApprovalInfo element = getSelectedApprovalInfos()[0];
    if (element instanceof ApprovalInfoSet.DescriptorInfo) {
      editDescriptor((ApprovalInfoSet.DescriptorInfo) element, pt);
    }
    if (element instanceof ApprovalInfoSet.DueDateInfo) {
      editDueDate((ApprovalInfoSet.DueDateInfo) element, pt);
    }
    if (element instanceof ApprovalInfoSet.ApproverInfo) {
      editApprover((ApprovalInfoSet.ApproverInfo) element, pt);
    }
  }

  private ApprovalInfoSet.ApprovalInfo[] getSelectedApprovalInfos() {
    ISelection curSel = fTreeViewer.getSelection();
    // Returns null for an empty or non-structured selection, and callers must check for it. The
    // array is typed as ApprovalInfo, which matches every element the content provider supplies.
    if (curSel instanceof IStructuredSelection && !curSel.isEmpty()) {
      IStructuredSelection structSel = (IStructuredSelection) curSel;
      return (ApprovalInfoSet.ApprovalInfo[]) structSel.toList().toArray(new ApprovalInfoSet.ApprovalInfo[structSel.size()]);
    }
    return null;
  }

  private IContributor getResolved(IContributorHandle handle) {
    // Returns null until a background job has stored the contributor for this item id.
    return fResolvedContributors.get(handle.getItemId());
  }

  private void resolveInBackground(final IContributorHandle handle) {
    // Copies the fields into locals so the anonymous job can capture them.
    Map<UUID, IContributor> resolved = fResolvedContributors;
    TreeViewer treeViewer = fTreeViewer;
    ITeamRepository teamRepository = getTeamRepository();
    // Nothing is scheduled once the contributor is cached.
    if (resolved.containsKey(handle.getItemId())) {
      return;
    }
    UIUpdaterJob job = new UIUpdaterJob(Messages.ApprovalBulkEditDialog_APPROVER_UPDATE_UI_MESSAGE) {

      private IContributor fContributor;

      // Fetches the contributor off the UI thread. A repository failure is logged and leaves
      // fContributor null, so runInUI stores nothing and the label keeps showing the unresolved
      // placeholder.
      public IStatus runInBackground(IProgressMonitor monitor) {
        IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
        try {
          fContributor = (IContributor) auditableClient.resolveAuditable(handle, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
        } catch (TeamRepositoryException e) {
          WorkItemRCPUIPlugin.getDefault().log("Exception caught while resolving contributor handle for Approvals bulk edit", e); //$NON-NLS-1$
        }
        return super.runInBackground(monitor);
      }

      // The cache is updated on the UI thread before the refresh, so the label provider and sorter
      // find the contributor on that refresh.
      public IStatus runInUI(IProgressMonitor monitor) {
        if (fContributor != null) {
          resolved.put(handle.getItemId(), fContributor);
        }
        treeViewer.refresh();
        return super.runInUI(monitor);
      }
    };
    job.schedule();
  }

  private ITeamRepository getTeamRepository() {
    if (fWorkItems != null && fWorkItems.length > 0) {
      // The repository is taken from the first work item's origin; with no work items this returns
      // null.
      return (ITeamRepository) fWorkItems[0].getOrigin();
    }
    return null;
  }

  private Set<Timestamp> getTimestampsFromDueDateInfos(Set<ApprovalInfoSet.DueDateInfo> infos){
    // Collects the timestamps into a hash set, so identical due dates collapse into one entry.
    Set<Timestamp> timestamps = new HashSet<Timestamp>(infos.size());
    for(ApprovalInfoSet.DueDateInfo info : infos){
      timestamps.add(info.getTimestamp());
    }
    return timestamps;
  }
}
