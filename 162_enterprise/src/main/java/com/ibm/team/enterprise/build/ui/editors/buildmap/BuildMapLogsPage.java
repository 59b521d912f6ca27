/*
 * Builds the Logs page of the build map editor: a page book that switches between a no-map control
 * and a sash holding one section with a five-column table of the build's log files.
 * createContainerContent creates the widgets first and then calls initializeContent, which calls
 * updateContent; updateContent refreshes the underlined-column set and the label provider's map
 * state, then hands the logs to the viewer on the UI thread. The table columns, the label provider
 * and the double-click/Enter handler all use the same numbering (0 file location, 1 resource
 * definition, 2 translator, 3 last modified, 4 compacted). They also share the system definition
 * cache, which the label provider fills in the background and the link handler reads.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.build.ui.editors.result.BuildReportViewerToolTipSupport;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.build.ui.utils.MVSMemberHyperLinkUtils;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IOutput;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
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

/**
 * This page provides a list of log files generated during the build.
 */
@SuppressWarnings("restriction")
public class BuildMapLogsPage extends AbstractBuildMapFormPage {
    
    /**
     * Top-level switcher; only the child last passed to showPage is visible.
     */
    private PageBook fWholePageBook = null;
    private SashForm fViewContentParent = null;
	private Composite fTopCom = null;
	private Composite fLogsTableComposite = null;
	private Table fLogsTable = null;
	private TableViewer fLogsTableView = null;
	private final Composite fDefaultControl = null;
	private final Composite fNoBuildMapControl = null;
	private final Label fNoBuildMapLink = null;
	// hold the logs table viewer's label provider
    private BuildMapLogsStyledLabelProvider fLogsTableViewerLabelProvider = null;
    // indicate the buildFileLoation column is underlined or not, when build artifact is build MVS file.
    private boolean  fIsFileLocationLinked = false;
    // hold the font underline set.
    private Set<Integer> fUnderlineSet = null;

    	
    /**
     * Only passes through to the base form page; no widgets exist until createContainerContent
     * runs.
     */
    public BuildMapLogsPage(FormEditor editor, String id, String title) {
        super(editor, id, title);
    }

    @Override
    protected void createContainerContent(Composite container) {
        
    	// The page book is created first and gets the no-map control before the sash, so both
    	// exist as pages that initializeContent can switch between.
    	fWholePageBook = new PageBook(container, SWT.NONE);
        fWholePageBook.setBackground(container.getBackground());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fWholePageBook);
        createNoBuildMapControl(fWholePageBook);

        fViewContentParent = new SashForm(fWholePageBook, SWT.VERTICAL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fViewContentParent);
        fViewContentParent.setBackground(container.getBackground());
        GridLayoutFactory.fillDefaults().applyTo(fViewContentParent);
        
        // The top composite fills the sash and keeps a small margin around the logs section.
        fTopCom = new Composite(fViewContentParent, SWT.NONE);
        fTopCom.setBackground(container.getBackground());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fTopCom);
        GridLayoutFactory.fillDefaults().margins(5, 2).applyTo(fTopCom);
        
        // Create the Logs part
        createLogsPart(fTopCom);
        fTopCom.layout();
        container.layout();
        
        // Called last because updateContent uses fLogsTableViewerLabelProvider, which
        // createLogsPart creates; calling it before createLogsPart would hit a null provider.
        initializeContent();
    }

    /**
     * Set UI page model initialize contents
     */
    @Override
    public void initializeContent() {
        
        // Nothing is shown or loaded until both a build map and the page book exist, so calls made
        // before createContainerContent, or after refreshContent has cleared the map, do nothing.
        if (fBuildMap == null || fWholePageBook == null) {
        	return;
        }
        
        fWholePageBook.showPage(fViewContentParent);
        
        if (fBuildMap == null) {
            if ( fBuildMapURI != null) {
            	fWholePageBook.showPage(fNoBuildMapControl);
            	fNoBuildMapLink.setText(NLS.bind(Messages.BuildMapEditor_NOMAP_LABEL, fBuildMapURI));
            	fNoBuildMapControl.layout();
            } else {
            	fWholePageBook.showPage(fDefaultControl);
            }
        } else {
            fWholePageBook.showPage(fViewContentParent);
        }
        
        // updateContent repeats the null check on the map and fills the table.
        updateContent();
    }

    /*
     * Purpose: To create the Logs part in Logs page
     * 
     * Parameters:
     * rightPartCom - parent composite
     * Returns:
     * none
     */
    private void createLogsPart(Composite rightPartCom) {
        // One expandable section holds the table; its client composite uses a TableColumnLayout so
        // each column's share of the width comes from the layout data that createTableColumn
        // registers.
        Section outputsSection = createSection(rightPartCom,
        		Messages.BuildMapEditor_LOGS_SECTION_TITLE, null, 0, true, true);

        fLogsTableComposite = fFormToolkit.createComposite(outputsSection);
        outputsSection.setClient(fLogsTableComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fLogsTableComposite);
        TableColumnLayout columnLayout = new TableColumnLayout();
        fLogsTableComposite.setLayout(columnLayout);
        
        // create logs table 
        fLogsTable = fFormToolkit.createTable(fLogsTableComposite, SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// The viewer wraps the table so cells, focus and labels can be handled per element and
		// column index.
		fLogsTableView = new TableViewer(fLogsTable);

		// File Location column
		BuildReportUtil.createTableColumn(fLogsTableView, fLogsTable, columnLayout,
				Messages.BuildMapEditor_OUTPUTS_FILE_LOCATION_TABLE_COLUMN,
				20,
				SWT.LEFT, 0,
				Messages.BuildMapEditor_OUTPUTS_FILE_LOCATION_TABLE_COLUMN,
				4);

		// For an IBM i language definition, columns 1 and 2 are still created so that indexes 3
		// and 4 keep matching the label provider's switch, but they get 0 in place of 10 and
		// cannot be resized, which hides them.
		if (fLangDef != null && fLangDef instanceof IIBMiPlatformObject) {
		    // Resource Definition and Translator are hidden for IBM i
		    TableColumn resourceColumn = BuildReportUtil.createTableColumn(fLogsTableView, fLogsTable, columnLayout, 
		        Messages.BuildMapEditor_OUTPUTS_RESOURCE_DEFINITION_TABLE_COLUMN, 0,  
		        SWT.LEFT, 1, Messages.BuildMapEditor_OUTPUTS_RESOURCE_DEFINITION_TABLE_COLUMN, 
		        4);
		    // Not resizable, so the user cannot drag the hidden column back open.
		    resourceColumn.setResizable(false);
		    
		    // Translator 
	        TableColumn translatorColumn = BuildReportUtil.createTableColumn(fLogsTableView, fLogsTable, columnLayout,
		        Messages.BuildMapEditor_LOGS_TRANSLATOR_TABLE_COLUMN,
		        0,
		        SWT.LEFT, 2, Messages.BuildMapEditor_LOGS_TRANSLATOR_TABLE_COLUMN,
		        4);
	        translatorColumn.setResizable(false);
	        
		} else {
		    // Resource Definition
		    BuildReportUtil.createTableColumn(fLogsTableView, fLogsTable, columnLayout, 
			        Messages.BuildMapEditor_OUTPUTS_RESOURCE_DEFINITION_TABLE_COLUMN, 10,  
			        SWT.LEFT, 1, Messages.BuildMapEditor_OUTPUTS_RESOURCE_DEFINITION_TABLE_COLUMN, 
			        4);
		    // Translator
	        BuildReportUtil.createTableColumn(fLogsTableView, fLogsTable, columnLayout,
		        Messages.BuildMapEditor_LOGS_TRANSLATOR_TABLE_COLUMN,
		        10,
		        SWT.LEFT, 2, Messages.BuildMapEditor_LOGS_TRANSLATOR_TABLE_COLUMN,
		        4);
		} 
		// Last Modified
		BuildReportUtil.createTableColumn(fLogsTableView, fLogsTable, columnLayout,
						Messages.BuildMapEditor_INPUTS_LAST_MODIFIED_TABLE_COLUMN,
						20,
						SWT.LEFT, 3, Messages.BuildMapEditor_INPUTS_LAST_MODIFIED_TABLE_COLUMN,
						4);
		// Compacted
		BuildReportUtil.createTableColumn(fLogsTableView, fLogsTable, columnLayout,
						Messages.BuildMapEditor_LOGS_COMPACTED_TABLE_COLUMN,
						20, 
						SWT.LEFT, 4, Messages.BuildMapEditor_LOGS_COMPACTED_TABLE_COLUMN,
						4);
   

	    // Add multiline tooltip support to viewer
        BuildReportViewerToolTipSupport.enableFor(fLogsTableView);
		
		// Grid lines and headers are turned on only after every column exists.
		fLogsTable.setLinesVisible(true);
		fLogsTable.setHeaderVisible(true);
		// Define the set where the cell with the clickable font is stored.
        fUnderlineSet = new HashSet<Integer>();
       
        // The provider receives the underline set that handleUnderlineSet later clears and
        // refills, together with the repository and the system definition cache it uses to resolve
        // names for columns 1 and 2.
        fLogsTableViewerLabelProvider = new BuildMapLogsStyledLabelProvider(fUnderlineSet, fTeamRepository, fSysDefCache);
		fLogsTableView.setLabelProvider(fLogsTableViewerLabelProvider);
				
		// ArrayContentProvider lets updateContent pass a plain List as the viewer input.
		fLogsTableView.setContentProvider(ArrayContentProvider.getInstance());
		
		 /* track the focused cell of the viewer. */
        final TableViewerFocusCellManager cellManagers = new TableViewerFocusCellManager(fLogsTableView,
          new FocusCellOwnerDrawHighlighter(fLogsTableView) {
                
          });

        // Double-click and Enter both act on the focus cell tracked by cellManagers rather than on
        // the pointer position, so links can also be opened from the keyboard.
        fLogsTable.addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent e) {
                handleHyperLinkEvent(cellManagers);
            }

            public void mouseDown(MouseEvent e) {
            }

            public void mouseUp(MouseEvent e) {
            }
        });

        fLogsTable.addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // Only the Return key opens a link; other keys are left to the table.
                if (SWT.CR == e.keyCode) {
                    handleHyperLinkEvent(cellManagers);
                }
            }
        });

        /* use the fLogTableView.getCell() for wrap cells. */
        fLogsTable.addMouseTrackListener(new MouseTrackListener() {
            public void mouseHover(MouseEvent e) {
                doEvent(e);
            }

            public void mouseExit(MouseEvent e) {
            }

            public void mouseEnter(MouseEvent e) {
                doEvent(e);
            }

            private void doEvent(MouseEvent e) {
                // Hover and enter both map the pointer to a cell; over IBuildFile rows the cursor
                // becomes a hand on column 1, and on column 0 only when MVS member links are on,
                // and an arrow everywhere else.
                ViewerCell viewerCell = fLogsTableView.getCell(new Point(e.x, e.y));
                if (viewerCell != null) {
                    Object element = viewerCell.getElement();
                    if (element instanceof IBuildFile ) {
                        int columnIndex = viewerCell.getColumnIndex();
                        
                        // Mouse enter the url location.
                        if ((1 == columnIndex)
                                || (fIsFileLocationLinked && (columnIndex == 0)) ) {
                            viewerCell.getControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
                        } else {
                            viewerCell.getControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
                        }
                    }
                }
            }
        });

		// The section starts expanded so the table is visible as soon as the page opens.
		outputsSection.setExpanded(true);
		
	}

	/*
     * Purpose: 
     * To handle the underlined column set.
     * Parameters:
     * none
     * Returns:
     * none
     */
	private void handleUnderlineSet() {
		// Cleared first so column 0 drops out again if MVS member links were turned off since the
		// last update; columns 1 and 2 are always added. Example: with links on the set becomes
		// {0,1,2}, otherwise {1,2}.
		fUnderlineSet.clear();
		// resource definition column
		fUnderlineSet.add(1);
        if (MVSMemberHyperLinkUtils.getInstance().isMVSMemberHyperLink()) {
        	// the hyperlink for MVS members
            fUnderlineSet.add(0);
            // Also enables the hand cursor and the double-click/Enter action for column 0;
            // updateContent resets the flag to false before each call, so it follows the current
            // setting.
            fIsFileLocationLinked = true;
        }
        // translator column
        fUnderlineSet.add(2);
	}

    /**
     * Handle resource definition/translator link event
     * @param cellManagers the table viewer focus cell manager which manages the cell.
     * 
     */
    private void handleHyperLinkEvent( TableViewerFocusCellManager cellManagers ) {
        // Without a focus manager there is no cell to act on.
        if (null == cellManagers) {
        	return;
        }
        
        // The focused cell, not the clicked point, decides which row and column the action uses.
        ViewerCell viewerCell = cellManagers.getFocusCell();

        if (viewerCell != null) {
            Object element = viewerCell.getElement();
            int columnIndex = viewerCell.getColumnIndex();
            // Column 1 opens the resource definition editor; the cache key is the definition ID
            // alone, or the ID followed by the state ID when a state is recorded, the same key the
            // label provider uses when it loads the definition.
            if (element instanceof IBuildFile && (1 == columnIndex)) {
                IBuildFile buildFile = (IBuildFile) element;
                String resourceDefUUID = buildFile.getResourceDefinitionID();
                String resourceDefStateUUID = buildFile.getResourceDefinitionStateID();
                // Example: ID "r1" with state "s1" gives key "r1s1"; a null state gives key "r1".
                String resouorceDefKey = resourceDefStateUUID == null ? resourceDefUUID : resourceDefUUID + resourceDefStateUUID; 
                // The lookup returns null if the label provider has not yet loaded this entry;
                // sysDef is passed on unchanged.
                ISystemDefinition sysDef = fSysDefCache.get(resouorceDefKey);
                BuildReportUtil.openSystemDefinitionEditor(fProjectAreaHandle, sysDef, true, null);
            } else if (element instanceof IBuildFile && (2 == columnIndex)) {
                IBuildFile buildFile = (IBuildFile) element;
                String translatorUUID = buildFile.getDataSetDefinitionUUID();
                String translatorStateUUID = buildFile.getDataSetDefinitionStateUUID();
                String translatorKey = translatorStateUUID == null ? translatorUUID : translatorUUID + translatorStateUUID;
                ISystemDefinition sysDef = fSysDefCache.get(translatorKey);
                BuildReportUtil.openSystemDefinitionEditor(fProjectAreaHandle, sysDef, true, null);
            } else if  (fIsFileLocationLinked && element instanceof IBuildFile && (columnIndex == 0) ) {
                // if the build map is an old build map which in Invalid state, don't open MVS member editor.
                if (fIsOldBuildMap) {
                    // For an old build map the member is not opened; a warning dialog is shown
                    // instead and the method returns.
                    MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
                            Messages.BuildMapEditor_LOGS_MESSAGE_DIALOG_TITLE,
                            Messages.BuildMapEditor_LOGS_MESSAGE_DIALOG_MESSAGE);
                    return;
                }
                IBuildFile buildFile = (IBuildFile) element;
                // The host name is taken from the build file's resource name.
                String hostName = buildFile.getResourceName();
                // Opens the MVS member from the build path and file; isUsedAsInput tells the
                // helper whether the file is compacted, the same flag shown in column 4.
                BuildReportUtil.handleOpenMVSMember(hostName, buildFile.getBuildPath(), buildFile
                        .getBuildFile(), buildFile.isUsedAsInput());
            }
        }
    }
    
    /*
     * Purpose: update logs page
     */
    public void updateContent() {
        // refreshContent clears fBuildMap, so updates stop until a new map is supplied.
        if (fBuildMap == null) {
        	return;
        }

       
        // Reset before handleUnderlineSet so the flag reflects only the current MVS member link
        // setting.
        fIsFileLocationLinked = false;
        handleUnderlineSet();
        
        // The provider needs the map for link styling and the old-map flag for tooltips before the
        // viewer asks for any labels.
        fLogsTableViewerLabelProvider.setBuildMap(fBuildMap);
        fLogsTableViewerLabelProvider.setIsOldBuildMap(fIsOldBuildMap);
        //get IBuildFile list from logs
        List<IBuildFile> logsList = new ArrayList<IBuildFile>();
        // Rows appear in whatever order the Set returned by getLogs iterates.
        Set<IOutput> logs = fBuildMap.getLogs();
        for (Iterator<IOutput> outIter = logs.iterator(); outIter.hasNext();) {
        	IOutput log = outIter.next();
        	// Each log's artifact is cast to IBuildFile; an artifact of any other type throws
        	// ClassCastException here, before the table is touched.
        	IBuildFile buildFile = (IBuildFile)log.getArtifact();
        	logsList.add(buildFile);
        }

		// Set the list of build files to show on views
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fLogsTableView.setInput(logsList);
				fLogsTable.redraw();
                // The parent is laid out again so the column layout fits the new rows.
                fLogsTable.getParent().layout();
			}
		});

    }
        
    /**
     * Refresh the form content by clearing the cached build map
     */
    @Override
    public void refreshContent() {
        // Clear the build map cache
        fBuildMap = null;  
    }

}
