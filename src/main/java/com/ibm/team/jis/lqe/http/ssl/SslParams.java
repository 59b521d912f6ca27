/*
 * Static helpers that read and write the naive-SSL flag in an HttpParams under
 * SslPNames.SSL_NAIVE.
 */
package com.ibm.team.jis.lqe.http.ssl;

import org.apache.http.params.HttpParams;

/**
 * Convenience class for accessing SSL parameters.
 */
public class SslParams {
	
    private SslParams() {
      throw new UnsupportedOperationException("Instance creation is not supported."); //$NON-NLS-1$
    }
    
    /**
     * The params must be non-null. The flag is only read when SslSocketFactory is constructed, so
     * it must be set before that.
     */
    public static void setSslNaive(final HttpParams params, final boolean naive) {
      params.setBooleanParameter(SslPNames.SSL_NAIVE, naive);
    }
    
    public static boolean isSslNaive(final HttpParams params) {
      // Returns false when the flag was never set.
      return params.getBooleanParameter(SslPNames.SSL_NAIVE, false);
    }

}
