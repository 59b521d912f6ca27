/*
 * Pairs each XML namespace URI with the short prefix used to qualify it, one constant per
 * namespace, and offers a reverse lookup from URI to constant. Prefixes are not unique across
 * constants: OSLC_RM and OSLC_RM_20 share one, as do OSLC_Core and OSLC_DISCOVERY. Because of
 * that, only the URI can identify a constant, and findByUrl matches on the URI alone.
 */
package com.ibm.rdm.fronting.server.common;

/**
 * Constants for common namespaces
 */
public enum XmlNamespaces {
  Atom           ("http://www.w3.org/2005/Atom", "atom"),
  Dc             ("http://purl.org/dc/elements/1.1/", "dc"),
  DcTerms        ("http://purl.org/dc/terms/", "dcterms"),
  Foaf           ("http://xmlns.com/foaf/0.1/", "foaf"),
  Html40         ("http://www.w3.org/TR/REC-html40", "h"),
  Jfs            ("http://galbenia.net/xmlns/foundation/1.0/", "jfs"),
  JfsUi          ("http://galbenia.net/ns/ui#", "ju"),
  JsfUiEntry     ("http://galbenia.net/ns/ui/entry#", "juentry"),
  JsfUiUsage     ("http://galbenia.net/ns/ui/usage#", "juusage"),
  JfsPresentation("http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "jp"),
  JfsProcess10   ("http://galbenia.net/xmlns/prod/jazz/process/1.0/", "jp10"),
  JfsProcess     ("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "jp06"),
  JfsDiscovery   ("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "jd"),
  LinkedDataBasicProfile_1_0("http://open-services.net/ns/basicProfile#", "bp"),
  FrontingProcess("http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/", "fp"),
  OWL            ("http://www.w3.org/2002/07/owl#", "owl"), 
  Rdf            ("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf"),
  Rdfs           ("http://www.w3.org/2000/01/rdf-schema#", "rdfs"),
  //Collection.xsd
  RRMCollection  ("http://galbenia.net/xmlns/alm/rm/Collection/v1.0/", "rrmCollection"),
  // Logging.xsd
  RRMLogging     ("http://com.ibm.rdm/xmlns/rrm/logging#", "rrmLog"),
  // MultiRequest.xsd
  RRMMultiRequest("http://com.ibm.rdm/multi-request#", "rrmMulti"),
  // Navigation.xsd
  RRMNavigation  ("http://com.ibm.rdm/navigation#", "rrmNav"),
  // Reviews.xsd
  RRMReviews     ("http://www.ibm.com/xmlns/rrm/reviews/1.0/", "rrmReview"),
  // Term.xsd
  RRCTerm        ("http://galbenia.net/xmlns/alm/rm/Term/v0.1", "term"),
  // SavedFilters
  RRMSavedFilters("http://www.ibm.com/xmlns/rrm/savedfilters/1.0/", "rrmSavedFilters"),
  // StoredQueries
  RRMStoredQueries("http://www.ibm.com/xmlns/rrm/storedqueries/1.0/", "rrmStoredQueries"),
  // ResourceDescriptor
  RRMResourceDescriptor("http://www.ibm.com/xmlns/rrm/resource/descriptor/1.0/", "rrmResDesc"),
  RRMAttributeGroup("http://schema.ibm.com/rdm/2008/Attribute#", "rrmAttributeGroup"),
  // schema.ibm.com/rdm/projectTemplates
  RMProjectTemplates("http://schema.ibm.com/rdm/projectTemplates#", "projectTemplates"),
  // StatuschangeEvent
  RRMTrackerStatus("http://www.ibm.com/xmlns/rrm/status/", "rmStatus"),
  
  // Public RM   
  Public_RM_10            ("http://www.ibm.com/xmlns/rm/public/1.0/",         "public_rm_10"),
  
  // Preferences.xsd
  Preferences    ("http://galbenia.net/xmlns/alm/rm/Preference/", "pref"),
  
  // CCM
  OSLC_CM_20     ("http://open-services.net/xmlns/cm/2.0#", "oslc_cm"),  

  // OSLC
  OSLC_RM        ("http://open-services.net/xmlns/rm/1.0/", "oslc_rm"),
  /**
   * Same prefix as OSLC_RM, so a prefix-to-namespace map built from these constants keeps only one
   * of the two.
   */
  OSLC_RM_20     ("http://open-services.net/ns/rm#", "oslc_rm"),    

  
  // OSLC 


  OSLC_Core      ("http://open-services.net/ns/core#", "oslc"),
  OSLC_Acc       ("http://open-services.net/ns/core/acc#", "acc"),
  OSLC_Config    ("http://open-services.net/ns/config#", "oslc_config"),
  OSLC_AUTOMATION("http://open-services.net/ns/auto#", "oslc_auto"),
  OSLC_RMNAV     ("http://galbenia.net/ns/rm/navigation#", "nav"),
  /**
   * Same prefix as OSLC_Core, so the prefix alone cannot tell these two namespaces apart.
   */
  OSLC_DISCOVERY ("http://open-services.net/xmlns/discovery/1.0/", "oslc"),    
  
  EXTERNAL_RM    ("http://galbenia.net/ns/rm#", "jazz_rm"),
  TRS 				 ("http://galbenia.net/ns/trs#", "trs"),
  ACP            ("http://galbenia.net/ns/acp#", "acp"),
  SUSPECT        ("http://www.ibm.com/xmlns/suspect#", "suspect"),
  CALM           ("http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "calm"),
  Process        ("http://galbenia.net/ns/process#", "process"),
  Vvc            ("http://galbenia.net/ns/vvc#", "vvc"),
  // RRS namespaces
  RRMBase        ("http://www.ibm.com/xmlns/rrm/1.0/", "rrm"),
  RRMEvents      ("http://www.ibm.com/xmlns/rrm/3.0/changeevents/", "rrmevents"),
  RRS30          ("http://www.ibm.com/xmlns/rdm/rdf/", "rm"),
  RRS30Types     ("http://www.ibm.com/xmlns/rdm/types/", "rmTypes"),
  ReqIF          ("http://www.ibm.com/xmlns/rdm/reqif/", "rmReqIF"),
  IBMPublicReqIF ("http://www.ibm.com/rm/reqif", "rm-reqif"),
  OMGReqIFXHTML  ("http://www.omg.org/spec/ReqIF/20110401/reqif-xhtml", "reqif-xhtml"),
  
  // Standard namespaces
  XHTML          ("http://www.w3.org/1999/xhtml", "xhtml"),
  /**
   * XS and Xsd are distinct constants with different URIs and prefixes, and findByUrl tells them
   * apart only by exact string match.
   */
  XS             ("http://schema.w3.org/xs/", "xs"),
  Xsd            ("http://www.w3.org/2001/XMLSchema#", "xsd"),
  
  //Public RM
  Rql            ("http://www.ibm.com/xmlns/rdm/rql/", "rql"),
  RRMViewData    ("http://com.ibm.rdm/viewdata#","rrmViewdata"),
  RqlResult      ("http://www.w3.org/2001/sw/DataAccess/tests/result-set#", "rs"),
  RMAttrUris     ("http://www.ibm.com/xmlns/rdm/attributeuris/", "rmattruris"),
  
  /**
   * This is the last constant, and the semicolon on the next line closes the list, so new
   * constants belong before that line.
   */
  DngSecurity    ("http://galbenia.net/ns/rm/dng/sec", "dng_sec")
  ;
  /**
   * Namespace URI stored exactly as declared; findByUrl compares it verbatim, including any
   * trailing hash or slash.
   */
  private final String url;
  /**
   * Short qualifier for the namespace; several constants reuse the same value, so it is not a key.
   */
  private final String prefix;

  private XmlNamespaces(String url, String prefix) {
    this.prefix = prefix;
    this.url = url;    
  }

  /**
   * Scans values() in declaration order and returns the first constant whose URI equals the
   * argument exactly, or null if none does. Case and trailing characters matter: the RDF syntax
   * URI without its final hash finds nothing and returns null.
   */
  public static XmlNamespaces findByUrl(String url) {
    for (XmlNamespaces xmlNamespace : XmlNamespaces.values()) {
      // equals is called on the argument rather than on the constant, so a null url throws
      // NullPointerException here instead of returning null.
      if(url.equals(xmlNamespace.getURL())){
        return xmlNamespace;
      }
    }
    // Reached for any URI not declared above; callers must handle the null result.
    return null;
  }

  /**
   * Returns the URI exactly as given in the constant's declaration.
   */
  public String getURL() {
    return this.url;
  }
  
  /**
   * Returns the prefix as declared; it can match other constants' prefixes.
   */
  public String getPrefix() {
    return this.prefix;
  }
      
}
