package com.ibm.team.integration.lqe.lib.kvstoreutils;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;

/**
 * Static factory only; the private constructor prevents instances.
 */
public class ScrubberFactory {

    private ScrubberFactory() {

    }

    /**
     * Creates a scrubber that simply deletes data from the target store that
     * matches the given keyLike and is older than the given maxAge value
     * 
     * @param targetStore
     *            , the store to scrub
     * @param keyLike
     *            , a LIKE keyLike with the wildcard, '%' to indicate what we
     *            want to remove
     * @param maxAge
     *            , a time in milliseconds, used with a greater-than sign to
     *            indicate what we do and don't want to remove
     * @return a scrubber.
     */
    public static IScrubber createScrubber(IKeyValueStore<?> targetStore, String keyLike, long maxAge) {
        // A maxItems of -1 and a null condenser make this a plain age-based delete.
        return new Scrubber(targetStore, keyLike, maxAge, -1, null);
    }

    /**
     * Creates a scrubber that performs two operations, first condensing via the
     * given condenser any data that matches the given keyLike and is younger
     * than the given maxAge, then it removes any data that matches the given
     * keyLike and is older than the given maxAge
     * 
     * @param targetStore
     *            , the store to scrub
     * @param keyLike
     *            , a LIKE keyLike with the wildcard, '%' to indicate what we
     *            want to remove
     * @param maxAge
     *            , a time in milliseconds, used with a greater-than sign to
     *            indicate what we do and don't want to remove
     * @param maxItems
     *            , item limit passed to the store when scrubbing, or -1 to
     *            disable it
     * @param condenser
     *            , a condenser to condense the data we don't want to remove in
     *            accordance with the expected implementation. passing null
     *            with a maxItems of -1 will yield the same result as calling
     *            ScrubberFactory.createScrubber(IKeyValueStore, String, long)
     * @return a scrubber.
     */
	public static IScrubber createScrubber(IKeyValueStore<?> targetStore, String keyLike, long maxAge,
			int maxItems, IKVPCondenser condenser) {
		// Any negative maxItems disables the limit, not only -1.
		return new Scrubber(targetStore, keyLike, maxAge, maxItems, condenser);
	}

	public static IScrubber createScrubber(IKeyValueStore<?> targetStore, String keyLike, long maxAge,
			IKVPCondenser condenser) {
		// Condenses, then deletes by age, with no item limit.
		return new Scrubber(targetStore, keyLike, maxAge, -1, condenser);
	}

}
