/*
 * Checks the scrub task's max-entries property, a semicolon-separated list of "category,count"
 * pairs, and returns a map from property name to error status. A pair fails if it does not split
 * into exactly two comma parts, if its trimmed category or count is blank, or if the count is not
 * an integer. Every error is stored under the same key, so only the last bad pair's status stays
 * in the map. An empty map means the property is absent, empty or valid.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class ChangeEventScrubTaskConfigurationPropertyValidator extends
		AbstractRepositoryConfigurationPropertyValidator {

	public Map<String, IStatus> validateProperties(
			Map<String, Object> rawProperties, boolean runtime) {
		Map<String, IStatus> errors = new HashMap<String, IStatus>();
		String maxEntriesString = (String) rawProperties.get(ChangeEventScrubTask.MAX_ENTRIES_PROPERTY);
		if (maxEntriesString != null  &&  maxEntriesString.length() > 0) {
			String[] maxEntries = maxEntriesString.split( ";" );
			for( String maxEntry : maxEntries ){
				String msg = null;
				String[] catNameAndValue = maxEntry.split( "," );
				// split drops trailing empty strings, so "a," gives one part and is reported as an
				// invalid value, while "a, " gives two parts and reaches the blank-count check.
				if( catNameAndValue.length != 2 ){
					msg = NLS.bind( Messages.getClientString("ChangeEventScrubTaskConfigurationPropertyValidator.invalidValue"), maxEntry );
				}else{
					String cat = catNameAndValue[0].trim();
					if( cat.length() == 0 ){
						msg = Messages.getClientString("ChangeEventScrubTaskConfigurationPropertyValidator.blankCategory");
					}else{
						String max = catNameAndValue[1].trim();
						if( max.length() == 0 ){
							msg = Messages.getClientString("ChangeEventScrubTaskConfigurationPropertyValidator.blankMaxEntry");
						}else{
							try{
								// The parsed number is discarded; only its format is checked, so
								// negative counts such as "-5" pass.
								Integer.parseInt( max.trim() );
							}catch( NumberFormatException e ){
								msg = NLS.bind( Messages.getClientString("ChangeEventScrubTaskConfigurationPropertyValidator.invalidMaxEntryIntegerValue"), maxEntry, catNameAndValue[1] );
							}
						}
					}
				}
				if( msg != null ){
					errors.put( ChangeEventScrubTask.MAX_ENTRIES_PROPERTY, createError(msg) );
				}
			}
		}
		return errors;
	}

	/**
	 * The services map is ignored and the check is the same as the two-argument form.
	 */
	public Map<String, IStatus> validateProperties(
			Map<String, Object> rawProperties, boolean runtime,
			Map<String, Object> services) {
		return validateProperties(rawProperties, runtime);
	}
}
