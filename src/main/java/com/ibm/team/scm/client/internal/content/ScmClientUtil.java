package com.ibm.team.scm.client.internal.content;

import com.ibm.team.scm.client.internal.Messages;

/**
 * Client utilities.
 */
public class ScmClientUtil {

	final static double[] statisticalDivisors = new double[] { 
		1024, // kb
		1024 * 1024, // mb
		1024 * 1024 * 1024, // gb
		1024.0 * 1024.0 * 1024.0 * 1024.0, // tb - use 1024.0 to force double promotion for overflow
		1024.0 * 1024.0 * 1024.0 * 1024.0 * 1024.0 // pb - use 1024.0 to force double promotion for overflow
	};
	
	/**
	 * Each suffix format must stay at the same index as its divisor in statisticalDivisors.
	 */
	final static String[] statisticalSuffixes = new String[] { 
		Messages.ScmClientUtil_KB,
		Messages.ScmClientUtil_MB,
		Messages.ScmClientUtil_GB,
		Messages.ScmClientUtil_TB,
		Messages.ScmClientUtil_PB
	};
	
	/**
	 * Converts a number of bytes to a human readable string.
	 */
	public static String bytesAsHumanReadable(long amt) {
		// Scanning from the largest unit down picks the largest one strictly exceeded: 1024
		// formats as bytes, 1536 as 1.5 with the KB pattern. Zero and negative amounts fall
		// through to bytes.
		for (int i = (statisticalDivisors.length - 1); i >= 0; i--) {
			if (amt > statisticalDivisors[i]) {
				return String.format(statisticalSuffixes[i], Double.valueOf(((double)amt) / statisticalDivisors[i]));
			}
		}
		return String.format(Messages.ScmClientUtil_B, Long.valueOf(amt));
	}

}
