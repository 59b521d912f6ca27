/*
 * Registers a pinned transaction cache rollup under a name key of the form
 * type=<getType()>,name=<quoted name>.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.annotations.CacheDescriptor;
import com.ibm.team.server.monitoring.resources.ITransactionCacheResource;

import javax.management.ObjectName;

@CacheDescriptor(pin=true)
public class TransactionCacheResource extends AbstractCacheResourceRollup implements
		ITransactionCacheResource {

	private static final long serialVersionUID = 1L;
	
	TransactionCacheResource(String name) {
		super(name);
	}
	
	/**
	 * Only the "default" context yields a key; any other context, or a null name, returns null
	 * rather than going to the superclass. For name cache1 the key is type=<type>,name="cache1".
	 */
	public String computeRegistrationName(String context) {
		String retKey = null;
		if (context.equals("default")) {
			
			if (this.getName() == null) {
				return null;
			}
			StringBuffer buff = new StringBuffer();
			String name = getName();
			buff.append("type" + '=' + this.getType() + ','); 
			if (name != null) {
				buff.append("name=");
				buff.append(ObjectName.quote(name));
			}
			
			retKey =  buff.toString();
		} 
		
		return retKey;
	}
}
