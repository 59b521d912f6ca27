package com.ibm.team.vvc.shared.core.models.util;

import com.ibm.team.vvc.shared.core.models.Mapping;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Contains utility methods. Methods in this class compute checksums and checksum deltas for the
 * current set of mappings in an Mapping class instance and commit deltas. 
 * 
 */

public class ChecksumUtil
{
    public final static BigInteger Zero = BigInteger.ZERO; 
    public final static Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Gets a digest to be used to compute a MD5 checksum
     * @return the newly created digest
     */
	public final static MessageDigest getDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException ex) {
			// MD5 is required on every Java platform, so this is not expected. It is rethrown
			// unchecked so callers need no throws clause.
			throw new RuntimeException(ex);
		}
	}

    /**
     * Updates the digest using the UTF-8 encoding of the given <code>String</code>.
     * @param digest the digest
     * @param uuid the uuid to update the digest with
     */
    public final static void update(MessageDigest digest, String uuid) {
    	// Unlike digest(), this does not finish or reset the digest. The caller keeps
    	// accumulating.
    	digest.update(UTF8.encode(uuid));
    }

    /**
     * Updates a MessageDigest (used to calculate checksum) with a concept and version 
     * 
     * @param concept a concept attribute value (can't be null)
     * @param version a version attribute value (can be null)
     * @param digest the MessageDigest
     * @return the digest represented by a new BigInteger
     */
	private final static BigInteger digest(String concept, String version, MessageDigest digest) {
		// Concept and version are hashed back to back with no separator, so "ab"+"c" and "a"+"bc"
		// give the same value. A null version and an empty version both hash the concept alone.
		digest.update(UTF8.encode(concept));
		if (version != null) {
			digest.update(UTF8.encode(version));
		}
		
		// digest() also resets the MessageDigest, so one instance can be reused for every mapping
		// and each value hashes on its own. The 16 bytes are read as signed two's complement, so a
		// single value may be negative.
		return new BigInteger(digest.digest());
	}
	
	private final static boolean equal(String s1, String s2) {
    	// Null-safe comparison: two null versions count as equal, so no update is applied.
    	return s1 == null ? s2 == null : s1.equals(s2);
	}
    
	/**
	 * Gets the computed checksum of an Mapping class instance. The checksum will change 
	 * with a modification (add, remove or modify) to the mappings in the Mapping class
	 * instance.
	 * @param mappings the list containing Mapping objects.
	 * @return the BigInteger representing a checksum of the Mapping class.
	 * instance
	 */
    public static BigInteger getChecksum(List<Mapping> mappings) {
    	// An empty list skips digest creation and returns zero, the same value the summing loop
    	// would give.
    	if (!mappings.isEmpty()) {
    		MessageDigest digest = getDigest();
    	
    		return getChecksum(mappings, digest);
      	} else
        	return Zero;
    }

	private final static BigInteger getChecksum(List<Mapping> mappings, MessageDigest digest) {
    	// The checksum is a plain sum of per-mapping digests, so list order does not matter. For
    	// {A, B} it is d(A) + d(B). Duplicate entries are counted once per occurrence.
    	BigInteger checksum = Zero;
    	for (Mapping m : mappings) {
    		checksum = checksum.add(digest(m.getConcept(), m.getVersion(), digest));
    	}

		return checksum;			
	}

    /**
	 * Gets the delta checksum for the current commit.
	 *
	 * @param addedMappings the list containing Mapping objects added in the current commit.
	 * @param removedMappings the list containing Mapping objects removed in the current commit.
	 * @return the BigInteger representing the delta checksum associated with the current commit.
	 */
	public final static BigInteger getChecksumDelta(List<Mapping> addedMappings, List<Mapping> removedMappings) {
		// Because the checksum is a sum, old + delta equals the checksum of the new set. With {A,
		// B}, adding C and removing A gives d(C) - d(A), so the result is d(B) + d(C).
		BigInteger delta = Zero;
		if (!addedMappings.isEmpty() || !removedMappings.isEmpty()) {
			MessageDigest digest = getDigest();
			
	    	// add added mappings
	    	if (!addedMappings.isEmpty()) {
				delta = delta.add(getChecksum(addedMappings, digest));
	    	}
	
	    	// subtract removed mappings
	    	if (!removedMappings.isEmpty()) {
				delta = delta.subtract(getChecksum(removedMappings, digest));
	    	}
		}

    	return delta;
    }

	/**
	 * Gets a new value for the checksum after applying a set of Mapping changes.
	 *
	 * @param currentMappings the current Mapping object list.
	 * @param currentChecksum the BigInteger containing the current checksum.
	 * @param mappingsToAdd the list containing Mapping objects to be merged with currentMappings.
	 *
	 * @return the new BigInteger checksum obtained through the merging. 
	 */
	public final static BigInteger getChecksum(List<Mapping> currentMappings, BigInteger currentChecksum, List<Mapping> mappingsToAdd) {
		// if there are no mappings to add, return the current checksum
		if (mappingsToAdd.isEmpty()) return currentChecksum;
		
		MessageDigest digest = getDigest();

    	// if there are no current mappings, the checksum is that of the added mappings alone
    	if (currentMappings.isEmpty()) return getChecksum(mappingsToAdd, digest);

		// need to compare the current mappings to the ones being added since a 
		//  few of the added ones may already be in the current set
		Map<String,Mapping> current = new HashMap<String, Mapping>(currentMappings.size());
		for (Mapping m : currentMappings) {
			// Keyed by concept. If a concept appears more than once in currentMappings, the last
			// one wins.
			current.put(m.getConcept(), m);
		}
			
		// walk through the new set, find the current entries and adjust
		// the checksum where there is an update
		BigInteger newChecksum = currentChecksum;
		// currentChecksum is taken as given and never recomputed from currentMappings, so it must
		// already match them.
		for (Mapping newMapping : mappingsToAdd) {
			// if this is an update or the set grew	
			Mapping currentMapping = current.get(newMapping.getConcept());
			if (currentMapping == null) {
				newChecksum = newChecksum.add(digest(newMapping.getConcept(), newMapping.getVersion(), digest));
			} else if (!equal(currentMapping.getVersion(), newMapping.getVersion())) {
				// A changed version replaces the old term: its digest is subtracted and the new
				// one added. The concept is unchanged, so the count of terms stays the same.
				newChecksum = newChecksum.subtract(digest(currentMapping.getConcept(), currentMapping.getVersion(), digest));
				newChecksum = newChecksum.add(digest(newMapping.getConcept(), newMapping.getVersion(), digest));
			}
			// else the set did not change
		}

		return newChecksum;
	}

    /**
	 * Gets the computed checksum of an Mapping class instance. The checksum will change 
	 * with a modification (add, remove or modify) to the mappings in the Mapping class
	 * instance.
	 * @param mappings the map of concept to version values.
	 * @return the BigInteger representing a checksum of the Mapping class.
	 * instance
	 */
    public final static BigInteger getChecksum(Map<String, String> mappings) {
    	if (!mappings.isEmpty()) {
    		MessageDigest digest = getDigest();
    	
    		return getChecksum(mappings, digest);
      	} else
        	return Zero;
    }

	private final static BigInteger getChecksum(Map<String, String> mappings, MessageDigest digest) {
    	BigInteger checksum = Zero;
    	for (Entry<String, String> m : mappings.entrySet()) {
    		checksum = checksum.add(digest(m.getKey(), m.getValue(), digest));
    	}

		return checksum;			
	}

    /**
     * Gets the delta checksum for the current commit.
     *
     * @param addedMappings the map of concept to version values added in the current commit.
     * @param removedMappings the map of concept to version values removed in the current commit.
     * @return the BigInteger representing the delta checksum associated with the current commit.
     */
    public final static BigInteger getChecksumDelta(Map<String, String> addedMappings, Map<String, String> removedMappings)
    {
        // Unlike the List variant there is no emptiness guard. An empty map sums to zero, so the
        // result is the same.
        MessageDigest digest = getDigest();

        // add added mappings
        BigInteger delta = getChecksum(addedMappings, digest);

        // subtract removed mappings and return
        return delta.subtract(getChecksum(removedMappings, digest));
    }

	/**
	 * Gets a new value for the checksum after applying a set of Mapping changes.
	 *
	 * @param currentMappings the current map of concept to version values.
	 * @param currentChecksum the BigInteger containing the current checksum.
	 * @param mappingsToAdd the map of concept to version values to be merged with currentMappings.
	 *
	 * @return the new BigInteger checksum obtained through the merging. 
	 */
	public final static BigInteger getChecksum(Map<String, String> currentMappings, BigInteger currentChecksum, Map<String, String> mappingsToAdd) {
		// if there are no mappings to add, return the current checksum
		if (mappingsToAdd.isEmpty()) return currentChecksum;
		
		MessageDigest digest = getDigest();

    	// if there are no current mappings, the checksum is that of the added mappings alone
    	if (currentMappings.isEmpty()) return getChecksum(mappingsToAdd, digest);

		// need to compare the current mappings to the ones being added since a 
		//  few of the added ones may already be in the current set
		Map<String,Entry<String,String>> current = new HashMap<String, Entry<String, String>>(currentMappings.size());
		for (Entry<String, String> m : currentMappings.entrySet()) {
			current.put(m.getKey(), m);
		}
			
		// walk through the new set, find the current entries and adjust
		// the checksum where there is an update
		BigInteger newChecksum = currentChecksum;
		for (Entry<String, String> newMapping : mappingsToAdd.entrySet()) {
			// if this is an update or the set grew	
			Entry<String, String> currentMapping = current.get(newMapping.getKey());
			if (currentMapping == null) {
				newChecksum = newChecksum.add(digest(newMapping.getKey(), newMapping.getValue(), digest));
			} else if (!equal(currentMapping.getValue(), newMapping.getValue())) {
				newChecksum = newChecksum.subtract(digest(currentMapping.getKey(), currentMapping.getValue(), digest));
				newChecksum = newChecksum.add(digest(newMapping.getKey(), newMapping.getValue(), digest));
			}
			// else the set did not change
		}

		return newChecksum;
	}
}
