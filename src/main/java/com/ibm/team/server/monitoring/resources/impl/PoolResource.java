/*
 * Base for monitoring resources that wrap a repository pool; most getters forward to the wrapped
 * AbstractPool and return 0, "" or null when it is absent. JMX open types for composite attributes
 * live in a static map shared by every subclass and keyed by getter Method, which getAttributeInfo
 * consults. Each constructor registers getSemaphoreStats in that map. Semaphore statistics arrive
 * from the pool as a text report and are parsed into a CompositeData with six integer items.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.repository.service.internal.rdb.AbstractPool;
import com.ibm.team.server.monitoring.resources.IPoolResource;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

public abstract class PoolResource<E> 
extends AbstractManagedResource 
implements IPoolResource {
	private static final long serialVersionUID = 1L;
	protected AbstractPool<E> pool;
	/**
	 * Static, so every subclass and instance reads and writes one map. When a subclass does not
	 * override a getter, getMethod on that subclass still yields a Method declared by
	 * PoolResource, and Method equality then makes all such keys equal.
	 */
	protected static Map<Method, OpenType<?>> attributes = new HashMap<Method, OpenType<?>>();
	private static final OpenType<?>[] semaphoreTypes = { SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER};
	/**
	 * Order matters: the names, descriptions and types line up index by index, and
	 * getSemaphoreStats fills its values array in the same order.
	 */
	private static final String[] semaphoreNames = { "Attempt", "Immediate", "Wait", "Expire" , "Oops", "Interrupt"};
	private static final String[] semaphoreDescriptions = { "Attempts", "Immediate", "Wait", "Expire" , "Oops", "Interrupt"};
	/**
	 * Rebuilt by every constructor call and shared across instances.
	 */
	private static CompositeType semaphoreType  = null;
	
	public String cachedOperationName;
	PoolResource(AbstractPool<E> pool) {
		super(pool.getPoolName());
		try {
			this.pool = pool;
			Method method;
			Class clazz = this.getClass();
			semaphoreType = new CompositeType("semaphore", "Semaphore Stats", semaphoreNames, semaphoreDescriptions, semaphoreTypes);
			method = clazz.getMethod("getSemaphoreStats");
			attributes.put(method, semaphoreType);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.impl.AbstractManagedResource#getType()
	 */
	@Override
	public String getType() {
		return "Pool";
	}

	public int getAllocatedCount() {
		if (this.pool == null) 
			return 0;
		return pool.getAllocatedCount();
	}

	public int getCurrentPoolSize() {
		if (this.pool == null) 
			return 0;
		return pool.getCurrentPoolSize();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.impl.AbstractManagedResource#getName()
	 */
	public String getName() {
		if (this.pool == null)
			return "";
		return this.pool.getPoolName();
	}
	
	/*
	 * Parses the pool's "key=value;..." semaphore report into composite data.
	 */
	public CompositeDataSupport getSemaphoreStats() {
		if (this.pool == null) 
			return null;
		String semaphoreString = this.pool.getSemaphoreStatsReport();
		String[] segments = semaphoreString.split(";");
		Integer[] values = new Integer[6];
		
		// A report such as "Attempt=10; Wait=2" yields the values 10, null, 2, null, null, null.
		// Names are matched after trimming, and unrecognized names are ignored.
		for (String segment : segments) {
			String[] props = segment.split("=");
			if (props[0].trim().equals("Attempt")) 
				values[0] = new Integer(props[1].trim());
			if (props[0].trim().equals("Immediate")) 
				values[1] = new Integer(props[1].trim());
			if (props[0].trim().equals("Wait")) 
				values[2] = new Integer(props[1].trim());
			if (props[0].trim().equals("Expire")) 
				values[3] = new Integer(props[1].trim());
			if (props[0].trim().equals("Oops")) 
				values[4] = new Integer(props[1].trim());
			if (props[0].trim().equals("Interrupt")) 
				values[5] = new Integer(props[1].trim());
		}
		try {
			// If the type rejects the item set, the method returns null instead of throwing.
			return new CompositeDataSupport(semaphoreType, semaphoreNames, values );
		} catch (OpenDataException ex) {
			return null;
		}
	}
	
	public int getMaxEntries() {
		if (this.pool == null) 
			return 0;
		return pool.getMaxPoolSize();
	}

	public int getMaxWaitMilliseconds() {
		if (this.pool == null) 
			return 0;
		return pool.getMaxWaitMilliseconds();
	}

	public OpenType<?> getAttributeInfo(Method getter) {
		return attributes.get(getter);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.impl.AbstractManagedResource#computeRegistrationName(java.lang.String)
	 */
	@Override
	public String computeRegistrationName(String context) {
		// For "default", a pool named "main" gives type=Pool,name="main"; other contexts use the
		// superclass rule.
		if (context.equals("default")) {
			String contextName;
			StringBuffer buffer;
			if (getName() == null)
				return null;
			buffer = new StringBuffer();
			contextName = getName();
			buffer.append("type=Pool,");
			if (contextName != null) {
				buffer.append("name=");
				buffer.append(ObjectName.quote(contextName));
			}
			return buffer.toString();
		} else
			return super.computeRegistrationName(context);
	}
	
}
