package com.ibm.team.serversplit.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.serversplit.common.model.query.BaseRoutedProjectAreaQueryModel;

import java.util.List;
import java.util.Map;

/**
 * The implementation of a query model element for a certain element in the meta model. Used as the query model for a {@link RoutedProjectArea}.
 * 
 */
public class RoutedProjectAreaQueryModelImpl extends SimpleItemQueryModelImpl implements BaseRoutedProjectAreaQueryModel.ManyRoutedProjectAreaQueryModel, BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel
{
	private StringField projectAreaId;

	private StringField targetServerURL;

	/**
	 * Constructor
	 *
	 * @param anExtent
	 * 
	 * @param aField
	 * 
	 */
	public RoutedProjectAreaQueryModelImpl(IQueryPath anExtent, String aField)
	{
		// The superclass constructor runs first, so the item type can only be set after it
		// returns.
		super(anExtent, aField);
		// Tags this model with the RoutedProjectArea type and its namespace.
		_implementation.setItemType("RoutedProjectArea", "com.ibm.team.serversplit"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Get the query field for the project area id
	 */
	public StringField projectAreaId()
	{
		return projectAreaId;
	}

	/**
	 * Get the query field for the target server URL
	 */
	public StringField targetServerURL()
	{
		return targetServerURL;
	}

	/*
	 * Initializer
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		// Inherited fields are registered first, so these names follow them in the shared lists.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		projectAreaId = new StringField(_implementation, "projectAreaId"); //$NON-NLS-1$
		allFieldNames.add("projectAreaId"); //$NON-NLS-1$ 
		allFields.put("projectAreaId", projectAreaId); //$NON-NLS-1$ 
		// Each field goes into both the name list and the field map under the same key; keep the
		// two in step when adding fields.
		targetServerURL = new StringField(_implementation, "targetServerURL"); //$NON-NLS-1$
		allFieldNames.add("targetServerURL"); //$NON-NLS-1$ 
		allFields.put("targetServerURL", targetServerURL); //$NON-NLS-1$ 

	}

}
