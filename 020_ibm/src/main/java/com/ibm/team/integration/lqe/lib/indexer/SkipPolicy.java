package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;

/**
 * Decides whether an indexing error may be skipped, based on the skip settings
 * of the data source's TRS description.
 */
public class SkipPolicy implements ISkipPolicy {
    private final IErrorIdProvider errorIdProvider;

    private final ITrsDescription trsDescription;

    public SkipPolicy(ITrsDescription trsDescription, IErrorIdProvider errorIdProvider) {
        if (trsDescription == null) {
            throw new IllegalArgumentException("Argument trsDescription must not be null"); //$NON-NLS-1$
        }
        if (errorIdProvider == null) {
            throw new IllegalArgumentException("Argument errorIdProvider must not be null"); //$NON-NLS-1$
        }

        this.trsDescription = trsDescription;
        this.errorIdProvider = errorIdProvider;
    }

    /**
     * A throwable is skippable if all errors are skipped or if its error id is
     * on the list of errors to skip
     * 
     * @return True if the indexing agent can skip this error
     */
    @Override
    public boolean isSkippable(Throwable th) {
        // skipAll overrides the list, and in that case no error id is computed.
        if (trsDescription.skipAll()) {
            return true;
        }

        final int id = errorIdProvider.toErrorId(th);

        final int[] skippables = trsDescription.getSkippableErrorTypes();

        // A null list means no error type is skippable.
        if (skippables != null) {
            // Linear scan for an exact id match. Listing the same id twice changes nothing.
            for (final int skippable : skippables) {
                if (id == skippable) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }
}
