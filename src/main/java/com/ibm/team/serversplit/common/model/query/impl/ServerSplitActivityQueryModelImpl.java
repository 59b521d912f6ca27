package com.ibm.team.serversplit.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.serversplit.common.model.query.BaseServerSplitActivityQueryModel;

import java.util.List;
import java.util.Map;

/**
 * The implementation of a query model element for a certain element in the meta model. Used as the query model for a {@link ServerSplitActivity}.
 * 
 */
public class ServerSplitActivityQueryModelImpl extends SimpleItemQueryModelImpl implements BaseServerSplitActivityQueryModel.ManyServerSplitActivityQueryModel, BaseServerSplitActivityQueryModel.ServerSplitActivityQueryModel
{
	private EnumField state;

	private StringField itemTypeURI;

	private NumericField dataSize;

	/**
	 * Constructor
	 *
	 * @param anExtent
	 * 
	 * @param aField
	 * 
	 */
	public ServerSplitActivityQueryModelImpl(IQueryPath anExtent, String aField)
	{
		// The superclass constructor runs first, so the item type can only be set after it
		// returns.
		super(anExtent, aField);
		// Tags this model with the ServerSplitActivity type and its namespace.
		_implementation.setItemType("ServerSplitActivity", "com.ibm.team.serversplit"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Get the query field for the state
	 */
	public EnumField state()
	{
		return state;
	}

	/**
	 * Get the query field for the item type URI
	 */
	public StringField itemTypeURI()
	{
		return itemTypeURI;
	}

	/**
	 * Get the query field for the data size
	 */
	public NumericField dataSize()
	{
		return dataSize;
	}

	/*
	 * Initializer
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		// Inherited fields are registered first, so these names follow them in the shared lists.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// State is declared as an enum field, unlike the string and numeric fields below.
		state = new EnumField(_implementation, "state"); //$NON-NLS-1$
		allFieldNames.add("state"); //$NON-NLS-1$ 
		allFields.put("state", state); //$NON-NLS-1$ 
		itemTypeURI = new StringField(_implementation, "itemTypeURI"); //$NON-NLS-1$
		allFieldNames.add("itemTypeURI"); //$NON-NLS-1$ 
		allFields.put("itemTypeURI", itemTypeURI); //$NON-NLS-1$ 
		// The numeric field is typed by the Long class name, so the data size is treated as a long
		// value rather than an int.
		dataSize = new NumericField(_implementation, "dataSize", Long.class.getName()); //$NON-NLS-1$
		allFieldNames.add("dataSize"); //$NON-NLS-1$ 
		allFields.put("dataSize", dataSize); //$NON-NLS-1$ 

	}

}
