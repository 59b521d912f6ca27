package com.ibm.team.vvc.sdk.util;

import java.math.BigInteger;
import java.util.Map;

/**
 * A utility class to calculate checksums for maps of strings
 * 
 */
public final class ChecksumUtil {
    
    private ChecksumUtil() {
        // do not instantiate
    }
    
    /**
     * Refers to the shared utility's constant rather than defining its own, so both classes expose
     * the same value.
     */
    public static final BigInteger Zero = com.ibm.team.vvc.shared.core.models.util.ChecksumUtil.Zero;
    
    /**
     * Calculates and returns the checksum for the given mappings, delegating to
     * the shared model checksum utility.
     */
    public static final BigInteger getChecksum(final Map<String, String> mappings) {
        // Pure delegation: this class adds no checks, so null handling and the result come
        // entirely from the shared utility.
        return com.ibm.team.vvc.shared.core.models.util.ChecksumUtil.getChecksum(mappings);
    }

    /**
     * Calculates the delta checksum value for the added and removed mappings.
     * @param addedMappings
     * @param removedMappings
     * @return The checksum delta computed by the shared model checksum utility
     */
    public static final BigInteger getChecksumDelta(final Map<String, String> addedMappings,
    	    final Map<String, String> removedMappings) {    
    	return com.ibm.team.vvc.shared.core.models.util.ChecksumUtil.getChecksumDelta(addedMappings, removedMappings);
    }

    /**
     * Calculates the checksum after adding mappings to the current mappings
     * with the given current checksum.
     * 
     * @param currentMappings
     *  	 the mappings the current checksum belongs to
     * @param currentChecksum
     *  	 the checksum of the current mappings
     * @param mappingsToAdd
     *  	 the mappings to add
     * @return the resulting checksum
     */
    public static final BigInteger getChecksum(
    		final Map<String, String> currentMappings, 
    		final BigInteger currentChecksum,
    		final Map<String, String> mappingsToAdd) {
        // The caller must pass the checksum that belongs to currentMappings, because the result is
        // built from that value rather than recomputed.
        return com.ibm.team.vvc.shared.core.models.util.ChecksumUtil.getChecksum(currentMappings, currentChecksum,
      	    mappingsToAdd);
    }

}
