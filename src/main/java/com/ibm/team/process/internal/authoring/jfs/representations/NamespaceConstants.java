/*
 * Namespace URIs and their prefixes, shared by code that reads or writes RDF/XML. Being interface
 * fields, they are all implicitly public, static and final. The NON-NLS markers keep these
 * literals out of translation. Each prefix constant pairs with the URI constant of the same stem,
 * and RM_URI, SCM_URI and FRONTINGAPP_PROCESS_URI have no prefix constant.
 */
package com.ibm.team.process.internal.authoring.jfs.representations;

public interface NamespaceConstants {
  /**
   * Ends with '#' so a local name appended to it forms the full term name, while the other URIs
   * here end with '/'.
   */
  public static final String RDF_URI    = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
  public static final String DC_URI     = "http://purl.org/dc/terms/"; //$NON-NLS-1$
  public static final String OSLC_URI   = "http://open-services.net/xmlns/discovery/1.0/"; //$NON-NLS-1$
  public static final String JD_URI     = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"; //$NON-NLS-1$
  public static final String JFS_URI    = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$
  public static final String CM_URI     = "http://open-services.net/xmlns/cm/1.0/"; //$NON-NLS-1$
  public static final String QM_URI     = "http://open-services.net/xmlns/qm/1.0/"; //$NON-NLS-1$
  public static final String RM_URI     = "http://open-services.net/xmlns/rm/1.0/"; //$NON-NLS-1$
  public static final String SCM_URI    = "http://open-services.net/xmlns/scm/1.0/"; //$NON-NLS-1$
  public static final String FOAF_URI   = "http://xmlns.com/foaf/0.1/"; //$NON-NLS-1$
  public static final String JP_URI     = "http://galbenia.net/xmlns/prod/jazz/process/1.0/"; //$NON-NLS-1$
  /**
   * Process 1.0 and 0.6 are distinct namespaces, and the jp and jp06 prefixes let both be declared
   * in one document.
   */
  public static final String JP_06_URI  = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"; //$NON-NLS-1$
  public static final String PRES_URI   = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/"; //$NON-NLS-1$
  /**
   * Has no matching prefix constant, so code that writes it must choose a prefix itself.
   */
  public static final String FRONTINGAPP_PROCESS_URI = "http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/"; //$NON-NLS-1$

  /**
   * Prefixes are bare names without a colon; rdf goes with RDF_URI, and so on by stem.
   */
  public static final String RDF_PREFIX     = "rdf"; //$NON-NLS-1$
  public static final String DC_PREFIX      = "dc"; //$NON-NLS-1$
  public static final String OSLC_PREFIX    = "oslc"; //$NON-NLS-1$
  public static final String JD_PREFIX      = "jd"; //$NON-NLS-1$
  public static final String JFS_PREFIX     = "jfs"; //$NON-NLS-1$
  public static final String CM_PREFIX      = "cm"; //$NON-NLS-1$
  public static final String QM_PREFIX      = "qm"; //$NON-NLS-1$
  public static final String FOAF_PREFIX    = "foaf"; //$NON-NLS-1$
  public static final String JP_PREFIX      = "jp"; //$NON-NLS-1$
  public static final String JP_06_PREFIX   = "jp06"; //$NON-NLS-1$
  public static final String PRES_PREFIX    = "pres"; //$NON-NLS-1$
}
