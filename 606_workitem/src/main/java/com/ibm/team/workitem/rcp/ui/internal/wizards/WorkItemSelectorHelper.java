/*
 * Builds a reusable work item search panel. A filter text field reruns the search in a
 * WorkItemSelector table on every edit, a progress label sits beside it, and a toolbar button
 * opens a project-area menu that rescopes the search. Results are hidden when their handle is in
 * an exclusion set that callers replace through setExcluded. createControl must run before any
 * other method that touches the widgets, because the filter, table, toolbar and progress label are
 * all created there. Open, selection and status listeners are passed through to the underlying
 * table or selector.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.IElementSelectorStatusListener;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.actions.ProjectAreaSelectionAction;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelector;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class WorkItemSelectorHelper {
    
    private ITeamRepository fTeamRepository;
    private Control fControl;
    private WorkItemSelector fViewer;
    private Label fProgressLabel;
    private Text fFilter;

    /**
     * Redirects a mnemonic traversal on a label to another control. Setting detail to
     * TRAVERSE_NONE stops the default traversal, so focus lands only on the target.
     */
    private static class DelegatingTraverseListener implements TraverseListener {
        private Control fFocusControl;

        public DelegatingTraverseListener(Control focusControl) {
            this.fFocusControl = focusControl;
        }
        
        public void keyTraversed(TraverseEvent e) {
            if (e.detail == SWT.TRAVERSE_MNEMONIC && e.doit) {
                e.detail = SWT.TRAVERSE_NONE;
                fFocusControl.setFocus();
            }
        }
    }

    /**
     * Handles hidden from the results by the viewer filter added in createControl, replaced as a
     * whole by setExcluded.
     */
    private Set<IWorkItemHandle> fExcluded = new ItemHandleAwareHashSet();
    private ToolBar fToolBar;
    private ToolItem fToolItem;
    /**
     * Picking a project area rescopes the viewer and reruns the search with the current filter
     * text. The menu can only be opened from the toolbar, so fViewer already exists at that point.
     */
    private ProjectAreaSelectionAction fProjectAreaSelectionAction = new ProjectAreaSelectionAction("default" /*$NON-NLS-1$*/) {

        protected void projectAreaSelected(IProjectAreaHandle projectAreaHandle) {
            fViewer.setProjectArea(projectAreaHandle);
            refreshResults();
        }

    };

    /**
     * Only stores the repository and limits the project area menu to it; no widgets are created
     * until createControl.
     */
    public WorkItemSelectorHelper(ITeamRepository teamRepository) {
        fTeamRepository = teamRepository;
        fProjectAreaSelectionAction.setText(Messages.WorkItemSelectorHelper_PROJECT_AREA);
        fProjectAreaSelectionAction.restrictToRepository(teamRepository);
    }
    
    /**
     * createInputControl must run first, because it creates fProgressLabel, which is handed to the
     * viewer below, and fFilter, which refreshResults reads.
     */
    public void createControl(Composite parent) {
        
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);

        createInputControl(container);
        
        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.WorkItemSelectorHelper_MATCHING_WORK_ITEMS);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        fViewer = new WorkItemSelector(fTeamRepository, container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, ""); //$NON-NLS-1$
        fViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fViewer.setProgressLabel(fProgressLabel);
        // Any element contained in fExcluded is rejected, so excluded work items never appear as
        // rows.
        fViewer.addFilter(new IFilter() {
            public boolean select(Object element) {
                return !fExcluded.contains(element);
            }
        });
        fControl= container;
    }
    
    public Control getControl() {
        return fControl;
    }
    
    /**
     * The header is a three-column row with the caption, a progress label that takes the extra
     * width, and the menu button. The filter text goes below the header in the outer container.
     */
    private void createInputControl(Composite parent) {
        Composite header = new Composite(parent, SWT.NONE);
        GridLayout headerLayout = new GridLayout(3, false);
        headerLayout.marginWidth = 0;
        headerLayout.marginHeight = 0;
        headerLayout.verticalSpacing = 0;
        header.setLayout(headerLayout);
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label label= new Label(header, SWT.NONE);
        label.setFont(parent.getFont());
        label.setText(Messages.WorkItemSelectorHelper_CONTAINING_ID_OR_TEXT);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        fProgressLabel= new Label(header, SWT.RIGHT);
        fProgressLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        createViewMenu(header);

        fFilter= new Text(parent, SWT.BORDER);
        fFilter.setFont(parent.getFont());
        fFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Every edit to the text reruns the search with the full current text.
        fFilter.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                refreshResults();
            }
        });
        fFilter.addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent e) {
            }

            // The Down arrow moves focus from the filter into the result list.
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ARROW_DOWN)
                    fViewer.setFocus();
            }
        });
        fFilter.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        // The caption's mnemonic focuses the filter field.
        label.addTraverseListener(new DelegatingTraverseListener(fFilter));
    }
    
    private void createViewMenu(Composite parent) {
        fToolBar = new ToolBar(parent, SWT.FLAT);
        fToolItem = new ToolItem(fToolBar, SWT.PUSH, 0);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.END;
        fToolBar.setLayoutData(data);
        // Passing parent ties this manager's lifetime to the header, so the menu image is freed
        // when the header is disposed.
        LocalResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        fToolItem.setImage(JazzResources.getImageWithDefault(resourceManager, ImagePool.VIEW_MENU));
        fToolItem.setToolTipText(Messages.WorkItemSelectorHelper_PROJECT_AREA);

        fToolItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showViewMenu();
            }
        });
    }

    /**
     * Opens the project-area menu just below the tool item. For example, an item at x=4, y=2 with
     * height 22 gives the toolbar point (4, 24), which toDisplay then converts to screen
     * coordinates for setLocation.
     */
    private void showViewMenu() {
        Menu menu = fProjectAreaSelectionAction.getMenu(fViewer.getTable());
        Rectangle bounds = fToolItem.getBounds();
        Point topLeft = new Point(bounds.x, bounds.y + bounds.height);
        topLeft = fToolBar.toDisplay(topLeft);
        menu.setLocation(topLeft.x, topLeft.y);
        menu.setVisible(true);
    }

    public void refreshResults() {
        fViewer.setSearchParameters(fFilter.getText(), false, false);
    }

    public String getFilterText() {
        return fFilter.getText();
    }

    /**
     * Each call wraps the table in a new OpenStrategy, which reports opens according to the
     * platform's click policy rather than raw selection events.
     */
    public void addOpenListener(IOpenEventListener listener) {
        OpenStrategy openStrategy = new OpenStrategy(fViewer.getTable());
        openStrategy.addOpenListener(listener);
    }

    public void addSelectionListener(SelectionListener listener) {
        fViewer.getTable().addSelectionListener(listener);
    }

    public void addStatusListener(IElementSelectorStatusListener listener) {
        fViewer.addStatusListener(listener);
    }
    
    public void setFocus() {
        this.fFilter.setFocus();
    }
    
    public void setProjectArea(IProjectAreaHandle projectArea) {
        fViewer.setProjectArea(projectArea);
    }

    /**
     * Replaces the whole exclusion set instead of adding to it.
     */
    public void setExcluded(Collection<IWorkItemHandle> handles) {
        fExcluded.clear();
        fExcluded.addAll(handles);
    }
    
    /**
     * Wraps the selector's array in a fixed-size list, so callers cannot add or remove entries.
     */
    public List<IWorkItemHandle> getWorkItemHandles() {
        return Arrays.asList(fViewer.getWorkItemHandles());
    }
    
    public int getItemCount() {
        return fViewer.getItemCount();
    }
    
    /**
     * Releases only the project-area action; nulling the field makes repeated calls harmless.
     */
    public void dispose() {
        if (fProjectAreaSelectionAction != null) {
            fProjectAreaSelectionAction.dispose();
            fProjectAreaSelectionAction = null;
        }
    }

}
