/*
 * Grants a trial that ends a fixed Duration after it is first installed. install adds the duration
 * to the current time, formats the result with the shared pattern, encrypts it and stores it under
 * the key "trial-" plus the policy id. It refuses to overwrite an existing entry. aquire reads
 * that entry back, decrypts and parses it, and rejects any date later than now plus the duration.
 * Both methods work on the Properties object the caller passes in, and aquire throws if install
 * has not stored an entry there.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.xml.datatype.Duration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * This implementation of a trial license allows a trial period to be
 * granted for a specified length of time.
 */
public class DurationBasedTrialLicense extends AbstractTrialLicense {
    private static final Log LOG = LogFactory.getLog(DurationBasedTrialLicense.class);
    private static final String ENCODING = "UTF-8";
    /**
     * Shared by install and aquire. Stored strings are parsed with exactly this pattern, so
     * changing it makes dates that are already stored unreadable.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private Duration duration;
    
    public DurationBasedTrialLicense(String policyId, Duration duration)
    {
        super(policyId);
        this.duration=duration;
    }
    
    public boolean install(Properties properties) throws TeamRepositoryException {
        String keyName = getKeyName();
        String value = properties.getProperty(keyName);
        // An existing entry means a trial was already started. It is left untouched so installing
        // again cannot restart the period, and false tells the caller there is nothing to store.
        if (value != null) {
            LOG.info(Messages.getServerString("DurationBasedTrialLicense.TrialHasBeenPreviouslyStarted")); 
            return false;
        }

        //Calculate the expiration date
        Calendar calendar = Calendar.getInstance();
        // Example: a 30-day duration added at 10:00 on day 1 gives 10:00 on day 31, down to the
        // millisecond.
        duration.addTo(calendar);
        String dateString = dateFormat.format(calendar.getTime());
        try {
            //Obfuscate the expiration date and store it as a property
            String encryptedDate = new String(ObfuscationHelper.encrypt(dateString.getBytes(ENCODING)), ENCODING );
            properties.setProperty(keyName, encryptedDate);
        } catch (Exception e) {
            throw new InternalRepositoryException(Messages.getServerString("DurationBasedTrialLicense.EncodingExprirationDateFailed"), e); 
        }
        return true;
    }

    private String getKeyName() {
        return new StringBuilder("trial-").append(policyId).toString(); //$NON-NLS-1$
    }

    public Date aquire(Properties properties) throws TeamRepositoryException {
        //Retrieve the obfuscated expiration date
        String obfuscatedDateString = properties.getProperty(getKeyName());
        if (obfuscatedDateString==null)
        {
            throw new InternalRepositoryException(Messages.getServerString("DurationBasedTrialLicense.TrialLicenseNotInstalled")); 
        }

        //Decrypt the date then parse it into a Date object
        Date date; 
        try {
            String dateString = new String(ObfuscationHelper.decrypt(obfuscatedDateString.getBytes(ENCODING)), ENCODING );
            date = dateFormat.parse(dateString);
        } catch (Exception e) {
            throw new InternalRepositoryException(Messages.getServerString("DurationBasedTrialLicense.UnencodingExpirationDateFailed"), e);
        }
        
        //Check whether the expiration is too far in the future 
        Calendar calendar = Calendar.getInstance();
        duration.addTo(calendar);
        Date latestExpiration = calendar.getTime();
        // A stored date later than now plus the duration could not have come from install, so it
        // is refused. With a 30-day duration installed on day 1 (expiry day 31), a check on day 5
        // allows dates up to day 35, so the stored date passes.
        if (date.after(latestExpiration)) {
            String badDate = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("_NoId.DurationBasedTrialLicense.TrialDateTooFarInTheFuture"), badDate)); //$NON-NLS-1$
        }
        // The date is returned even if it already lies in the past, so the caller decides whether
        // the trial has expired.
        return date;
    }

}
