/*
 * Reference to a repository item, held by its handle, with comment, URL and icon URL set after
 * construction. Matching rests on the item id: two ItemReferences have the same details when their
 * handles share an item id, and exact details also need equal comments. equals goes further and
 * compares URL and icon URL too, after the null and identity shortcuts.
 */
package com.ibm.team.workitem.web.model.links.reference;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.common.model.IItemHandle;

public class ItemReference extends DojoObject implements IItemReference {
	protected final IItemHandle _itemHandle;

	private String _comment;

	private String _iconUrl;

	private String _url;

	public ItemReference(IItemHandle itemHandle) {
		super();
		_itemHandle= itemHandle;
	}

	public void setComment(String comment) {
		_comment= comment;
	}

	public void setUrl(String url) {
		_url= url;
	}

	public void setIconUrl(String iconUrl) {
		_iconUrl= iconUrl;
	}

	public String getComment() {
		return _comment;
	}

	public String getUrl() {
		return _url;
	}

	public String getIconUrl() {
		return _iconUrl;
	}

	public boolean isItemReference() {
		return true;
	}

	public boolean isURIReference() {
		return false;
	}

	public IItemHandle getReferencedItem() {
		return _itemHandle;
	}

	public boolean sameDetailsExcludingCommentAs(IReference other) {
		// Only another ItemReference, or a subclass, can match, so an item reference never matches
		// a URI reference.
		if (other instanceof ItemReference) {
			return _itemHandle.sameItemId(((ItemReference) other)._itemHandle);
		}
		return false;
	}

	public boolean sameDetailsAs(IReference other) {
		if (sameDetailsExcludingCommentAs(other)) {
			// Comments are compared with ==, after the item ids have already matched.
			return _comment == other.getComment();
		}

		return false;
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (this == o) {
			return true;
		}

		if (o instanceof IReference) {
			IReference other= (IReference) o;

			if (sameDetailsAs(other)) {
				return _url == other.getUrl() && _iconUrl == other.getIconUrl();
			}
		}

		return false;
	}
}
