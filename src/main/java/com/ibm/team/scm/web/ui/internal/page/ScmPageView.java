/*
 * Hosts the main content area of the SCM web UI, where each public show method first runs the
 * cached license check and then calls its "2" counterpart. That counterpart records the browser
 * URI, builds or reuses a page widget, and swaps it into the application container through
 * _setMainPage. Landing pages and the advanced search page live in _pagesCache under fixed keys,
 * search result pages in a three-entry cache keyed by the URL fragment, and every other page is
 * created fresh and destroyed when replaced. postCreate must run before any show method, because
 * it creates the controller handed to new pages and registers the workbench actions that route to
 * it. Status and error text goes to a lazily created MessageBox, normally placed in the top status
 * area.
 */
package com.ibm.team.scm.web.ui.internal.page;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.Deferred.IDeferredHandler;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ajax.ui.ActionRegistry;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.ChangeSetPlusDTO;
import com.ibm.team.scm.web.dtos.HistoryPlusDTO;
import com.ibm.team.scm.web.dtos.VersionableDTO;
import com.ibm.team.scm.web.ui.internal.navigation.ScmComponentMenu;
import com.ibm.team.scm.web.ui.internal.view.browse.CompareContextsView;
import com.ibm.team.scm.web.ui.internal.view.browse.ComponentView;
import com.ibm.team.scm.web.ui.internal.view.browse.ContextView;
import com.ibm.team.scm.web.ui.internal.view.browse.FilesFoldersView;
import com.ibm.team.scm.web.ui.internal.view.browse.StreamWorkspaceView;
import com.ibm.team.scm.web.ui.internal.view.search.SearchPage;
import com.ibm.team.scm.web.ui.internal.view.search.SearchResultPage;
import com.ibm.team.scm.web.ui.internal.view.test.TestView;
import com.ibm.team.scm.web.ui.internal.widgets.QueryLandingPage;

/**
 * ScmPageView is the main UI for SCM
 */
public class ScmPageView extends _Widget implements _Templated {

	/**
	 * Path to the template to use to render this widget.
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/page/templates/ScmPageView.html");

	/**
	 * The controller that binds this view and it's events.
	 */
	private ScmPageController controller = null;

	/**
	 * The messages bundle with the NLS text to use in the application.
	 */
	private Messages messages = null;

	/**
	 * The ScmComponentMenu.
	 */
	private ScmComponentMenu _menu = null;
	

	/**
	 * The widget that owns the whole content area of the content widget.
	 */
	private _Widget _content;

	/**
	 * Browser URL captured by _updateCurrentPageURI each time a page is requested or set;
	 * _showCurrentPage navigates back to its fragment. It stays null until the first page change.
	 */
	private String _lastCurrentPageURI = null;
	
	/**
	 * The div that is the primary application view container.
	 */
	private HTMLElement _appContainer;
	
	/**
	 * The top status area.
	 */
	private HTMLElement _statusArea;
	
	/**
	 * Set together only by checkLicense's server handlers. Once _licenseChecked is true, later
	 * checks answer from _hasLicense without another request.
	 */
	private boolean _licenseChecked = false;
	private boolean _hasLicense = false;
	
	/**
	 * The status message box.
	 */
	private MessageBox _statusMessageBox = null;

	/**
	 * Map that caches pages by their unique name.
	 */
	private JSMap<_Widget> _pagesCache = null;
	
	/**
	 * Fixed _pagesCache keys, each naming one page that is built once and then reused for the life
	 * of this view.
	 */
	private final String STREAMS_LANDING_PAGE = "StreamsLandingPage";
	private final String WORKSPACES_LANDING_PAGE = "WorkspacesLandingPage";
	private final String LOCKS_LANDING_PAGE = "LocksLandingPage";
	private final String ADVANCED_SEARCH_PAGE = "AdvancedSearchPage";
	
	/**
	 * Map that caches up to SEARCH_RESULT_CACHE_SIZE search result pages. The key is the part of the URL after '#',
	 * which differs with the search criteria; the value is the search result page object. When a new page is to be
	 * inserted and the cache is full, the page under the first key is destroyed and removed.
	 */
	private JSMap<SearchResultPage> _searchResultPageCaches = null;
	/**
	 * Limit for _searchResultPageCaches: storing a fourth distinct search first destroys and
	 * removes the entry under the first key that keys() returns.
	 */
	private final int SEARCH_RESULT_CACHE_SIZE = 3;

	/**
	 * Prefers the current page's own displayErrorMessage, looked up by name at runtime. If there
	 * is no page, or the page lacks that function, the text goes to the status message box in the
	 * top status area. Either way the window scrolls to the top so the message is in view.
	 */
	public void displayError(String message)
	{
		boolean found = true;
		if (_content!=null) {
			if (Properties.isFunction(_content, "displayErrorMessage")){
				IJSFunction displayErrorMessage = Functions.getUnscopedFunction(_content, "displayErrorMessage");
				Functions.callScoped(displayErrorMessage, _content, new Object[]{message});
			} else {
				found = false;
			}
		} else {
			found = false;
		}
		
		if (!found){
			this.displayStatusMessage(message, MessageBox.Type.Error, null);
		}
		
		this.scrollToTop();
	}
	
	/**
	 * License-gated entry point: the page is built only from the success callback of checkLicense,
	 * so nothing changes until the check has settled.
	 */
	public void showLocksLandingPage() {
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {

			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showLocksLandingPage2();
				return true;
			}
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				// The errback also receives errors thrown by the callback above. Testing
				// _hasLicense keeps the no-access message for a real denial, so a page-building
				// failure after a passed check does not show it.
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}
	/**
	 * Stops when _updateCurrentPageURI reports that the current page already shows the browser's
	 * URI. The cached page is reused, so its state survives navigating away; _setMainPage only
	 * detaches cached pages.
	 */
	public void showLocksLandingPage2()
	{
		if (!this._updateCurrentPageURI()){
			return;
		}
		
		_Widget newPage = null;
		if (this._pagesCache.contains(LOCKS_LANDING_PAGE)){
			newPage = this._pagesCache.get(LOCKS_LANDING_PAGE);
		} else {
			QueryLandingPage.LandingPageParams params = new QueryLandingPage.LandingPageParams();
			params.controller = this.controller;
			newPage = new LocksLandingPage(params);
			this._pagesCache.put(LOCKS_LANDING_PAGE, newPage);
		}

		this._setMainPage(newPage);
	}
	
	/**
	 * Same license gate as the other show methods, leading to the workspaces landing page.
	 */
	public void showWorkspacesLandingPage(){
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {

			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showWorkspacesLandingPage2();
				return true;
			}
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}
	
	/**
	 * Builds the workspaces landing page once, caches it under WORKSPACES_LANDING_PAGE, and
	 * reattaches the same instance on later visits.
	 */
	public void showWorkspacesLandingPage2()
	{
		if (!this._updateCurrentPageURI()){
			return;
		}
				
		_Widget newPage = null;
		if (this._pagesCache.contains(WORKSPACES_LANDING_PAGE)){
			newPage = this._pagesCache.get(WORKSPACES_LANDING_PAGE);
		} else {
			QueryLandingPage.LandingPageParams params = new QueryLandingPage.LandingPageParams();
			params.controller = this.controller;
			newPage = new WorkspacesLandingPage(params);
			this._pagesCache.put(WORKSPACES_LANDING_PAGE, newPage);
		}

		this._setMainPage(newPage);
	}
	
	/**
	 * Same license gate, leading to the streams landing page.
	 */
	public void showStreamsLandingPage()
	{	
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showStreamsLandingPage2();
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}

	/**
	 * Builds the streams landing page once, caches it under STREAMS_LANDING_PAGE, and reattaches
	 * the same instance on later visits.
	 */
	public void showStreamsLandingPage2()
	{	
		if (!this._updateCurrentPageURI()){
			return;
		}
				
		_Widget newPage = null;
		if (this._pagesCache.contains(STREAMS_LANDING_PAGE)){
			newPage = this._pagesCache.get(STREAMS_LANDING_PAGE);
		} else {
			QueryLandingPage.LandingPageParams params = new QueryLandingPage.LandingPageParams();
			params.controller = this.controller;
			newPage = new StreamsLandingPage(params);
			this._pagesCache.put(STREAMS_LANDING_PAGE, newPage);
		}

		this._setMainPage(newPage);
	}
	
	/**
	 * args is captured in the closure because the page is built only after checkLicense settles.
	 */
	public void showSearchPage(final Object args)
	{
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showSearchPage2(args);
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}

	/**
	 * The advanced search page is cached like the landing pages, so criteria typed earlier are
	 * still present on return.
	 */
	public void showSearchPage2(Object args)
	{
		if (!this._updateCurrentPageURI()){
			return;
		}
				
		_Widget newPage = null;
		if (this._pagesCache.contains(ADVANCED_SEARCH_PAGE)){
			newPage = this._pagesCache.get(ADVANCED_SEARCH_PAGE);
		} else {
			SearchPage.SearchPageParams params = new SearchPage.SearchPageParams();
			params.controller = this.controller;
			newPage = new SearchPage(params);
			this._pagesCache.put(ADVANCED_SEARCH_PAGE, newPage);			
		} 

		this._setMainPage(newPage);
		
		// The cache map holds _Widget values, so the type test is needed before reaching the name
		// input. Focus is set only after the page is attached, when the input is part of the
		// document.
		if(newPage instanceof SearchPage)
		{
			((SearchPage)newPage).getNameInput().focus();
		}
	}
	
	/**
	 * Same license gate, leading to a search result page for the current URL.
	 */
	public void showSearchResultPage(final Object args) {
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showSearchResultPage2(args);
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});

	}
	
	/**
	 * Result pages are cached per URL fragment, so each distinct search keeps its own page while
	 * cached.
	 */
	public void showSearchResultPage2(Object args) {
		if (!this._updateCurrentPageURI()){
			return;
		}
		
		// keep only the part of the url after '#'
		String currentURI = BrowserEnvironment.window.location.href;
		// For an href ending in "web#action=runSearch&name=a", the key becomes
		// "action=runSearch&name=a". An href without '#' is used whole as the key.
		int i = currentURI.indexOf("#");
		if(i > -1)
			currentURI = currentURI.substring(i + 1);
				
		SearchResultPage newPage = null;
		if (this._searchResultPageCaches.contains(currentURI)){
			newPage = this._searchResultPageCaches.get(currentURI);
		} else {
			SearchResultPage.SearchResultPageParams params = new SearchResultPage.SearchResultPageParams();
			params.controller = this.controller;
			newPage = new SearchResultPage(params);
			String[] keys = this._searchResultPageCaches.keys();
			// With three cached keys [A, B, C] and a new search D, page A is destroyed and removed
			// before D is stored, leaving [B, C, D].
			if(keys.length >= SEARCH_RESULT_CACHE_SIZE){
				this._searchResultPageCaches.get(keys[0]).destroy();
				this._searchResultPageCaches.remove(keys[0]);
			}
			this._searchResultPageCaches.put(currentURI, newPage);
			// Content is set only on a newly built page. A cache hit shows the earlier results as
			// they were and does not apply args again.
			newPage.setContent(args);
		}

		this._setMainPage(newPage);
	}
	
	/**
	 * Same license gate, leading to a new context view filled from args.
	 */
	public void showContextView(final ContextView.ContentParams args)
	{
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showContextView2(args);
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}
	
	/**
	 * A new ContextView is built on every call. setContent runs only after the page has become
	 * _content and been attached.
	 */
	public void showContextView2(ContextView.ContentParams args)
	{
		if (!this._updateCurrentPageURI()){
			return;
		}
		
		ContextView.ContextViewParams params = new ContextView.ContextViewParams();
		params.controller = this.controller;
		ContextView newPage = new ContextView(params);
		
		this._setMainPage(newPage);
		
		newPage.setContent(args);
	}
	
	/**
	 * Same license gate, leading to the test view.
	 */
	public void showTestView()
	{	
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showTestView2();
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}

	public void showTestView2()
	{
		if (!this._updateCurrentPageURI()){
			return;
		}
		
		// Built with null parameters, so this page receives no controller.
		TestView newPage = new TestView(null);

		this._setMainPage(newPage);
	}
	
	/**
	 * Same license gate, leading to the compare-contexts view.
	 */
	public void showCompareContextsView(final CompareContextsView.CompareContextsViewContentParams args)
	{
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showCompareContextsView2(args);
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}

	/**
	 * A new CompareContextsView is built each time, attached first and then filled from args.
	 */
	public void showCompareContextsView2(CompareContextsView.CompareContextsViewContentParams args)
	{
		if (!this._updateCurrentPageURI()){
			return;
		}
		CompareContextsView.CompareContextsViewParams params = new CompareContextsView.CompareContextsViewParams();
		params.controller = this.controller;
		CompareContextsView newPage = new CompareContextsView(params);
		
		this._setMainPage(newPage);
		
		newPage.setContent(args);
	}
	
	/**
	 * Same license gate. All three arguments are captured for the deferred call.
	 */
	public void showElementView(final VersionableDTO subElements, final String elementType, final FilesFoldersView.ContentArgs tabArgs)
	{		
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showElementView2(subElements, elementType, tabArgs);
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}
	
	/**
	 * Sets flags on the caller's tabArgs object before handing it and subElements to a new
	 * FilesFoldersView.
	 */
	public void showElementView2(final VersionableDTO subElements, final String elementType, final FilesFoldersView.ContentArgs tabArgs)
	{
		if (!this._updateCurrentPageURI()){
			return;
		}
				
		FilesFoldersView.FilesFoldersViewParams params = new FilesFoldersView.FilesFoldersViewParams();
		params.controller = this.controller;
		FilesFoldersView newPage = new FilesFoldersView(params);
		
		this._setMainPage(newPage);
		
		// "component" sets isComponent and "item" sets isOther; any other elementType leaves both
		// flags as they arrived.
		if(elementType == "component"){
			tabArgs.isComponent = true;
		}
		else if (elementType == "item"){
			tabArgs.isOther = true;
		}
		
		newPage.setContent(tabArgs, subElements);
	}
	
	/**
	 * Same license gate, leading to a new component view.
	 */
	public void showComponent(final ComponentView.ComponentContentParams args)
	{
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showComponent2(args);
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}

	/**
	 * The new ComponentView receives a ContextView.ContextViewParams carrying the controller, and
	 * its content is set after it is attached.
	 */
	public void showComponent2(ComponentView.ComponentContentParams args)
	{
		if (!this._updateCurrentPageURI()){
			return;
		}
		
		ContextView.ContextViewParams params = new ContextView.ContextViewParams();
		params.controller = this.controller;
		ComponentView newPage = new ComponentView(params);
		
		this._setMainPage(newPage);
		
		newPage.setContent(args);
	}

	/**
	 * Same license gate, leading to component history.
	 */
	public void showComponentHistory(final HistoryPlusDTO historyPlusDTO)
	{
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showComponentHistory2(historyPlusDTO);
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}

	/**
	 * Component history, item history, change set and change set item all use a new
	 * StreamWorkspaceView. Only the flag set on the content parameters tells the view which of
	 * them to render.
	 */
	public void showComponentHistory2(HistoryPlusDTO historyPlusDTO) {
		if (!this._updateCurrentPageURI()){
			return;
		}
		StreamWorkspaceView.StreamWorkspaceParams params = new StreamWorkspaceView.StreamWorkspaceParams();
		params.controller = this.controller;
		StreamWorkspaceView newPage = new StreamWorkspaceView(params);
		this._setMainPage(newPage);
		
		StreamWorkspaceView.StreamWorkspaceContentParams args = new StreamWorkspaceView.StreamWorkspaceContentParams();
		args.isComponentHistory = true;
		
		newPage.setContent(args, historyPlusDTO);
	}
	
	/**
	 * Same license gate, leading to item history.
	 */
	public void showItemHistory(final HistoryPlusDTO historyPlusDTO)
	{
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showItemHistory2(historyPlusDTO);
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}

	/**
	 * Same as showComponentHistory2, except that isItemHistory is the flag set.
	 */
	public void showItemHistory2(HistoryPlusDTO historyPlusDTO)
	{
		if (!this._updateCurrentPageURI()){
			return;
		}
		StreamWorkspaceView.StreamWorkspaceParams params = new StreamWorkspaceView.StreamWorkspaceParams();
		params.controller = this.controller;
		StreamWorkspaceView newPage = new StreamWorkspaceView(params);
		this._setMainPage(newPage);
		
		StreamWorkspaceView.StreamWorkspaceContentParams args = new StreamWorkspaceView.StreamWorkspaceContentParams();
		args.isItemHistory = true;
		
		newPage.setContent(args, historyPlusDTO);
	}
	
	/**
	 * Same license gate, leading to the change set view; the three arguments are used inside the
	 * callback.
	 */
	public void showChangeSetView(ChangeSetPlusDTO changeSetPlusDTO,
			String contextItemId, String contextItemType)
	{
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showChangeSetView2(changeSetPlusDTO, contextItemId, contextItemType);
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}

	/**
	 * Shows a change set in a new StreamWorkspaceView marked isChangeSet. contextItemId and
	 * contextItemType are not passed on to the view here.
	 */
	public void showChangeSetView2(ChangeSetPlusDTO changeSetPlusDTO,
			String contextItemId, String contextItemType)
	{
		if (!this._updateCurrentPageURI()){
			return;
		}
		StreamWorkspaceView.StreamWorkspaceParams params = new StreamWorkspaceView.StreamWorkspaceParams();
		params.controller = this.controller;
		StreamWorkspaceView newPage = new StreamWorkspaceView(params);
		this._setMainPage(newPage);
		
		StreamWorkspaceView.StreamWorkspaceContentParams args = new StreamWorkspaceView.StreamWorkspaceContentParams();
		args.isChangeSet = true;
		
		newPage.setContent(args, changeSetPlusDTO);
	}

	/**
	 * Same license gate, leading to a single changed item.
	 */
	public void showStateContent(final VersionableDTO versionableDTO)
	{
		this.checkLicense().addCallback(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this.showStateContent2(versionableDTO);
				return true;
			}
			
		}).addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}
	
	/**
	 * Shows one versionable in a new StreamWorkspaceView marked isChangeSetItem.
	 */
	public void showStateContent2(VersionableDTO versionableDTO) {
		if (!this._updateCurrentPageURI()){
			return;
		}
		StreamWorkspaceView.StreamWorkspaceParams params = new StreamWorkspaceView.StreamWorkspaceParams();
		params.controller = this.controller;
		StreamWorkspaceView newPage = new StreamWorkspaceView(params);
		
		if(versionableDTO.workspace != null && versionableDTO.workspace.itemId != null){
			this._setMainPage(newPage);
		}else{
			this._setMainPage(newPage);
		}
		
		StreamWorkspaceView.StreamWorkspaceContentParams args = new StreamWorkspaceView.StreamWorkspaceContentParams();
		args.isChangeSetItem = true;

		newPage.setContent(args, versionableDTO);
	}
	
	/**
	 * Asks the current page, if it supports it, to scroll to the diff node with the given ID.
	 * @param diffId
	 */
	public void scrollToDiffInChangeset(String diffId){
		// The function is found by name, so pages that do not define scrollToDiffInChangeset are
		// skipped without error.
		if(_content != Undefined.VALUE()){
			IJSFunction scrollToDiffInChangeset = Functions.getUnscopedFunction(_content, "scrollToDiffInChangeset");
			if(scrollToDiffInChangeset != Undefined.VALUE()){
				Functions.callScoped(scrollToDiffInChangeset, _content, new Object[]{diffId});
			}
		}
	}
	
	/**
	 * Forwards the page size only when the current page defines setHistoryPageSize; otherwise the
	 * call has no effect.
	 */
	public void setHistoryPageSize(int pageSize){
		if (util.hasValue(_content)) {
			IJSFunction setHistoryPageSize = Functions.getUnscopedFunction(_content, "setHistoryPageSize");
			if (setHistoryPageSize != Undefined.VALUE()) {
				Functions.callScoped(setHistoryPageSize, _content, new Object[]{pageSize});
			}
		}
	}
	
	/**
	 * The controller
	 */
	public ScmPageController getController()
	{
		return this.controller;
	}
	
	/**
	 * Carries only the standard widget parameters; the constructor reads nothing from it.
	 */
	public static class ScmPageViewParam extends _Widget._WidgetParameters {}
	
	/**
	 * Both caches are created here, so they exist before postCreate and before any show method
	 * reads them.
	 */
	public ScmPageView(ScmPageViewParam params)
	{
		this._pagesCache = new JSMap<_Widget>();
		this._searchResultPageCaches = new JSMap<SearchResultPage>();
		
		this.messages = utilNative.messages;
	}
	
	
	/**
	 * Subscribes by method name: pageLoaded messages reach _addRecent, and initMenu messages hand
	 * over the menu instance.
	 */
	public void postCreate()
	{
		// ---- Subscribe to Events
		dojo.subscribe("/com/ibm/team/scm/web/pageLoaded", this, "_addRecent");
		dojo.subscribe("/com/ibm/team/scm/web/initMenu", this, "_initMenu");
		
		
		// Controller
		ScmPageController.ScmPageControllerParams params = new ScmPageController.ScmPageControllerParams();
		params.scmView = this;
		// The controller is given this view, and pages built later receive the same controller.
		this.controller = new ScmPageController(params);
		this._content = null;
		this._lastCurrentPageURI = null;
		
		// Register Actions
		ActionRegistry actionRegistry = PlatformUI.getWorkbench().getActionRegistry();
		// Each name is registered as "com.ibm.team.scm." plus the name (for example
		// "com.ibm.team.scm.showStreams") and bound to the controller method of that same name.
		String[] actions = new String[] {
			"welcome",
			"showStreams",
			"showWorkspaces",
			"showLocks",
			"advancedSearch",
			"runSearch",
			"browseStream",
			"browseWorkspace",
			"browseSnapshot",
			"browseElement",
			"viewComponentHistory",
			"viewChangeSet",
			"viewChangeSetItem",
			"viewItemHistory",
			"compareContexts",
			"viewComponent",
			"test"
		};
		for (int i=0; i<actions.length; i++)
			actionRegistry.registerAction("com.ibm.team.scm." + actions[i], this.controller, actions[i]);
		
		// Starts the license check while the view is created, so a denied user sees the message
		// before asking for any page. A successful result is simply cached.
		this.checkLicense().addErrback(new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}
	
	/**
	 * Checks once whether the user has read access to the SCM web UI and remembers the result.
	 */
	public Deferred<Boolean> checkLicense()
	{
		// Every call returns a new Deferred, and every caller attaches its own handlers to it.
		final Deferred<Boolean> d = new Deferred<Boolean>();
		
		// Hides any earlier status message, so a stale error does not remain beside the page about
		// to be shown.
		this.clearStatusMessage(); 
		
		// Only the first completed check contacts the server. Calls made before a response arrives
		// each post their own request, because _licenseChecked is set only inside the handlers.
		if (!this._licenseChecked) {

			IServiceResponseCallback<String> successHandler = new IServiceResponseCallback<String>() {
				public void invoke(String success) {
					PlatformUI.getWorkbench().hideMessageArea();
					
					_hasLicense = true;
					_licenseChecked = true;

					d.callback(true);
				}
			};
			
			IServiceResponseCallback<TeamRepositoryExceptionData> failureHandler = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData error) {
					PlatformUI.getWorkbench().hideMessageArea();
					_hasLicense = false;
					_licenseChecked = true;
					
					d.errback(error);
				}
			};
			
			ServiceResponseHandler<String> responseHandler = new ServiceResponseHandler<String>(successHandler, failureHandler);

			// Show a message while the check runs
			PlatformUI.getWorkbench().showMessage(this.messages.ScmPageView_checking_license);   
			// The workbench message shown just before this is hidden by both handlers, whichever
			// way the request ends.
			ScmClient.postAssertWebUiReadAccess(responseHandler);
		} else {
			// Answers from the cached result and settles the Deferred before returning it. Dojo
			// runs handlers added to an already settled Deferred right away, so callers behave the
			// same either way.
			if (!_hasLicense){
				d.errback(false);
			} else {
				d.callback(true);
			}
		}
		return d;
	}	
	
	/**
	 * A null parentNode means the top status area. The one message box is moved, by destroying and
	 * recreating it, whenever it must appear under a different parent.
	 */
	public void displayStatusMessage(String message, MessageBox.Type statusType, HTMLElement parentNode){
		if(parentNode == null){
			parentNode = this._statusArea;
		}
		if(this._statusMessageBox == null){
			this._createStatusMessageBox(parentNode);
		}else if(this._statusMessageBox.domNode == null || this._statusMessageBox.domNode.parentNode != parentNode){
			//Destroy and recreate the status message box if it is not showing in the required location
			this._statusMessageBox.destroy(true);
			this._createStatusMessageBox(parentNode);
		}
		MessageBox.ShowMessageParams msgParm = new MessageBox.ShowMessageParams(message);
		msgParm.type = statusType;
		this._statusMessageBox.showMessage(msgParm);
	}
	
	/**
	 * Creates a fresh MessageBox and appends its node under parentNode; callers handle destroying
	 * any previous box.
	 */
	private void _createStatusMessageBox(HTMLElement parentNode){
		this._statusMessageBox = new MessageBox();
		parentNode.appendChild(this._statusMessageBox.domNode);
	}
	
	/**
	 * Hides the text but keeps the box, so the next displayStatusMessage can reuse it.
	 */
	public void clearStatusMessage(){
		if(this._statusMessageBox != null){
			this._statusMessageBox.hideMessage();
		}
	}
	
 	/**
 	 * Stores the item in the view history under this application's URI, the item's type and the
 	 * name of the current process area taken from the app context. It also tells the menu, but
 	 * only after the menu has announced itself through the initMenu topic.
 	 */
 	private void _addRecent(viewHistory.ViewHistoryItemParameters item) {
		viewHistory.ViewHistoryQueryParameters query = new viewHistory.ViewHistoryQueryParameters();
		query.application = util.APPLICATION_ABOUT_URI;
		query.type = item.type;
		query.project = ((ProcessClient.ProcessAreaDTO)context.get()).name;
		viewHistory.put(query, item);
		if (this._menu != null) {
			this._menu._addRecent(item);
		}
	}
	
	/**
	 * Receives the menu published on the initMenu topic; until then _menu is null and recent items
	 * are not forwarded to it.
	 */
	private void _initMenu(ScmComponentMenu m) {
		this._menu = m;
	}

	/**
	 * Shows the welcome page once the license check has passed.
	 */
	public void _showMainPage(final ScmPageController.WelcomeParams params)
	{
		// Unlike the other gates, the callback and errback are added as a pair at one step. An
		// error thrown while building the welcome page therefore does not reach this errback.
		this.checkLicense().addCallbacks(new IDeferredHandler<Boolean>() {
			@Override
			public Boolean handle(Boolean result) {
				ScmPageView.this._showMainPage2(params);
				return true;
			}
		}, new IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				if (!_hasLicense){
					ScmPageView.this.displayStatusMessage(messages.ScmPageView_No_Read_Access, MessageBox.Type.Error, ScmPageView.this._statusArea);
				}
				return error;
			}
		});
	}

	/**
	 * An error passed in the parameters is shown in place of the welcome page. The current page
	 * stays and the stored URI is not updated.
	 */
	public void _showMainPage2(ScmPageController.WelcomeParams params) {
		if (params.error != null) {
			this.displayError(params.error);
			return;
		}
		
		if (!this._updateCurrentPageURI()){
			return;
		}
		
		ScmWelcomePage newPage = new ScmWelcomePage();
		
		this._setMainPage(newPage);
	}
	
	/**
	 * Native binding to dojo.hash. With true as the second argument, the current history entry is
	 * replaced rather than a new one added.
	 */
	@Stub(value="dojo", noRequires = true)
	public static class dojoMissing
	{
		private static native String hash(String url, boolean doNotPush);
	}
	
	
	/**
	 * Returns true only when there is a current page and a remembered URI, and the page still
	 * exists after the hash is reset.
	 */
	public boolean _showCurrentPage()
	{
		if (this._content != null && this._lastCurrentPageURI != null){
			String[] urlParts = JSStrings.split(this._lastCurrentPageURI, "#");
			// "web#action=x" splits into ["web", "action=x"], giving "action=x". A URI without '#'
			// gives an empty hash.
			String hash = urlParts.length < 2 ? "" : urlParts[1];
			dojoMissing.hash(hash, true);
			
			// we dont know when dojo triggers the onHashChanged
			// so check if _content is still there.
			if (this._content != null){
				return true;
			} 
		}
		return false;
	}
	
	/**
	 * Always records the browser href first. It returns false only when the current page defines
	 * getCurrentURI and that function returns exactly the browser's href, meaning the requested
	 * page is already shown.
	 */
	private boolean _updateCurrentPageURI(){
		this._lastCurrentPageURI = BrowserEnvironment.window.location.href;

		// Only continue if the current page reports a URI different from the browser's
		if (this._content != null){
			IJSFunction getCurrentURI = (IJSFunction) Functions.getUnscopedFunction(this._content, "getCurrentURI");			
			if (getCurrentURI != Undefined.VALUE()){
				String backPageURI = (String) Functions.callScoped(getCurrentURI, this._content, new Object[0]);
				
				// If the page reports "web#a" while the browser is at "web#b", this returns true
				// and the new page is built.
				if(backPageURI != BrowserEnvironment.window.location.href)
					return true;
				else
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Calls _updateCurrentPageURI only to record the href; its result is ignored here. A page
	 * found in either cache is detached so it can be reattached intact later, and any other page
	 * is destroyed together with its DOM.
	 */
	private void _setMainPage(_Widget pageWidget)
	{	
		this._updateCurrentPageURI();
		if (util.hasValue(this._content))
		{			
			// Don't destroy pages that are in the page cache
			boolean cached = false;
			
			// Search through the content cache.
			String[] pageKeys = this._pagesCache.keys();
			for (int k = 0; k < pageKeys.length; k++)
			{
				if (this._content == this._pagesCache.get(pageKeys[k]))
				{
					cached = true;
					break;
				}
			}
			
			if(!cached)
			{
				// Search through the search result page cache.
				pageKeys = this._searchResultPageCaches.keys();
				for (int k = 0; k < pageKeys.length; k++)
				{
					if (this._content == this._searchResultPageCaches.get(pageKeys[k]))
					{
						cached = true;
						break;
					}
				}
			}
			
			if (!cached)
			{
				// Destroy the page that is not cached
				this._content.destroy(false);
			}
			else
			{
				// Remove the current view from the App container
				this._appContainer.removeChild(this._content.domNode);
			}
		}
			
		// Add the new page to the application container
		this._content = pageWidget;
		// A page without a domNode still becomes _content but is not attached to the container.
		if (this._content.domNode != Undefined.VALUE())
			this._appContainer.appendChild(this._content.domNode);
		
		this.scrollToTop();
		
	}
	
	/**
	 * Scrolls the browser window back to its top-left corner, so a newly set page or error message
	 * opens at the start.
	 */
	public void scrollToTop(){
		BrowserEnvironment.window.scrollTo(0, 0);
	}

	/**
	 * Destroys each page in _pagesCache with the same preserveDom flag and empties that cache
	 * before the widget's own teardown.
	 */
	public void destroy(boolean preserveDom)
	{
		// Destroy any cached pages
		String[] keys = this._pagesCache.keys();
		for (int i=0; i<keys.length; i++){
			this._pagesCache.get(keys[i]).destroy(preserveDom);
			this._pagesCache.remove(keys[i]);
		}
		super.destroy(preserveDom);
	}

}
