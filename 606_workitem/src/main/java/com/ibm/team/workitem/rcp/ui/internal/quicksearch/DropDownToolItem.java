/*
 * Presents an IAction as an SWT drop-down tool bar item. The item mirrors the action's image,
 * tooltip and enabled state, and a property listener keeps the tooltip and enablement up to date.
 * A click on the arrow opens the menu from the action's menu creator; any other click runs the
 * action if it is enabled. Disposing the tool item removes the listener and releases the menu
 * creator and the images.
 */
package com.ibm.team.workitem.rcp.ui.internal.quicksearch;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A drop down tool item.
 */
public class DropDownToolItem
{
    /**
     * Registered on the action in the constructor and removed in dispose, so the action holds no
     * reference to a disposed item.
     */
    private final IPropertyChangeListener fPropertyChangeListener= new IPropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            handleActionPropertyChange(event);
        }
    };

    private final IAction fAction;
    private final ToolItem fToolItem;
    /**
     * Owns the images created for the tool item; it is disposed along with the item.
     */
    private final ResourceManager fResourceManager;

    public DropDownToolItem(ToolBar toolBar, IAction action)
    {
        fAction= action;
        fResourceManager= new LocalResourceManager(JFaceResources.getResources());
        fToolItem= new ToolItem(toolBar, SWT.DROP_DOWN);
        fToolItem.setImage(JazzResources.getImageWithDefault(fResourceManager, fAction.getImageDescriptor()));
        // The disabled image is the same as the normal image.
        fToolItem.setDisabledImage(JazzResources.getImageWithDefault(fResourceManager, fAction.getImageDescriptor()));
        fToolItem.setToolTipText(fAction.getToolTipText());
        fAction.addPropertyChangeListener(fPropertyChangeListener);
        fToolItem.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                handleSelection(event);
            }
        });
        fToolItem.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                dispose();
            }
        });
    }

    private void handleActionPropertyChange(PropertyChangeEvent event)
    {
        final String property= event.getProperty();
        // A null property updates both the tooltip and the enabled state; any other property is
        // ignored.
        final boolean updateTooltip= property == null || IAction.TOOL_TIP_TEXT.equals(property);
        final boolean updateEnabledState= property == null || IAction.ENABLED.equals(property);
        if (updateTooltip || updateEnabledState) {
            WorkItemRCPUIPlugin.runInUI(Messages.DropDownToolItem_UPDATE, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    // The update runs through runInUI, and by then the tool item may already be
                    // disposed.
                    if (fToolItem.isDisposed())
                        return;
                    if (updateTooltip)
                        fToolItem.setToolTipText(fAction.getToolTipText());
                    else if (updateEnabledState)
                        fToolItem.setEnabled(fAction.isEnabled());
                }
            }, null);
        }
    }

    private void handleSelection(Event event)
    {
        // With no menu creator or no menu, an arrow click falls through and runs the action like a
        // normal click.
        if (event.detail == SWT.ARROW) {
            IMenuCreator creator= fAction.getMenuCreator();
            if (creator != null) {
                Menu menu= creator.getMenu(fToolItem.getParent());
                if (menu != null) {
                    Point location= getLocation(menu, event);
                    menu.setLocation(location);
                    menu.setVisible(true);
                    return;
                }
            }
        }
        if (fAction.isEnabled())
            fAction.runWithEvent(event);
    }

    private Point getLocation(Menu menu, Event event)
    {
        // TODO: need a more reliable way of getting the menu height
        int menuHeight= menu.getItemCount() * 20;

        Rectangle screen= fToolItem.getDisplay().getBounds();
        Rectangle bounds= fToolItem.getParent().getBounds();

        // First tries placing the menu below the tool bar, at the tool bar's bottom edge mapped to
        // display coordinates. If that point plus the estimated height reaches the screen height,
        // the menu is placed at the tool bar's top edge instead.
        Point point= map(new Point(event.x, bounds.y + bounds.height));
        if (point.y + menuHeight < screen.height) {
            return point;
        }
        return map(new Point(event.x, bounds.y));
    }

    private Point map(Point point)
    {
        return fToolItem.getDisplay().map(fToolItem.getParent(), null, point);
    }

    private void dispose()
    {
        // Runs from the tool item's dispose listener, so it runs once, when the widget goes away.
        fAction.removePropertyChangeListener(fPropertyChangeListener);
        IMenuCreator creator= fAction.getMenuCreator();
        if (creator != null)
            creator.dispose();
        fResourceManager.dispose();
    }
}
