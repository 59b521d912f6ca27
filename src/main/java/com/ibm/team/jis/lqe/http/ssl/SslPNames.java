/*
 * Holds the HttpParams key names for SSL settings. The private constructor throws, so the class
 * only serves as a holder of constants.
 */
package com.ibm.team.jis.lqe.http.ssl;

public class SslPNames {
    
  private SslPNames() {
    throw new UnsupportedOperationException("Instance creation is not supported."); //$NON-NLS-1$
  }                                 
    
  /**
   * Key for the boolean flag that SslParams sets and reads.
   */
  public static final String SSL_NAIVE = "com.ibm.team.jfs.app.http.ssl.useNaiveTrustManager"; //$NON-NLS-1$
  public static final String SSL_ALGORITHM_PRIORITY = "com.ibm.team.jfs.app.http.ssl.algorithmPriority"; //$NON-NLS-1$
    
}
