package com.ibm.team.serversplit.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.serversplit.common.model.query.BaseRoutedItemQueryModel;

import java.util.List;
import java.util.Map;

/**
 * The implementation of a query model element for a certain element in the meta model. Used as the query model for a {@link RoutedItem}.
 * 
 */
public class RoutedItemQueryModelImpl extends SimpleItemQueryModelImpl implements BaseRoutedItemQueryModel.ManyRoutedItemQueryModel, BaseRoutedItemQueryModel.RoutedItemQueryModel
{
	private StringField itemIdentifier;

	private RoutedProjectAreaQueryModelImpl projectArea;

	/**
	 * Constructor
	 *
	 * @param anExtent
	 * 
	 * @param aField
	 * 
	 */
	public RoutedItemQueryModelImpl(IQueryPath anExtent, String aField)
	{
		// The superclass constructor runs first, so the item type can only be set after it
		// returns.
		super(anExtent, aField);
		// Tags this model with the RoutedItem type and its namespace, so paths built from it
		// resolve against that type.
		_implementation.setItemType("RoutedItem", "com.ibm.team.serversplit"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Get the query field for the item identifier
	 */
	public StringField itemIdentifier()
	{
		return itemIdentifier;
	}

	/**
	 * Get the query model for the project area, creating it on first use
	 */
	public RoutedProjectAreaQueryModelImpl projectArea()
	{
		// The child model is created on first use under the instance lock, so concurrent callers
		// get one shared instance.
		synchronized (this)
		{
			if (projectArea == null)
			{
				projectArea = new RoutedProjectAreaQueryModelImpl(_implementation, "projectArea"); //$NON-NLS-1$
			}
			return projectArea;
		}
	}

	/*
	 * Initializer
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		itemIdentifier = new StringField(_implementation, "itemIdentifier"); //$NON-NLS-1$
		allFieldNames.add("itemIdentifier"); //$NON-NLS-1$ 
		allFields.put("itemIdentifier", itemIdentifier); //$NON-NLS-1$ 

		// Only the name is registered here; the model behind it is built lazily by projectArea(),
		// not here.
		allReferenceNames.add("projectArea"); //$NON-NLS-1$ 
	}

	/*
	 * Accessor
	 */
	protected AbstractQueryPathModel getReference(String name)
	{
		// Must match the reference name registered in initProperties; any other name falls through
		// to the superclass.
		if ("projectArea".equals(name))
		{ //$NON-NLS-1$ 
			return projectArea();
		}
		return super.getReference(name);
	}

}
