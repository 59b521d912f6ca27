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

/**
 * Describes the contents of a persistent query. Includes such notions as a query
 * name, description, the query's construction in terms of an expression, access
 * rights, etc.
 */
public class QueryDescriptor extends DojoObject
{
    /**
     * Name of the URL parameter that carries the parameter variable values.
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

    private ParameterVariableContext _parameterValues;

    /**
     * Returns a {@link QueryDescriptor} created from the specified
     * {@link QueryDTO}.
     * 
     * @param queryDTO the query DTO to create the query from. May be
     *            <code>null</code>.
     * @return the query descriptor corresponding to the specified
     *         <code>queryDTO</code> or <code>null</code>
     */
    public static QueryDescriptor createFromQueryDTO(QueryDTO queryDTO)
    {
        if (queryDTO == null)
        {
            return null;
        }
        QueryDescriptor result = new QueryDescriptor();
        result._itemId = queryDTO.itemId;
        result._name = queryDTO.name;
        result._description = queryDTO.description;
        result._isEditable = queryDTO.isEditable;

        if (queryDTO.csvExportLink != null)
        {
            result._csvExportLink = queryDTO.csvExportLink;
        }
        if (queryDTO.htmlExportLink != null)
        {
            result._htmlExportLink = queryDTO.htmlExportLink;
        }
        if (queryDTO.expression != null)
        {
            result._term = Term.createFromExpressionDTOs(queryDTO.expression);
        }
        if (queryDTO.owner != null)
        {
            result._owner = UIItem.createFromDTO(queryDTO.owner);
        }
        if (Properties.getProperty(queryDTO, "currentCount") != null) // checked via Properties because the field may be missing on the DTO
        {
            result._currentCount = queryDTO.currentCount;
        }
        if (queryDTO.projectAreaItemId != null)
        {
            result._projectAreaId = queryDTO.projectAreaItemId;
        }
        if (queryDTO.sortCriterias != null)
        {
            JSArray<SortCriteria> criterias = new JSArray<SortCriteria>();
            for (SortCriteriaDTO sortCriteriaDTO : queryDTO.sortCriterias)
            {
                criterias.push(SortCriteria.createFromDto(sortCriteriaDTO));
            }
            result._sortCriterias = criterias.toArray();
        }
        return result;
    }

    /**
     * Returns a {@link QueryDescriptor} created from the specified
     * {@link EditableQueryDTO}. The resulting descriptor is editable.
     * 
     * @param editableDTO the editable query DTO to create the query from. May be
     *            <code>null</code>.
     * @return the query descriptor corresponding to the specified
     *         <code>editableDTO</code> or <code>null</code>
     */
    public static QueryDescriptor createFromEditableQueryDTO(EditableQueryDTO editableDTO)
    {
        if (editableDTO == null)
        {
            return null;
        }
        QueryDescriptor result = new QueryDescriptor();

        result._itemId = editableDTO.itemId;
        result._name = editableDTO.name;
        result._description = editableDTO.description;
        result._isEditable = true;

        if (editableDTO.stateId != null)
        {
            result._stateId = editableDTO.stateId;
        }
        if (editableDTO.expression != null)
        {
            result._term = Term.createFromDTO(editableDTO.expression);
        }
        if (editableDTO.creator != null)
        {
            result._owner = UIItem.createFromDTO(editableDTO.creator);
        }
        if (editableDTO.columns != null)
        {
            result._columns = editableDTO.columns;
        }
        if (editableDTO.teamAreaAssociations != null)
        {
            result._teamAreaAssociations = editableDTO.teamAreaAssociations;
        }
        if (editableDTO.userAssociations != null)
        {
            result._userAssociations = editableDTO.userAssociations;
        }
        if (editableDTO.csvExportLink != null)
        {
            result._csvExportLink = editableDTO.csvExportLink;
        }
        if (editableDTO.htmlExportLink != null)
        {
            result._htmlExportLink = editableDTO.htmlExportLink;
        }
        if (editableDTO.projectAreaItemId != null)
        {
            result._projectAreaId = editableDTO.projectAreaItemId;
        }
        if (editableDTO.sorting != null)
        {
            result._sorting = editableDTO.sorting;

            JSArray<SortCriteria> criterias = new JSArray<SortCriteria>();
            for (SortOrderDTO sortOrderDTO : editableDTO.sorting)
            {
                criterias.push(SortCriteria.createWithLabel(sortOrderDTO.id, sortOrderDTO.ascending, sortOrderDTO.label));
            }
            result._sortCriterias = criterias.toArray();
        }
        return result;
    }

    public static QueryDescriptor createFromTerm(Term term)
    {
        if (term == null)
        {
            return null;
        }
        QueryDescriptor result = new QueryDescriptor();
        result._term = term;
        return result;
    }

    public void setItemId(String itemId)
    {
        _itemId = itemId;
    }

    public String getItemId()
    {
        if ((_itemId == null) || (_itemId == ""))
        {
            if (_term != null)
            {
                // Unsaved query: derive an id from the similarity or full-text search term
                SimilarityExpression exp = _term.getFirstSimilarityExpression();
                if (exp != null)
                {
                    return exp.getItemId();
                }
                else
                {
                    AttributeExpression[] exps = _term.getAttributeExpressions();
                    if (exps != null && exps.length > 0 && exps[0].getAttributeId() == "all")
                    {
                        UIItem[] values = exps[0].getValues();
                        if (values != null && values.length > 0)
                        {
                            String id = values[0].getId();
                            if (id != null)
                            {
                                return "Search:" + id;
                            }
                        }
                    }
                }
                if (getCacheItemId() != null)
                {
                    return getCacheItemId();
                }
                if (getName() != null)
                {
                    return getName();
                }
            }
        }
        return _itemId;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setStateId(String stateId)
    {
        _stateId = stateId;
    }

    public String getStateId()
    {
        return _stateId;
    }

    public boolean isEditable()
    {
        return _isEditable;
    }

    public void setTerm(Term term)
    {
        _term = term;
    }

    public Term getTerm()
    {
        return _term;
    }

    public UIItem getOwner()
    {
        return _owner;
    }

    public void setProjectArea(String projectAreaId)
    {
        _projectAreaId = projectAreaId;
    }

    public String getProjectArea()
    {
        return _projectAreaId;
    }

    public boolean supportsCsvExport()
    {
        if (_csvExportLink != null)
        {
            return true;
        }
        return false;
    }

    public boolean supportsHtmlExport()
    {
        if (_htmlExportLink != null)
        {
            return true;
        }
        return false;
    }

    public String getCsvExportLink(QueryRun queryRun)
    {
        return addParametersToUrl(_csvExportLink, queryRun);
    }

    public String getHtmlExportLink(QueryRun queryRun)
    {
        return addParametersToUrl(_htmlExportLink, queryRun);
    }

    public UIItemDTO[] getUserAssociations()
    {
        return _userAssociations;
    }

    public UIItemDTO[] getTeamAreaAssociations()
    {
        return _teamAreaAssociations;
    }

	public SortOrderDTO[] getSorting()
	{
		return _sorting;
	}

	public SortCriteria[] getSortCriterias()
	{
		return _sortCriterias;
	}

	public void setSortCriterias(SortCriteria[] order)
	{
		_sortCriterias = order;
	}

	/* utility method: does this query have any sort criteria */
	public boolean hasSortCriteria()
	{
		SortCriteria[] sorting = getSortCriterias();
		if (sorting != null && sorting.length > 0)
		{
			return true;
		}
		return false;
	}

	public AttributeDTO[] getColumns()
	{
		return _columns;
	}

	public int getCurrentCount()
	{
		return _currentCount;
	}

    public String addParametersToUrl(String url, QueryRun run)
    {
        if (url == null)
        {
            return null;
        }
        if (_parameterValues != null)
        {
            String paramValues = BrowserEnvironment.encodeURIComponent(_parameterValues.serialize(true));
            url = url + "&" + PARAMETER_VALUES_PROPERTY + "=" + paramValues;
        }
        
        if (run != null && run.getFilterAttribute() != null && run.getFilterValue() != null)
        {
            url = url + "&filterAttribute=" + BrowserEnvironment.encodeURIComponent(run.getFilterAttribute()) + "&filterValue=" + BrowserEnvironment.encodeURIComponent(run.getFilterValue());
        }
        return url;
    }

    /**
     * Return a {@link QueryDTO} corresponding to this query descriptor.
     * 
     * @return a non-null QueryDTO
     */
    public QueryDTO createQueryDTO()
    {
        QueryDTO result = new QueryDTO();

        if (_name != null)
        {
            result.name = _name;
        }
        if (_description != null)
        {
            result.description = _description;
        }
        if (_itemId != null)
        {
            result.itemId = _itemId;
        }
        if (_term != null)
        {
            result.expression = _term.createExpressionDTOs();
        }
        if (_owner != null)
        {
            result.owner = _owner.createDTO();
        }
        if (_csvExportLink != null)
        {
            result.csvExportLink = _csvExportLink;
        }
        if (_htmlExportLink != null)
        {
            result.htmlExportLink = _htmlExportLink;
        }
        if (_currentCount != -1)
        {
            result.currentCount = _currentCount;
        }
        result.isEditable = _isEditable;
        if (_projectAreaId != null)
        {
            result.projectAreaItemId = _projectAreaId;
        }
        return result;
    }

    /**
     * Return an {@link EditableQueryDTO} corresponding to this query
     * descriptor.
     * 
     * @return a non-null EditableQueryDTO
     */
    public EditableQueryDTO createEditableQueryDTO()
    {
        EditableQueryDTO result = new EditableQueryDTO();

        if (_name != null)
        {
            result.name = _name;
        }
        if (_description != null)
        {
            result.description = _description;
        }
        if (_itemId != null)
        {
            result.itemId = _itemId;
        }
        if (_stateId != null)
        {
            result.stateId = _stateId;
        }
        if (_term != null)
        {
            result.expression = _term.createDTO();
        }
        if (_owner != null)
        {
            result.creator = _owner.createDTO();
        }
        if (_stateId != null)
        {
            result.stateId = _stateId;
        }
        if (_columns != null)
        {
            result.columns = _columns;
        }
        if (_sorting != null)
        {
            result.sorting = _sorting;
        }
        if (_teamAreaAssociations != null)
        {
            result.teamAreaAssociations = _teamAreaAssociations;
        }
        if (_userAssociations != null)
        {
            result.userAssociations = _userAssociations;
        }
        if (_csvExportLink != null)
        {
            result.csvExportLink = _csvExportLink;
        }
        if (_htmlExportLink != null)
        {
            result.htmlExportLink = _htmlExportLink;
        }
        if (_projectAreaId != null)
        {
            result.projectAreaItemId = _projectAreaId;
        }
        return result;
    }

    /**
     * Return <code>true</code> if this query contains any parameter variables
     * otherwise return <code>false</code>.
     * 
     * @return see above
     */
    public boolean hasParameterVariables()
    {
        if (_findParameterVariables(true).keys().length > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Set the parameter variable values for this query.
     * 
     * @param parameterValues the query parameter values, may be <code>null</code>.
     */
    public void setParameterValues(ParameterVariableContext parameterValues)
    {
        _parameterValues = parameterValues;
    }

    /**
     * Get the parameter variable values for this query.
     * 
     * @return the parameter variable values
     */
    public ParameterVariableContext getParameterValues()
    {
        return _parameterValues;
    }

    /**
     * Return <code>true</code> if this query contains any un-resolved parameter
     * variables otherwise return <code>false</code>.
     * 
     * @return see above
     */
    public boolean hasUnresolvedVariables()
    {
        if (_findParameterVariables(false).keys().length > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Get a map of the un-resolved parameter variables associated with this
     * query. The map is keyed by variable name and the values are
     * AttributeExpressions that contain the parameter variables.
     * 
     * @return a non-null map of the un-resolved parameter variables
     *         associated with this query
     */
    public JSMap<AttributeExpression> getUnresolvedVariables()
    {
        return _findParameterVariables(false);
    }
    
    /**
     * Serialize this {@link QueryDescriptor} to a string representation.
     *
     * @return the serialized query
     */
    public String serialize()
    {
        SerializationDto editableDTO = (SerializationDto)createEditableQueryDTO();
        // Cache item id needs to be serialized as well
        editableDTO._cacheItemId = _cacheItemId;
        return dojo.toJson(editableDTO, false);
    }

    /**
     * Deserialize a {@link QueryDescriptor}.
     *
     * @param queryDescriptor string to be deserialized
     * @return the {@link QueryDescriptor} corresponding to <code>queryDescriptor</code>
     */
    public static QueryDescriptor deserialize(String queryDescriptor)
    {
        SerializationDto editableDTO = (SerializationDto)BrowserEnvironment.eval("(" + queryDescriptor + ")");
        QueryDescriptor result = createFromEditableQueryDTO(editableDTO);
        // Restore the cache item id
        result._cacheItemId = editableDTO._cacheItemId;
        return result;
    }

    /**
     * Collect the parameter variables used in this query's term.
     * 
     * @param includeResolved whether variables that already have a value are included
     * @return a non-null map of parameter variables keyed by variable name
     */
    protected JSMap<AttributeExpression> _findParameterVariables(boolean includeResolved)
    {
        if (_term != null)
        {
            ParameterVariableCollector collector = new ParameterVariableCollector();
            collector.visitTerm(_term);
            if (!includeResolved && _parameterValues != null)
            {
                JSMap<AttributeExpression> result = new JSMap<AttributeExpression>();
                JSMap<AttributeExpression> variables = collector.getParameterVariables();
                for (String curName : variables.keys())
                {
                    if (!_parameterValues.hasVariableValue(curName))
                    {
                        result.put(curName, variables.get(curName));
                    }
                }
                return result;
            }
            else
            {
                return collector.getParameterVariables();
            }
        }
        return new JSMap<AttributeExpression>();
    }
    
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

    /**
        Editable query DTO extended with the cache item id, used for serialization.
     **/
    private static class SerializationDto extends EditableQueryDTO
    {
        @SuppressWarnings("unused")
        private String _cacheItemId;
    }
}
