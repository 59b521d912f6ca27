/*
 * Model interface for a viewlet. It holds a definition id, icon, id, raw memento text, origin,
 * version and title, a Scope with a scope item handle and a subteam flag, display settings such as
 * background, trim and user title, and a preferences list. Scalar attributes follow the get, set,
 * unset and is-set pattern.
 */
package com.ibm.team.dashboard.common.internal;

import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Helper;

import java.util.List;

/**
 * @model
 */
public interface Viewlet extends Helper, IViewlet {

	String getDefinitionId();
	void setDefinitionId(String value);
	void unsetDefinitionId();
	boolean isSetDefinitionId();

	/**
	 * @model
	 */
	String getIcon();
	void setIcon(String value);
	void unsetIcon();
	boolean isSetIcon();

	String getId();
	void setId(String value);
	void unsetId();
	boolean isSetId();

	/**
	 * @model
	 */
	String getRawMemento();
	/**
	 * Unlike the other attributes, the raw memento's unset and is-set pair are named unsetMemento
	 * and isSetMemento, not after RawMemento.
	 */
	void setRawMemento(String value);
	void unsetMemento();
	boolean isSetMemento();

	/**
	 * @model
	 */
	String getOrigin();
	void setOrigin(String value);
	void unsetOrigin();
	boolean isSetOrigin();

	/**
	 * @model
	 */
	Scope getScope();
	/**
	 * Scope takes one of the three Scope literals, and the scope item stored beside it is an
	 * IItemHandle.
	 */
	void setScope(Scope value);
	void unsetScope();
	boolean isSetScope();

	IItemHandle getScopeItem();
	void setScopeItem(IItemHandle value);
	void unsetScopeItem();
	boolean isSetScopeItem();

	/**
	 * @model
	 */
	boolean isScopeSubteams();
	void setScopeSubteams(boolean value);
	void unsetScopeSubteams();
	boolean isSetScopeSubteams();

	/**
	 * @model
	 */
	boolean isShowBackground();
	void setShowBackground(boolean value);
	void unsetShowBackground();
	boolean isSetShowBackground();

	/**
	 * @model
	 */
	String getTitle();
	void setTitle(String value);
	void unsetTitle();
	boolean isSetTitle();

	/**
	 * @model
	 */
	String getVersion();
	void setVersion(String value);
	void unsetVersion();
	boolean isSetVersion();

	public int getViewletTrim();
	public void setViewletTrim(int trim);
	public void unsetViewletTrim();
	public boolean isSetViewletTrim();

	boolean isUserTitle();
	void setUserTitle(boolean value);
	void unsetUserTitle();
	boolean isSetUserTitle();

	/**
	 * The preferences list has no setter, only get, unset and is-set.
	 */
	List getPreferences();
	void unsetPreferences();
	boolean isSetPreferences();
}
