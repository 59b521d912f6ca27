/*
 * A labelled autocomplete entry for a queryable combo that carries an id, an optional tree-node id
 * and parent id, a parent flag, an arbitrary model value and URLs. Its setters return this, so
 * calls can be chained. getId prefers the tree-node id given to setId over the public id field,
 * while indexIn matches only on the public id field.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoCompleteAction;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.MatchInformation;
import com.ibm.team.workitem.shared.common.ITreeItem;

public class QueryableComboAction extends AutoCompleteAction implements ITreeItem
{
	@Overload
	public QueryableComboAction(String idParam, String label)
	{
		// Omitted arguments are filled with JSConstants.VOID and forwarded to the full
		// constructor.
		this(idParam, label, (CallBacks.INoArgsCallback) JSConstants.VOID, (MatchInformation) JSConstants.VOID);
	}

	@Overload
	public QueryableComboAction(String idParam, String label, CallBacks.INoArgsCallback completionCallback)
	{
		this(idParam, label, completionCallback, (MatchInformation) JSConstants.VOID);
	}

	public QueryableComboAction(String idParam, String label, CallBacks.INoArgsCallback completionCallback, MatchInformation matchInformation)
	{
		super(label, completionCallback, matchInformation);
		this.id= idParam;
	}

	public int indexIn(QueryableComboAction[] selectGroup)
	{
		// Finds this action's position in the group by comparing the public id field, not getId,
		// so ids given to setId play no part here.
		return ViewUtils.indexOf(selectGroup, this, new ViewUtils.IMatcher<QueryableComboAction>()
		{
			public boolean isEqual(QueryableComboAction o1, QueryableComboAction o2)
			{
				// Two entries match only when their id fields are equal, and a null o2 never
				// matches.
				if (o2 != null && o1.id == o2.id)
				{
					return true;
				}
				return false;
			}
		});
	}

	public String id;
	public String webUri;
	public String locationUri;
	public String iconUrl;
	
	public String getId() {
		// The tree-node id wins when it is set. For example, id "a" with setId("a/1") gives "a/1".
		return this._actionId != null ? this._actionId : this.id; 
	}
	private String _actionId; // optional, used for better differentiation of tree nodes
	public QueryableComboAction setId(String actionId) {
		this._actionId= actionId;
		return this;
	}
	
	private String _parentId; // optional, used for better differentiation of tree nodes
	
	public String getParentId() {
		// Returns an empty string when it is unset, so callers never receive null.
		return this._parentId != null ? this._parentId : "";
	}
	public QueryableComboAction setParentId(String parentId) {
		this._parentId= parentId;
		return this;
	}
	private boolean _isParent;
	
	public QueryableComboAction setParent(boolean isParent) {
		this._isParent = isParent;
		return this;
	}
	public boolean isParent() {
		return this._isParent;		
	}

	private Object _value;
	public QueryableComboAction setModelValue(Object model) {
		this._value = model;
		return this;
	}
	public Object getModelValue() {
		return this._value;
	}
	
	public QueryableComboAction setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		return this;
	}
	
	/**
	 * Clones this action; the model value is shared with the copy rather than cloned.
	 */
	public QueryableComboAction copy() {
		Object modelValue= this._value;
		this._value= null;
		QueryableComboAction copy= (QueryableComboAction) dojo.clone(this);
		copy._value= modelValue;
		this._value= modelValue;
		return copy;
	}
}
