/*
 * Builds and fills the inputs page of a build-map form editor. A page book shows either a no-map
 * control or a vertical sash with three panes: resolved inputs grouped into a project(component)
 * tree, unresolved inputs in a table, and parser outputs in a tree. createContainerContent builds
 * every widget once and then calls initializeContent, which calls updateContent; that method sorts
 * the build map's inputs off the widgets and then posts the widget updates to the UI thread. The
 * parser-output toolbar button runs a background query whose tree replaces the root rows, and the
 * parser-output tree and its keys open other build maps in new editors.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.actions.OpenLocalFileInBuildAction;
import com.ibm.team.enterprise.build.ui.actions.OpenRemoteFileAction;
import com.ibm.team.enterprise.build.ui.editors.result.BuildReportViewerToolTipSupport;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.parserOutputs.ParserOutputData;
import com.ibm.team.enterprise.internal.build.ui.parserOutputs.ParserOutputNode;
import com.ibm.team.enterprise.internal.build.ui.parserOutputs.ParserOutputSourceNode;
import com.ibm.team.enterprise.internal.build.ui.parserOutputs.ParserOutputTreeContentProvider;
import com.ibm.team.enterprise.internal.build.ui.parserOutputs.ParserOutputTreeLabelProvider;
import com.ibm.team.enterprise.internal.build.ui.parserOutputs.ParserOutputsBuildMapQuery;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.internal.buildmap.common.IInput;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.IOException;
import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.PageBook;
import org.xml.sax.SAXException;

/**
 * Reads the build map, repository and lookup maps through inherited fields such as fBuildMap,
 * fTeamRepository and fFormToolkit. updateContent does nothing until fBuildMap is set, so the
 * widgets stay empty until a map has been loaded.
 */
public class BuildMapInputsPage extends AbstractBuildMapFormPage {
   private SashForm fViewContentParent = null;
   private Composite fTopCom = null;
   private Composite fResourcePrefixCom = null;
   private Text fResourcePrefixText = null;
   private Tree fResolvedInputsTree = null;
   private TreeViewer fResolvedInputsTreeView = null;
   private Table fUnresolvedInputsTable = null;
   private TableViewer fUnresolvedInputsTableView = null;
   private PageBook fWholePageBook = null;
   private PageBook fUnresolvedPageBook = null;
   private Composite fNoUnresolvedInputsComposite = null;
   private Composite fUnresovledInputComposite = null;
   private Composite fUnresolvedInputsTableComposite = null;
   private BuildMapInputsResolvedStyledLabelProvider fResolvedLabelProvider = null;
   /**
    * Root rows of the resolved-inputs tree, one per distinct project(component) pair, in the order
    * each pair is first met; rebuilt on every updateContent and passed as the tree viewer's input.
    */
   private ResolvedInputRootNode[] fInputsList = null;
   /**
    * Inputs with a null or empty SCM location, after their build path and file name have been
    * rewritten. The list is cleared and refilled in place on each update and serves directly as
    * the unresolved table's input.
    */
   private List<IBuildFile> fUnResovledInputsList = null;
   private BuildMapInputsUnresolvedStyledLabelProvider fUnresolvedStyledLabelProvider = null;
   private Tree fParserOutputsTree = null;
   private TreeViewer fParserOutputsTreeView = null;
   private Composite fParserOutputsTableComposite = null;
   private Composite fNoParserOutputTableComposite = null;
   private PageBook fParserOutputPageBook = null;
   private ToolItem fRetrieveDetails = null;
   /**
    * Parser-output build files of the current map. The same list object is reused across updates.
    * The retrieve button, the background query and the unresolved label provider all read it.
    */
   private List<IBuildFile> fParserOutputsList = null;
   /**
    * Created inside the retrieve job on a worker thread. refreshParserOutputTreeView(true) reads
    * it on the UI thread after the job finishes.
    */
   private ParserOutputsBuildMapQuery fParserOutputQuery = null;
   /**
    * Scratch result of showPopupMenu: reset to null each time a menu opens, and set inside the
    * display runnable when a local shareable is found for the selected file.
    */
   private IShareable shareable = null;

   public BuildMapInputsPage(FormEditor editor, String id, String title) {
      super(editor, id, title);
   }

   @Override
   public void initializeContent() {
      // Acts only when both the build map and the page book exist: it shows the content sash and
      // then refreshes every pane through updateContent. Before the widgets are created, or before
      // a map is loaded, the call has no effect.
      if ((fBuildMap != null) && (fWholePageBook != null)) {
         if (fBuildMap == null) {
            fWholePageBook.showPage(fNoBuildMapControl);
            fNoBuildMapLink.setText(NLS.bind(Messages.BuildMapEditor_NOMAP_LABEL, fBuildMapURI));
            fNoBuildMapControl.layout();
         } else {
            fWholePageBook.showPage(fViewContentParent);
         }
         updateContent();
      }
   }

   @Override
   protected void createContainerContent(Composite container) {
      // The page book holds both the no-map control and the sash, and initializeContent chooses
      // which page is visible.
      fWholePageBook = new PageBook(container, SWT.NONE);
      fWholePageBook.setBackground(container.getBackground());
      GridDataFactory.fillDefaults().grab(true, true).applyTo(fWholePageBook);

      createNoBuildMapControl(fWholePageBook);

      // Sash form constructor
      fViewContentParent = new SashForm(fWholePageBook, SWT.VERTICAL);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(fViewContentParent);
      fViewContentParent.setBackground(container.getBackground());
      GridLayoutFactory.fillDefaults().applyTo(fViewContentParent);

      // Input section
      fTopCom = new Composite(fViewContentParent, SWT.NONE);
      fTopCom.setBackground(container.getBackground());
      GridDataFactory.fillDefaults().grab(true, false).applyTo(fTopCom);
      GridLayoutFactory.fillDefaults().margins(5, 2).applyTo(fTopCom);

      // Create all content for the resolved inputs section
      createInputsResovledPart(fTopCom);

      Composite bottomCom = new Composite(fViewContentParent, SWT.NONE);
      bottomCom.setBackground(container.getBackground());
      GridLayoutFactory.fillDefaults().margins(5, 2).applyTo(bottomCom);
      createUnresolveInputsdPart(bottomCom);

      Composite generatedSrcComp = new Composite(fViewContentParent, SWT.NONE);
      generatedSrcComp.setBackground(container.getBackground());
      GridLayoutFactory.fillDefaults().margins(5, 2).applyTo(generatedSrcComp);
      createGeneratedSourcesPart(generatedSrcComp);
      // Splits the vertical space in creation order: resolved inputs 50, unresolved inputs 30,
      // parser outputs 20.
      fViewContentParent.setWeights(new int[] { 50, 30, 20 });
      // Called only after all three panes exist, because the runnable posted by updateContent
      // writes to their viewers and page books.
      initializeContent();
      fTopCom.layout();
      bottomCom.layout();
      generatedSrcComp.layout();
      container.layout();

   }

   private void createGeneratedSourcesPart(Composite parent) {
      Section parserOutputSection = createSection(parent, Messages.BuildMapEditor_PARSEROUTPUTS_SECTION_TITLE, null, 0, true, true);

      // Create toolbar
      createToolbarForGeneratedSourcesSection(parserOutputSection);
      // Switches between an explanatory label and the parser-output tree;
      // refreshParserOutputTreeView picks the page according to whether the current tree has
      // children.
      fParserOutputPageBook = new PageBook(parserOutputSection, SWT.NONE);
      parserOutputSection.setClient(fParserOutputPageBook);

      fNoParserOutputTableComposite = fFormToolkit.createComposite(fParserOutputPageBook);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(fNoParserOutputTableComposite);
      GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(fNoParserOutputTableComposite);
      fFormToolkit.createLabel(fNoParserOutputTableComposite, Messages.BuildMapEditor_PARSEROUTPUTS_NO_CONTENT_LABEL);

      fParserOutputsTableComposite = fFormToolkit.createComposite(fParserOutputPageBook);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(fParserOutputsTableComposite);

      TreeColumnLayout columnLayout = new TreeColumnLayout();
      fParserOutputsTableComposite.setLayout(columnLayout);

      fParserOutputsTree = fFormToolkit.createTree(fParserOutputsTableComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

      fParserOutputsTreeView = new TreeViewer(fParserOutputsTree);

      // Column indexes 0 to 4 are set here. Index 4, the build-map column, is the one the cursor,
      // double-click and Enter handlers below test for.
      BuildReportUtil.createTreeColumn(fParserOutputsTree, fParserOutputsTreeView, columnLayout, Messages.BuildMapEditor_OUTPUTS_FILE_LOCATION_TABLE_COLUMN, 20, SWT.LEFT, 0,
         Messages.BuildMapEditor_OUTPUTS_FILE_LOCATION_TABLE_COLUMN, 2);
      BuildReportUtil.createTreeColumn(fParserOutputsTree, fParserOutputsTreeView, columnLayout, Messages.BuildMapEditor_INPUTS_TYPE_TABLE_COLUMN, 10, SWT.LEFT, 1,
         Messages.BuildMapEditor_INPUTS_TYPE_TABLE_COLUMN, 2);
      BuildReportUtil.createTreeColumn(fParserOutputsTree, fParserOutputsTreeView, columnLayout, Messages.BuildMapEditor_INPUTS_LAST_MODIFIED_TABLE_COLUMN, 20, SWT.LEFT, 2,
         Messages.BuildMapEditor_INPUTS_LAST_MODIFIED_TABLE_COLUMN, 2);
      BuildReportUtil.createTreeColumn(fParserOutputsTree, fParserOutputsTreeView, columnLayout, Messages.BuildMapEditor_INPUTS_PARSER_OUTPUT_SOURCE_TABLE_COLUMN, 20, SWT.LEFT, 3,
         Messages.BuildMapEditor_INPUTS_PARSER_OUTPUT_SOURCE_TABLE_COLUMN_TOOLTIP, 2);
      BuildReportUtil.createTreeColumn(fParserOutputsTree, fParserOutputsTreeView, columnLayout, Messages.BuildMapEditor_INPUTS_PARSER_OUTPUT_BUILD_MAP_TABLE_COLUMN, 15, SWT.LEFT, 4,
         Messages.BuildMapEditor_INPUTS_PARSER_OUTPUT_BUILD_MAP_TABLE_COLUMN_TOOLTIP, 2);

      BuildReportViewerToolTipSupport.enableFor(fParserOutputsTreeView);

      fParserOutputsTree.setLinesVisible(true);
      fParserOutputsTree.setHeaderVisible(true);
      fParserOutputsTreeView.setLabelProvider(new ParserOutputTreeLabelProvider());
      fParserOutputsTreeView.setContentProvider(new ParserOutputTreeContentProvider());

      // Tracks which cell has focus, so that handleOpenBuildMapEditor can tell which column was
      // activated and not only which row.
      final TreeViewerFocusCellManager cellManagers = new TreeViewerFocusCellManager(fParserOutputsTreeView, new FocusCellOwnerDrawHighlighter(fParserOutputsTreeView) {
      });
      fParserOutputsTree.addMouseListener(new MouseListener() {

         @Override
         public void mouseUp(MouseEvent e) {
         }

         @Override
         public void mouseDown(MouseEvent e) {

         }

         @Override
         public void mouseDoubleClick(MouseEvent e) {
            // A double-click and the Enter key below both go through the same handler, which reads
            // the focused cell rather than the mouse position.
            handleOpenBuildMapEditor(cellManagers);
         }

      });

      fParserOutputsTree.addKeyListener(new KeyListener() {
         @Override
         public void keyReleased(KeyEvent e) {

         }

         @Override
         public void keyPressed(KeyEvent e) {
            if (SWT.CR == e.keyCode) {
               handleOpenBuildMapEditor(cellManagers);
            }
         }
      });

      fParserOutputsTree.addMouseTrackListener(new MouseTrackListener() {

         @Override
         public void mouseHover(MouseEvent e) {
            doEvent(e);
         }

         @Override
         public void mouseExit(MouseEvent e) {

         }

         @Override
         public void mouseEnter(MouseEvent e) {
            doEvent(e);
         }

         // Shows a hand cursor only while the pointer is over column 4 of a ParserOutputNode row,
         // marking the cell that opens a build map. Over other columns of such rows it sets the
         // arrow cursor again; rows of other types leave the cursor unchanged.
         private void doEvent(MouseEvent e) {
            ViewerCell viewerCell = fParserOutputsTreeView.getCell(new Point(e.x, e.y));
            if (viewerCell != null) {
               Object element = viewerCell.getElement();
               if (element instanceof ParserOutputNode) {
                  int columnIndex = viewerCell.getColumnIndex();
                  if (4 == columnIndex) {
                     viewerCell.getControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
                  } else {
                     viewerCell.getControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
                  }
               }
            }
         }
      });

      MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
      menuMgr.setRemoveAllWhenShown(true);
      menuMgr.addMenuListener(new IMenuListener() {
         @Override
         public void menuAboutToShow(IMenuManager manager) {
            // The true flag makes showPopupMenu read the file identifiers from a
            // ParserOutputSourceNode instead of a resolved input node.
            showPopupMenu(manager, fParserOutputsTreeView.getSelection(), true);
         }
      });
      Menu openFileMenu = menuMgr.createContextMenu(fParserOutputsTreeView.getControl());
      fParserOutputsTreeView.getControl().setMenu(openFileMenu);
      getSite().registerContextMenu(menuMgr, fParserOutputsTreeView);
      parserOutputSection.setExpanded(true);
   }

   private void createToolbarForGeneratedSourcesSection(Section section) {
      ToolBar toolBar = new ToolBar(section, SWT.FLAT | SWT.HORIZONTAL);

      fRetrieveDetails = new ToolItem(toolBar, SWT.PUSH);
      fRetrieveDetails.setText(Messages.BuildMapEditor_INPUTS_PARSER_OUTPUT_RETRIEVE_BUTTON);
      fRetrieveDetails.setToolTipText(Messages.BuildMapEditor_INPUTS_PARSER_OUTPUT_RETRIEVE_BUTTON_TOOLTIP);
      fRetrieveDetails.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            // The query only runs when the current map has at least one parser output; otherwise a
            // click does nothing.
            if (fParserOutputsList.size() > 0) {
               retrieveParserOutputDetails();
            }
         }
      });
      section.setTextClient(toolBar);
   }

   private void retrieveParserOutputDetails() {
      // Runs the parser-output query in the background and then shows its result tree in place of
      // the root-only tree built from the map.
      TeamBuildJob job = new TeamBuildJob(Messages.BuildMapEditor_INPUTS_PARSER_OUTPUT_RETRIEVE_DETAILS_JOB_TITLE, true) {

         @Override
         protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
            try{
            // A new query object is created on each run, so the tree read afterwards always comes
            // from the latest retrieval.
            fParserOutputQuery = new ParserOutputsBuildMapQuery(fTeamRepository);
            fParserOutputQuery.runQuery(UUID.valueOf(fBuildMap.getBuildDefinitionUUID()), fParserOutputsList, fBuildMap.getBuildLabel());
            }catch(Exception e){
               Activator.getDefault().logError(e);
               return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", Messages.BuildMapEditor_INPUTS_PARSER_OUTPUT_ERROR_RETRIEVE_DETAILS, e); //$NON-NLS-1$
            }
            // A null status stands for success here. On failure the error is logged and returned
            // as an error status carrying the retrieve-details message.
            return null;
         }

         @Override
         protected void jobFinished(IStatus status) {
            // jobFinished may be called off the UI thread, so the tree refresh is posted to the
            // display. isDetails true makes the refresh use the query's tree.
            Display.getDefault().asyncExec(new Runnable() {

               @Override
               public void run() {
                  refreshParserOutputTreeView(true);
               }
            });
         }
      };
      job.schedule();
   }

   private void handleOpenBuildMapEditor(final TreeViewerFocusCellManager cellManagers) {
      // Nothing happens unless a cell has focus, its row is a ParserOutputSourceNode, it lies in
      // column 4 and that node has a build-map URI.
      ViewerCell viewerCell = cellManagers.getFocusCell();
      if (viewerCell != null) {
         Object element = viewerCell.getElement();
         int columnIndex = viewerCell.getColumnIndex();
         if (element instanceof ParserOutputSourceNode) {
            if (4 == columnIndex) {
               ParserOutputSourceNode buildFile = (ParserOutputSourceNode) element;
               final URI buildMapURI = buildFile.getData().getBuildMapUri();
               if (buildMapURI != null) {
                  // The new editor input shares this page's build-map, version, component-name and
                  // system-definition caches and its repository.
                  final BuildMapEditorInput editorInput = new BuildMapEditorInput(buildMapURI, fBuildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap, fSysDefCache,
                     fTeamRepository);
                  // The fetch runs in runInBackground and the editor opens in runInUI. buildMap, a
                  // field of the job, carries the result from the first step to the second.
                  UIUpdaterJob fUIJob = new UIUpdaterJob("") { //$NON-NLS-1$

                     IBuildMap buildMap = null;

                     @Override
                     public IStatus runInBackground(IProgressMonitor monitor) {
                        try {
                           // Each fetch failure is logged and leaves buildMap null, so runInUI
                           // shows an error dialog instead of opening an editor.
                           buildMap = editorInput.fetchBuildMap(null);
                        } catch (TeamRepositoryException e) {
                           Activator.getDefault().logError(e);
                        } catch (SAXException e) {
                           Activator.getDefault().logError(e);
                        } catch (IOException e) {
                           Activator.getDefault().logError(e);
                        } catch (ParserConfigurationException e) {
                           Activator.getDefault().logError(e);
                        }
                        return super.runInBackground(monitor);
                     }

                     @Override
                     public IStatus runInUI(IProgressMonitor monitor) {
                        // Opens the build-map editor by its id only when the fetch returned a map.
                        // A PartInitException from opening is logged, not shown to the user.
                        if (buildMap != null) {
                           try {
                              PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(editorInput, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor"); //$NON-NLS-1$
                           } catch (PartInitException ex) {
                              Activator.getDefault().logError(ex);
                           }
                        } else {
                           MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.ViewBuildMapDialog_TITLE,
                              Messages.ViewBuildMapAction_ERROR_INVALID_SELECTION);
                        }
                        return super.runInUI(monitor);
                     }
                  };
                  fUIJob.schedule();
               }
            }
         }
      }

   }

   private void createInputsResovledPart(Composite topCom) {
      Section resolvedInputSection = createSection(topCom, Messages.BuildMapEditor_INPUTS_RESOLVED_SECTION_TITLE, null, 0, true, true);

      Composite resolvedInputComposite = fFormToolkit.createComposite(resolvedInputSection);
      resolvedInputSection.setClient(resolvedInputComposite);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(resolvedInputComposite);
      GridLayoutFactory.fillDefaults().applyTo(resolvedInputComposite);
      fResourcePrefixCom = fFormToolkit.createComposite(resolvedInputComposite);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(fResourcePrefixCom);
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fResourcePrefixCom);
      fFormToolkit.createLabel(fResourcePrefixCom, Messages.BuildMapEditor_GENERAL_RESOURCE_PREFIX_LABEL);
      // Starts empty. The resource prefix is written in updateContent's UI runnable, and only when
      // the map has a non-null prefix.
      fResourcePrefixText = BuildUIHelper.createNonEditableText(fFormToolkit, fResourcePrefixCom, "", SWT.NONE);

      Composite treeComposite = fFormToolkit.createComposite(resolvedInputComposite);

      GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComposite);
      // SWT.VIRTUAL lets the tree create items lazily, although updateContent later expands every
      // node.
      fResolvedInputsTree = fFormToolkit.createTree(treeComposite, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
      fResolvedInputsTree.setLinesVisible(true);
      fResolvedInputsTree.setHeaderVisible(true);
      @SuppressWarnings("restriction")
      TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
      fResolvedInputsTreeView = new TreeViewer(fResolvedInputsTree);

      BuildReportUtil.createTreeColumn(fResolvedInputsTree, fResolvedInputsTreeView, treeColumnLayout, Messages.BuildReportPage_TABLE_COLUMN_SOURCE, 20, SWT.LEFT, 0,
         Messages.BuildReportPage_TABLE_COLUMN_SOURCE, 1);
      BuildReportUtil.createTreeColumn(fResolvedInputsTree, fResolvedInputsTreeView, treeColumnLayout, Messages.BuildMapEditor_INPUTS_PATH_TABLE_COLUMN, 15, SWT.LEFT, 1,
         Messages.BuildMapEditor_INPUTS_PATH_TABLE_COLUMN, 1);
      BuildReportUtil.createTreeColumn(fResolvedInputsTree, fResolvedInputsTreeView, treeColumnLayout, Messages.BuildMapEditor_INPUTS_TYPE_TABLE_COLUMN, 8, SWT.LEFT, 2,
         Messages.BuildMapEditor_INPUTS_TYPE_TABLE_COLUMN, 1);
      BuildReportUtil.createTreeColumn(fResolvedInputsTree, fResolvedInputsTreeView, treeColumnLayout, Messages.BuildReportPage_TABLE_COLUMN_VERSION_ID, 5, SWT.LEFT, 3,
         Messages.BuildReportPage_TABLE_COLUMN_VERSION_ID, 1);
      treeComposite.setLayout(treeColumnLayout);

      BuildReportViewerToolTipSupport.enableFor(fResolvedInputsTreeView);

      // The label providers receive the column index set {0}; the same set is passed to the
      // unresolved table's provider.
      Set<Integer> qualifierSet = new HashSet<Integer>();
      qualifierSet.add(0);
      fResolvedLabelProvider = new BuildMapInputsResolvedStyledLabelProvider(null, qualifierSet);
      fResolvedInputsTreeView.setLabelProvider(fResolvedLabelProvider);
      // The content provider takes the array of ResolvedInputRootNode set as input by
      // updateContent.
      fResolvedInputsTreeView.setContentProvider(new ResovledInputsTreeContentProvider(fResolvedInputsTreeView));

      resolvedInputSection.setExpanded(true);

      MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
      menuMgr.setRemoveAllWhenShown(true);
      menuMgr.addMenuListener(new IMenuListener() {
         @Override
         public void menuAboutToShow(IMenuManager manager) {
            showPopupMenu(manager, fResolvedInputsTreeView.getSelection(), false);
         }
      });
      Menu openFileMenu = menuMgr.createContextMenu(fResolvedInputsTreeView.getControl());
      fResolvedInputsTreeView.getControl().setMenu(openFileMenu);
      getSite().registerContextMenu(menuMgr, fResolvedInputsTreeView);
   }

   private void showPopupMenu(IMenuManager manager, ISelection selection, final boolean isParserOutput) {
      // Cleared first so that an action is never built from a shareable found while a previous
      // menu was opening.
      shareable = null;
      if (selection instanceof IStructuredSelection) {
         Object selected = ((IStructuredSelection) selection).getFirstElement();
         String fileStateid = null;
         String fileUUID = null;
         String scmLocation = null;
         // The flag picks which node type is read, so a ResolvedInputNode selected in the
         // parser-output tree, or the reverse, yields no identifiers and adds no actions.
         if (!isParserOutput && selected instanceof ResolvedInputNode) {
            IBuildFile file = ((ResolvedInputNode) selected).getBuildFile();
            fileStateid = file.getFileStateUUID();
            fileUUID = file.getFileUUID();
            scmLocation = file.getSCMLocation();
         } else if (isParserOutput && selected instanceof ParserOutputSourceNode) {
            ParserOutputSourceNode parserSourceNode = (ParserOutputSourceNode) selected;
            fileUUID = parserSourceNode.getData().getSourceFileItemUuid();
            fileStateid = parserSourceNode.getData().getSourceFileStateUuid();
            scmLocation = parserSourceNode.getData().getScmLocation();
         }
         // An empty or null file UUID means the node has no repository item, and then no menu
         // entries are added.
         if (fileUUID != null && fileUUID.length() > 0) {
            final IVersionableHandle fileHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileUUID), null);
            // syncExec returns only after the runnable has run, so shareable is already written
            // when it is tested below. Only the first shareable the sharing manager finds is kept.
            Display.getCurrent().syncExec(new Runnable() {

               @Override
               public void run() {
                  Collection<IShareable> shareables = null;
                  try {
                     shareables = SharingManager.getInstance().findShareables(fileHandle, null);
                  } catch (FileSystemException e) {
                     Activator.getDefault().logError(e);
                  }
                  if (shareables != null && !shareables.isEmpty()) {
                     shareable = shareables.iterator().next();
                  }
               }
            });

            // The local-file action appears only when the file is shared in a local workspace; the
            // remote-file action is added whenever a file UUID exists.
            if (shareable != null) {
               manager.add(new OpenLocalFileInBuildAction(shareable, getEditor().getSite()));
            }
            manager.add(new OpenRemoteFileAction(fTeamRepository, UUID.valueOf(fileUUID), UUID.valueOf(fileStateid), getEditor(), scmLocation));
         }
      }
   }

   private void createUnresolveInputsdPart(Composite bottomCom) {
      Section unResolvedInputSection = createSection(bottomCom, Messages.BuildMapEditor_INPUTS_UNRESOLVED_SECTION_TITLE, null, 0, true, true);
      fUnresolvedPageBook = new PageBook(unResolvedInputSection, SWT.NONE);
      unResolvedInputSection.setClient(fUnresolvedPageBook);

      fNoUnresolvedInputsComposite = fFormToolkit.createComposite(fUnresolvedPageBook);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(fNoUnresolvedInputsComposite);
      GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(fNoUnresolvedInputsComposite);
      fFormToolkit.createLabel(fNoUnresolvedInputsComposite, Messages.BuildMapEditor_INPUTS_UNRESOLVED_NO_CONTENT_LABEL);

      fUnresovledInputComposite = fFormToolkit.createComposite(fUnresolvedPageBook);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(fUnresovledInputComposite);
      GridLayoutFactory.fillDefaults().applyTo(fUnresovledInputComposite);
      fUnresolvedInputsTableComposite = fFormToolkit.createComposite(fUnresovledInputComposite);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(fUnresolvedInputsTableComposite);

      TableColumnLayout columnLayout = new TableColumnLayout();
      fUnresolvedInputsTableComposite.setLayout(columnLayout);

      fUnresolvedInputsTable = fFormToolkit.createTable(fUnresolvedInputsTableComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

      fUnresolvedInputsTableView = new TableViewer(fUnresolvedInputsTable);

      BuildReportUtil.createTableColumn(fUnresolvedInputsTableView, fUnresolvedInputsTable, columnLayout, Messages.BuildMapEditor_INPUTS_DEPENDENCY_RESOURCE_TABLE_COLUMN, 20, SWT.LEFT,
         0, Messages.BuildMapEditor_INPUTS_DEPENDENCY_RESOURCE_TABLE_COLUMN, 0);
      BuildReportUtil.createTableColumn(fUnresolvedInputsTableView, fUnresolvedInputsTable, columnLayout, Messages.BuildMapEditor_INPUTS_PATH_TABLE_COLUMN, 20, SWT.LEFT, 1,
         Messages.BuildMapEditor_INPUTS_PATH_TABLE_COLUMN, 0);
      BuildReportUtil.createTableColumn(fUnresolvedInputsTableView, fUnresolvedInputsTable, columnLayout, Messages.BuildMapEditor_INPUTS_TYPE_TABLE_COLUMN, 6, SWT.LEFT, 2,
         Messages.BuildMapEditor_INPUTS_TYPE_TABLE_COLUMN, 0);

      fUnresolvedInputsTable.setLinesVisible(true);
      fUnresolvedInputsTable.setHeaderVisible(true);

      Set<Integer> qualifierSet = new HashSet<Integer>();
      qualifierSet.add(0);
      fUnresolvedStyledLabelProvider = new BuildMapInputsUnresolvedStyledLabelProvider(null, qualifierSet);
      fUnresolvedInputsTableView.setLabelProvider(fUnresolvedStyledLabelProvider);
      // ArrayContentProvider takes the List set in updateContent directly, so each IBuildFile
      // becomes one table row.
      fUnresolvedInputsTableView.setContentProvider(ArrayContentProvider.getInstance());
      unResolvedInputSection.setExpanded(true);

   }

   /**
    * Update the UI content when read in the build map from server to local
    */
   public void updateContent() {
      // Returns at once with no map, leaving all three panes as they were.
      if (fBuildMap == null)
         return;
      // Resovled content
      if (fInputsList != null) {
         fInputsList = null;
      }
      // UnResolved content
      if (fUnResovledInputsList != null) {
         fUnResovledInputsList.clear();
      } else {
         fUnResovledInputsList = new ArrayList<IBuildFile>();
      }

      // Captured as final for the UI runnable posted at the end of this method.
      final String prefix = fBuildMap.getResourcePrefix();
      List<IBuildFile> resolvedList = null;
      List<IBuildFile> tempInputsList = new ArrayList<IBuildFile>();
      if (fBuildMap != null) {
         Set<IInput> inputs = fBuildMap.getInputs();
         for (IInput input : inputs) {
            IBuildFile buildFile = (IBuildFile) input.getArtifact();
            // The path and file setters below act on the object returned by clone(), not on the
            // artifact reference taken from the input.
            buildFile = (IBuildFile) buildFile.clone();
            // A missing SCM location marks an unresolved input; all other inputs are collected for
            // resolution against the repository.
            if (buildFile.getSCMLocation() == null || buildFile.getSCMLocation().isEmpty()) {
               String path = buildFile.getBuildPath();
               String file = buildFile.getBuildFile();
               // The file name must be found past the second character of the path for any rewrite
               // to happen. A name that is absent or starts at index 0 or 1 leaves the entry as it
               // was.
               int fileIndex = path.indexOf(file);
               String newFile = null;
               if (fileIndex > 1) {
                  int colonIndex = path.indexOf(":");
                  if (colonIndex > 0) {
                     // Path "A/LIB1/PGM:B/LIB2/PGM" with file "PGM" becomes path "A/LIB1:B/LIB2"
                     // and file "*LIBL/PGM". Each part is cut just before its file name and the
                     // parts are joined again with colons.
                     String[] parts = path.split(":");
                     StringBuilder pathBuilder = new StringBuilder();
                     for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        int tempFileIndex = part.indexOf(file);
                        if (tempFileIndex > 0) {
                           if (newFile == null || newFile.isEmpty()) {
                              // begin the file name from the file.
                              newFile = new StringBuilder("*LIBL/").append(part.substring(tempFileIndex)).toString();
                           }
                           // Drops the separator just before the file name. Parts that do not
                           // contain the file name past their first character are left out of the
                           // new path.
                           pathBuilder.append(part.substring(0, tempFileIndex - 1));
                           if (i < parts.length - 1) {
                              pathBuilder.append(":");
                           }
                        }
                     }
                     // When no part contained the file name, newFile stays null and the entry
                     // keeps its original path and file.
                     if (newFile != null) {
                        buildFile.setBuildFile(newFile);
                        buildFile.setBuildPath(pathBuilder.toString());
                     }
                  } else {
                     // No colon: "PROJ/SRC/MYPROG.cbl" with file "MYPROG.cbl" gives file index 9.
                     // The file becomes "MYPROG.cbl" and the path becomes "PROJ/SRC" (characters 0
                     // to 8).
                     buildFile.setBuildFile(path.substring(fileIndex));
                     buildFile.setBuildPath(path.substring(0, fileIndex - 1));
                  }
               }
               fUnResovledInputsList.add(buildFile);
            } else {
               tempInputsList.add(buildFile);
            }
         }
         // Resolves the inputs that have an SCM location through the workspace manager, using the
         // version and component-name caches; the returned list supplies the project and component
         // names for grouping.
         resolvedList = BuildReportUtil.createDependencySetFromInputs(SCMPlatform.getWorkspaceManager(fTeamRepository), fTeamRepository, fUuidStateIDVersionIDMap,
            fComponentUUIDNameMap, tempInputsList, false);
         LinkedHashMap<String, ResolvedInputRootNode> treeNodeMpas = new LinkedHashMap<String, ResolvedInputRootNode>();
         for (IBuildFile buildFile : resolvedList) {
            String projectName = buildFile.getProjectName();
            String componentName = buildFile.getComponentName();
            // The key has the form "project(component)". String.valueOf turns a null project name
            // into the text "null", and the component is appended as it stands, so entries with
            // missing names still group together.
            String rootKey = new StringBuilder(String.valueOf(projectName)).append("(").append(componentName).append(")").toString();
            ResolvedInputRootNode rootNode = treeNodeMpas.get(rootKey);
            if (rootNode == null) {
               rootNode = new ResolvedInputRootNode(projectName, componentName, null);
               treeNodeMpas.put(rootKey, rootNode);
            }
            if (rootNode != null) {
               List<ResolvedInputNode> children = rootNode.getChildren();
               if (children == null) {
                  children = new ArrayList<ResolvedInputNode>();
                  rootNode.setChildren(children);
               }
               children.add(new ResolvedInputNode(rootNode, buildFile, fIsOnZos));
            }
         }

         // An empty map still yields an empty array rather than null, so the tree viewer always
         // receives an array.
         if (treeNodeMpas.size() > 0) {
            Collection<ResolvedInputRootNode> treeNodes = treeNodeMpas.values();
            fInputsList = treeNodes.toArray(new ResolvedInputRootNode[treeNodes.size()]);
         } else {
            fInputsList = new ResolvedInputRootNode[0];
         }

      }
      // Parser outputs
      if (fParserOutputsList == null) {
         // The list is created once and afterwards only cleared, so references already handed to
         // the label provider keep pointing at the current contents.
         fParserOutputsList = new ArrayList<IBuildFile>();
      } else {
         fParserOutputsList.clear();
      }
      // The parser outputs are used only when the map returns a Set; any other value leaves the
      // list empty.
      Object parserOutputs = fBuildMap.getParserOutputs();
      if (parserOutputs != null && parserOutputs instanceof Set) {
         @SuppressWarnings("unchecked")
         Set<IBuildFile> parserOutputsSet = (Set<IBuildFile>) parserOutputs;
         Iterator<IBuildFile> parserIts = parserOutputsSet.iterator();
         while (parserIts.hasNext()) {
            IBuildFile parserFile = parserIts.next();
            fParserOutputsList.add(parserFile);
         }
      }
      // The unresolved label provider receives the list only when it has entries and the provider
      // already exists.
      if (fParserOutputsList.size() > 0 && fUnresolvedStyledLabelProvider != null) {
         fUnresolvedStyledLabelProvider.setGeneratedSources(fParserOutputsList);
      }

      // Update UI
      Display.getDefault().asyncExec(new Runnable() {

         @Override
         public void run() {
            // The prefix is applied to both the text field and the resolved label provider before
            // the tree input is set, so the labels are drawn with the new prefix.
            if (fBuildMap != null && prefix != null) {
               fResourcePrefixText.setText(prefix);
               fResolvedLabelProvider.setResourcePrefix(prefix);
               fResourcePrefixText.getParent().layout();
            }
            fResolvedInputsTreeView.setInput(fInputsList);
            fResolvedInputsTree.redraw();

            fResolvedInputsTreeView.expandAll();

            // Shows the table only when there are unresolved inputs; otherwise the page book shows
            // the no-content label.
            if (fUnResovledInputsList != null && fUnResovledInputsList.size() > 0) {
               fUnresolvedPageBook.showPage(fUnresovledInputComposite);
               fUnresolvedInputsTableView.setInput(fUnResovledInputsList);
               fUnresolvedInputsTable.getParent().layout();
            } else {
               fUnresolvedPageBook.showPage(fNoUnresolvedInputsComposite);
            }
            // Rebuilds the parser-output tree from the map's root entries only; details appear
            // only after the retrieve button runs the query.
            refreshParserOutputTreeView(false);

         }
      });
   }

   private void refreshParserOutputTreeView(boolean isDetails) {
      com.ibm.team.enterprise.internal.build.ui.parserOutputs.Tree tree = null;
      // true reads the tree built by the last retrieve job, and false builds a fresh tree of one
      // root node per parser output in fParserOutputsList.
      if (isDetails) {
         tree = fParserOutputQuery.getTree();
      } else {
         tree = new com.ibm.team.enterprise.internal.build.ui.parserOutputs.Tree();
         retrieveParserOutputRoots(tree);
      }
      if (tree != null && tree.hasChildren()) {
         fParserOutputPageBook.showPage(fParserOutputsTableComposite);
         // The retrieve button is enabled in both branches when it has not been disposed, so a
         // retrieval can be repeated even after an empty result.
         if (fRetrieveDetails != null && !fRetrieveDetails.isDisposed()) {
            fRetrieveDetails.setEnabled(true);
         }
         fParserOutputsTreeView.setInput(tree);
         fParserOutputsTree.redraw();
         fParserOutputsTree.getParent().layout();
      } else {
         fParserOutputPageBook.showPage(fNoParserOutputTableComposite);
         if (fRetrieveDetails != null && !fRetrieveDetails.isDisposed()) {
            fRetrieveDetails.setEnabled(true);
         }
      }
   }

   private void retrieveParserOutputRoots(final com.ibm.team.enterprise.internal.build.ui.parserOutputs.Tree tree) {
      // With a null or empty list the tree stays empty, which makes the refresh show the
      // no-content page.
      if (fParserOutputsList != null && fParserOutputsList.size() > 0) {
         for (IBuildFile fParserOutput : fParserOutputsList) {
            String sourceFullPath = BuildReportUtil.generateBuildFileFullPath(fParserOutput);
            // Each root row holds the file's full build path from BuildReportUtil, its type and
            // its timestamp, which is turned into a java.sql.Timestamp for display.
            ParserOutputData data = new ParserOutputData(sourceFullPath, fParserOutput.getType(), new Timestamp(fParserOutput.getTimestamp()));
            ParserOutputNode node = new ParserOutputNode(data);
            tree.addToRoot(node);
         }
      }

   }

   /**
    * Reset the build map state of this page so that its content is reloaded.
    */
   @Override
   public void refreshContent() {
      // Clears only the model fields. The widgets keep their last content, and updateContent
      // returns at once until a new build map is assigned.
      fBuildMap = null;
      fProjectAreaHandle = null;
      fLangDef = null;
      fLangDefLatest = true;
      fSourceFile = null;
   }
}
