/*
 * Builds the source-control component menu: a fixed block of navigation links, followed by two
 * recent-item sections filled from the view history of the current project area. Creation first
 * asks the server whether git entries are hidden, and the items are built only after that answer
 * or a failure arrives; on failure the git entries are shown. Static entries are counted so that
 * each recent section can work out its insert position, and the files/folders section is placed
 * after the scm section, so the scm section must be set up first. Hrefs map to menu items in
 * _items, which getSelected matches against the URL hash, and per-type parallel arrays of items
 * and hrefs keep each recent list newest first with at most ten entries.
 */
package com.ibm.team.scm.web.ui.internal.navigation;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.MenuItem;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.app._ComponentMenu;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;

public class ScmComponentMenu extends _ComponentMenu
{

	private static Messages messages = utilNative.messages;

    /**
     * Upper bound on entries in each recent section; it is also the view-history query size and
     * the count at which the title switches to the maximum message.
     */
    public static final int MAX_RECENT_ITEMS = 10;

    /**
     * These type strings are the view-history query types and also the keys of every per-type map
     * below.
     */
    public final static String SCM_VIEW_HISTORY_TYPE = "com.ibm.team.scm";
    public final static String SCM_FILES_FOLDERS_VIEW_HISTORY_TYPE = "com.ibm.team.scm.filesFolders";

	/**
	 * Maps each href, static or recent, to its menu item; getSelected searches its keys, and
	 * removing a recent entry drops its key.
	 */
	private JSMap<MenuItem> _items = new JSMap<MenuItem>();

    /**
     * Number of static titles and items added so far, the base offset used by _getIndex; being
     * static, it belongs to the class rather than to one menu.
     */
    private static int _staticItemsCount = 0;

    // we're declaring it just so that we have a reference to destroy it
    private MenuItem[] _staticItems = new MenuItem[0];

    /**
     * Per view-history type, the title item whose label shows the entry count.
     */
    private JSMap<MenuItem> _recentTitle = new JSMap<MenuItem>();

	/**
	 * Per type, the loading placeholder shown until the history query answers; it is set to null
	 * once removed, and _getIndex relies on that.
	 */
	private JSMap<MenuItem> _recentLoading = new JSMap<MenuItem>();

	/**
	 * Per type, the recent items newest first; index i here matches index i of _recentHrefs.
	 */
	private JSMap<MenuItem[]> _recentItems = new JSMap<MenuItem[]>();

	/**
	 * Per type, the hrefs parallel to _recentItems, used for the duplicate check and to find the
	 * _items key on removal.
	 */
	private JSMap<String[]> _recentHrefs = new JSMap<String[]>();
	
	private Boolean hideGitMenuOptions = null;

	/**
	 * The menu stays empty while the request is outstanding, because both callbacks hand off to
	 * postCreate0.
	 */
	public void postCreate()
	{
		// Asks the server whether git menu options are hidden, then builds the menu
	    ServiceResponseHandler.IServiceResponseCallback<String> onSuccess = 
            			new ServiceResponseHandler.IServiceResponseCallback<String>() {
	    						@Override
	    						public void invoke(String data)
	    						{
	    							Console.log("Request completed successfully @ " +  ((new JSDate()).getTime()));
	    							boolean status = false;
	    							// Any defined, non-null string is compared case-insensitively,
	    							// so "TRUE" hides the options; anything else leaves them
	    							// shown.
	    							if (Undefined.isDefined(data) && data != null  && dojo.isString(data))
	    								{
	    									status = ("true" == data.toLowerCase());
	    								}
	    							// Stored in util because postCreate0 reads the flag back from
	    							// there.
	    							util.setHideGitMenuOptions(status);
	    							ScmComponentMenu.this.postCreate0();
	    						}
            			};
	    ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = 
				new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
    						@Override
							public void invoke(TeamRepositoryExceptionData data)
    						{
    							Console.log("Request completed with failure @ " +  ((new JSDate()).getTime()));
    							//Default to showing git options in scm in case of failure. 
    							util.setHideGitMenuOptions(false);
    							ScmComponentMenu.this.postCreate0();
    						}
    	};
	    Console.log("Request Start @ " +  ((new JSDate()).getTime()));
        ServiceResponseHandler<String> handler = new ServiceResponseHandler<String>(onSuccess, onFailure);
        ScmClient.getHideGitMenuOptions(handler); 
        Console.log("Request placed @ " +  ((new JSDate()).getTime()));
	}
	
	/**
	 * With git options shown, eleven static entries are added (three titles, eight items); with
	 * them hidden, seven. Each entry is counted in _staticItemsCount before the history queries
	 * start.
	 */
	public void postCreate0(){
		boolean hideGitMenuOptions = util.getHideGitMenuOptions();
        // welcome page
        _addStaticMenuItem(messages.Scm_welcome_page_title, 
            util.getIconUrl("scm", null).imageLocation,
            "#action=com.ibm.team.scm.welcome",
            MenuItemWrapHint.NO_WRAP);
        
    if(!hideGitMenuOptions)
        {
          // Git welcome page
          _addStaticMenuItem(messages.Git_welcome_page_title, 
              util.getIconUrl("gitWelcome", null).imageLocation, 
              "#action=com.ibm.team.git.web.ui.action.view_welcome",
              MenuItemWrapHint.NO_WRAP);            
        }

        // queries
        _addStaticTitle(messages.Component_menu_group_queries);

        _addStaticMenuItem(messages.Component_Menu_Streams, util.getIconUrl("streams", null).imageLocation,
            "#action=com.ibm.team.scm.showStreams",
            MenuItemWrapHint.NO_WRAP);

        // add workspaces menu item. 
        _addStaticMenuItem(messages.Component_Menu_Workspaces, util.getIconUrl("workspaces", null).imageLocation,
            "#action=com.ibm.team.scm.showWorkspaces",
            MenuItemWrapHint.NO_WRAP);
        
        if(!hideGitMenuOptions)
        {
          // add git repositories menu item. 
          _addStaticMenuItem(messages.Component_Menu_Git_Repositories, util.getIconUrl("gitRepository", null).imageLocation,
              "#action=com.ibm.team.git.web.ui.action.browse_registered_git_repositories",
              MenuItemWrapHint.NO_WRAP);            
        }      
        
        _addStaticMenuItem(messages.Search_scope_locks, util.getIconUrl("lock", null).imageLocation,
            "#action=com.ibm.team.scm.showLocks",
            MenuItemWrapHint.NO_WRAP);

        // search
        _addStaticTitle(messages.Component_Menu_Search);

        _addStaticMenuItem(messages.Component_Menu_Advanced_Search, util.getIconUrl("search", null).imageLocation,
            "#action=com.ibm.team.scm.advancedSearch",
            MenuItemWrapHint.NO_WRAP);
        
       
        if(!hideGitMenuOptions)
        {
          // git
          _addStaticTitle(messages.Component_Menu_Authorize);

          // add Authorization menu item
          _addStaticMenuItem(messages.Component_Menu_Git_Connection, util.getIconUrl("gitAuthorize", null).imageLocation,
              "#action=com.ibm.team.git.web.ui.action.authorize_git_repository",
              MenuItemWrapHint.NO_WRAP);
        }

        // recent items
        _initViewHistoryItems(SCM_VIEW_HISTORY_TYPE);
        
        // Must follow the scm call: _getIndex for files/folders reads the scm item list, which
        // exists only after _initRecent has run for scm.
        _initViewHistoryItems(SCM_FILES_FOLDERS_VIEW_HISTORY_TYPE);
        

        //publish scope: init_menu, event: postCreate
        dojo.publish("/com/ibm/team/scm/web/initMenu", new Object[]{this});
	}

	/**
	 * Titles count toward _staticItemsCount like items, since both take a menu position ahead of
	 * the recent sections.
	 */
	private void _addStaticTitle(String title)
	{
        MenuItem queriesItem = (MenuItem)this.addTitle(title, new MenuItemParameters());
        // Kept in _staticItems so destroy can release it.
        JSArrays.push(_staticItems, queriesItem, new MenuItem[0]);
        _staticItemsCount++;
	}

	private void _addStaticMenuItem(String label, String iconURI,
            String href, int wrapHint)
	{

        MenuItemParameters welcomeParams = new MenuItemParameters();
        welcomeParams.label = label;
        welcomeParams.icon = iconURI;
        welcomeParams.href = href;
        welcomeParams.wrapHint = wrapHint;

        MenuItem welcomeItem = (MenuItem)this.addItemByArgs(welcomeParams);
        // Registering the href lets getSelected pick this entry when the hash contains it.
        this._items.put(welcomeParams.href, welcomeItem);

        JSArrays.push(_staticItems, welcomeItem, new MenuItem[0]);
        _staticItemsCount++;
	}

    /**
     * The title starts with no count and is inserted at _getIndex(type).
     */
    private void _addRecentTitle(String type, int wrapHint)
    {
    	String label = _getRecentTitleLabel(type, 0);
        MenuItemParameters itemParams = new MenuItemParameters();
        itemParams.insertIndex = _getIndex(type);
        itemParams.wrapHint = wrapHint;
        this._recentTitle.put(type, (MenuItem)this.addTitle(label, itemParams));
    }

    private String _getRecentTitleLabel(String type, int count)
    {
        //title
    	String label = "<b>" + (type == "com.ibm.team.scm" ? messages.Component_menu_group_recent : 
    									messages.Component_menu_group_recent_fileFolder)+ 
        					"</b>";
    	String countMessage = "";
    	
    	// Example: count 10 appends the max message with "10" substituted; count 3 appends " (3)";
    	// count 0 appends nothing, which is how the title starts.
    	if(count == MAX_RECENT_ITEMS)
    	{
        	countMessage = " " + JSStrings.substitute(messages.Component_menu_group_max, 
        			new String[]{JSNumbers.toString(count)});
    	}
    	else if (count != 0)
    	{
    		countMessage = " (" + count + ")";
    	}

        label += countMessage;
        return label;
    }

    /**
     * Position for the next item in a type's section. Example: with 7 static entries the scm
     * section inserts at 8; the files/folders section, with 3 scm items and the scm loading item
     * already removed, inserts at 7 + 1 + 3 + 1 = 12.
     */
    private int _getIndex(String type)
    {
    	int index;

    	index = this._staticItemsCount;
    	index++; // for 'recent' menu item
    	// file/folder recent items come after the scm recent items
    	if (type == "com.ibm.team.scm.filesFolders")
    	{
    		index += this._recentItems.get("com.ibm.team.scm").length;
	    	index++; //for RECENT ITEMS title
	    	// The scm loading item takes a position until its query answers, so the offset grows
	    	// by one while it is present.
	    	if (this._recentLoading.get("com.ibm.team.scm") != null)
	    	{
	    		index ++; //for loading item
	    	}
    	}

    	return index;
    }

    private void _updateRecentTitleCount(String type, int count)
    {
        String label = _getRecentTitleLabel(type, count);
        // The existing title widget is relabelled in place rather than replaced.
        this._recentTitle.get(type).set("label", label);
    }

    /**
     * Shows the title and loading item at once, then asks view history for up to ten entries of
     * this type in the current project area; the context must hold a process area DTO.
     */
    private void _initViewHistoryItems(final String type)
    {
        _initRecent(type);
        final viewHistory.ViewHistoryQueryParameters queryParams = new viewHistory.ViewHistoryQueryParameters();
        queryParams.application = util.APPLICATION_ABOUT_URI;
        queryParams.type = type;
        queryParams.project =  ((ProcessClient.ProcessAreaDTO)context.get()).name;
        queryParams.size = MAX_RECENT_ITEMS;
        final ScmComponentMenu componentMenu = this;


        Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters> successHandler = new Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters>()
        {
            @Override
            public final viewHistory.ViewHistoryGetCallbackParameters handle(viewHistory.ViewHistoryGetCallbackParameters history)
            {
                // remove loading item
                int index = getMenuItemIndex(ScmComponentMenu.this._recentLoading.get(type));
                // The handler treats -1 as the loading item no longer being a child of the menu,
                // and then skips removal.
                if (index != -1)
                {
                    ScmComponentMenu.this.remove(index);
                    ScmComponentMenu.this._recentLoading.put(type, null);
                }

                // recent == 0 -> remove Recent Title
                if (history.items.length == 0)
                {
                	// With no history the title sits just before where the loading item was, at
                	// index - 1, so the whole section disappears.
                	ScmComponentMenu.this.remove(index -1);
                }

                // Each _addRecent inserts at the top of the section, so reversing first puts the
                // first item of the response on top. Example: [A, B, C] is added as C, B, A,
                // leaving A, B, C.
                JSArrays.reverse(history.items);
                for (int i = 0; i < history.items.length; i++)
                {
                    componentMenu._addRecent(history.items[i]);
                }
                // Returned so later callbacks on the deferred get the same result.
                return history;
            }
        };

        Deferred.IDeferredHandler<JSError> errorHandler = new Deferred.IDeferredHandler<JSError>()
        {
            @Override
            public JSError handle(JSError error)
            {
                // Errors are only logged; the title and loading item stay in the menu.
                Console.log("[SCM]Error fetching viewHistory: " + error);
                return error;
            }
        };
        Deferred<viewHistory.ViewHistoryGetCallbackParameters> deferred = viewHistory.get(queryParams);
        deferred.addCallback(successHandler);
        deferred.addErrback(errorHandler);

    }

	public MenuItem getSelected()
	{
		// Prefixed with the fragment separator so it can match keys that are written with it.
		String hash = util.URI_FRAGMENT_SEPARATOR + dojo.hash();

		MenuItem selected = null;

		String[] keys = this._items.keys();
		for (int i = 0; i < keys.length; i++)
		{
			// The first key found inside the hash wins; a substring match also covers hashes with
			// extra parameters. Returns null when no key matches.
			if (hash.indexOf(keys[i]) != -1)
			{
				selected = this._items.get(keys[i]);
				break;
			}
		}

		return selected;
	}

	/**
	 * Moves an entry to the top of its section. A matching href is removed first so it never
	 * appears twice; otherwise, if the section is full, the bottom, oldest entry is dropped.
	 * Example: a full section of ten gets a new href: entry 9 is removed, the new one goes to
	 * index 0, and the title shows the maximum message.
	 */
	public void _addRecent(viewHistory.ViewHistoryItemParameters historyItem)
	{
		MenuItem[] recentItems = this._recentItems.get(historyItem.type);
		String[] hrefs = this._recentHrefs.get(historyItem.type);

		// Check duplication
		for (int i = 0; i < recentItems.length; i++)
		{
			if (hrefs[i] == historyItem.data)
			{
				_removeRecentImpl(historyItem.type, i);
				break;
			}
		}

		if (recentItems.length == MAX_RECENT_ITEMS)
		{
			_removeRecentImpl(historyItem.type, recentItems.length -1);
		}

		_addRecentImpl(historyItem);

		// The title count and the highlighted entry are refreshed after each change.
		this._updateRecentTitleCount(historyItem.type, recentItems.length);

		this.updateSelected();
	}

	/**
	 * Both lists must exist before _getIndex or _addRecent reads them; the loading item goes at
	 * the section's first position.
	 */
	private void _initRecent(final String type)
	{
	    this._recentItems.put(type, new MenuItem[0]);
		this._recentHrefs.put(type, new String[0]);

		this._addRecentTitle(type, type == "com.ibm.team.scm" ? MenuItemWrapHint.FORCE_WRAP : MenuItemWrapHint.NO_WRAP);

		// add loading item
		this._recentLoading.put(type, (MenuItem)this.addLoading(this._getIndex(type)));

	}

	private void _addRecentImpl(viewHistory.ViewHistoryItemParameters historyItem)
	{
		MenuItemParameters itemParams = new MenuItemParameters();
		// Escaped because menu labels render markup, as the bold title shows, while history labels
		// come from stored data.
		itemParams.label = Html.escape(historyItem.label);
		itemParams.icon = historyItem.iconUri;
		itemParams.href = historyItem.data;
		MenuItem item = (MenuItem)this.addItemByArgs(itemParams, _getIndex(historyItem.type));

		this._items.put(historyItem.data, item);
		// Both arrays gain the entry at index 0, keeping items and hrefs aligned with menu order,
		// newest first.
		JSArrays.unshift(this._recentItems.get(historyItem.type), item, new MenuItem[0]);
		JSArrays.unshift(this._recentHrefs.get(historyItem.type), historyItem.data, new String[0]);
	}

	/**
	 * The caller must pass a valid index for the type. Splicing both arrays at the same index
	 * keeps them parallel.
	 */
	private void _removeRecentImpl(String type, int index)
	{
		String[] hrefs = this._recentHrefs.get(type);
		String href = hrefs[index];

		MenuItem[] recentItems = this._recentItems.get(type);
		MenuItem item = recentItems[index];

		this.remove(item);
		item.destroy(true);

		this._items.remove(href);

		JSArrays.splice(recentItems, index, 1);
		JSArrays.splice(hrefs, index, 1);
	}

	/**
	 * Reads the child position from the inner _menu widget; callers treat -1 as absent.
	 */
	@Inline("this._menu._getIndexOfChild(${menuItem})")
	private native int getMenuItemIndex(_Widget menuItem);

	/**
	 * Releases static items, both titles and all recent items one by one, then clears the menu
	 * before the parent destroy.
	 */
	@Override
	public void destroy(boolean preserveDom)
	{
        int i = 0;
	    for (i = 0; i < _staticItems.length; i++)
		{
            this._staticItems[i].destroy(preserveDom);
               // Nulled so the array no longer refers to the destroyed widget.
               this._staticItems[i] = null;
		}

	    // destroy title items
        MenuItem recentTitle = this._recentTitle.get(SCM_VIEW_HISTORY_TYPE);
        // A title is undefined in the map if its section was never set up.
        if(recentTitle != Undefined.VALUE())
            recentTitle.destroy(preserveDom);

        recentTitle = this._recentTitle.get(SCM_FILES_FOLDERS_VIEW_HISTORY_TYPE);
        if(recentTitle != Undefined.VALUE())
            recentTitle.destroy(preserveDom);

        // destroy recent items
        MenuItem[] recentItems = this._recentItems.get(SCM_VIEW_HISTORY_TYPE);
		for (i = 0; i < recentItems.length; i++)
		{
            recentItems[i].destroy(preserveDom);
		}

		recentItems = this._recentItems.get(SCM_FILES_FOLDERS_VIEW_HISTORY_TYPE);
		for (i = 0; i < recentItems.length; i++)
		{
            recentItems[i].destroy(preserveDom);
		}

        // have to destroy the sub menu items and clear references first
		this.clear();

		super.destroy(false);
	}
}
