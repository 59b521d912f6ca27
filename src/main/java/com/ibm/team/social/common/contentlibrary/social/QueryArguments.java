/*
 * Carries the inputs of one social lookup. The constructor fixes the list, view, tag, search term
 * and search-method id, and those five have no setters. Extra arguments, user id, user email and
 * cache duration are optional and are set afterwards through setters; until then the strings read
 * as null and the duration as 0.
 */
package com.ibm.team.social.common.contentlibrary.social;

/**
 * Holds all the essential information necassary to perform a social lookup
 */
public class QueryArguments {
	/**
	 * 
	 * @param tag The tag to search for
	 */
	public QueryArguments(String listId,
							String viewId,
							String tag,
							String searchTerm, 
							String searchMethodId) {
		// Parameters arrive as listId, viewId, tag, searchTerm, searchMethodId but are stored in a
		// different order, so callers must follow the signature, not this sequence.
		this._tag =tag;
		this._searchTerm =searchTerm;
		this._searchMethodId =searchMethodId;
		this._listId =listId;
		this._viewId =viewId;
	}
	
	// --- Members --- //
	private String _tag, _searchTerm, _searchMethodId, _viewId, _listId, _extraArgs, _userId, _userEmail;

	/**
	 * This field does not read ContentSiteConnection's cache default, so it stays 0 until set.
	 */
	private int _cacheDurationMinutes;
	
	// --- Properties --- //
	public final String getTag() {
		return _tag;
	}
	
	public final String getSearchTerm() {
		return _searchTerm;
	}
	
	public final String getSearchMethodId() {
		return _searchMethodId;
	}
	
	public final String getListId() {
		return this._listId;
	}
	
	public final String getViewId() {
		return this._viewId;
	}
	
	public final String getExtraArgs() {
		return this._extraArgs;
	}
	public final void setExtraArgs(String extra) {
		_extraArgs = extra;
	}
	
	public final void setUserId(String userId) {
		_userId = userId;
	}
	
	public final String getUserId() {
		return this._userId;
	}

	public final void setUserEmail(String userEmail) {
		_userEmail = userEmail;
	}
	
	public final String getUserEmail() {
		return this._userEmail;
	}
	
	public final void setCacheDurationMinutes(int minutes) {
		_cacheDurationMinutes = minutes;
	}
	
	public final int getCacheDurationMinutes() {
		return this._cacheDurationMinutes;
	}

}
