package com.ibm.team.integration.lqe.lib.kvstore.utils;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.nls.Messages;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class to scrub data from an IKeyValueStore based on some condition such as 
 * number or date 
 *
 */
class Scrubber implements IScrubber {
    /** the log */
    private static final Log logger = LogFactory.getLog(HistoryScrubbingService.class.getName());
    
    /** the store from which to scrub data */
    private final IKeyValueStore<?> targetStore;
    
    /** the like string for scrubbing */
    private final String keyLike;
    
    /** a flag denoting whether or not maximum items scrubbing is used */
    private final boolean usesMaxItems;
    
    /** the condenser to use prior to scrubbing */
    private final IKVPCondenser condenser;
    
    /**
     * Age in milliseconds; scrub() deletes data older than now minus this value. setOlderThan
     * changes it under the same lock as scrub().
     */
    private transient long olderThan;
    
    /**
     * This only takes effect when the constructor got a value of 0 or more; otherwise setMaxItems
     * leaves it unchanged.
     */
    private transient int maxItems;

    /**
     * A constructor that takes in the target store, the like string, the age in 
     * milliseconds beyond which data is scrubbed, the max items to retain, and a condenser.
     * Data is always scrubbed by age; if maxItems is not negative then scrubbing 
     * by maxItems is used as well. 
     */
    Scrubber(IKeyValueStore<?> targetStore, String keyLike, long olderThan, int maxItems, IKVPCondenser condenser) {
        if (targetStore == null) {
            throw new IllegalArgumentException("target store can not be null");
        }
        if (keyLike == null || keyLike.isEmpty()) {
            throw new IllegalArgumentException("keyLike store can not be null or empty");
        }
        this.targetStore = targetStore;
        this.keyLike = keyLike;
        this.olderThan = olderThan;
        this.maxItems = maxItems;
        // This is fixed at construction: a value of -1 or below turns off count-based deletion for
        // the life of this object, and setMaxItems cannot turn it back on.
        this.usesMaxItems = (maxItems > -1);
        this.condenser = condenser;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.integration.lqe.lib.kvstore.utils.IScrubber#scrub()
     */
    @Override
    public synchronized void scrub() {
        final String keyLike = (this.keyLike == null) ? "%" : this.keyLike; 

        if (logger.isDebugEnabled()) {
            logger.debug("Starting scrubbing of " + keyLike + " like data from " + targetStore.toString());
        }

        final long currentTime = System.currentTimeMillis();
        // The cutoff is now minus olderThan. For example, olderThan 3,600,000 at 10:37:12 gives a
        // cutoff of 09:37:12.
        final Timestamp ts = new Timestamp(currentTime - this.olderThan);
        List<KeyValuePair> condensed = null;
        try {
            if (this.condenser != null) {
                // The cutoff is truncated to the start of its hour (09:37:12 becomes 09:00:00), so
                // find works on whole hours, matching the hourly groups built by condense.
                final Timestamp hour = new Timestamp(ScrubberUtils.normalize(ts.getTime()).getTime());
                // Condensing must run before the deletes, because it reads pairs that deleteAll is
                // about to remove.
                condensed = ScrubberUtils.condense(this.targetStore.find(keyLike, hour), this.condenser);
            }

            // Deletion by age runs first, then deletion by count, and both run before the
            // condensed pairs are written back.
            this.targetStore.deleteAll(keyLike, ts);
            if (this.usesMaxItems) {
                this.targetStore.deleteAll(keyLike, this.maxItems);
            }

            // The condensed pairs are added after both deletes, so this run's deletes never remove
            // them.
            if (condensed != null && !condensed.isEmpty()) {
                for (KeyValuePair kvp : condensed) {
                    this.targetStore.add(kvp.key, kvp.value, kvp.timestamp);
                }
            }
        } catch (KeyValueStoreException e) {
            // A store failure is logged without the exception at error level; the exception itself
            // goes only to the debug log.
            logger.error(Messages.getServerString("HistoryScrubber.scrub.io.error")); //$NON-NLS-1$
            logger.debug(e);
        } catch (Exception e) {
            // Any other exception, including one from the condenser, is logged with its stack
            // trace, and scrub() itself does not rethrow it.
            logger.error(MessageFormat.format(Messages.getServerString("HistoryScrubber.scrub.error"), keyLike, this.targetStore.getName()), e); //$NON-NLS-1$
        }
    }

    @Override
    public synchronized void setOlderThan(long olderThan) {
        this.olderThan = olderThan;
    }

    @Override
    public synchronized void setMaxItems(int _maxItems) {
        // This does nothing when count-based scrubbing was disabled at construction.
        if (this.usesMaxItems) {
            this.maxItems = _maxItems;
        }
    }

    /**
     * The hash leaves out olderThan and maxItems because both can change after construction. The
     * constants 1231/1237 are the values Boolean.hashCode uses.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((keyLike == null) ? 0 : keyLike.hashCode());
        result = prime * result + ((condenser == null) ? 0 : condenser.hashCode());
        result = prime * result + ((targetStore == null) ? 0 : targetStore.hashCode());
        result = prime * result + (usesMaxItems ? 1231 : 1237);
        return result;
    }

    /**
     * Equality ignores olderThan and maxItems, which keeps it consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Scrubber other = (Scrubber) obj;
        if (keyLike == null) {
            if (other.keyLike != null)
                return false;
        } else if (!keyLike.equals(other.keyLike))
            return false;
        if (condenser == null) {
            if (other.condenser != null)
                return false;
        } else if (!condenser.equals(other.condenser))
            return false;
        if (targetStore == null) {
            if (other.targetStore != null)
                return false;
        } else if (!targetStore.equals(other.targetStore))
            return false;
        if (usesMaxItems != other.usesMaxItems)
            return false;
        return true;
    }
}
