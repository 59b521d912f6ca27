package com.ibm.team.enterprise.scd.internal.common.transport;

import com.ibm.team.enterprise.scd.common.api.IScdProperty;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyValue;
import com.ibm.team.enterprise.scd.internal.common.nls.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * This class is a wrapper class for instances of IScdProperty that are persisted in the SCM repository.
 * Wrapped properties are always reported as scan properties.
 * This class is essentially read only. Properties of instances of this class can be read, but not modified.
 *
 */
public class ScdScmProperty implements IScdProperty {

	private String name;
	private IScdPropertyValue value;

	public ScdScmProperty(String name, IScdPropertyValue value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The namespace is the same constant for every instance, so two instances can differ only by
	 * name and value.
	 */
	public String getNamespace() {
		return "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/"; //$NON-NLS-1$
	}

	public String getName() {
		return name;
	}

	public IScdPropertyValue getValue() {
		return value;
	}

	public boolean isScanProperty() {
		return true;
	}

	/**
	 * All setters throw, so name and value are fixed once the constructor has run.
	 */
	public void setNamespace(String namespace) {
		throw new UnsupportedOperationException(NLS.bind(Messages.AssertHelper_ERROR_READ_ONLY_PROPERTY,name));
	}

	/**
	 * The parameter hides the field here, so the message reports the name passed in, not the
	 * stored name.
	 */
	public void setName(String name) {
		throw new UnsupportedOperationException(NLS.bind(Messages.AssertHelper_ERROR_READ_ONLY_PROPERTY,name));
	}

	public void setValue(IScdPropertyValue scdValue) {
		throw new UnsupportedOperationException(NLS.bind(Messages.AssertHelper_ERROR_READ_ONLY_PROPERTY,name));
	}

	public void setScanProperty(boolean field) {
		throw new UnsupportedOperationException(NLS.bind(Messages.AssertHelper_ERROR_READ_ONLY_PROPERTY,name));
	}

	/**
	 * Only namespace and name are compared; the value is ignored. A null prop or a null stored
	 * name throws NullPointerException.
	 */
	public boolean isDuplicate(IScdProperty prop) {
		if (getNamespace().equals(prop.getNamespace()) && name.equals(prop.getName())) {
			return true;
		}
		return false;
	}
}
