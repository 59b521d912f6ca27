/*
 * Holds the namespace URI constants for the RDF, OSLC and related vocabularies used by these
 * services, plus a fixed table from namespace URI to short prefix that is filled once in the
 * static initializer. createDefaultContext hands the whole table to a new CustomNamespaceContext
 * as prefix suggestions. createContext builds a context from a caller's mapping instead.
 * getNamespaces picks the part of the table that matches the URIs it is given. Because the table
 * is keyed by URI, each namespace has exactly one prefix.
 */
package com.ibm.team.calm.foundation.common;

import java.util.HashMap;
import java.util.Map;

public class Namespaces {
	/**
	 * Property joins a namespace and a local name with no separator, so the trailing slash or hash
	 * in each of these values is part of every URI derived from it.
	 */
	public static final String DC = "http://purl.org/dc/terms/"; //$NON-NLS-1$
	public static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
	public static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#"; //$NON-NLS-1$
	/**
	 * Constants ending in 2 are separate namespaces from their unsuffixed counterparts and get
	 * distinct prefixes in the table, so both can be declared in one document without clashing.
	 */
	public static final String OSLC_CM = "http://open-services.net/xmlns/cm/1.0/"; //$NON-NLS-1$
	public static final String OSLC_CM2 = "http://open-services.net/ns/cm#"; //$NON-NLS-1$
	public static final String OSLC_CM2_X = "http://open-services.net/ns/cm-x#"; //$NON-NLS-1$
	public static final String OSLC_PL = "http://open-services.net/ns/pl#"; //$NON-NLS-1$

	public static final String OSLC_RM = "http://open-services.net/xmlns/rm/1.0/"; //$NON-NLS-1$
	public static final String OSLC_RM2 = "http://open-services.net/ns/rm#"; //$NON-NLS-1$

	public static final String OSLC_QM = "http://open-services.net/xmlns/qm/1.0/"; //$NON-NLS-1$
	public static final String OSLC_QM2 = "http://open-services.net/ns/qm#"; //$NON-NLS-1$

	public static final String OSLC_CONFIG = "http://open-services.net/ns/config#"; //$NON-NLS-1$

	public static final String OSLC_DISCOVERY = "http://open-services.net/xmlns/discovery/1.0/"; //$NON-NLS-1$
	public static final String JFS_DISCOVERY = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"; //$NON-NLS-1$

	public static final String RTC_CM = "http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/"; //$NON-NLS-1$
	public static final String RTC_EXT = "http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/"; //$NON-NLS-1$

	public static final String CALM  = "http://galbenia.net/xmlns/prod/jazz/calm/1.0/"; //$NON-NLS-1$

	public static final String JFS_PRESENTATION  = "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/"; //$NON-NLS-1$
	public static final String JFS_PROCESS  = "http://galbenia.net/xmlns/prod/jazz/process/1.0/"; //$NON-NLS-1$

	public static final String ATOM = "http://www.w3.org/2005/Atom"; //$NON-NLS-1$
	public static final String OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/"; //$NON-NLS-1$

	public static final String FOAF = "http://xmlns.com/foaf/0.1/"; //$NON-NLS-1$

	public static final String OSLC_AUTOMATION = "http://open-services.net/xmlns/automation/1.0/"; //$NON-NLS-1$

	public static final String RTC_BUILD = "http://galbenia.net/xmlns/prod/jazz/rtc/build/1.0/"; //$NON-NLS-1$

	public static final String OSLC_CORE = "http://open-services.net/ns/core#"; //$NON-NLS-1$

	public static final String TRS = "http://galbenia.net/ns/trs#"; //$NON-NLS-1$

	public static final String ACP = "http://galbenia.net/ns/acp#"; //$NON-NLS-1$

	public static final String ACC = "http://open-services.net/ns/core/acc#"; //$NON-NLS-1$

	public static final String DM = "http://galbenia.net/xmlns/dm/"; //$NON-NLS-1$

	public static final String DM_LINKTYPES = "http://galbenia.net/ns/dm/linktypes#"; //$NON-NLS-1$

	public static final String PROCESS = "http://galbenia.net/ns/process#"; //$NON-NLS-1$

	/**
	 * XMLS and OSLC_DM2 have no entry in the prefix table, so getNamespaces drops them and the
	 * default context is given no prefix suggestion for them.
	 */
	public static final String XMLS = "http://www.w3.org/2001/XMLSchema#"; //$NON-NLS-1$

	public static final String OWL = "http://www.w3.org/2002/07/owl#"; //$NON-NLS-1$

	public static final String OSLC_SCM2 = "http://open-services.net/ns/scm#"; //$NON-NLS-1$

	public static final String OSLC_DM2 = "http://open-services.net/ns/am#"; //$NON-NLS-1$

	// Prefixes
	private static final String PREFIX_DC = "dc"; //$NON-NLS-1$
	private static final String PREFIX_RDF = "rdf"; //$NON-NLS-1$
	private static final String PREFIX_RDFS = "rdfs"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_CM = "oslc_cm"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_CM2 = "oslc_cm2"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_CM2_X = "oslc_cmx"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_PL = "oslc_pl"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_RM = "oslc_rm"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_RM2 = "oslc_rm2"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_QM = "oslc_qm"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_QM2 = "oslc_qm2"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_CONFIG = "oslc_config"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_DISCOVERY = "oslc_disc"; //$NON-NLS-1$
	private static final String PREFIX_JFS_DISCOVERY = "jd"; //$NON-NLS-1$
	private static final String PREFIX_RTC_CM = "rtc_cm"; //$NON-NLS-1$
	private static final String PREFIX_RTC_EXT = "rtc_ext"; //$NON-NLS-1$
	private static final String PREFIX_CALM = "calm"; //$NON-NLS-1$
	private static final String PREFIX_JFS_PRESENTATION = "jfs_pres"; //$NON-NLS-1$
	private static final String PREFIX_JFS_PROCESS = "jfs_proc"; //$NON-NLS-1$
	private static final String PREFIX_ATOM = "atom"; //$NON-NLS-1$
	private static final String PREFIX_OPENSEARCH = "opensearch"; //$NON-NLS-1$
	private static final String PREFIX_FOAF = "foaf"; //$NON-NLS-1$
	private static final String PREFIX_OSLC_AUTOMATION = "oslc_auto"; //$NON-NLS-1$
	private static final String PREFIX_RTC_BUILD = "rtc_build"; //$NON-NLS-1$
	/**
	 * The core vocabulary takes the bare prefix oslc, while the other OSLC vocabularies use oslc_
	 * followed by a suffix.
	 */
	private static final String PREFIX_OSLC_CORE = "oslc"; //$NON-NLS-1$
	private static final String PREFIX_TRS = "trs"; //$NON-NLS-1$
	private static final String PREFIX_ACP = "acp"; //$NON-NLS-1$
	private static final String PREFIX_ACC = "acc"; //$NON-NLS-1$
	private static final String PREFIX_DM = "dm"; //$NON-NLS-1$
	private static final String PREFIX_DM_LINKTYPES = "dm_linktypes"; //$NON-NLS-1$
	private static final String PREFIX_PROCESS = "process"; //$NON-NLS-1$
	private static final String PREFIX_OWL = "owl"; //$NON-NLS-1$
	/**
	 * This is the prefix registered for OSLC_SCM2.
	 */
	private static final String PREFIX_SCM = "scm"; //$NON-NLS-1$

	/**
	 * Filled only in the static block below and never changed by the methods here;
	 * createDefaultContext and getNamespaces both read it. A HashMap keeps one prefix per URI, so
	 * putting the same URI twice would silently replace the earlier prefix.
	 */
	private static final Map<String, String> fgURI2Prefix = new HashMap<String, String>();

	static {
		// Each put pairs a URI constant with its prefix constant. A new namespace needs both a
		// constant above and a put here, otherwise getNamespaces and the default context never see
		// it.
		fgURI2Prefix.put(Namespaces.DC, PREFIX_DC);

		fgURI2Prefix.put(Namespaces.OSLC_CM, PREFIX_OSLC_CM);
		fgURI2Prefix.put(Namespaces.OSLC_CM2, PREFIX_OSLC_CM2);
		fgURI2Prefix.put(Namespaces.OSLC_CM2_X, PREFIX_OSLC_CM2_X);
		fgURI2Prefix.put(Namespaces.OSLC_PL, PREFIX_OSLC_PL);

		fgURI2Prefix.put(Namespaces.OSLC_RM, PREFIX_OSLC_RM);
		fgURI2Prefix.put(Namespaces.OSLC_RM2, PREFIX_OSLC_RM2);

		fgURI2Prefix.put(Namespaces.OSLC_QM, PREFIX_OSLC_QM);
		fgURI2Prefix.put(Namespaces.OSLC_QM2, PREFIX_OSLC_QM2);

		fgURI2Prefix.put(Namespaces.OSLC_CONFIG, PREFIX_OSLC_CONFIG);

		fgURI2Prefix.put(Namespaces.OSLC_DISCOVERY, PREFIX_OSLC_DISCOVERY);
		fgURI2Prefix.put(Namespaces.JFS_DISCOVERY, PREFIX_JFS_DISCOVERY);

		fgURI2Prefix.put(Namespaces.RTC_CM, PREFIX_RTC_CM);
		fgURI2Prefix.put(Namespaces.RTC_EXT, PREFIX_RTC_EXT);

		fgURI2Prefix.put(Namespaces.RDF, PREFIX_RDF);
		fgURI2Prefix.put(Namespaces.RDFS, PREFIX_RDFS);

		fgURI2Prefix.put(Namespaces.CALM, PREFIX_CALM);

		fgURI2Prefix.put(Namespaces.JFS_PRESENTATION, PREFIX_JFS_PRESENTATION);
		fgURI2Prefix.put(Namespaces.JFS_PROCESS, PREFIX_JFS_PROCESS);

		fgURI2Prefix.put(Namespaces.ATOM, PREFIX_ATOM);
		fgURI2Prefix.put(Namespaces.OPENSEARCH, PREFIX_OPENSEARCH);

		fgURI2Prefix.put(Namespaces.FOAF, PREFIX_FOAF);

		fgURI2Prefix.put(Namespaces.OSLC_AUTOMATION, PREFIX_OSLC_AUTOMATION);

		fgURI2Prefix.put(Namespaces.RTC_BUILD, PREFIX_RTC_BUILD);

		fgURI2Prefix.put(Namespaces.OSLC_CORE, PREFIX_OSLC_CORE);

		fgURI2Prefix.put(Namespaces.TRS, PREFIX_TRS);

		fgURI2Prefix.put(Namespaces.ACP, PREFIX_ACP);

		fgURI2Prefix.put(Namespaces.ACC, PREFIX_ACC);

		fgURI2Prefix.put(Namespaces.DM, PREFIX_DM);

		fgURI2Prefix.put(Namespaces.DM_LINKTYPES, PREFIX_DM_LINKTYPES);

		fgURI2Prefix.put(Namespaces.PROCESS, PREFIX_PROCESS);

		fgURI2Prefix.put(Namespaces.OWL, PREFIX_OWL);

		fgURI2Prefix.put(Namespaces.OSLC_SCM2, PREFIX_SCM);
	}

	/**
	 * Default namespace prefix mappings for CALM services.
	 * 
	 * @return a default namespace context for CALM services
	 */
	public static CustomNamespaceContext createDefaultContext() {
		CustomNamespaceContext result = new CustomNamespaceContext();
		// The suggestions come from the full static table, so every registered namespace is
		// offered to the new context.
		result.setPrefixSuggestions(fgURI2Prefix);
		return result;
	}

	/**
	 * Create a namespace context to use for RDF/XML reading and writing.
	 * 
	 * @param nsPrefixToUri
	 *            map of namespace prefix mappings to be used
	 * @return a NamespaceContext for the requested namespace mapping.
	 * @throws IllegalArgumentException
	 *             if the mapping is rejected by the context
	 */
	public static CustomNamespaceContext createContext(Map<String, String> nsPrefixToUri) throws IllegalArgumentException {
		// Unlike createDefaultContext, this ignores the static table and uses only the caller's
		// mapping.
		return new CustomNamespaceContext(nsPrefixToUri);
	}

	/**
	 * Builds a fresh map keyed by namespace URI with the prefix as value, holding only the
	 * arguments found in the table. Duplicate arguments collapse into one entry, and a call with
	 * no arguments returns an empty map. Example: getNamespaces(Namespaces.DC, Namespaces.XMLS)
	 * returns the single entry DC to dc, because XMLS has no prefix.
	 */
	public static Map<String, String> getNamespaces(String... namespaces) {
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
