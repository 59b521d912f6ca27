/*
 * Holds a work-item query on the client and converts it to and from QueryDTO and EditableQueryDTO.
 * The factory methods fill private fields from a DTO, and createQueryDTO and
 * createEditableQueryDTO build DTOs back, copying only non-null fields. The query's Term is walked
 * by a ParameterVariableCollector to find parameter variables. The attached
 * ParameterVariableContext decides which variables count as resolved and is also encoded into
 * export links. serialize and deserialize pass through the editable DTO as JSON.
 */
package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.dtos.query.EditableQueryDTO;
import com.ibm.team.workitem.web.client.dtos.query.QueryDTO;
import com.ibm.team.workitem.web.client.dtos.query.SortCriteriaDTO;
import com.ibm.team.workitem.web.client.dtos.query.SortOrderDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public class QueryDescriptor extends DojoObject {
	
	/**
	 * Query-string key under which addParametersToUrl appends the serialized parameter values.
	 */
	public static final String PARAMETER_VALUES_PROPERTY = "jsonParameterValues";
	
	private String _cacheItemId;
	private String _itemId;
	private String _name;
	private String _description;
	private String _projectAreaId;
	private String _stateId;
	private String _csvExportLink;
	private String _htmlExportLink;
	private UIItem _owner;
	private Term _term;
	/**
	 * Starts at 1; createFromQueryDTO overwrites it only when the DTO has the property, and
	 * createQueryDTO omits it only when it is -1.
	 */
	private int _currentCount = 1;
	private AttributeDTO[] _columns;
	private SortOrderDTO[] _sorting;
	private SortCriteria[] _sortCriterias;
	private UIItemDTO[] _teamAreaAssociations;
	private UIItemDTO[] _userAssociations;
	private boolean _isEditable;
	protected boolean _isSaved;
	protected boolean _isSearchQuery;
	protected boolean _isTemplateQuery;
	protected boolean _isSimilarityQuery;
	protected boolean _isBeingEdited;
	

	private boolean isNew;

	/**
	 * Values for parameter variables; used to filter out resolved variables and appended to export
	 * links.
	 */
	private ParameterVariableContext _parameterValues;

	public static QueryDescriptor createFromQueryDTO(QueryDTO dto) {
		if (dto == null) return null;
		
		QueryDescriptor result = new QueryDescriptor();
		
		result._itemId = dto.itemId;
		result._name = dto.name;
		result._description = dto.description;
		result._isEditable = dto.isEditable;
		
		if (dto.csvExportLink != null) {
			result._csvExportLink = dto.csvExportLink;
		}
		
		if (dto.htmlExportLink != null) {
			result._htmlExportLink = dto.htmlExportLink;
		}

		if (dto.expression != null) {
			result._term = Term.createFromExpressionDTOs(dto.expression);
		}
		
		if (dto.owner != null) {
			result._owner =  UIItem.createFromDTO(dto.owner);
		}
		
		// Presence is tested through the property rather than the field value, so an absent count
		// keeps the default 1.
		if(Properties.getProperty(dto, "currentCount") != null){
			result._currentCount = dto.currentCount;
		}
				
		if (dto.projectAreaItemId != null) {
			result._projectAreaId = dto.projectAreaItemId;
		}
		
		// Each sort criteria DTO is converted in order; without sortCriterias the field stays null
		// and hasSortCriteria returns false.
		if (dto.sortCriterias != null) {
			JSArray<SortCriteria> criterias = new JSArray<SortCriteria>();
			for (SortCriteriaDTO sortCriteriaDTO : dto.sortCriterias) {
				 criterias.push(SortCriteria.createFromDto(sortCriteriaDTO));
			}

			result._sortCriterias = criterias.toArray();
		}
		return result;
	}
	
	/**
	 * Returns null for a null DTO. Editability is forced to true. The expression goes through
	 * Term.createFromDTO rather than the expression-list form used for QueryDTO.
	 */
	public static QueryDescriptor createFromEditableQueryDTO(EditableQueryDTO dto) {
		if (dto == null) return null;
		
		QueryDescriptor result = new QueryDescriptor();

		result._itemId = dto.itemId;
		result._name = dto.name;
		result._description = dto.description;
		result._isEditable = true;
		
		if (dto.stateId != null) {
			result._stateId = dto.stateId;
		}
		
		if (dto.expression != null) {
			result._term = Term.createFromDTO(dto.expression);
		}
		
		if (dto.creator != null) {
			result._owner =  UIItem.createFromDTO(dto.creator);
		}
		
		if (dto.columns != null) {
			result._columns = dto.columns;
		}
		
		if (dto.teamAreaAssociations != null) {
			result._teamAreaAssociations = dto.teamAreaAssociations;
		}

		if (dto.userAssociations != null) {
			result._userAssociations = dto.userAssociations;
		}
		
		if (dto.csvExportLink != null) {
			result._csvExportLink = dto.csvExportLink;
		}
		
		if (dto.htmlExportLink != null) {
			result._htmlExportLink = dto.htmlExportLink;
		}

		if (dto.projectAreaItemId != null) {
			result._projectAreaId = dto.projectAreaItemId;
		}
		
		// Raw sort orders are kept for round-tripping and are also converted into labelled
		// SortCriteria, so both fields describe the same order after loading.
		if (dto.sorting != null) {
			result._sorting = dto.sorting;
			JSArray<SortCriteria> criterias = new JSArray<SortCriteria>();
			for (SortOrderDTO dt : dto.sorting) {
				 criterias.push(SortCriteria.createWithLabel(dt.id, dt.ascending, dt.label));
			}
			result._sortCriterias = criterias.toArray();
		}
		return result;
	}

	/**
	 * Wraps a bare term with no id, name or links; getItemId then falls back to values found in
	 * the term.
	 */
	public static QueryDescriptor createFromTerm(Term term) {
		if (term == null) return null;
		
		QueryDescriptor result = new QueryDescriptor();
		
		result._term = term;
		
		return result;
	}
	
	public void setItemId(String itemId) {
		this._itemId = itemId;
	}
	
	/**
	 * Falls back only when _itemId is null or empty and a term exists. It tries the first
	 * similarity expression's item id, then a search id, then the cache id, then the name. For
	 * example, a first attribute expression with id "all" and value id "abc" gives "Search:abc".
	 * With an empty _itemId and no cache id, getCacheItemId returns that empty _itemId, so the
	 * name is reached only when _itemId is null.
	 */
	public String getItemId() {
		if ((_itemId == null || _itemId == "") && _term != null) {
			SimilarityExpression exp = _term.getFirstSimilarityExpression();
			if (exp != null) {
				return exp.getItemId();
			}
			AttributeExpression[] exps = _term.getAttributeExpressions();
			if(exps != null && exps.length > 0 && exps[0].getAttributeId() == "all"){
				UIItem[] values = exps[0].getValues();
				if (values != null && values.length > 0) {
					String id = values[0].getId();
					if (id != null) {
						return "Search:" + id;
					}
				}
			}
			if (getCacheItemId() != null) {
				return getCacheItemId();
			}
			if (getName() != null) {
				return getName();
			}
		}
		return _itemId;
	}
	
	public void setName(String name){
		this._name = name;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getDescription() {
		return _description;
	}

	public void setStateId(String stateId) {
		_stateId = stateId;
	}
	
	public String getStateId() {
		return _stateId;
	}
	
	public boolean isEditable() {
		return _isEditable;
	}
	
	public void setTerm(Term term){
		this._term = term;
	}

	public Term getTerm() {
		return _term;
	}
	
	public UIItem getOwner() {
		return _owner;
	}
	
	public void setProjectArea(String projectAreaId) {
		this._projectAreaId = projectAreaId;
	}
	
	public String getProjectArea() {
		return _projectAreaId;
	}
	
	/**
	 * Reports only whether a link was supplied; the link itself is not checked.
	 */
	public boolean supportsCsvExport() {
		if (_csvExportLink != null) {
			return true;
		}
		return false;
	}
	
	public boolean supportsHtmlExport() {
		if (_htmlExportLink != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gives null when no CSV link is set, because addParametersToUrl returns null for a null URL.
	 */
	public String getCsvExportLink(QueryRun queryRun) {
		return addParametersToUrl(_csvExportLink, queryRun);
	}
	
	public String getHtmlExportLink(QueryRun queryRun) {
		return addParametersToUrl(_htmlExportLink, queryRun);
	}
	
	public UIItemDTO[] getUserAssociations() {
		return _userAssociations;
	}
	
	public UIItemDTO[] getTeamAreaAssociations() {
		return _teamAreaAssociations;
	}
	
	public SortOrderDTO[] getSorting() {
		return _sorting;
	}
	
	public SortCriteria[] getSortCriterias() {
		return _sortCriterias;
	}
	
	public void setSortCriterias(SortCriteria[] order) {
		_sortCriterias = order;
	}
	
	public boolean hasSortCriteria() {
		SortCriteria[] sorting = getSortCriterias();
		if (sorting != null && sorting.length > 0) {
			return true;
		}
		return false;
	}
	
	public AttributeDTO[] getColumns() {
		return _columns;
	}
	
	public int getCurrentCount() {
		return _currentCount;
	}
	
	/**
	 * Appends with "&", so the URL must already hold a query string. The filter pair is added only
	 * when both parts are non-null. Example: "x?a=1" with filter attribute "owner" and value "me"
	 * becomes "x?a=1&filterAttribute=owner&filterValue=me". Parameter values are serialized with
	 * serialize(true) and URI-encoded first.
	 */
	public String addParametersToUrl(String url, QueryRun run) {
		if (url == null) {
			return null;
		}
		if (_parameterValues != null) {
			String paramValues = BrowserEnvironment.encodeURIComponent(_parameterValues.serialize(true));
			url += "&" + PARAMETER_VALUES_PROPERTY + "=" + paramValues;
		}
		if (run != null) {
			if (run.getFilterAttribute() != null && run.getFilterValue() != null) {
				url += "&filterAttribute=" + BrowserEnvironment.encodeURIComponent(run.getFilterAttribute()) + "&filterValue=" + BrowserEnvironment.encodeURIComponent(run.getFilterValue());
			}
		}
		return url;
	}
	
	/**
	 * Carries name, ids, expression, owner, links, count and editability; columns, sorting, state
	 * and associations are not included.
	 */
	public QueryDTO createQueryDTO() {
		QueryDTO result = new QueryDTO();
		if (_name != null) {
    	result.name = _name;
		}
		if (_description != null) {
			result.description = _description;
		}
		if (_itemId != null) {
			result.itemId = _itemId;
		}

		if (_term != null) {
			result.expression = _term.createExpressionDTOs();
		}
		
		if (_owner != null) {
			result.owner = _owner.createDTO();
		}
		
		if (_csvExportLink != null) {
			result.csvExportLink = _csvExportLink;
		}

		if (_htmlExportLink != null) {
			result.htmlExportLink = _htmlExportLink;
		}
		
		// Only -1 suppresses the count; any other value, including 0, is sent.
		if (_currentCount != -1) {
			result.currentCount = _currentCount;
		}
		
		result.isEditable = _isEditable ;
		if(_projectAreaId != null) {
			result.projectAreaItemId = _projectAreaId;
		}
		
		return result;
	}
	
	/**
	 * Carries state, columns, raw sorting and associations, but not the current count or
	 * editability. Only the raw _sorting array is written, so criteria changed through
	 * setSortCriterias do not appear here.
	 */
	public EditableQueryDTO createEditableQueryDTO() {
		EditableQueryDTO result = new EditableQueryDTO();
		if (_name != null) {
    	result.name = _name;
		}
		if (_description != null) {
			result.description = _description;
		}
		if (_itemId != null) {
			result.itemId = _itemId;
		}
		
		if (_stateId != null) {
			result.stateId = _stateId;
		}

		if (_term != null) {
			result.expression = _term.createDTO();
		}
		
		if (_owner != null) {
			result.creator = _owner.createDTO();
		}
		
		if (_stateId != null) {
			result.stateId = _stateId;
		}
		
		if (_columns != null) {
			result.columns = _columns;
		}
		
		if (_sorting != null) {
			result.sorting = _sorting;
		}
		
		if (_teamAreaAssociations != null) {
			result.teamAreaAssociations = _teamAreaAssociations;
		}
		
		if (_userAssociations != null) {
			result.userAssociations = _userAssociations;
		}
		
		if (_csvExportLink != null) {
			result.csvExportLink = _csvExportLink;
		}

		if (_htmlExportLink != null) {
			result.htmlExportLink = _htmlExportLink;
		}
		
		if(_projectAreaId != null) {
			result.projectAreaItemId = _projectAreaId;
		}
		
		return result;
	}

	/**
	 * Counts every parameter variable in the term, whether or not a value has been supplied.
	 */
	public boolean hasParameterVariables() {
		String[] keys = _findParameterVariables(true).keys();
		if (keys.length > 0) {
			return true;
		}
		return false;
	}

	public void setParameterValues(ParameterVariableContext parameterValues) {
		this._parameterValues = parameterValues;
	}

	public ParameterVariableContext getParameterValues() {
		return _parameterValues;
	}
	
	/**
	 * True when at least one variable in the term lacks a value in the current parameter context.
	 */
	public boolean hasUnresolvedVariables() {
		String[] keys = _findParameterVariables(false).keys();
		if (keys.length > 0) {
			return true;
		}
		return false;
	}
	
	public JSMap<AttributeExpression> getUnresolvedVariables() {
		return _findParameterVariables(false);
	}

	/**
	 * Cache id, current count, parameter values and the new flag are not part of this JSON.
	 */
	public String serialize() {
		EditableQueryDTO dto = createEditableQueryDTO();

		return dojo.toJson(dto, false);
	}
	
	public static QueryDescriptor deserialize(String json) {
		if (json == null) return null;
		// dojo.toJson wraps the input as a JSON string literal, and JSON.parse on that literal
		// yields the object the input describes. The result always comes back editable because
		// createFromEditableQueryDTO forces it.
		EditableQueryDTO dto = (EditableQueryDTO)BrowserEnvironment.eval("JSON.parse(" + dojo.toJson(json, false) + ")");
		
		return createFromEditableQueryDTO(dto);
	}

	/**
	 * With no term the result is an empty map. When resolved variables are wanted, or no context
	 * is set, every collected variable is returned. Otherwise the result keeps only names the
	 * context has no value for: variables a and b with a value only for a give a map holding b.
	 */
	protected JSMap<AttributeExpression> _findParameterVariables(boolean includeResolved) {
		if (_term != null) {
			ParameterVariableCollector collector = new ParameterVariableCollector();
			
			collector.visitTerm(_term);
			
			if (!includeResolved && _parameterValues != null) {
				JSMap<AttributeExpression> result = new JSMap<AttributeExpression>();
				
				JSMap<AttributeExpression> variables = collector.getParameterVariables();
				String[] keys = variables.keys();
				for (String curName : keys) {
					if (!_parameterValues.hasVariableValue(curName)) {
						result.put(curName, variables.get(curName));
					}
				}
				
				return result;
			}
			
			return collector.getParameterVariables();
		} 
		
		return new JSMap<AttributeExpression>();
	}
	
	/**
	 * Without an explicit cache id, the plain item id serves as the cache key.
	 */
	public String getCacheItemId() {
		if (_cacheItemId != null) {
			return _cacheItemId;
		}
		return _itemId;
	}

	public void setCacheItemId(String _cacheItemId) {
		this._cacheItemId = _cacheItemId;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	
}
