package com.ibm.team.workitem.web.client.dtos.query;

/**
 * Query wire object
 * 
 */
public class QueryDTO {
	/**
	 * name
	 */
	public String name;
	/**
	 * description
	 */
	public String description;
	/**
	 * query item identifier
	 */
	public String itemId;
	/**
	 * A flat list of conditions, unlike the nested TermDTO tree in EditableQueryDTO.
	 */
	public ExpressionDTO[] expression;
	public boolean hasParameters;
	public UIItemDTO owner;
	public boolean isEditable;
	/**
	 * Current count of work items represented by the query
	 */
	public int currentCount;
	/**
	 * Link URI for exporting the query to CSV format
	 */
	public String csvExportLink;
	/**
	 * Link URI for exporting the query to HTML format
	 */
	public String htmlExportLink;
	/**
	 * Project area the query belongs to
	 */
	public String projectAreaItemId;
	/**
	 * Sort criterias of the query
	 * 
	 * @see {@link SortCriteriaDTO}
	 */
	public SortCriteriaDTO[] sortCriterias;

	/**
	 * Each setter below is JSNI JavaScript that writes the like-named property on this and returns
	 * this for chaining, e.g. new QueryDTO().name(n).itemId(id). This class does not extend
	 * ParameterDTO.
	 */
	public native QueryDTO name(String name) /*-{
		this.name = name;
		return this;
	}-*/;

	public native QueryDTO description(String description) /*-{
		this.description = description;
		return this;
	}-*/;

	public native QueryDTO itemId(String itemId) /*-{
		this.itemId = itemId;
		return this;
	}-*/;

	/**
	 * Keeps the array reference as passed, not a copy.
	 */
	public native QueryDTO expression(ExpressionDTO[] expression) /*-{
		this.expression = expression;
		return this;
	}-*/;

	public native QueryDTO hasParameters(boolean hasParameters) /*-{
		this.hasParameters = hasParameters;
		return this;
	}-*/;

	public native QueryDTO owner(UIItemDTO owner) /*-{
		this.owner = owner;
		return this;
	}-*/;

	public native QueryDTO isEditable(boolean isEditable) /*-{
		this.isEditable = isEditable;
		return this;
	}-*/;

	public native QueryDTO currentCount(int currentCount) /*-{
		this.currentCount = currentCount;
		return this;
	}-*/;

	public native QueryDTO csvExportLink(String csvExportLink) /*-{
		this.csvExportLink = csvExportLink;
		return this;
	}-*/;

	public native QueryDTO htmlExportLink(String htmlExportLink) /*-{
		this.htmlExportLink = htmlExportLink;
		return this;
	}-*/;

	public native QueryDTO projectAreaItemId(String projectAreaItemId) /*-{
		this.projectAreaItemId = projectAreaItemId;
		return this;
	}-*/;

	/**
	 * Keeps the array reference as passed. The order of the entries is the order of the sort
	 * criteria.
	 */
	public native QueryDTO sortCriterias(SortCriteriaDTO[] sortCriterias) /*-{
		this.sortCriterias = sortCriterias;
		return this;
	}-*/;
}
