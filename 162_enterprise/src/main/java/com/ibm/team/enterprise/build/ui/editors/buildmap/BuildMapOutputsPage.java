/*
 * Editor page that lists the outputs of a build map in a four-column table: file location,
 * resource definition, last modified and deploy type. createContainerContent builds a PageBook
 * holding the content sash and then calls initializeContent. That call, and any later one, shows
 * the content page and calls updateContent, which copies the map's output artifacts into the table
 * on the UI thread. The label provider and this page share fSysDefCache. The provider fills the
 * cache in the background, and the double-click and Enter handlers read from it to open the
 * resource definition editor for a row. refreshContent drops the current map, so updateContent
 * does nothing until fBuildMap is set again.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IOutput;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.PageBook;

public class BuildMapOutputsPage extends AbstractBuildMapFormPage{
    
    /**
     * Created in createContainerContent. initializeContent checks it for null, so calls made
     * before the page is built do nothing.
     */
    private PageBook fWholePageBook = null;
    
    private SashForm fViewContentParent = null;
    
    private Composite fTopCom = null; //include outputs section
    
    private Composite fOutputTableComposite = null; //include outputs table
    
    private Table fOutputsTable = null;
    
    private TableViewer fOutputsTableView = null;
    
    private final Composite fDefaultControl = null;
    
    private final Composite fNoBuildMapControl = null;
    
    private final Label fNoBuildMapLink = null;
        
    /**
     * Kept as a field so updateContent can hand it the current build map before the table is
     * refreshed.
     */
    private BuildMapOutputsStyledLabelProvider fOutputTableViewerLabelProvider = null;
    
    public BuildMapOutputsPage(FormEditor editor, String id, String title) {
        super(editor, id, title);
    }

    @Override
    protected void createContainerContent(final Composite container) {
        //Page book used for swapping between the form page and the message page
        fWholePageBook = new PageBook(container, SWT.NONE);
        fWholePageBook.setBackground(container.getBackground());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fWholePageBook);
        // The message control is added to the page book first. The content sash below is the page
        // that initializeContent shows.
        createNoBuildMapControl(fWholePageBook);

        //Content area shown when a build map is available
        fViewContentParent = new SashForm(fWholePageBook, SWT.VERTICAL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fViewContentParent);
        fViewContentParent.setBackground(container.getBackground());
        GridLayoutFactory.fillDefaults().applyTo(fViewContentParent);
        
        fTopCom = new Composite(fViewContentParent, SWT.NONE);
        fTopCom.setBackground(container.getBackground());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fTopCom);
        GridLayoutFactory.fillDefaults().margins(5, 2).applyTo(fTopCom);
        
        createOutputsPart(fTopCom);
        
        fTopCom.layout();
        container.layout();
       
        // Needs to run after the table and its label provider exist, because it can reach
        // updateContent, which uses both.
        initializeContent();
    }        
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ui.editors.buildmap.AbstractBuildMapFormPage#initializeContent()
     */
    @Override
    public void initializeContent()
    {
        // Both the map and the page book must be present. A page whose controls are not built yet,
        // or that has no map, is left unchanged.
        if(fBuildMap != null && fWholePageBook != null)
        {
            fWholePageBook.showPage(fViewContentParent);
            if (fBuildMap == null)
            {
                // if the build map is null but its URI was provided, assume the build map could not be found
                // and show the control with just a label for it
                if (fBuildMapURI != null)
                {
                    fWholePageBook.showPage(fNoBuildMapControl);
                    fNoBuildMapLink.setText(NLS.bind(Messages.BuildMapEditor_NOMAP_LABEL, fBuildMapURI));
                    fNoBuildMapControl.layout();
                }
                else
                {
                    fWholePageBook.showPage(fDefaultControl);
                }
            }
            else
            {
                fWholePageBook.showPage(fViewContentParent);
            }
            // Shows the content page before refilling the table, so the rows load into a visible
            // control.
            updateContent();
        }
    }

    /**
     * Creates the outputs section with its table.
     */
    private void createOutputsPart(Composite rightPartCom) {
        
        // The table composite becomes the section's client, and the table is created inside it.
        // The TableColumnLayout set here sizes each column as it is added.
        Section outputsSection = createSection(rightPartCom, Messages.BuildMapEditor_OUTPUTS_SECTION_TITLE, null, SWT.NONE, true,true);
        
        fOutputTableComposite = fFormToolkit.createComposite(outputsSection);
        
        outputsSection.setClient(fOutputTableComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fOutputTableComposite);
        
        TableColumnLayout columnLayout = new TableColumnLayout();
        fOutputTableComposite.setLayout(columnLayout);
        
        // Uses FULL_SELECTION so a whole row highlights. The viewer built on it takes its rows
        // from ArrayContentProvider further down.
        fOutputsTable = fFormToolkit.createTable(fOutputTableComposite, SWT.FULL_SELECTION |SWT.H_SCROLL|SWT.BORDER | SWT.V_SCROLL);
        fOutputsTableView = new TableViewer(fOutputsTable);
        
        // The column index passed (0 to 3) is the index that the comparators, the underline set
        // and the link handlers test for.
        BuildReportUtil.createTableColumn(fOutputsTableView, fOutputsTable,columnLayout, Messages.BuildMapEditor_OUTPUTS_FILE_LOCATION_TABLE_COLUMN, 20, SWT.LEAD,0, Messages.BuildMapEditor_OUTPUTS_FILE_LOCATION_TABLE_COLUMN, 1);
        
        //for IBM i language definitions the "Resource Definition" column is hidden
        if(null != fLangDef && fLangDef instanceof IIBMiPlatformObject)
        {
            // For IBM i language definitions the resource definition column is still created at
            // index 1, so later column indexes do not shift. It gets 0 where other platforms get
            // 10, and it is made non-resizable so users cannot drag it open.
            TableColumn column1 = BuildReportUtil.createTableColumn(fOutputsTableView, fOutputsTable,columnLayout, Messages.BuildMapEditor_OUTPUTS_RESOURCE_DEFINITION_TABLE_COLUMN, 0, SWT.LEAD,1, Messages.BuildMapEditor_OUTPUTS_RESOURCE_DEFINITION_TABLE_COLUMN, 1);
            column1.setResizable(false);
        }
        else
        {
            BuildReportUtil.createTableColumn(fOutputsTableView, fOutputsTable,columnLayout, Messages.BuildMapEditor_OUTPUTS_RESOURCE_DEFINITION_TABLE_COLUMN, 10, SWT.LEAD,1, Messages.BuildMapEditor_OUTPUTS_RESOURCE_DEFINITION_TABLE_COLUMN, 1);
        }
        //Last Modified
        BuildReportUtil.createTableColumn(fOutputsTableView, fOutputsTable,columnLayout, Messages.BuildMapEditor_INPUTS_LAST_MODIFIED_TABLE_COLUMN, 20, SWT.LEAD,2, Messages.BuildMapEditor_INPUTS_LAST_MODIFIED_TABLE_COLUMN, 1);
            
        //deploy type column
        BuildReportUtil.createTableColumn(fOutputsTableView, fOutputsTable,columnLayout, Messages.BuildMapEditor_OUTPUTS_DEPLOY_TYPE_TABLE_COLUMN, 20, SWT.LEAD,3, Messages.BuildMapEditor_OUTPUTS_DEPLOY_TYPE_TABLE_COLUMN, 1);
        
        fOutputsTable.setLinesVisible(true);
        fOutputsTable.setHeaderVisible(true);
        
        // Column indexes in this set are drawn underlined by the styled label provider. Only index
        // 1 is added, the clickable resource definition column.
        Set<Integer> underlineSet = new HashSet<Integer>();
        fOutputTableViewerLabelProvider = new BuildMapOutputsStyledLabelProvider(underlineSet, fTeamRepository, fSysDefCache);
       
        //underline the resource definition column
        underlineSet.add(1);
        fOutputsTableView.setLabelProvider(fOutputTableViewerLabelProvider);
        fOutputsTableView.setContentProvider(ArrayContentProvider.getInstance());
        
        // The focus cell manager tracks which cell has keyboard or mouse focus. Both the
        // double-click and Enter handlers read that cell to decide whether a resource definition
        // link was activated.
        final TableViewerFocusCellManager cellManagers = new TableViewerFocusCellManager(fOutputsTableView, new FocusCellOwnerDrawHighlighter(fOutputsTableView) {
            });
              
        fOutputsTable.addMouseListener(new MouseListener(){

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                handleResourceDefLinkEvent(cellManagers);
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseUp(MouseEvent e) {
            }            
        });
        
        fOutputsTable.addKeyListener(new KeyListener() {
                                         
            @Override
            public void keyReleased(KeyEvent event) {}
            
            @Override
            public void keyPressed(KeyEvent event) {
                // Only Enter opens the link. Other keys leave the focus cell to the viewer's
                // default navigation.
                if(SWT.CR == event.keyCode)
                {
                    handleResourceDefLinkEvent(cellManagers);
                }
            }
        });

        // Gives column 1 a hand cursor so the underlined resource definition reads as a link. Any
        // other column of an output row gets the arrow.
        fOutputsTable.addMouseTrackListener(new MouseTrackListener() { 
                                                
            @Override
            public void mouseHover(MouseEvent event) {
                doEvent(event);                
            }
            
            @Override
            public void mouseExit(MouseEvent event) {
            }
            
            @Override
            public void mouseEnter(MouseEvent event) {
                doEvent(event);                
            }
                                                
            private void doEvent(MouseEvent event) {
                // getCell returns null when the point lies outside any cell, such as blank space
                // below the last row, and then the cursor is left as it is.
                ViewerCell viewerCell = fOutputsTableView.getCell(new Point(event.x,event.y));
                if (viewerCell != null)
                {
                    Object element = viewerCell.getElement();
                    if (element instanceof IBuildFile)
                    {
                        int columnIndex = viewerCell.getColumnIndex();
                        if (1 == columnIndex)
                            viewerCell.getControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
                        else
                            viewerCell.getControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
                    }
                }
            }
         });
        
        // Starts the section expanded so the table is visible when the page opens.
        outputsSection.setExpanded(true);
    }
    
    /**
     * Opens the resource definition of the focused output row.
     * @param cellManagers
     */
    private void handleResourceDefLinkEvent(TableViewerFocusCellManager cellManagers) {
      // Acts only when the focus cell is an IBuildFile in column 1. Any other column or element
      // type is ignored.
      if (null == cellManagers)
        return;
      ViewerCell viewerCell = cellManagers.getFocusCell();
      if (viewerCell != null )
      {
          Object  element      = viewerCell.getElement();
          int     columnIndex  = viewerCell.getColumnIndex();
          
          if (element instanceof IBuildFile)
          {
              if (1 == columnIndex)
              {
                  IBuildFile buildFile = (IBuildFile)element;
                  String resourceDefUUID = buildFile.getResourceDefinitionID();
                  // Looks up the definition by ID in the shared cache that the label provider
                  // fills in the background. The result is passed on without a null check.
                  ISystemDefinition sysDef = fSysDefCache.get(resourceDefUUID);
                  BuildReportUtil.openSystemDefinitionEditor(fProjectAreaHandle, sysDef, true, null);
              }
          }
      }
    }

    /**
     * Rebuilds the table input from the current build map. Returns at once when no map is set, for
     * example after refreshContent.
     */
    public void updateContent() {
        if(fBuildMap == null)
        {
            return;
        }
                
        // Set before the rows are supplied, so isLinkStyledElement checks the language definition
        // of this map while the new rows are labelled.
        fOutputTableViewerLabelProvider.setBuildMap(fBuildMap);
        //show outputs
        final List<IBuildFile> outputsList = new ArrayList<IBuildFile>();
        Set<IOutput> outputs = fBuildMap.getOutputs();
        for(Iterator<IOutput> outputIt = outputs.iterator(); outputIt.hasNext();)
        {
            IOutput output = outputIt.next();
            // The cast assumes every output artifact is an IBuildFile. Any other artifact type
            // throws ClassCastException here.
            IBuildFile buildFile = (IBuildFile)output.getArtifact();
            outputsList.add(buildFile);
        }
        
        // The list is built on the calling thread, then applied to the viewer asynchronously on
        // the UI thread, because SWT widgets may only be touched there.
        Display.getDefault().asyncExec(new Runnable(){

            @Override
            public void run() {
                fOutputsTableView.setInput(outputsList);
                fOutputsTable.redraw();
                // Re-laying out the parent lets the TableColumnLayout size the columns for the new
                // rows.
                fOutputsTable.getParent().layout();
            }
            
        });

    }
    
    
    /**
     * Only clears the map. The table keeps its current rows until updateContent runs with a new
     * map.
     */
    @Override
    public void refreshContent()
    {
        fBuildMap = null;
    }
}
