package com.ibm.team.workitem.rcp.ui.internal.util;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.SelectionProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * This utility provides methods to support hyerlink labels. 
 * 
 */
public class HyperlinkUtils {

    /**
     * A decorated hyperlink consisting of a {@link StandardControlLabelProvider} to provide labels for its content, a
     * {@link MenuManager} to support context menus, and an {@link ISelectionProvider} to communicate its selection to
     * Jazz extension registered listeners.
     */
    public static class DecoratedHyperlink {

        private final StandardControlLabelProvider fControlLabelProvider;
        private final MenuManager fMenuManager;
        private final ISelectionProvider fSelectionProvider;

        public DecoratedHyperlink(StandardControlLabelProvider controlLabelProvider, MenuManager menuManager, ISelectionProvider selectionProvider) {
            fControlLabelProvider = controlLabelProvider;
            fMenuManager = menuManager;
            fSelectionProvider = selectionProvider;
        }

        public StandardControlLabelProvider getControlLabelProvider() {
            return fControlLabelProvider;
        }

        public MenuManager getMenuManager() {
            return fMenuManager;
        }

        public ISelectionProvider getSelectionProvider() {
            return fSelectionProvider;
        }

    }

    /**
     * Decorates the given hyperlink, creating a {@link StandardControlLabelProvider}, a {@link MenuManager} and an
     * {@link ISelectionProvider}. The {@link StandardControlLabelProvider} and {@link MenuManager} are registered with the
     * decorated hyperlink. The {@link StandardControlLabelProvider} is also used to track the hyperlink's content. The
     * resultant {@link MenuManager} can be used to register custom actions with the context menu. The
     * {@link ISelectionProvider} can be used to communicate the selected content to objects registered with the Jazz
     * extension points.
     * 
     * @return a DecoratedHyperlink consisting of a {@link StandardControlLabelProvider}, a {@link MenuManager}
     */
    public static DecoratedHyperlink createDecoratedHyperlink(Control control) {

        // This label provider holds the link's current element. The open job, the tooltip and the
        // selection provider all read it when they are used, so setting a new element later
        // updates all three.
        final StandardControlLabelProvider hyperlinkLabelProvider = new StandardControlLabelProvider(control);
        hyperlinkLabelProvider.setForegroundAware(true);
        hyperlinkLabelProvider.setTextAware(true);

        // Set an open behavior when clicked with mouse
        final Job job = new FoundationJob(Messages.HyperlinkUtils_OPEN_LINK) {
            protected IStatus runProtected(IProgressMonitor monitor) {
                Object element = hyperlinkLabelProvider.getElement();
                // With no element bound, the click ends quietly as cancelled rather than as an
                // error.
                if (element == null)
                    return Status.CANCEL_STATUS;
                // If no reference can be made for the element, nothing is opened.
                URIReference reference = Hyperlinks.create(element, monitor);
                if (reference == null) {
                    return Status.CANCEL_STATUS;
                }
                Hyperlinks.open(reference.getURI(), null, monitor);
                return Status.OK_STATUS;
            }
        };
        // Marks the job as user-initiated, so its progress is shown to the user.
        job.setUser(true);
        // Only Hyperlink and Link controls get the open-on-click behavior. Other controls get only
        // the tooltip and the context menu.
        if (control instanceof Hyperlink) {
            Hyperlink hyperlink = (Hyperlink) control;
            hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
                public void linkActivated(HyperlinkEvent e) {
                    job.schedule();
                }
            });
        } else if (control instanceof Link) {
            Link link = (Link) control;
            link.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    job.schedule();
                }
            });
        }
        
        // Set the tooltip behavior
        new TooltipSupport(control, true, false) {
            // The tooltip ignores the mouse position, because the control shows a single element.
            protected Object mapElement(int x, int y) {
                return hyperlinkLabelProvider.getElement();
            }
        };

        // Create the selection provider that provides the selection on the way to the hyperlink extensions
        ISelectionProvider selectionProvider = new SelectionProvider() {

            // Empty when no element is bound; otherwise a one-element structured selection.
            public ISelection getSelection() {
                Object data = hyperlinkLabelProvider.getElement();
                return data == null ? StructuredSelection.EMPTY : new StructuredSelection(data);
            }
        };

        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is emptied each time it opens, so actions added directly to menuMgr disappear.
        // Custom entries have to be added from a menu listener.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // TODO: Add any default actions to the menu here
                manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
            }
        });
        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);

        return new DecoratedHyperlink(hyperlinkLabelProvider, menuMgr, selectionProvider);
    }

}
