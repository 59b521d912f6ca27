/*
 * Checks the scrub task's maxEntries property with the same semicolon and comma splitting the task
 * uses. Each entry must be category,max with a non-blank category and a max that Integer.parseInt
 * accepts. Every error is stored under the one property key, so when several entries are bad only
 * the last one's error stays in the map. The overload that takes an XML configuration ignores it
 * and delegates.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class ChangeEventScrubTaskConfigurationPropertyValidator extends
        AbstractRepositoryConfigurationPropertyValidator {

    public Map<String, IStatus> validateProperties(Map<String, Object> propertiesMap, boolean fast) {
        Map<String, IStatus> result = new HashMap<String, IStatus>();
        // A missing or empty value is valid and yields an empty map; a non-String value fails the
        // cast.
        String value = (String) propertiesMap.get(ChangeEventScrubTask.MAX_ENTRIES_PROPERTY);
        if (value == null || value.length() == 0)
            return result;
        String categoriesAndMaxEntries[] = value.split(";"); //$NON-NLS-1$
        for (String catMaxEntry : categoriesAndMaxEntries) {
            String errorMsg = null;
            String catMax[] = catMaxEntry.split(","); //$NON-NLS-1$
            // String.split drops trailing empty parts, so "foo," gives one part and is reported as
            // invalid rather than blank. "a,b,c" gives three parts, and an empty entry from ";;"
            // gives one.
            if (catMax.length != 2) {
                errorMsg = NLS
                        .bind(
                                Messages
                                        .getClientString("ChangeEventScrubTaskConfigurationPropertyValidator.invalidValue"), //$NON-NLS-1$
                                catMaxEntry);
            } else {
                // ",5" splits into "" and "5", so it reaches here and is reported as a blank
                // category.
                String cat = catMax[0].trim();
                if (cat.length() == 0) {
                    errorMsg = Messages
                            .getClientString("ChangeEventScrubTaskConfigurationPropertyValidator.blankCategory"); //$NON-NLS-1$
                } else {
                    // "foo, " keeps its trailing space as a second part, which trims to empty and
                    // is reported as a blank max.
                    String maxEntries = catMax[1].trim();
                    if (maxEntries.length() == 0) {
                        errorMsg = Messages
                                .getClientString("ChangeEventScrubTaskConfigurationPropertyValidator.blankMaxEntry"); //$NON-NLS-1$
                    } else {
                        try {
                            // Only parseability is checked: "-5" passes, while a number beyond int
                            // range fails like any non-integer. The message carries the whole
                            // entry and the untrimmed max text.
                            Integer.parseInt(maxEntries);
                        } catch (NumberFormatException e) {
                            errorMsg = NLS
                                    .bind(
                                            Messages
                                                    .getClientString("ChangeEventScrubTaskConfigurationPropertyValidator.invalidMaxEntryIntegerValue"), //$NON-NLS-1$
                                            catMaxEntry, catMax[1]);
                        }
                    }
                }
            }
            if (errorMsg != null) {
                // Each error replaces any earlier one under the same key.
                result.put(ChangeEventScrubTask.MAX_ENTRIES_PROPERTY, createError(errorMsg));
            }
        }
        return result;
    }

    public Map<String, IStatus> validateProperties(Map<String, Object> propertiesMap, boolean fast,
            Map<String, Object> xmlConfiguration) {
        // The XML configuration is not consulted.
        return validateProperties(propertiesMap, fast);    
    }


}
