package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.client.dtos.query.SortCriteriaDTO;

/**
 * Sorting within a query is specified via an array of SortCriterias that is
 * interpreted in order. A SortCriteria consists of an attribute identifier and
 * a direction (either
 * {@link com.ibm.team.workitem.web.client.internal.query.SortCriteria#ASCENDING}
 * or
 * {@link com.ibm.team.workitem.web.client.internal.query.SortCriteria#DESCENDING}
 * ).
 * 
 */
public class SortCriteria extends DojoObject
{
    public static final String ASCENDING = "ascending";
    public static final String DESCENDING = "descending";

	private String _attributeId;

	private String _attributeLabel;

	private boolean _isAscending;

	/**
	 * Create a new {@link SortCriteria} for the attribute identified by <code>attributeId</code>.
	 * 
     * @param attributeId
     *            the id of the attribute to sort by
	 * @param isAscending
	 *            <code>true</code> designates ascending ordering and <code>false</code> designates descending ordering
	 * @return a non-null {@link SortCriteria}
	 */
	public static SortCriteria create(String attributeId, boolean isAscending)
	{
		SortCriteria criteria = new SortCriteria();
		criteria._attributeId = attributeId;
		criteria._isAscending = isAscending;
		return criteria;
	}

	public static SortCriteria createWithLabel(String attributeId, boolean isAscending, String attributeLabel)
	{
		SortCriteria criteria = create(attributeId, isAscending);
		criteria._attributeLabel = attributeLabel;
		return criteria;
	}

	/**
	 * Creates an {@link SortCriteria} from the specified {@link SortCriteriaDTO}
	 * 
	 * @param dto
	 *            must not be <code>null</code>.
	 * @return the {@link SortCriteria} corresponding to the specified {@link SortCriteriaDTO}
	 */
	public static SortCriteria createFromDto(SortCriteriaDTO dto)
	{
		SortCriteria criteria = new SortCriteria();
		criteria._attributeId = dto.attributeId;
		criteria._attributeLabel = dto.attributeLabel;
		criteria._isAscending = dto.isAscending;
		return criteria;
	}

	public SortCriteriaDTO createSortCriteriaDTO()
	{
		SortCriteriaDTO dto = new SortCriteriaDTO();
		dto.attributeId = this._attributeId;
		dto.attributeLabel = this._attributeLabel;
		dto.isAscending = this._isAscending;
		return dto;
	}

	public boolean isAscending()
	{
		return _isAscending;
	}

	public void setIsAscending(boolean isAscending)
	{
		_isAscending = isAscending;
	}

	public String getAttributeId()
	{
		return _attributeId;
	}

	public void setAttributeLabel(String label)
	{
		_attributeLabel = label;
	}

	public String getAttributeLabel()
	{
		return _attributeLabel;
	}
	
	public String getDirection()
	{
		return isAscending() ? ASCENDING : DESCENDING;
	}
}
