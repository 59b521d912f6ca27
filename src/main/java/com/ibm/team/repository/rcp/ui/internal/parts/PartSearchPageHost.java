/*
 * Hosts a part, built by the query's factory, inside a results page of the workbench search view.
 * The part is created only once the control, search result, page site, view part and action bars
 * are all present. Because of this, init, setViewPart, setActionBars, createControl and setInput
 * may arrive in any order, and the last of them triggers creation. A new input is pushed into the
 * existing part when it adapts to IReusablePart and the factory is unchanged; otherwise the part
 * is torn down and rebuilt. Toolbar and menu contributions follow the part's IMenuProvider, or
 * fall back to an empty menu.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.EmptyMenu;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IMenuProvider;
import com.ibm.team.repository.rcp.ui.parts.IReusablePart;

import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPageSite;

public class PartSearchPageHost implements ISearchResultPage {

	private String id;
	private String label = ""; //$NON-NLS-1$

	private PartSearchResult searchResult;
	private IPageSite pageSite;

	private Composite control;

	private ISearchResultViewPart viewPart;

	private IActionBars actionBars;

	private Composite partControl;

	private PartSearchPageSite site;

	private AbstractPart part;

	/**
	 * Added to the action bars once in setActionBars; their contents are swapped as parts come and
	 * go.
	 */
	private MenuExtContributionItem toolbarContribution, menuContribution;

	public String getID() {
		return NullUtil.safeString(id);
	}

	public String getLabel() {
		return this.label;
	}

	public Object getUIState() {
		return null;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setInput(ISearchResult search, Object uiState) {
		if (search instanceof PartSearchResult) {
			PartSearchResult newSearchResult = (PartSearchResult) search;
			PartSearchResult oldSearchResult = this.searchResult;
			this.searchResult = newSearchResult;
			this.label = searchResult.getLabel();
			IReusablePart reusablePart = null;
			if (this.part != null) {
				reusablePart = (IReusablePart) Adapters.getAdapter(this.part, IReusablePart.class);
			}
			// oldSearchResult is non-null here, since a part only exists after checkForCreation
			// saw a search result. Factories are compared with equals, so a different factory
			// always rebuilds the part.
			if (reusablePart !=  null && oldSearchResult.getPartQuery().getFactory().equals(newSearchResult.getPartQuery().getFactory())) {
				reusablePart.setInput(this.searchResult.getPartQuery().getInput());
			} else {
				this.disposeControls();
				this.checkForCreation();
			}
		}
		// Runs even when the result is not a PartSearchResult, so setActionBars must have been
		// called before any setInput.
		this.actionBars.updateActionBars();
	}

	public void setViewPart(ISearchResultViewPart part) {
		this.viewPart = part;
		this.checkForCreation();
	}

	public IPageSite getSite() {
		return this.pageSite;
	}

	public void init(IPageSite site) throws PartInitException {
		this.pageSite = site;
		this.checkForCreation();
	}

	public void setActionBars(IActionBars actionBars) {
		this.actionBars = actionBars;
		this.toolbarContribution = new MenuExtContributionItem();
		this.menuContribution = new MenuExtContributionItem();
		actionBars.getToolBarManager().add(toolbarContribution);
		actionBars.getMenuManager().add(menuContribution);
	}

	public void setFocus() {
		getControl().setFocus();
	}

	public void restoreState(IMemento memento) {

	}

	public void saveState(IMemento memento) {

	}

	public void createControl(Composite parent) {
		control = new Composite(parent, SWT.NO_BACKGROUND);
		control.setLayout(new EnhancedFillLayout());
		this.checkForCreation();
	}

	private void checkForCreation() {
		// The part == null test makes creation happen at most once until disposeControls clears
		// it.
		if (this.part == null && this.control != null && this.searchResult != null && this.pageSite != null && this.viewPart != null && this.actionBars != null) {
			// The part lives in its own child composite so it can be disposed and rebuilt without
			// losing the outer control.
			this.partControl = new Composite(this.control, SWT.NO_BACKGROUND);
			this.site = new PartSearchPageSite(this.partControl, this);
			this.part = searchResult.getPartQuery().getFactory().createPart(this.site, this.searchResult.getPartQuery().getInput());
			this.enableMenus(true);
			this.control.layout(true);
		}
	}

	/**
	 * With false, or when the part offers no IMenuProvider, both contributions are reset to the
	 * shared empty menu.
	 */
	private void enableMenus(boolean enableMenus) {
		IMenuProvider menuProvider = null;
		if (this.part != null) {
			menuProvider = (IMenuProvider) Adapters.getAdapter(this.part, IMenuProvider.class);
		}
		if (menuProvider != null && enableMenus) {
			this.toolbarContribution.setMenu(menuProvider.getToolbarContributions());
			this.menuContribution.setMenu(menuProvider.getMenuContributions());
		} else {
			this.toolbarContribution.setMenu(EmptyMenu.getInstance());
			this.menuContribution.setMenu(EmptyMenu.getInstance());
		}
	}

	private void disposeControls() {
		if (this.partControl != null) {
			partControl.dispose();
			partControl = null;
			site = null;
			part = null;
			// Called after part is cleared, so the menus fall back to empty.
			this.enableMenus(false);
		}
	}

	public void dispose() {
		this.disposeControls();
		// createControl must have run before dispose.
		control.dispose();
		control = null;
	}

	public Control getControl() {
		return this.control;
	}

	Composite getComposite() {
		return control;
	}

	public void setLabel(String newLabel) {
		this.label = newLabel;
		// Has the search view reread this page's label, for example after the part site changes
		// its content description.
		this.viewPart.updateLabel();
	}

	PartSearchResult getSearchResult() {
		return this.searchResult;
	}

	ISearchResultViewPart getViewPart() {
		return this.viewPart;
	}

	IPageSite getPageSite() {
		return this.pageSite;
	}

	IActionBars getActionBars() {
		return this.actionBars;
	}

	public void refresh() {
		IRefreshable refreshable = (IRefreshable) Adapters.getAdapter(this.part, IRefreshable.class);
		if (refreshable != null) {
			refreshable.refresh();
		}
	}
}
