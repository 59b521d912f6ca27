/*
 * Builds the shared behaviour of build result editor pages: toolbar filter buttons, a context menu
 * with a copy item, edit actions routed to the focused control, an accessible tab name that
 * reflects page status, and click-to-sort tree columns. The first createPageContent call does not
 * build widgets. It schedules an asynchronous dispose-and-refresh of the contents, and every later
 * call goes straight to the subclass's doCreatePageContent. Filter buttons call toggleFilter,
 * which raises fRemovingFilter around removeFilter so subclass code can test inRemoveFilterCall.
 * Copying is steered by getCopyStrategy and carried out through ClipboardHelper, both from the
 * menu and from performGlobalAction.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ui.helper.ClipboardHelper;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BuildResultPage extends AbstractBuildResultPage {

    /**
     * Decides how copy works: NONE leaves the copy item out of the context menu, and FIRST makes
     * performGlobalAction copy only the first column of a focused table or tree. DEFAULT, like
     * NONE in performGlobalAction, passes copyFirstColumnOnly as false.
     */
    public static enum CopyStrategy {
        NONE, DEFAULT, FIRST
    };

    /**
     * Created lazily by getCopyAction and reused on every opening of the context menu.
     */
    private ActionFactory.IWorkbenchAction fCopyAction;
    public static final int NAME_COLUMN_INDEX = 0;
    /**
     * True until the first createPageContent call, which clears it and schedules the deferred
     * rebuild; a subclass that sets it false builds its contents directly from the first call.
     */
    protected boolean fDoRefreshWorkaroundOnPageCreation = true;

    /**
     * True only while toggleFilter is inside viewer.removeFilter; read through inRemoveFilterCall.
     */
    private boolean fRemovingFilter;

    /**
     * Set before the listener is attached, so a second createPageContent call, including one after
     * an exception in the first attempt, never attaches another listener.
     */
    private boolean accessibleListenerAdded = false;

    public BuildResultPage(FormEditor editor, String id, String title, String[] contributionIds, IBuildResultContext buildResultContext) {
        super(editor, id, title, contributionIds, buildResultContext);
    }

    @Override
    protected void createPageContent(final Composite parent) {
        // On first creation, rebuild the contents asynchronously instead of creating them directly.
        if (fDoRefreshWorkaroundOnPageCreation) {
            // Cleared before scheduling so that later calls take the direct doCreatePageContent
            // path and the deferred rebuild is scheduled only once.
            fDoRefreshWorkaroundOnPageCreation = false;
            // asyncExec runs the runnable on the UI thread after the current event has been
            // handled, so on first creation nothing is built in parent right away and the contents
            // appear when the runnable runs.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    // The editor may close before the runnable runs; the disposal check skips the
                    // rebuild in that case.
                    if (!getContentContainer().isDisposed()) {
                        disposeContents();
                        refreshContents();
                        // layout(true) and reflow(true) make the container and managed form
                        // measure the newly created contents again, which updates sizes and
                        // scrollbars.
                        getContentContainer().layout(true);
                        getManagedForm().reflow(true);
                    }
                }
            });
        } else {
            doCreatePageContent(parent);
        }
        // Runs on both paths; the method returns early on any call after the first.
        addAccessibleListener(parent);
    }

    private void addAccessibleListener(Composite parent) {
        if (accessibleListenerAdded) {
            return; // only add this listener once
        }
        accessibleListenerAdded = true;
        try {
            // The part control's parent is expected to be the editor's CTabFolder; with any other
            // parent the accessible name is left unchanged.
            Composite tabFolderComposite = getPartControl().getParent();
            if (!(tabFolderComposite instanceof CTabFolder)) {
                return;
            }
            CTabFolder tabFolder = (CTabFolder) tabFolderComposite;
            BuildStatus status = getPageStatus();
            // The format is chosen by page status: ERROR and WARNING each have their own message,
            // and every other status, null included, uses the OK message; NLS.bind puts the page
            // title into it.
            String fmt = BuildResultEditorMessages.BuildResultPage_ACC_OK;
            if (status == BuildStatus.ERROR) {
                fmt = BuildResultEditorMessages.BuildResultPage_ACC_ERROR;
            } else if (status == BuildStatus.WARNING) {
                fmt = BuildResultEditorMessages.BuildResultPage_ACC_WARNING;
            }
            final String accessibleTitle = NLS.bind(fmt, getTitle());
            // The index is captured once, and the listener answers only name requests whose
            // childID equals it, treating childID as the tab index so that other tabs keep their
            // own names.
            final int pageID = getIndex();
            Accessible acc = tabFolder.getAccessible();
            acc.addAccessibleListener(new AccessibleAdapter() {
                public void getName(AccessibleEvent e) {
                    if (e.childID != pageID) {
                        return;
                    }
                    e.result = accessibleTitle;
                }
            });
        } catch (Throwable t) {
            // the accessible name is optional; ignore any failure
        }
    }

    /**
     * Subclasses build the page widgets here; createPageContent calls it directly except on the
     * first call, where the async rebuild replaces it.
     */
    protected abstract void doCreatePageContent(Composite parent);

    /**
     * setBackground(null) returns the toolbar to the default background colour for its platform;
     * the toolkit argument is not used.
     */
    protected ToolBar createToolbar(FormToolkit toolkit, Composite parent) {
        final ToolBar toolbar = new ToolBar(parent, SWT.HORIZONTAL | SWT.FLAT);
        toolbar.setBackground(null);
        return toolbar;
    }

    /**
     * A checked button means the filter is off. toggleFilter runs once with the initial state so
     * that the viewer matches the button before the first click, and the listener repeats it on
     * every click.
     */
    protected ToolItem createFilterButton(Image image, String tooltip, final ToolBar parent, ViewerFilter filter, final StructuredViewer viewer, boolean buttonSelected) {
        final ToolItem item = new ToolItem(parent, SWT.CHECK);
        item.setImage(image);
        item.setToolTipText(tooltip);
        item.setSelection(buttonSelected);
        toggleFilter(buttonSelected, viewer, filter);
        item.addSelectionListener(getFilterButtonSelectionListener(item, viewer, filter));
        return item;
    }

    protected SelectionListener getFilterButtonSelectionListener(final ToolItem item, final StructuredViewer viewer, final ViewerFilter filter) {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                toggleFilter(item.getSelection(), viewer, filter);
            }
        };
    }

    /**
     * Selected removes the filter and unselected adds it. For example, with buttonSelected false
     * at creation the filter is added; a click checks the item, the listener passes true, and the
     * filter is removed. The flag stays raised only for the duration of the removeFilter call,
     * which also refreshes the viewer.
     */
    protected void toggleFilter(boolean buttonSelected, final StructuredViewer viewer, final ViewerFilter filter) {
        if (buttonSelected) {
            fRemovingFilter = true;
            viewer.removeFilter(filter);
            fRemovingFilter = false;
        } else {
            viewer.addFilter(filter);
        }
    }

    protected boolean inRemoveFilterCall() {
        return fRemovingFilter;
    }

    /**
     * Returns without a menu when the subclass has no viewer. setRemoveAllWhenShown(true) empties
     * the menu before each showing, so the listener rebuilds it every time, and registering with
     * the site lets other contributions fill the "buildEditActions" and "additions" groups.
     */
    protected void createContextMenu(String contextMenuId, IWorkbenchPartSite site) {
        final Viewer viewer = getViewer();
        if (viewer == null) {
            return;
        }
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(getMenuListener());
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        site.registerContextMenu(contextMenuId, menuMgr, viewer);

        setCopyActionPart();
    }

    /**
     * ActionFactory.COPY.create makes the workbench copy action for the editor's window; it is
     * created once and enabled.
     */
    protected ActionFactory.IWorkbenchAction getCopyAction() {
        if (fCopyAction == null) {
            fCopyAction = ActionFactory.COPY.create(getEditor().getEditorSite().getWorkbenchWindow());
            fCopyAction.setEnabled(true);
        }
        return fCopyAction;
    }

    /**
     * When the copy action is a RetargetAction, partActivated makes it follow the editor's global
     * copy handler, so choosing Copy from the menu goes to that handler.
     */
    protected void setCopyActionPart() {
        if (getCopyAction() instanceof RetargetAction) {
            // bind the retargetable copy action to the editor
            ((RetargetAction) getCopyAction()).partActivated(getEditor());
        }
    }
    
    /**
     * Hook for subclasses, which may return NONE or FIRST depending on the control.
     */
    protected CopyStrategy getCopyStrategy(Control control) {
    	return CopyStrategy.DEFAULT;
    }
    
    /**
     * A non-null name changes the menu label from the plain copy text to the "copy X" form with
     * the name bound into it; null keeps the plain label.
     */
    protected String getCopyActionItemNameForSelectedItem(Control control) {
    	return null;
    }

    /**
     * The menu is built on each showing in this order: separator, the buildEditActions group, the
     * optional copy item, separator, the subclass actions plus a separator if any were added, and
     * the additions group.
     */
    protected IMenuListener getMenuListener() {
        return new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                manager.add(new Separator());
                manager.add(new GroupMarker("buildEditActions")); //$NON-NLS-1$
                // The copy item is omitted only for NONE. Its label and enabled state are worked
                // out again on each showing, because the column and selection may have changed.
                if (getCopyStrategy(getViewer().getControl()) != CopyStrategy.NONE) {
                	String columnName = getCopyActionItemNameForSelectedItem(getViewer().getControl());
                	if (columnName!=null) {
                		getCopyAction().setText(NLS.bind(BuildResultEditorMessages.BuildResultPage_COPY_X, columnName));
                	} else {
                		getCopyAction().setText(BuildResultEditorMessages.BuildResultPage_COPY);
                	}
                    manager.add(getCopyAction());
                    // Enabled only while the viewer's control is undisposed and its selection is
                    // non-empty.
                    getCopyAction().setEnabled(!getViewer().getControl().isDisposed() && !getViewer().getSelection().isEmpty());
                }
                manager.add(new Separator());
                if (addActionsToContextMenu(manager))
                    manager.add(new Separator());
                manager.add(new GroupMarker("additions")); //$NON-NLS-1$
            }
        };
    }

    /**
     * Override to add actions to the context menu.
     * Return true if any action is added.
     */
    protected boolean addActionsToContextMenu(IMenuManager manager) {
        return false;
    }

    /**
     * Sends a global action id to the focused control and returns true when it was handled. Text
     * and StyledText support select all and copy, plus cut and paste only when editable. Table and
     * Tree select all only with SWT.MULTI, and copy their selection as text through
     * ClipboardHelper. Any other control, no focus, or an unmatched id returns false. For example,
     * SELECT_ALL on a single-selection Table fails the MULTI test and returns false.
     */
    public boolean performGlobalAction(String id) {
        Control focusControl = getFocusControl();
        if (focusControl instanceof Text) {
            Text textControl = (Text) focusControl;
            // be sure to check the id before calling single character method (e.g. could overlap with control-a)
            if (ActionFactory.SELECT_ALL.getId().equals(id)) {
                textControl.selectAll();
                return true;
            } else if (ActionFactory.COPY.getId().equals(id)) {
                textControl.copy();
                return true;
            } else if (ActionFactory.CUT.getId().equals(id) && textControl.getEditable()) {
                textControl.cut();
                return true;
            } else if (ActionFactory.PASTE.getId().equals(id) && textControl.getEditable()) {
                textControl.paste();
                return true;
            }
        } else if (focusControl instanceof StyledText) {
            StyledText textControl = (StyledText) focusControl;
            // be sure to check the id before calling single character method (e.g. could overlap with control-a)
            if (ActionFactory.SELECT_ALL.getId().equals(id)) {
                textControl.selectAll();
                return true;
            } else if (ActionFactory.COPY.getId().equals(id)) {
                textControl.copy();
                return true;
            } else if (ActionFactory.CUT.getId().equals(id) && textControl.getEditable()) {
                textControl.cut();
                return true;
            } else if (ActionFactory.PASTE.getId().equals(id) && textControl.getEditable()) {
                textControl.paste();
                return true;
            }
        } else if (focusControl instanceof Table) {
            Table focusTable = (Table) focusControl;
            // be sure to check the id before calling single character method (e.g. could overlap with control-a)
            if (ActionFactory.SELECT_ALL.getId().equals(id)) {
                if ((focusTable.getStyle() & SWT.MULTI) != 0) {
                    focusTable.selectAll();
                    return true;
                }
            } else if (ActionFactory.COPY.getId().equals(id)) {
            	// Only FIRST limits the copy to the first column; NONE acts like DEFAULT here
            	// because it only affects the menu item.
            	boolean copyFirstColumnOnly = getCopyStrategy(focusControl) == CopyStrategy.FIRST; // default is DEFAULT
                String copyText = getCopyTextForTable(focusTable, copyFirstColumnOnly);
                copySelectionToClipboard(copyText, focusTable.getDisplay());
                return true;
            }
        } else if (focusControl instanceof Tree) {
            Tree focusTree = (Tree) focusControl;
            // be sure to check the id before calling single character method (e.g. could overlap with control-a)
            if (ActionFactory.SELECT_ALL.getId().equals(id)) {
                if ((focusTree.getStyle() & SWT.MULTI) != 0) {
                    focusTree.selectAll();
                    return true;
                }
            } else if (ActionFactory.COPY.getId().equals(id)) {
            	boolean copyFirstColumnOnly = getCopyStrategy(focusControl) == CopyStrategy.FIRST; // default is DEFAULT
                String copyText = getCopyTextForTree(focusTree, copyFirstColumnOnly);
                copySelectionToClipboard(copyText, focusTree.getDisplay());
                return true;
            }
        }
        return false;
    }

    /**
     * Return the text that represents the table selected items copied to the clipboard.
     * 
     * @param table
     *            the table that has focus
     * @param copyFirstColumnOnly
     *            true means only the first column should be copied to the clipboard.
     * @return the text to copy
     */
    protected String getCopyTextForTable(Table table, boolean copyFirstColumnOnly) {
        return ClipboardHelper.getDefault().getCopyTextForTable(table, copyFirstColumnOnly);
    }

    /**
     * Return the text that represents the tree selected items copied to the clipboard.
     * 
     * @param tree
     *            the tree that has focus
     * @param copyFirstColumnOnly
     *            true means only the first column should be copied to the clipboard.
     * @return the text to copy
     */
    protected String getCopyTextForTree(Tree tree, boolean copyFirstColumnOnly) {
        return ClipboardHelper.getDefault().getCopyTextForTree(tree, copyFirstColumnOnly);
    }

    /**
     * Put the copyText on the clipboard specified by the display.
     * 
     * @param copyText
     * @param display
     */
    protected void copySelectionToClipboard(String copyText, Display display) {
        ClipboardHelper.getDefault().copyTextToClipboard(copyText, display);
    }

    /**
     * Returns null when there is no managed form, when its form is gone or disposed, or when the
     * display has no live focus control. The result can be any control on the display, not only
     * one inside this page.
     */
    protected Control getFocusControl() {
        IManagedForm form = getManagedForm();
        if (form == null) {
            return null;
        }
        Control control = form.getForm();
        if (control == null || control.isDisposed()) {
            return null;
        }
        Display display = control.getDisplay();
        Control focusControl = getDisplayFocusControl(display);
        if (focusControl == null || focusControl.isDisposed()) {
            return null;
        }
        return focusControl;
    }

    /**
     * getFocusControl reads the display focus only through this method, so a subclass override
     * changes which control the global actions act on.
     */
    protected Control getDisplayFocusControl(Display display) {
        return display.getFocusControl();
    }

    /**
     * Returns true at the first ERROR contribution; WARNING does not count, and an empty array
     * yields false.
     */
    protected boolean containsFailures(IBuildResultContribution[] contributions) {
        for (int i = 0; i < contributions.length; i++) {
            if (contributions[i].getStatus() == BuildStatus.ERROR) {
                return true;
            }
        }
        return false;
    }

    abstract protected Viewer getViewer();

    /**
     * Clicking the current sort column turns DOWN into UP and UP or NONE into DOWN; clicking
     * another column makes it the sort column, descending. getViewer must return a TreeViewer
     * here, or the cast throws.
     */
    protected SelectionListener getColumnSelectionListener(final Tree tree, final TreeColumn treeColumn) {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (tree.getSortColumn() == treeColumn) {
                    // reverse sort direction
                    if (tree.getSortDirection() == SWT.DOWN) {
                        tree.setSortDirection(SWT.UP);
                    } else {
                        // SWT.UP or SWT.NONE
                        tree.setSortDirection(SWT.DOWN);
                    }
                } else {
                    tree.setSortColumn(treeColumn);
                    tree.setSortDirection(SWT.DOWN);
                }
                // refresh and maintain the expanded elements.
                TreeViewer viewer = (TreeViewer) getViewer();
                // Expanded elements are saved before refresh(false) and restored after it so that
                // the refresh does not collapse the tree; false means existing labels are not
                // updated.
                Object[] expandedElements = viewer.getExpandedElements();
                viewer.refresh(false);
                viewer.setExpandedElements(expandedElements);
            }
        };
    }

}
