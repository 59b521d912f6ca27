/*
 * Describes one run of a query as requested through URL parameters: which stored query to run, the
 * result index, the sort, the filter and the page size. The constructor reads the parameter object
 * by property name, so it also picks up keys that QueryUrlParameters does not declare, such as
 * "refresh", "itemId" and "projectAreaItemId". The caller can later set a key, a name and a query
 * URL; getQueryItemId falls back to the id in that URL's fragment. isSimilar compares key, sort,
 * page size and filter, and isSame also requires the same index.
 */
package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

public class QueryRun extends DojoObject {

	// $JSMETA $Transient true $Serializer com.ibm.jdojo.lang.reflection.Serializer.SERIALIZER_TO_OBJECT
	public static class QueryUrlParameters {
		/**
		 * Every value arrives as a string; preserveFilter counts as set only when it is exactly
		 * "true".
		 */
		public String id;
		public String index;
		public String orderBy;
		public String direction;
		public String preserveFilter;
		public String filterAttribute;
		public String filterValue;
		public String itemsPerPage;

		public QueryUrlParameters() {
		}
	}

	private String _name;
	private String _key;
	private String _queryItemId;
	private String _projectAreaItemId;
	private String _index;
	private String _orderBy;
	private String _direction;
	private String _itemsPerPage;
	private boolean _preserveFilter;
	private String _filterAttribute;
	private String _filterValue;
	private boolean _refresh;
	private String _queryUrl;

	/**
	 * refresh is true whenever the property is present with any non-null value, even "false". When
	 * both "id" and "itemId" are given, "id" wins.
	 */
	public QueryRun(QueryUrlParameters params) {
		_refresh = Properties.getProperty(params, "refresh") != null;

		_queryItemId = (String) Properties.getProperty(params, "id");
		if (_queryItemId == null) {
			_queryItemId = (String) Properties.getProperty(params, "itemId");
		}

		_projectAreaItemId = (String) Properties.getProperty(params, "projectAreaItemId");
		_index = (String) Properties.getProperty(params, "index");
		// A missing index defaults to 0.
		_index = (String) ((_index == null) ? Integer.valueOf(0) : _index);

		_orderBy = (String) Properties.getProperty(params, "orderBy");
		_direction = (String) Properties.getProperty(params, "direction");

		// Only the exact string "true" enables this; "TRUE" or "1" leave it false.
		_preserveFilter = "true".equals(Properties.getProperty(params, "preserveFilter"));
		_filterAttribute = (String) Properties.getProperty(params, "filterAttribute");
		_filterValue = (String) Properties.getProperty(params, "filterValue");
		_itemsPerPage = (String) Properties.getProperty(params, "itemsPerPage");

		_itemsPerPage = (String) Properties.getProperty(params, "itemsPerPage");
	}

	public boolean isRefresh() {
		return _refresh;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String getQueryName() {
		return _name;
	}

	public void setQueryName(String name) {
		_name = name;
	}

	/**
	 * Parses the URL only when no id is known yet and the URL contains "id=". The text after the
	 * first "#" is read as a query string, and a found id is stored in _queryItemId so that later
	 * calls skip the parse. For example, "page#a=1&id=q7" yields "q7". A URL without "#" returns
	 * null.
	 */
	public String getQueryItemId() {
		// read the id from the fragment of the query URL
		if (_queryItemId == null && _queryUrl != null && _queryUrl.indexOf("id=") != -1) {
			String[] split = JSStrings.split(_queryUrl, "#");
			if (split == null || split.length < 2) {
				return null;
			}

			WindowContext.UniqueReferencedArtifactUri uriObject = (WindowContext.UniqueReferencedArtifactUri) dojo.queryToObject(split[1]);
			if (uriObject.id != null) {
				_queryItemId = uriObject.id;
			}
		}
		return _queryItemId;
	}

	public void setQueryItemId(String queryItemId) {
		_queryItemId = queryItemId;
	}

	public String getProjectAreaItemId() {
		return _projectAreaItemId;
	}

	public void setQueryUrl(String queryUrl) {
		this._queryUrl = queryUrl;
	}

	public String getQueryUrl() {
		return _queryUrl;
	}

	public String getIndex() {
		return _index;
	}

	public void setIndex(String index) {
		_index = index;
	}

	public String getOrderByAttribute() {
		return _orderBy;
	}

	public void setOrderByAttribute(String orderByAttribute) {
		_orderBy = orderByAttribute;
	}

	public String getOrderDirection() {
		return _direction;
	}

	public void setOrderDirection(String direction) {
		_direction = direction;
	}

	public String getFilterAttribute() {
		return _filterAttribute;
	}

	public String getFilterValue() {
		return _filterValue;
	}

	public String getItemsPerPage() {
		return _itemsPerPage;
	}

	public boolean isPreserveFilter() {
		return _preserveFilter;
	}

	/**
	 * Stores the criteria as the same strings the URL parameters use, so getUserSortCriteria can
	 * rebuild it.
	 */
	public void setUserSortCriteria(SortCriteria criteria) {
		setOrderByAttribute(criteria.getAttributeId());
		setOrderDirection(criteria.isAscending() ? "ascending" : "descending");
	}

	/**
	 * A user sort counts only when both the attribute and the direction are set.
	 */
	public boolean hasUserSortCriteria() {
		return (_orderBy == null || _direction == null) ? false : true;
	}

	/**
	 * Any direction other than "ascending" is taken as descending.
	 */
	public SortCriteria getUserSortCriteria() {
		if (hasUserSortCriteria()) {
			return SortCriteria.create(_orderBy, _direction.equals("ascending"));
		}

		return null;
	}

	/**
	 * Copies the filter from an earlier run only when this run asked to preserve it. Each of the
	 * attribute and the value is filled on its own, and a value already set from this run's own
	 * parameters is kept.
	 */
	public void setPreserveFilter(QueryRun other) {
		if ((other != null) && isPreserveFilter()) {
			if (_filterAttribute == null) {
				_filterAttribute = other.getFilterAttribute();
			}

			if (_filterValue == null) {
				_filterValue = other.getFilterValue();
			}
		}
	}

	/**
	 * Adds a null-safe index comparison to isSimilar, so two runs of the same query with different
	 * index values are similar but not the same.
	 */
	public boolean isSame(Object obj) {
		if (!isSimilar(obj)) {
			return false;
		}

		QueryRun other = (QueryRun) obj;
		if (_index == null) {
			if (other._index != null) {
				return false;
			}
		} else if (!_index.equals(other._index)) {
			return false;
		}

		return true;
	}

	/**
	 * Compares key, direction, items per page, filter attribute, filter value and order-by,
	 * treating two nulls as equal. Query item id, project area, name, URL, refresh and
	 * preserveFilter are not compared, so runs that differ only in those count as similar.
	 */
	public boolean isSimilar(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		QueryRun other = (QueryRun) obj;
		if (_key == null) {
			if (other._key != null) {
				return false;
			}
		} else if (!_key.equals(other._key)) {
			return false;
		}

		if (_direction == null) {
			if (other._direction != null) {
				return false;
			}
		} else if (!_direction.equals(other._direction)) {
			return false;
		}

		if (_itemsPerPage == null) {
			if (other._itemsPerPage != null) {
				return false;
			}
		} else if (!_itemsPerPage.equals(other._itemsPerPage)) {
			return false;
		}

		if (_filterAttribute == null) {
			if (other._filterAttribute != null) {
				return false;
			}
		} else if (!_filterAttribute.equals(other._filterAttribute)) {
			return false;
		}

		if (_filterValue == null) {
			if (other._filterValue != null) {
				return false;
			}
		} else if (!_filterValue.equals(other._filterValue)) {
			return false;
		}

		if (_orderBy == null) {
			if (other._orderBy != null) {
				return false;
			}
		} else if (!_orderBy.equals(other._orderBy)) {
			return false;
		}

		return true;
	}

}
