/*
 * Holds one property identified by namespace and name, plus its value and a flag marking it as a
 * scan property. The constructor and each setter run AssertHelper.isModifiableProperty first.
 * setNamespace and setName check the proposed identity against the unchanged other half, while
 * setValue and setScanProperty check the current one.
 */
package com.ibm.team.enterprise.scd.internal.common.api;

import com.ibm.team.enterprise.scd.common.AssertHelper;
import com.ibm.team.enterprise.scd.common.api.IScdProperty;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyValue;

/**
 * Represents a scd property 
 */
public class ScdProperty implements IScdProperty {
	
	private String namespace;
    private String name;
    private IScdPropertyValue value;
    private boolean scanProperty;
    
	/**
	 * Protected, so instances come from ScdPropertyFactory in this package or from subclasses; the
	 * check runs before any field is set.
	 */
	protected ScdProperty(String namespace, String name, IScdPropertyValue value, boolean isScanProperty) {
		AssertHelper.isModifiableProperty(namespace, name);
		this.namespace = namespace;
		this.name = name;
	    this.value = value;
	    this.scanProperty = isScanProperty;
	}
	
	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public IScdPropertyValue getValue() {
		return this.value;
	}

	public boolean isScanProperty() {
		return this.scanProperty;
	}

	public void setNamespace(String namespace) {
		AssertHelper.isModifiableProperty(namespace, this.name);
	    this.namespace = namespace;
	}

	public void setName(String name) {
		AssertHelper.isModifiableProperty(this.namespace, name);
	    this.name = name;
	}
	
	public void setValue(IScdPropertyValue value) {
		AssertHelper.isModifiableProperty(this.namespace, this.name);
	    this.value = value;
	}

	public void setScanProperty(boolean isScanProperty) {
		AssertHelper.isModifiableProperty(this.namespace, this.name);
	    this.scanProperty = isScanProperty;
	}

	/**
	 * Matches on identity only: value and scan flag are ignored, so two properties that share
	 * namespace and name but hold different values count as duplicates.
	 */
	public boolean isDuplicate(IScdProperty property){
	    if(this.namespace.equals(property.getNamespace()) && this.name.equals(property.getName())){
	        return true;
	    }
	    return false;
	}

}
