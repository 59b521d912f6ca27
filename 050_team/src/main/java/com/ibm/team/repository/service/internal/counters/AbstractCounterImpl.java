package com.ibm.team.repository.service.internal.counters;

import java.util.UUID;

/**
 * An abstract implementation of {@link IResettableCounter}.
 * 
 * @see ScenarioCounter for a way to keep multiple counters of the same type partitioned by scenario but having the same group and name.
 */
public abstract class AbstractCounterImpl implements IResettableCounter
{
	/**
	 * The fields are volatile so a setter on one thread is seen by readers on others without
	 * locking.
	 */
	private volatile String group;
	private volatile String name;
	private volatile String facet;
	private volatile String id;
	
	@Override
	public String getId() {
		return id;
	}

	public AbstractCounterImpl()
	{
		this(null, null, null);
		this.id = UUID.randomUUID().toString();
	}

	public AbstractCounterImpl(final String group, final String name, final String facet)
	{
		super();
		setGroup(group);
		setName(name);
		setFacet(facet);
		// Every instance gets its own random id, so clones made by resetClone never share an id
		// with their base.
		this.id = UUID.randomUUID().toString();
		// reset() runs here, before subclass field initializers are applied. Subclass overrides
		// must not depend on them.
		reset();
	}

	@Override
    public String getGroup()
	{
		return group;
	}

	public void setGroup(String newGroup)
	{
		group = newGroup;
	}
	
	@Override
    public String getName()
	{
		return name;
	}

	public void setName(String newName)
	{
		name = newName;
	}
	
	@Override
    public String getFacet()
	{
		return facet;
	}

	public void setFacet(String newFacet)
	{
		facet = newFacet;
	}

	/**
	 * @see IResettableCounter#reset()
	 */
	@Override
    public abstract void reset();

	/**
	 * @return a copy of this counter with {@link #reset() reset} value.  The resulting clone has the same group, name and facet
	 * but none of the "counting" properties
	 */
	protected abstract AbstractCounterImpl resetClone();

}
