package com.ibm.team.serversplit.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.serversplit.common.model.query.BaseServerSplitTaskQueryModel;

import java.util.List;
import java.util.Map;

/**
 * The implementation of a query model element for a certain element in the meta model. Used as the query model for a {@link ServerSplitTask}.
 * 
 */
public class ServerSplitTaskQueryModelImpl extends SimpleItemQueryModelImpl implements BaseServerSplitTaskQueryModel.ManyServerSplitTaskQueryModel, BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel
{
	private EnumField operation;

	private EnumField phase;

	private EnumField state;

	private StringField sourceServerURL;

	private StringField targetServerURL;

	private RoutedProjectAreaQueryModelImpl projectArea;

	private ServerSplitActivityQueryModelImpl activities;

	private DateTimeField creationTime;

	private DateTimeField completionTime;

	/**
	 * Constructor
	 *
	 * @param anExtent
	 * 
	 * @param aField
	 * 
	 */
	public ServerSplitTaskQueryModelImpl(IQueryPath anExtent, String aField)
	{
		// The superclass constructor runs first, so the item type can only be set after it
		// returns.
		super(anExtent, aField);
		// Tags this model with the ServerSplitTask type and its namespace.
		_implementation.setItemType("ServerSplitTask", "com.ibm.team.serversplit"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Get the query field for the operation
	 */
	public EnumField operation()
	{
		return operation;
	}

	/**
	 * Get the query field for the phase
	 */
	public EnumField phase()
	{
		return phase;
	}

	/**
	 * Get the query field for the state
	 */
	public EnumField state()
	{
		return state;
	}

	/**
	 * Get the query field for the source server URL
	 */
	public StringField sourceServerURL()
	{
		return sourceServerURL;
	}

	/**
	 * Get the query field for the target server URL
	 */
	public StringField targetServerURL()
	{
		return targetServerURL;
	}

	/**
	 * Get the query model for the project area, creating it on first use
	 */
	public RoutedProjectAreaQueryModelImpl projectArea()
	{
		// Locks on this instance, the same monitor used by activities(), so the two lazy models
		// are never created at the same time.
		synchronized (this)
		{
			if (projectArea == null)
			{
				projectArea = new RoutedProjectAreaQueryModelImpl(_implementation, "projectArea"); //$NON-NLS-1$
			}
			return projectArea;
		}
	}

	/**
	 * Get the multi-valued query model for the activities, creating it on first use
	 */
	public ServerSplitActivityQueryModelImpl activities()
	{
		synchronized (this)
		{
			if (activities == null)
			{
				// Activities is the only reference here marked multi-valued. The model is stored
				// in the field before it is marked, but other callers wait on the lock, so none
				// sees it unmarked.
				activities = new ServerSplitActivityQueryModelImpl(_implementation, "activities"); //$NON-NLS-1$
				getImplementation(activities).setSingleValueRef(false);
			}
			return activities;
		}
	}

	/**
	 * Get the query field for the creation time
	 */
	public DateTimeField creationTime()
	{
		return creationTime;
	}

	/**
	 * Get the query field for the completion time
	 */
	public DateTimeField completionTime()
	{
		return completionTime;
	}

	/*
	 * Initializer
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		// Inherited fields are registered first, so these names follow them in the shared lists.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		operation = new EnumField(_implementation, "operation"); //$NON-NLS-1$
		allFieldNames.add("operation"); //$NON-NLS-1$ 
		allFields.put("operation", operation); //$NON-NLS-1$ 
		phase = new EnumField(_implementation, "phase"); //$NON-NLS-1$
		allFieldNames.add("phase"); //$NON-NLS-1$ 
		allFields.put("phase", phase); //$NON-NLS-1$ 
		state = new EnumField(_implementation, "state"); //$NON-NLS-1$
		allFieldNames.add("state"); //$NON-NLS-1$ 
		allFields.put("state", state); //$NON-NLS-1$ 
		sourceServerURL = new StringField(_implementation, "sourceServerURL"); //$NON-NLS-1$
		allFieldNames.add("sourceServerURL"); //$NON-NLS-1$ 
		allFields.put("sourceServerURL", sourceServerURL); //$NON-NLS-1$ 
		targetServerURL = new StringField(_implementation, "targetServerURL"); //$NON-NLS-1$
		allFieldNames.add("targetServerURL"); //$NON-NLS-1$ 
		allFields.put("targetServerURL", targetServerURL); //$NON-NLS-1$ 

		// Only the reference names are registered here; both models are built lazily through
		// getReference. The two time fields are registered after them, so they come last in the
		// field name list.
		allReferenceNames.add("projectArea"); //$NON-NLS-1$ 
		allReferenceNames.add("activities"); //$NON-NLS-1$ 
		creationTime = new DateTimeField(_implementation, "creationTime"); //$NON-NLS-1$
		allFieldNames.add("creationTime"); //$NON-NLS-1$ 
		allFields.put("creationTime", creationTime); //$NON-NLS-1$ 
		completionTime = new DateTimeField(_implementation, "completionTime"); //$NON-NLS-1$
		allFieldNames.add("completionTime"); //$NON-NLS-1$ 
		allFields.put("completionTime", completionTime); //$NON-NLS-1$ 
	}

	/*
	 * Accessor
	 */
	protected AbstractQueryPathModel getReference(String name)
	{
		// Names must match those registered in initProperties; any other name falls through to the
		// superclass.
		if ("projectArea".equals(name))
		{ //$NON-NLS-1$ 
			return projectArea();
		}
		// Returns the multi-valued activities model, marked on first creation.
		if ("activities".equals(name))
		{ //$NON-NLS-1$ 
			return activities();
		}
		return super.getReference(name);
	}

}
