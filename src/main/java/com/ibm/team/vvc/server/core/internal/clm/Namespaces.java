package com.ibm.team.vvc.server.core.internal.clm;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class encapsulates namespaces and derived prefix suggestions for those
 * and provides convenient methods.
 */
public class Namespaces {

  public static final String DC = "http://purl.org/dc/terms/";
  public static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
  public static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
  public static final String OSLC_CM = "http://open-services.net/xmlns/cm/1.0/";
  public static final String OSLC_CM2 = "http://open-services.net/ns/cm#";
  public static final String OSLC_CM2_X = "http://open-services.net/ns/cm-x#";
  public static final String OSLC_PL = "http://open-services.net/ns/pl#";
  public static final String OSLC_RM = "http://open-services.net/xmlns/rm/1.0/";
  public static final String OSLC_QM = "http://open-services.net/xmlns/qm/1.0/";
  public static final String OSLC_DISCOVERY = "http://open-services.net/xmlns/discovery/1.0/";
  public static final String JFS_DISCOVERY = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";
  public static final String RTC_CM = "http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/";
  public static final String RTC_EXT = "http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/";
  public static final String CALM = "http://galbenia.net/xmlns/prod/jazz/calm/1.0/";
  public static final String JFS_PRESENTATION = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/";
  public static final String JFS_PROCESS = "http://galbenia.net/xmlns/prod/jazz/process/1.0/";

  public static final String ATOM = "http://www.w3.org/2005/Atom";
  public static final String OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/";
  public static final String FOAF = "http://xmlns.com/foaf/0.1/";
  
  public static final String OSLC_AUTOMATION = "http://open-services.net/xmlns/automation/1.0/";
  public static final String RTC_BUILD = "http://galbenia.net/xmlns/prod/jazz/rtc/build/1.0/";
  
  public static final String OSLC_CORE ="http://open-services.net/ns/core#";
  
  

  private static final String PREFIX_DC = "dc";
  private static final String PREFIX_RDF = "rdf";
  private static final String PREFIX_RDFS = "rdfs";
  private static final String PREFIX_OSLC_CM = "oslc_cm";
  private static final String PREFIX_OSLC_CM2 = "oslc_cm2";
  private static final String PREFIX_OSLC_CM2_X = "oslc_cmx";
  private static final String PREFIX_OSLC_PL = "oslc_pl";
  private static final String PREFIX_OSLC_RM = "oslc_rm";
  private static final String PREFIX_OSLC_QM = "oslc_qm";
  private static final String PREFIX_OSLC_DISCOVERY = "oslc_disc";
  private static final String PREFIX_JFS_DISCOVERY = "jd";
  private static final String PREFIX_RTC_CM = "rtc_cm";
  private static final String PREFIX_RTC_EXT = "rtc_ext";
  private static final String PREFIX_CALM = "calm";
  private static final String PREFIX_JFS_PRESENTATION = "jp";
  /**
   * Same prefix as JFS_PRESENTATION. In the default context the later suggestion takes "jp" and
   * the other URI loses it. HashMap iteration order decides which is later. The URI without "jp"
   * gets an "nsN" prefix on demand.
   */
  private static final String PREFIX_JFS_PROCESS = "jp";
  private static final String PREFIX_ATOM = "atom";
  private static final String PREFIX_OPENSEARCH = "opensearch";
  private static final String PREFIX_FOAF = "foaf";
  private static final String PREFIX_OSLC_AUTOMATION = "oslc_auto";
  private static final String PREFIX_RTC_BUILD = "rtc_build";
  private static final String PREFIX_OSLC_CORE = "oslc";
  
  

  /**
   * Keyed by URI, the reverse of CustomNamespaceContext's prefix-to-URI map. This is the
   * orientation setPrefixSuggestions reads.
   */
  private static final Map<String, String> fgURI2Prefix = new HashMap<String, String>();

  static {
    fgURI2Prefix.put(DC, PREFIX_DC);
    fgURI2Prefix.put(OSLC_CM, PREFIX_OSLC_CM);
    fgURI2Prefix.put(OSLC_CM2, PREFIX_OSLC_CM2);
    fgURI2Prefix.put(OSLC_CM2_X, PREFIX_OSLC_CM2_X);
    fgURI2Prefix.put(OSLC_PL, PREFIX_OSLC_PL);
    fgURI2Prefix.put(OSLC_RM, PREFIX_OSLC_RM);
    fgURI2Prefix.put(OSLC_QM, PREFIX_OSLC_QM);
    fgURI2Prefix.put(OSLC_DISCOVERY, PREFIX_OSLC_DISCOVERY);
    fgURI2Prefix.put(JFS_DISCOVERY, PREFIX_JFS_DISCOVERY);
    fgURI2Prefix.put(RTC_CM, PREFIX_RTC_CM);
    fgURI2Prefix.put(RTC_EXT, PREFIX_RTC_EXT);
    fgURI2Prefix.put(RDF, PREFIX_RDF);
    fgURI2Prefix.put(RDFS, PREFIX_RDFS);
    fgURI2Prefix.put(CALM, PREFIX_CALM);
    fgURI2Prefix.put(JFS_PRESENTATION, PREFIX_JFS_PRESENTATION);
    fgURI2Prefix.put(JFS_PROCESS, PREFIX_JFS_PROCESS);
    fgURI2Prefix.put(ATOM, PREFIX_ATOM);
    fgURI2Prefix.put(OPENSEARCH, PREFIX_OPENSEARCH);
    fgURI2Prefix.put(FOAF, PREFIX_FOAF);
    fgURI2Prefix.put(OSLC_AUTOMATION, PREFIX_OSLC_AUTOMATION);
    fgURI2Prefix.put(RTC_BUILD, PREFIX_RTC_BUILD);
    fgURI2Prefix.put(OSLC_CORE, PREFIX_OSLC_CORE);
  }

  /**
   * Create a namespace context with suggested prefixes for the known
   * namespaces.
   * 
   * @return a new namespace context
   */
  public static CustomNamespaceContext createDefaultContext() {
    // Each call gives a fresh context, so generated prefixes never reach the static map or other
    // callers.
    CustomNamespaceContext result = new CustomNamespaceContext();
    result.setPrefixSuggestions(fgURI2Prefix);
    return result;
  }

  /**
   * 
   * @param nsPrefixToUri map from prefix to namespace URI
   * @return a Namespace Context containing exactly the given mappings
   * @throws IllegalArgumentException
   *           if any of the namespace URIs or prefixes are invalid
   */
  public static CustomNamespaceContext createContext(Map<String, String> nsPrefixToUri)
      throws IllegalArgumentException {
    // The given map is stored, not copied. Prefixes generated later by getPrefix or qualify are
    // written into the caller's map.
    return new CustomNamespaceContext(nsPrefixToUri);
  }

  /**
   * Basically, get the namespace constants defined in this class. In the case
   * the given namespace URIs are not known to this class, they won't be
   * included in the result map.
   * 
   * @param namespaces
   * @return a Map where the keys represent the given Namespace URIs and the
   *         values represent the maped prefixes
   */
  public static Map<String, String> getNamespaces(String... namespaces) {
    // Unknown or null URIs are skipped, and no arguments give an empty map. The result is a new
    // map keyed by URI, suitable for setPrefixSuggestions.
    Map<String, String> namespaceMap = new HashMap<String, String>();
    for (String ns : namespaces) {
      String prefix = fgURI2Prefix.get(ns);
      if (prefix != null) {
        namespaceMap.put(ns, prefix);
      }
    }
    return namespaceMap;
  }

}
