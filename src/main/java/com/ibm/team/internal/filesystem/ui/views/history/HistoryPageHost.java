/*
 * Hosts a part from a part factory inside the Team history view. createControl builds a composite
 * and a HistoryPageSite, creates the part with the initial input, and looks up the part's refresh,
 * reuse and menu adapters. Later calls such as setInput, refresh and getAdapter go through those
 * adapters, so they do nothing or return null until createControl has run. The site reports
 * description changes back through doFirePropertyChange. When the active workbench part is a
 * history view that listens for property changes, it is registered so those changes reach it.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IMenuProvider;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.IReusablePart;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.team.ui.history.HistoryPage;
import org.eclipse.team.ui.history.IHistoryPageSource;
import org.eclipse.team.ui.history.IHistoryView;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageSite;

/**
 * A page for displaying a part factory in a history page.
 */
public final class HistoryPageHost extends HistoryPage {

    private IPartFactory factory;
    private AbstractPart part;
    private Composite control;
    private HistoryPageSite site;
    private Object initialInput;
    private IRefreshable refreshable;
    private IReusablePart reusablePart;
    private IMenuProvider menuProvider;
    /**
     * Holds the active history view only when it was registered as a property listener, so dispose
     * removes the same listener it added.
     */
    private IPropertyChangeListener historyView;
    private IHistoryPageSource source;
    
    /**
     * Construct a history page which hosts the given part factory.
     * @param factory part factory
     * @param initialInput initial input to part factory
     */
    public HistoryPageHost(IPartFactory factory, Object initialInput, IHistoryPageSource source) {
        this.factory = factory;
        this.initialInput = initialInput;
        this.source = source;
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.team.ui.history.HistoryPage#inputSet()
     */
    public boolean inputSet() {
	if (getInput() != null) {
	    return true;
    }
	return false;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.HistoryPage#setInput(java.lang.Object)
     */
    public boolean setInput(Object object) {
        // reusablePart is set only in createControl; before that the new input is only recorded by
        // the superclass, and the part starts from initialInput.
        if (reusablePart != null) {
            reusablePart.setInput(object);
        }
        return super.setInput(object);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.HistoryPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        
        control = new Composite(parent, 262144);
        // The site must exist before the part, as the factory builds the part against it.
        site = new HistoryPageSite(control, getHistoryPageSite(), this);
        part = factory.createPart(site, initialInput);
        // Each adapter may be null when the part does not support it; refresh, setInput and the
        // menu code below check for that.
        refreshable = (IRefreshable) Adapters.getAdapter(part, IRefreshable.class);
        reusablePart = (IReusablePart) Adapters.getAdapter(part, IReusablePart.class);
        menuProvider = (IMenuProvider) Adapters.getAdapter(part, IMenuProvider.class);
        IWorkbenchPart activePart = getSite().getPage().getActivePart();
        // Requires both interfaces: the listener gets property events, and the IHistoryView check
        // limits this to the history view rather than any active part.
        if (activePart instanceof IPropertyChangeListener && activePart instanceof IHistoryView) {
            historyView = (IPropertyChangeListener)activePart;
            addPropertyChangeListener(historyView);
        }
        // Toolbar and view-menu contributions are added only when the part provides menus, and
        // each only when its manager or page site is present.
        if (menuProvider != null) {
            IToolBarManager toolbarManager = getHistoryPageSite().getToolBarManager();
            if (toolbarManager != null) {
                MenuExtContributionItem toolbarContribution = new MenuExtContributionItem();
                toolbarContribution.setMenu(menuProvider.getToolbarContributions());
                toolbarManager.add(toolbarContribution);
            }
            IPageSite workbenchPageSite = getHistoryPageSite().getWorkbenchPageSite();
            if (workbenchPageSite != null) {
                IActionBars actionBars = workbenchPageSite.getActionBars();
                MenuExtContributionItem menuContribution = new MenuExtContributionItem();
                menuContribution.setMenu(menuProvider.getMenuContributions());
                actionBars.getMenuManager().add(menuContribution);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.HistoryPage#getControl()
     */
    public Control getControl() {
	return control;
    }

    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.HistoryPage#setFocus()
     */
    public void setFocus() {
	getControl().setFocus();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.HistoryPage#getDescription()
     */
    public String getDescription() {
      // The site is created in createControl, so these accessors depend on it having run.
      return site.getDescription();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.HistoryPage#getName()
     */
    public String getName() {
      return site.getDescription();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.HistoryPage#isValidInput(java.lang.Object)
     */
    public boolean isValidInput(Object object) {
        // Whether an input is valid is decided by the page source given to the constructor.
        return source.canShowHistoryFor(object);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.HistoryPage#dispose()
     */
    public void dispose() {
        // Removes the listener added in createControl.
        super.dispose();
        if (historyView != null) {
            removePropertyChangeListener(historyView);
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.HistoryPage#refresh()
     */
    public void refresh() {
        // Refreshes only when the part has a refresh adapter that says it can refresh now.
        if (refreshable != null && refreshable.canRefresh()) {
            refreshable.refresh();
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.team.ui.history.HistoryPage#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        return Adapters.getAdapter(part, adapter);
    }

    /**
     * Package-private hook that lets HistoryPageSite fire property events with this page as their
     * source.
     */
    void doFirePropertyChange(String property, Object oldValue, Object newValue) {
        firePropertyChange(this, property, oldValue, newValue);
    }
}
