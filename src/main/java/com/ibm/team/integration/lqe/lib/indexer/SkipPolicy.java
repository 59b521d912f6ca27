package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.indexer.common.IndexerConstants;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;

import java.util.Arrays;

/**
 * Default skip policy for checking if an error can be skipped.
 * 1: If the Trs Description is marked as skip all, the default skip candidates and the
 *    error ids between 400 and 600 are skippable.
 * 2: Otherwise only the error ids listed as skippable in the Trs Description are skippable.
 *
 */
public class SkipPolicy implements ISkipPolicy {
	
	private final ITrsDescription trsDescription;
	private final IErrorIdProvider errorIdProvider;
	
	public SkipPolicy(final ITrsDescription trsDescription, final IErrorIdProvider errorIdProvider) {
		if(trsDescription == null) {
			throw new IllegalArgumentException("Argument trsDescription must not be null");
		}
		if(errorIdProvider == null) {
			throw new IllegalArgumentException("Argument errorIdProvider must not be null");
		}
		this.trsDescription = trsDescription;
		this.errorIdProvider = errorIdProvider;		
	}
	
	/**
	 * With skipAll the description's own list is ignored. The range is inclusive: 400 and 600 are
	 * skippable, 601 is not unless it is a skip candidate.
	 */
	@Override
	public boolean isSkippable(final Throwable th) {		
		// Compute the error id for th
		int id = errorIdProvider.toErrorId(th);
		
		// The default is that all errors are errors that can be skipped
		if(trsDescription.skipAll()) {			
			// Only skip candidates, or error ids between
			// 400 and 600 are skippable
			if(Arrays.stream(IndexerConstants.SKIP_CANDIDATES).anyMatch(candidate -> candidate == id)) {
				return true;
			} else if(id >= 400 && id <= 600) {
				return true;
			}
		} else {		
			// Some errors are skippable
			// Check the trsDescription to see if
			// the error code id is in the list
			int[] skippables = trsDescription.getSkippableErrorTypes();
			// A null list, like an empty one, makes every error non-skippable.
			if(skippables != null) {
				for(int skippable: skippables) {
					if(id == skippable) return true;
				}
				return false;
			}
		}
		
		return false;
	}
}
