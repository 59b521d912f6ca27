/*
 * Records and reads back the expiration date of a trial license, kept in a Properties object under
 * the key "trial-" followed by the policy ID. install writes the encrypted expiry (now plus the
 * duration) only if the key has no value yet, so a trial starts once per properties store. aquire
 * decrypts the stored value, tries two date formats, and rejects any date later than now plus the
 * duration. A separate "<key>:deleted" flag marks the trial deleted without removing the stored
 * date, and equality adds the duration to the superclass comparison.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.SafeSimpleDataFormat;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.xml.datatype.Duration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A trial license that explicitly has an expiration date.
 */
public class DurationBasedTrialLicense extends AbstractTrialLicense {
	private static final Log LOG = LogFactory.getLog(DurationBasedTrialLicense.class);

	// Format written by earlier installations; still tried first when reading the expiration date.
	private final static DateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$

	/**
	 * Trial length, added to the current time both when installing and when bounding the date that
	 * is read back.
	 */
	private final Duration duration;

	public DurationBasedTrialLicense(String policyId, Duration duration) {
		super(policyId);
		this.duration = duration;
	}
	
	/**
	 * Returns false and leaves properties unchanged if the key already has any value, even an
	 * empty one; returns true after storing. Encryption failures are wrapped in
	 * InternalRepositoryException.
	 */
	public boolean install(Properties properties) throws TeamRepositoryException {
	    String keyName = getKeyName();
        String value = properties.getProperty(keyName);
        if (value != null) {
            LOG.debug(Messages.getServerString("DurationBasedTrialLicense.TrialHasBeenPreviouslyStarted")); //$NON-NLS-1$
            return false;
	    }
	    Calendar calendar = Calendar.getInstance();
		duration.addTo(calendar);
		// Written with the first of SafeSimpleDataFormat.DATE_FORMATS; on reading, this form is
		// handled by the convertStringToDate fallback.
		String dateString = SafeSimpleDataFormat.DATE_FORMATS.get(0).format(calendar.getTime());
		try {
			String encryptedDate = ObfuscationHelper.encryptString(dateString);
			
			properties.setProperty(keyName, encryptedDate);
			return true;
		} catch (Exception e) {
			throw new InternalRepositoryException(Messages.getServerString("DurationBasedTrialLicense.EncodingExprirationDateFailed"), e);//$NON-NLS-1$
		}
	}

	private String getKeyName() {
		return new StringBuilder("trial-").append(policyId).toString(); //$NON-NLS-1$
	}
	
	@Override
	public Date aquire(Properties properties) throws TeamRepositoryException {
        String obfuscatedDateString = properties.getProperty(getKeyName());
        if (obfuscatedDateString == null) {
            throw new InternalRepositoryException(Messages.getServerString("DurationBasedTrialLicense.TrialLicenseNotInstalled")); //$NON-NLS-1$
        }
		Date date;
		try {
			String dateString = ObfuscationHelper.decryptString(obfuscatedDateString);
			// previous implementations decrypted to an old format - try that one first
			try {
				// Any failure here, not only a ParseException, sends the string to
				// convertStringToDate; a failure there or in decryption surfaces as
				// InternalRepositoryException.
				date = oldDateFormat.parse(dateString);
			} catch (Exception e) {// just catch everything as if the format is wrong it will throw some error
				date = SafeSimpleDataFormat.convertStringToDate(dateString);
			}
		} catch (Exception e) {
			throw new InternalRepositoryException(Messages.getServerString("DurationBasedTrialLicense.UnencodingExpirationDateFailed"), e);//$NON-NLS-1$
		}
				
		// no way of knowing when it was created but it should not last any longer than might happen if it had already been installed and held in cache until the expected expiration date
		Calendar calendar = Calendar.getInstance();
		duration.addTo(calendar);
		final Date latestExpiration = calendar.getTime();
		
		// Example: with a 30-day duration, a stored date 40 days ahead fails, since an install
		// made now could store at most now plus 30 days; a date in the past passes and is returned
		// unchanged.
		if (date.after(latestExpiration)) {
			String badDate = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("_NoId.DurationBasedTrialLicense.TrialDateTooFarInTheFuture"), badDate)); //$NON-NLS-1$
		}
		return date;
	}
	
	/**
	 * Computed afresh from the current time on each call, so it is not the date stored by install.
	 */
	public Date getExpirationDate() {
		Calendar cal = Calendar.getInstance();
		duration.addTo(cal);
		return cal.getTime();
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (duration == null ? 0 : duration.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final DurationBasedTrialLicense other = (DurationBasedTrialLicense) obj;
		if (duration == null) {
			if (other.duration != null)
				return false;
		} else if (!duration.equals(other.duration))
			return false;
		return true;
	}

	public boolean markDeleted(Properties props) {
		props.setProperty(getDeletedPropertyKey(), Boolean.TRUE.toString());
		return true;
	}

	private String getDeletedPropertyKey() {
		return new StringBuilder(getKeyName()).append(":deleted").toString(); //$NON-NLS-1$
	}

	public boolean hasBeenDeleted(Properties properties) {
		// An absent flag defaults to "false".
		return Boolean.parseBoolean(properties.getProperty(getDeletedPropertyKey(), Boolean.FALSE.toString()));
	}

}
