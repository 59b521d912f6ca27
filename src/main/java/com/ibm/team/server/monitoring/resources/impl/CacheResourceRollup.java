/*
 * Describes one cache for monitoring, holding the cache's own name next to the name passed to the
 * superclass, and builds its JMX registration name from both.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.ICacheResourceRollup;

import javax.management.ObjectName;

public class CacheResourceRollup 
	extends AbstractCacheResourceRollup
	implements ICacheResourceRollup {

	private static final long serialVersionUID = 1L;
	
	private String cacheName = null;
	
	CacheResourceRollup(
		String name,
		Object key,
		String keyType) {
		super(keyType);

		this.cacheName = name;
	}
	
	public String getType() {
		return "Cache";
	}

	public String getCacheName() {
		return cacheName;
	}
	
/* (non-Javadoc)
 * @see com.ibm.team.server.monitoring.resources.impl.AbstractCacheResourceRollup#computeRegistrationName(java.lang.String)
 */
@Override
public String computeRegistrationName(String context) {
	String name = null;
	// Only the "default" context yields a name; any other context returns null. A cache "users"
	// whose getName() is "String" gives type=Cache,name="users",keytype="String", with both values
	// passed through ObjectName.quote.
	if (context.equals("default")) {
		String contextName;
		StringBuffer buffer;
		if (getName() == null)
			return null;
		buffer = new StringBuffer();
		contextName = getName();
		buffer.append("type=Cache,");
		if (contextName != null) {
			buffer.append("name=");
			buffer.append(ObjectName.quote(getCacheName()));
			buffer.append(",keytype=");
			buffer.append(ObjectName.quote(getName()));
		}
		name = buffer.toString();
	}
	return name;
}
	
}
