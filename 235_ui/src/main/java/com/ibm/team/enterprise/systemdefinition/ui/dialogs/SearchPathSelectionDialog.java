package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.SearchPathUtils;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Search Path selection dialog. This dialog extends the
 * {@link SystemDefinitionSelectionDialog} class and uses its method to implement a tree
 * filtered explorer for the specific {@link ISearchPath} type
 */
public class SearchPathSelectionDialog extends SystemDefinitionSelectionDialog {

  /**
   * Lookups are cached by UUID for the lifetime of the dialog, including lookups that returned
   * null. Lookups that threw are not stored and are retried on the next fetch.
   */
  private final Map<String, ISystemDefinition> fSysDefCache = new HashMap<String, ISystemDefinition>();
  private TableViewer fTableViewer;

  private Section fSection;

  /**
   * Create a new SearchPathSelectionDialog dialog instance
   * 
   * @param parentShell
   *          {@link Shell} parent shell
   * @param teamRepository
   *          {@link ITeamRepository} team repository instance (must not be null)
   * @param projectArea
   *          {@link IProjectArea} project area, restricts the query to retrieve only
   *          {@link ISearchPath} items belonging to the specified {@link IProjectArea}.
   *          <b><i>project area must not be null</i></b>.
   * 
   * @throws TeamRepositoryException
   */
  public SearchPathSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
      IProjectArea projectArea) throws TeamRepositoryException
  {
    this(parentShell, teamRepository, projectArea, null, false);
  }

  /**
   * Create a new SearchPathSelectionDialog dialog instance
   * 
   * @param parentShell
   *          {@link Shell} parent shell
   * @param teamRepository
   *          {@link ITeamRepository} team repository instance (must not be null)
   * @param projectArea
   *          {@link IProjectArea} project area, restricts the query to retrieve only
   *          {@link ISearchPath} items belonging to the specified {@link IProjectArea}.
   *          <b><i>project area must not be null</i></b>.
   * @param allowMultipleSelection
   *          allow multiple selection
   * 
   * @throws TeamRepositoryException
   */
  public SearchPathSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
      IProjectArea projectArea, boolean allowMultipleSelection) throws TeamRepositoryException
  {
    this(parentShell, teamRepository, projectArea, null, allowMultipleSelection);
  }

  /**
   * Create a new SearchPathSelectionDialog dialog instance
   * 
   * @param parentShell
   *          {@link Shell} parent shell
   * @param teamRepository
   *          {@link ITeamRepository} team repository instance (must not be null)
   * @param projectArea
   *          {@link IProjectArea} project area, restricts the query to retrieve only
   *          {@link ISearchPath} items belonging to the specified {@link IProjectArea}.
   *          <b><i>project area must not be null</i></b>.
   * @param filter
   *          an additional filter to apply on the {@link ISearchPath} listing
   * 
   * @throws TeamRepositoryException
   */
  public SearchPathSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
      IProjectArea projectArea, ViewerFilter filter) throws TeamRepositoryException
  {
    this(parentShell, teamRepository, projectArea, filter, false);
  }

  /**
   * Create a new SearchPathSelectionDialog dialog instance
   * 
   * @param parentShell
   *          {@link Shell} parent shell
   * @param teamRepository
   *          {@link ITeamRepository} team repository instance (must not be null)
   * @param projectArea
   *          {@link IProjectArea} project area, restricts the query to retrieve only
   *          {@link ISearchPath} items belonging to the specified {@link IProjectArea}.
   *          <b><i>project area must not be null</i></b>.
   * @param filter
   *          an additional filter to apply on the {@link ISearchPath} listing
   * @param allowMultipleSelection
   *          allow multiple selection
   * 
   * @throws TeamRepositoryException
   */
  public SearchPathSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
      IProjectArea projectArea, ViewerFilter filter, boolean allowMultipleSelection)
      throws TeamRepositoryException
  {
    super(parentShell, teamRepository, projectArea, IIBMiSearchPath.ITEM_TYPE, filter,
        allowMultipleSelection, new SystemDefinitionLabelProvider(),
        new SystemDefinitionDeferredContentProvider(teamRepository, IIBMiSearchPath.ITEM_TYPE));
  }

  @Override
  protected void createAdditionalDialogContents(Composite composite) {
    // The tree viewer must already exist here, because the selection listener is attached to it
    // before the superclass adds its contents.
    createSearchPathPreviewSection(composite);
    addTreeSelectionChangedListener(getTreeViewer());
    super.createAdditionalDialogContents(composite);
  }

  private void createSearchPathPreviewSection(Composite parent) {
    // The preview starts collapsed. Resource definitions are fetched only while it is expanded, so
    // browsing the tree makes no extra lookups.
    fSection = new Section(parent, Section.TWISTIE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(fSection);
    fSection.setExpanded(false);
    fSection.setText(Messages.SearchPathSelectionDialog_SearchPathSectionTitle);
    fSection.addExpansionListener(new ExpansionAdapter() {
      @Override
      public void expansionStateChanged(ExpansionEvent event) {
        // Resizes the shell to the section's new expanded or collapsed size.
        getShell().pack(true);
        if (fSection.isExpanded()) {
          fetchResourceDefinitionsInBackground();
        }
      }
    });
    
    Composite fComposite = new Composite(fSection, SWT.NONE);
    GridDataFactory.fillDefaults().applyTo(fComposite);
    GridLayoutFactory.fillDefaults().applyTo(fComposite);
    
    fSection.setClient(fComposite);


    Composite tableComposite = new Composite(fComposite, SWT.NONE);

    // table should have capacity to display 5 rows
    Table table = new Table(tableComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER
        | SWT.H_SCROLL | SWT.V_SCROLL);

    // Sized to show about five rows, at a width hint of 200.
    GridDataFactory.fillDefaults().hint(200, table.getItemHeight() * 5).grab(true, true).span(1, 1)
        .applyTo(tableComposite);

    TableColumnLayout tableLayout = new TableColumnLayout();
    TableColumn column = new TableColumn(table, SWT.NONE);
    column.setText(Messages.SearchPathSelectionDialog_ResourceDefColumnTitle);
    // Both columns get equal weights, so they split the table width evenly.
    tableLayout.setColumnData(column, new ColumnWeightData(10));

    TableColumn column2 = new TableColumn(table, SWT.NONE);
    column2.setText(Messages.SearchPathSelectionDialog_LibraryColumnTitle);
    tableLayout.setColumnData(column2, new ColumnWeightData(10));
    tableComposite.setLayout(tableLayout);

    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    fTableViewer = new TableViewer(table);
    fTableViewer.setColumnProperties(new String[] { "resourceDefinition" }); //$NON-NLS-1$
    fTableViewer.setContentProvider(new ResourceDefinitionTableContentProvider());
    fTableViewer.setLabelProvider(new ResourceDefinitionTableLabelProvider(fTableViewer, repository));
  }

  @Override
  protected String getContextHelpId() {
    return "com.ibm.team.enterprise.systemdefinition.ui.dialog_searchpath_selection"; //$NON-NLS-1$
  }

  private void addTreeSelectionChangedListener(TreeViewer treeViewer) {
    treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // Selection changes refresh the preview only while it is visible.
        if (fSection.isExpanded()) {
          fetchResourceDefinitionsInBackground();
        }
      }
    });
  }

  private void fetchResourceDefinitionsInBackground() {
    if (fSection.isExpanded()) {
      Job job = new SystemDefinitionJob(Messages.SearchPathSelectionDialog_JobFetchingResourceDefinitions, false) {

        @Override
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
          ISearchPath searchPath = (ISearchPath) getSelectedSystemDefinition();
          if (searchPath != null) {

            // add a fake entry
            final ArrayList<IResourceDefinition> pending = new ArrayList<IResourceDefinition>();
            // An unsaved placeholder row is shown during the lookups. syncExec blocks the job
            // until the placeholder is set, so it cannot replace the result that is queued later
            // with asyncExec.
            IResourceDefinition dummy = (IResourceDefinition) IResourceDefinition.ITEM_TYPE.createItem();
            dummy.setName(Messages.SearchPathSelectionDialog_Pending);
            pending.add(dummy);
            Display.getDefault().syncExec(new Runnable() {
              @Override
              public void run() {
                fTableViewer.setInput(pending);
              }
            });
          
            // Rows are the object library, then the source library, then the referenced libraries
            // in their listed order. When the object or source UUID is empty, a named placeholder
            // row takes its place. Lookups that return null are left out. For example, an object
            // UUID, an empty source UUID and two found references give four rows: the object
            // library, the default source placeholder, and the two references.
            final ArrayList<IResourceDefinition> libraries = new ArrayList<IResourceDefinition>();
            String objLibUuid = SearchPathUtils.getObjectLibraryUUID(searchPath);
            String srcLibUuid = SearchPathUtils.getSourceLibraryUUID(searchPath);
            List<String> refLibs = SearchPathUtils.getReferencedLibrariesUUIDs(searchPath, false);

            IResourceDefinition lib;
            if (objLibUuid != null && !objLibUuid.isEmpty()) {
              lib = (IResourceDefinition) getSystemDefinition(objLibUuid,
                  IIBMiResourceDefinition.ITEM_TYPE);
              if (lib != null) {
                libraries.add(lib);
              }
            }
            else {
              IResourceDefinition objLib = (IResourceDefinition) IIBMiResourceDefinition.ITEM_TYPE.createItem();
              objLib.setUsageType(0);
              objLib.setName(Messages.SearchPathSelectionDialog_defaultObjectLibrary);
              libraries.add(objLib);
            }

            if (srcLibUuid != null && !srcLibUuid.isEmpty()) {
              lib = (IResourceDefinition) getSystemDefinition(srcLibUuid,
                  IIBMiResourceDefinition.ITEM_TYPE);
              if (lib != null) {
                libraries.add(lib);
              }
            }
            else {
              IResourceDefinition srcLib = (IResourceDefinition) IIBMiResourceDefinition.ITEM_TYPE.createItem();
              srcLib.setUsageType(0);
              srcLib.setName(Messages.SearchPathSelectionDialog_defaultSourceLibrary);
              libraries.add(srcLib);
            }

            for (String libraryUuid : refLibs) {
              lib = (IResourceDefinition) getSystemDefinition(libraryUuid,
                  IIBMiResourceDefinition.ITEM_TYPE);
              if (lib != null) {
                libraries.add(lib);
              }

            }

            Display.getDefault().asyncExec(new Runnable() {
              public void run() {
                fTableViewer.setInput(libraries);
              };
            });
          }
          else {
            Display.getDefault().asyncExec(new Runnable() {
              public void run() {
                // A null input makes the content provider drop its list, which empties the table.
                fTableViewer.setInput(null);
              }
            });
          }
          return Status.OK_STATUS;
        }

        // retrieve a system definition with a local cache
        private ISystemDefinition getSystemDefinition(String uuid, IItemType type) {
          // containsKey is used so that a cached null is returned without another server call.
          if (fSysDefCache.containsKey(uuid)) {
            return fSysDefCache.get(uuid);
          }
          else {
            try {
              ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository
                  .getClientLibrary(ISystemDefinitionModelClient.class);

              ISystemDefinition sysdef = client.findSystemDefinitionComplete(uuid, null, type, null);
              fSysDefCache.put(uuid, sysdef);
              return sysdef;
            }
            catch (TeamRepositoryException e) {
              // On failure nothing is cached and null is returned, so the row is omitted from this
              // fetch.
              e.printStackTrace();
            }
          }
          return null;
        }

        @Override
        protected void jobFinished(IStatus status) {
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              // The dialog may close before the job ends. The refresh is skipped once the table is
              // disposed.
              if (!fTableViewer.getTable().isDisposed()) {
                fTableViewer.refresh();
              }
            };
          });
        }
      };
      job.schedule();
    }
  }
}
