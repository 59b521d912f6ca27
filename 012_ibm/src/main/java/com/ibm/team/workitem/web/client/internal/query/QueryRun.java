/*
 * Holds the parameters of one query execution, read from a URL-parameter object in the constructor
 * and adjusted afterwards through setters. Fields cover the query identity (item id, key, name,
 * URL, project area), paging (index, items per page), sort order, an attribute filter, a token and
 * JSON parameter values. getQueryItemId can fill in the item id lazily from the URL fragment.
 * setPreserveFilter carries a filter over from a previous run. isSimilar and isSame compare two
 * runs at two levels of strictness.
 */
package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

/**
 * Represents a Query that should be run. The query is specified by a set of url parameters, preferably from the QueryUrlParameters
 */
public class QueryRun extends DojoObject
{

   /**
    * Any non-null refresh value turns refresh on. The item id comes from id, or from itemId when
    * id is absent. preserveFilter is true only for the exact string "true", so "TRUE" or "1" leave
    * it false.
    */
   public QueryRun(QueryRun.QueryUrlParameters params)
   {
      this._refresh = Properties.getProperty(params, "refresh") != null;
      this._queryItemId = (String) Properties.getProperty(params, "id");
      if (this._queryItemId == null)
         this._queryItemId = (String) Properties.getProperty(params, "itemId");

      this._projectAreaItemId = (String) Properties.getProperty(params, "projectAreaItemId");

      this._index = (String) Properties.getProperty(params, "index");
      this._index = (String) ((this._index != null) ?  this._index : Integer.valueOf(0));

      this._orderBy = (String) Properties.getProperty(params, "orderBy");
      
      this._token = (String) Properties.getProperty(params, "tq");

      this._direction = (String) Properties.getProperty(params, "direction");

      this._preserveFilter = "true".equals( Properties.getProperty(params, "preserveFilter") );
      this._filterAttribute = (String) Properties.getProperty(params, "filterAttribute");
      this._filterValue = (String) Properties.getProperty(params, "filterValue");
      
      this._itemsPerPage = (String) Properties.getProperty(params, "itemsPerPage");
  
 	  this._itemsPerPage = (String) Properties.getProperty(params, "itemsPerPage");
 	  
 	  this._jsonParams = (String) Properties.getProperty(params, "jsonParameterValues");
   }

   public boolean isRefresh()
   {
      return _refresh;
   }
   
   public String getKey()
   {
      return _key;
   }
   public void setKey(String key)
   {
     this._key = key;
   }
   public String getQueryName()
   {
      return _name;
   }
   public void setQueryName(String name)
   {
       this._name = name;
   }
   
   /**
    * When no item id is set but the query URL contains id=, the text after the first # is parsed
    * as a query string and its id is kept. For example, a URL ending in #action=run&id=Q1 yields
    * Q1 and caches it, so later calls skip the parsing. A URL with no # returns null.
    */
   public String getQueryItemId()
   {
     if (this._queryItemId == null && this._queryUrl != null && this._queryUrl.indexOf("id=") != -1)
     {
     final String[] split = JSStrings.split(this._queryUrl, "#");
     if(split == null || split.length < 2)
     {
        return null;
     }

     WindowContext.UniqueReferencedArtifactUri uriObject = (WindowContext.UniqueReferencedArtifactUri) dojo.queryToObject(split[1]);
     if (uriObject.id != null)
     {
        this._queryItemId = uriObject.id;
     }
     }
     return this._queryItemId;
   }
   
   public void setQueryItemId(String queryItemId) {
     this._queryItemId = queryItemId;
   }   
   
   public String getProjectAreaItemId()
   {
     return this._projectAreaItemId;
   }
   
   public void setQueryUrl(String queryUrl) {
	   this._queryUrl = queryUrl;
   }
   
   public String getQueryUrl() {
	   return this._queryUrl;
   }
   
   public String getIndex()
   {
       return this._index;
   }
   public void setIndex(String index)
   {
       this._index = index;
   }
   
   public String getOrderByAttribute()
   {
     return this._orderBy;
   }
   public void setOrderByAttribute(String orderByAttribute)
   {
     this._orderBy = orderByAttribute;
   }

   public String getOrderDirection()
   {
     return this._direction;
   }
   
   public void setOrderDirection(String direction)
   {
     this._direction = direction;
   }
   
   
   public String getFilterAttribute()
   {
     return this._filterAttribute;
   }

   public String getFilterValue()
   {
     return this._filterValue;
   }
   
   public String getItemsPerPage() {
      return this._itemsPerPage;
   }
   
   public boolean isPreserveFilter()
   {
     return this._preserveFilter;
   }

   /**
    * Stores the criteria as an attribute id plus the literal direction "ascending" or
    * "descending", which are the forms getUserSortCriteria reads back.
    */
   public void setUserSortCriteria(SortCriteria criteria)
   {
     this.setOrderByAttribute(criteria.getAttributeId());
     this.setOrderDirection(criteria.isAscending()? "ascending" : "descending");
   }
   
   /**
    * Sort criteria count as set only when both the attribute and the direction are present; either
    * one alone is ignored.
    */
   public boolean hasUserSortCriteria()
   {
     if (this._orderBy != null && this._direction != null)
     {
       return true;
     }
     return false;
   }
   
   /**
    * Any direction other than exactly "ascending" is read back as descending.
    */
   public SortCriteria getUserSortCriteria()
   {
     if (this.hasUserSortCriteria())
     {
       return SortCriteria.create(
           this._orderBy,
           this._direction.equals("ascending"));
     }
     return null;
   }   
   
   /**
    * Only a run flagged preserveFilter takes filter values from other, and only for fields that
    * are still null, so a filter given in this run's own parameters is kept. A null other changes
    * nothing.
    */
   public void setPreserveFilter(QueryRun other)
   {
	   if (other != null)
	   {
		   if (isPreserveFilter()) {
			   if (this._filterAttribute == null)
				   this._filterAttribute = other.getFilterAttribute();
			   
			   if (this._filterValue == null)
				   this._filterValue = other.getFilterValue();
         }
	   }
   }

   /**
    * Stricter than isSimilar: the two runs must also match on page index, items per page and
    * token.
    */
   public boolean isSame(Object obj)
   {
     if (!isSimilar(obj)) {
    	 return false;
     }
     
     QueryRun other = (QueryRun)obj;
     if (!(areAttributesEqual(this._index, other._index) &&
     		areAttributesEqual(this._itemsPerPage, other._itemsPerPage) &&
					areAttributesEqual(this._token,other._token))) {
					return false;
			}
			return true;
		}

		/**
		 * Compares key, sort direction and attribute, and filter attribute and value. JSON
		 * parameter values count against a match only when both runs have them and they differ, so
		 * a run without them is similar to one that has them.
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
			if (!(areAttributesEqual(this._key, other._key)
          && areAttributesEqual(this._direction, other._direction)
          && areAttributesEqual(this._filterAttribute, other._filterAttribute)
          && areAttributesEqual(this._filterValue,other._filterValue)
          && areAttributesEqual(this._orderBy, other._orderBy)
          && !areAttributesDefinedAndUnequal(this._jsonParams,other._jsonParams))) {
            return false;
        } else {
        	return true;
        }
    }

	private boolean areAttributesEqual(String attr1, String attr2) {
		if ((attr1.equals(attr2)) == false )
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Returns true only when both values are non-null and not equal; a null on either side gives
	 * false.
	 */
	private boolean areAttributesDefinedAndUnequal(String attr1, String attr2) {
		if (attr1 == null || attr2 == null) {
			return false;
		}
		else if (attr1.equals(attr2)) {
			return false;
		}
		else{
			return true;
		}
	}
   
   /**
    * Fields are filled by the constructor from URL parameters or later by setters. The token,
    * refresh flag, project area id, items per page and JSON parameters have no setter and keep
    * their constructor values.
    */
   private boolean _refresh;
   private String _name, _key, _token;
   private String _queryItemId, _projectAreaItemId;
   
   private String _index;

   private String _orderBy;
   
   private String _direction;
   
   private String _itemsPerPage;
   
   private boolean _preserveFilter;
   
   private String _filterAttribute, _filterValue;
   
   private String _queryUrl;
   
   private String _jsonParams;
   
   /**
    * Typed view of the URL parameters passed to the constructor. The constructor also reads keys
    * by name that are not declared here, such as refresh, itemId, tq, projectAreaItemId and
    * jsonParameterValues.
    */
   public static class QueryUrlParameters
   {
     public String id;

     public String index;

     public String orderBy;
     
     public String direction;

     public String preserveFilter;
     
     public String filterAttribute;
     
     public String filterValue;

     public String itemsPerPage;
   }

}
