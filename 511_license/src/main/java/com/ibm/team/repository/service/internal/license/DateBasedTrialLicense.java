/*
 * Models a trial license that ends on a fixed date and may need a one-time activation. Activation
 * and deletion are recorded as "true" values in a caller-supplied Properties object, under keys
 * built from the policy id. For a key that requires activation, install must run and its change
 * must be kept in those properties before aquire succeeds.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.util.Date;
import java.util.Properties;

public class DateBasedTrialLicense extends AbstractTrialLicense {
	
	private final Date date;
	private final boolean requiresActivation;
	
	public DateBasedTrialLicense(String policyId, Date date) {
		this(policyId, date, false);
	}

	
	public DateBasedTrialLicense(String policyId, Date date, boolean requiresActivation) {
		super(policyId);
		this.date = date;
		this.requiresActivation = requiresActivation;
	}


	/**
	 * For a policy id "p1" this gives "dateBasedKeyActivation-p1".
	 */
	private String getKeyName() {
		return new StringBuilder("dateBasedKeyActivation-").append(policyId).toString(); //$NON-NLS-1$
	}
	
	@Override
	public boolean install(Properties properties) throws TeamRepositoryException {
		// Not an issue unless activation is required
		if (!requiresActivation) {
			return false;
		}
		
		String keyName = getKeyName();
		String value = properties.getProperty(keyName);
		// install if the value is false or not yet set
		if (Boolean.parseBoolean(value)) {
			return false;
		}
		
		properties.put(keyName, Boolean.TRUE.toString());
		return true;
	}

	@Override
	public Date aquire(Properties properties) throws TeamRepositoryException {
		if (!requiresActivation) {
			return date;
		}
		
		// acquire the token if the value is true
		String keyName = getKeyName();
		String value = properties.getProperty(keyName);
		if (Boolean.parseBoolean(value)) {
			return date;
		}
		
		throw new InternalRepositoryException(Messages.getServerString("DateBasedTrialLicense.LicenseKeyNotActivated")); //$NON-NLS-1$
	}

	@Override
	public Date getExpirationDate() {
		return date;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + (requiresActivation ? 1231 : 1237);
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DateBasedTrialLicense other = (DateBasedTrialLicense) obj;
		if (date == null) {
			if (other.date != null) {
				return false;
			}
		} else if (!date.equals(other.date)) {
			return false;
		}
		if (requiresActivation != other.requiresActivation) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean markDeleted(Properties props) {
		props.setProperty(getDeletedPropertyKey(), Boolean.TRUE.toString());
		return true;
	}
	
	@Override
	public boolean hasBeenDeleted(Properties properties) {
		return Boolean.parseBoolean(properties.getProperty(getDeletedPropertyKey(), Boolean.FALSE.toString()));
	}


	private String getDeletedPropertyKey() {
		return new StringBuilder(getKeyName()).append(":deleted").toString(); //$NON-NLS-1$
	}
}
