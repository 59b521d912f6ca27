package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

import com.ibm.team.calm.foundation.sample.service.ISampleContext;

import java.util.Properties;

/**
 * Holds one change set's id, properties and sort position. ChangeSetDataComparator orders
 * instances by fOrdering.
 */
public class ChangeSetData {

	
	ISampleContext fContext;
	String fId;		
	Properties fProperties;
	/**
	 * Package-private so that ChangeSetDataComparator can read it. It defaults to 0 and must not
	 * be set to null, because the comparator calls compareTo on it.
	 */
	Integer fOrdering = 0;		
	
	
	/**
	 * @return the id
	 */
	public String getId() {
		return fId;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		fId = id;
	}

	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return fProperties;
	}
	/**
	 * @param properties the properties to set
	 */
	public void setProperties(Properties properties) {
		fProperties = properties;
	}
	
	public Integer getOrdering () {return fOrdering;}
	public void setOrdering (Integer i) {fOrdering = i;}

	public ChangeSetData(String id, ISampleContext context) {
		super();
		this.fId = id;
		this.fContext = context;
	}

}
