package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.util.NLS;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * How long change events are kept before they are scrubbed, from the change event settings of
 * the server: a default age, and ages by item type and by category. An age is given in seconds;
 * the lists hold entries "key:seconds" apart by white space, the key of an item type being its
 * namespace URI and name joined by a dot (for example
 * "com.ibm.team.workitem.WorkItem:5184000 com.ibm.team.build.BuildResult:172800", or
 * "SystemLog:259200" by category). Each age is answered as a Timestamp that holds the length of
 * time in milliseconds, to be added to the time of an event; an unset age is null.
 */
public class ScrubberUtils {

    private static final Log LOG = LogFactory.getLog(ScrubberUtils.class);

    private final Timestamp expirationDefault;

    private final Map<String, Timestamp> expirationByType;

    private final Map<String, Timestamp> expirationByCategory;

    /**
     * @param expiration the default age in seconds, or null
     * @param expirationByType the ages by item type, or null
     * @param expirationByCategory the ages by category, or null
     */
    public ScrubberUtils(Integer expiration, String expirationByType, String expirationByCategory) {
        this.expirationDefault = expiration == null ? null : age(expiration.longValue());
        this.expirationByType = parse(expirationByType);
        this.expirationByCategory = parse(expirationByCategory);
    }

    /**
     * @return the age of the change events of the category, or null if none is set for it
     */
    public Timestamp changeEventExpirationByCategory(String category) {
        return category == null ? null : expirationByCategory.get(category);
    }

    /**
     * @return the age of the change events of items of the type, or null if none is set for it
     */
    public Timestamp changeEventExpirationByType(IItemType itemType) {
        return itemType == null ? null : expirationByType.get(itemType.getNamespaceURI() + '.' + itemType.getName());
    }

    /**
     * @return the age of change events that neither their item type nor their category set, or
     *         null if there is no default
     */
    public Timestamp changeEventExpirationDefault() {
        return expirationDefault;
    }

    private static Timestamp age(long seconds) {
        return new Timestamp(seconds * 1000L);
    }

    /**
     * Entries that are not "key:seconds" are logged and left out.
     */
    private static Map<String, Timestamp> parse(String entries) {
        Map<String, Timestamp> result = new HashMap<String, Timestamp>();
        if (entries == null) {
            return result;
        }
        for (String entry : entries.trim().split("\\s+")) { //$NON-NLS-1$
            if (entry.length() == 0) {
                continue;
            }
            int colon = entry.lastIndexOf(':');
            try {
                if (colon <= 0) {
                    throw new NumberFormatException();
                }
                result.put(entry.substring(0, colon), age(Long.parseLong(entry.substring(colon + 1))));
            } catch (NumberFormatException e) {
                LOG.warn(NLS.bind("The change event expiration \"{0}\" is not of the form key:seconds and is ignored", entry)); //$NON-NLS-1$
            }
        }
        return result;
    }
}
