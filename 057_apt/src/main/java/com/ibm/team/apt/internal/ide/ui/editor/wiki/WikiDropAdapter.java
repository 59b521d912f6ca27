/*
 * Inserts wiki link markup into a WikiViewer's document when elements are dropped onto it.
 * Drag-enter and operation-change events ask for a copy, then a link operation, and validateDrop
 * accepts a drag when the local selection transfer holds an element Hyperlinks handles.
 * performDrop builds one link string per dropped element inside a cancellable progress runnable.
 * When more than one link results, a popup menu asks whether to insert them as bullets, as
 * numbered items or on one line. The links then go into one MultiTextEdit at the caret, which is
 * applied to the viewer's document as a unit.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.wiki.WikiLinks;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.wiki.transformer.Token;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.ui.PlatformUI;

/**
 * WikiDropAdapter is the drop adapter associated with the wiki viewer
 * and inserts wiki links for the dropped elements.
 */
public class WikiDropAdapter extends ViewerDropAdapter {

    /**
     * Constructor
     *
     * @param viewer viewer, cannot be null
     */
    public WikiDropAdapter(WikiViewer viewer) {
        super(viewer);
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        doDragChanged(event);
    }

    @Override
    public void dragOperationChanged(DropTargetEvent event) {
        doDragChanged(event);
    }

    /**
     * Prefers copy over link when the source offers both, so a source allowing copy and link
     * always gets DROP_COPY; with neither it falls back to DROP_DEFAULT.
     */
    private void doDragChanged(DropTargetEvent event) {
        if ((event.operations & DND.DROP_COPY) != 0) {
            event.detail = DND.DROP_COPY;
        } else if ((event.operations & DND.DROP_LINK) != 0) {
            event.detail = DND.DROP_LINK;
        } else {
            event.detail = DND.DROP_DEFAULT;
        }
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // Reads the dragged elements from LocalSelectionTransfer rather than from transferType, so
        // only drags using the local selection transfer can be accepted.
        IStructuredSelection selection = (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
        if (selection != null) {
            for (Object element : selection.toArray()) {
                // A single element that Hyperlinks can handle is enough to accept the whole drop.
                if (Hyperlinks.handles(element)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean performDrop(Object data) {
        // Non-structured data and empty selections insert nothing and report the drop as not
        // performed.
        if (!(data instanceof IStructuredSelection)) {
            return false;
        }

        final IStructuredSelection selection = (IStructuredSelection) data;
        if (selection.isEmpty()) {
            return false;
        }

        // The widget is checked before any work because its caret offset and location place both
        // the popup and the inserted text.
        StyledText widget = getWikiViewer().getTextWidget();
        if (widget == null || widget.isDisposed()) {
            return false;
        }

        // Filled by the runnable and read after run returns; it is final so the anonymous runnable
        // can add to it.
        final List<String> references = new ArrayList<String>();
        try {
            // Runs forked and cancellable under the workbench progress service, so the repository
            // fetches below happen inside a progress dialog.
            PlatformUI.getWorkbench()
                    .getProgressService()
                    .run(true, true, new TeamRunnable() {

                        @Override
                        protected void execute(IProgressMonitor monitor) throws TeamRepositoryException,
                                InvocationTargetException, InterruptedException {
                            Object[] elements = selection.toArray();
                            // Each element is one unit of work.
                            SubMonitor progress = SubMonitor.convert(monitor, elements.length);
                            for (Object element : elements) {
                                if (element instanceof IWorkItemHandle) {
                                    IWorkItemHandle handle = (IWorkItemHandle) element;
                                    // A work item gets one child unit, which is split again for
                                    // the partial fetch and the type lookup.
                                    SubMonitor subProgress = progress.newChild(1);
                                    IItemManager itemManager = PlanningClientPlugin.getTeamRepository(handle)
                                            .itemManager();
                                    IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(handle);
                                    // Fetches only the project area, summary, id and type
                                    // properties, which are the ones the type lookup and the link
                                    // need.
                                    IWorkItem workItem = (IWorkItem) itemManager.fetchPartialItem(handle,
                                            0,
                                            Arrays.asList(new String[] { IWorkItem.PROJECT_AREA_PROPERTY,
                                                    IWorkItem.SUMMARY_PROPERTY, IWorkItem.ID_PROPERTY,
                                                    IWorkItem.TYPE_PROPERTY }), subProgress.newChild(1));
                                    // Resolves the type in the work item's own project area so
                                    // WikiLinks.link can build the link from both.
                                    IWorkItemType workItemType = workItemClient.findWorkItemType(
                                            workItem.getProjectArea(), workItem.getWorkItemType(),
                                            subProgress.newChild(1));

                                    references.add(WikiLinks.link(workItem, workItemType));
                                } else {
                                    // Any other element is turned into a URI reference, and its
                                    // URI and name form the link.
                                    URIReference reference = Hyperlinks.create(element, progress.newChild(1));
                                    references.add(WikiLinks.link(reference.getURI(), reference.getName()));
                                }
                            }
                        }
                    });
        } catch (InvocationTargetException e) {
            // A failure in the runnable is logged but not rethrown, so links collected before the
            // failure are still inserted below.
            PlanningClientPlugin.log(e);
        } catch (InterruptedException e) {
            // Task was cancelled -- do nothing
        }

        // With zero or one link no popup is shown and the one-line form is used. With zero links
        // the edit stays empty and the method still returns true.
        Object choise = Messages.WikiDropAdapter_POPUP_LINE;

        if (references.size() > 1) {
            // The caret position is in widget coordinates; mapping it to the display gives the
            // screen point where the menu opens.
            Point location = widget.getLocationAtOffset(widget.getCaretOffset());
            choise = openSelectionPopup(widget, widget.getDisplay().map(widget, null, location),
                    Messages.WikiDropAdapter_POPUP_TITLE, Messages.WikiDropAdapter_POPUP_BULLETS,
                    Messages.WikiDropAdapter_POPUP_NUMBERED, Messages.WikiDropAdapter_POPUP_LINE);
            // Null means the menu closed without a choice or Cancel was picked, since the Cancel
            // item stores no data.
            if (choise == null) {
                return false;
            }
        }

        MultiTextEdit edit = new MultiTextEdit();
        for (String reference : references) {
            // Compared by identity: the popup returns the very message objects passed as menu
            // items.
            if (choise == Messages.WikiDropAdapter_POPUP_BULLETS) {
                // Each bullet link becomes its own line, for example the BULLET_1 marker, a space,
                // the link, then a newline.
                edit.addChild(new InsertEdit(widget.getCaretOffset(), Token.BULLET_1.wiki + " " + reference + "\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (choise == Messages.WikiDropAdapter_POPUP_NUMBERED) {
                edit.addChild(new InsertEdit(widget.getCaretOffset(), Token.NUMBERED_1.wiki + " " + reference + "\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                // In line mode the links are inserted with no separator between them.
                edit.addChild(new InsertEdit(widget.getCaretOffset(), reference));
            }
        }

        try {
            // The edit goes to the document rather than the widget, so the viewer picks up the
            // change through its document.
            edit.apply(getWikiViewer().getDocument());
        } catch (MalformedTreeException e) {
            PlanningClientPlugin.log(e);
        } catch (BadLocationException e) {
            PlanningClientPlugin.log(e);
        }

        // True is returned even when applying the edit failed and was only logged.
        return true;
    }

    /**
     * The cast holds because the only constructor takes a WikiViewer.
     */
    protected WikiViewer getWikiViewer() {
        return (WikiViewer) super.getViewer();
    }

    /**
     * Opens a menu for the given elements
     *
     * @param parent parent control
     * @param location location
     * @param title title
     * @param items items
     * @return selection
     */
    private static Object openSelectionPopup(Control parent, Point location, String title, Object... items) {
        // Each varargs item becomes a menu entry: ArrayContentProvider returns the array as the
        // elements, and LabelProvider labels them.
        return openSelectionPopup(parent, location, title, new LabelProvider(), new ArrayContentProvider(), items);
    }

    /**
     * Opens a menu for the given input objects
     *
     * @param parent parent control
     * @param location location
     * @param title title
     * @param labelProvider label provider
     * @param contentProvider content provider
     * @param input input
     * @return selection
     */
    private static Object openSelectionPopup(Control parent, Point location, String title,
            ILabelProvider labelProvider, IStructuredContentProvider contentProvider, Object input) {
        Menu menu = new Menu(parent);
        MenuItem titleItem = new MenuItem(menu, SWT.PUSH);
        titleItem.setText(title);
        // The title entry is disabled so it serves only as a heading and can never be returned.
        titleItem.setEnabled(false);

        // A one-slot array lets the anonymous listener record the choice for the enclosing method.
        final Object[] selection = new Object[1];
        SelectionListener listener = new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The chosen entry's data is the original item object, which keeps the identity
                // comparisons in performDrop valid.
                selection[0] = e.widget.getData();
            }

        };

        for (Object item : contentProvider.getElements(input)) {
            MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setData(item);
            menuItem.setImage(labelProvider.getImage(item));
            menuItem.setText(labelProvider.getText(item));
            menuItem.addSelectionListener(listener);
        }

        // The Cancel entry gets no listener, so choosing it leaves the result null.
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem cancelItem = new MenuItem(menu, SWT.PUSH);
        cancelItem.setText(Messages.WikiDropAdapter_POPUP_CANCEL);

        UI.showAndDisposeMenu(menu, location);
        // The result is read right after the menu call, so only a choice made before that call
        // returns counts.
        return selection[0];
    }

}
