package com.ibm.team.integration.lqe.lib.dataset.util;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.sparql.util.Symbol;

import java.io.IOException;
import java.security.Principal;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * 
 * Provides common values.
 *
 */
public class DatasetConstants {

	public static final String CONFIG_RECALC_GRAPH_COUNT = "lqe.recalcGraphCount"; //$NON-NLS-1$

	public static final String INDEX_DIR_NAME = "indexTdb"; //$NON-NLS-1$
	public static final String LUCENE_DIR_NAME = "textIndex"; //$NON-NLS-1$
	public static final String SHAPE_INDEX_DIR_NAME = "shapeTdb"; //$NON-NLS-1$
	public static final String SHAPE_LUCENE_DIR_NAME = "shapeText"; //$NON-NLS-1$

	/*
	 * We add these constructors to massage the graphs during the resynch
	 * once we're done with the graph, it shouldn't land in the tdb much, 
	 * if at all
	 */
	public static final String DEFAULT_PARTITION_CONSTRUCTOR;
	public static final String SHAPE_PARTITION_CONSTRUCTOR;
	
	static {
		// Loaded once at class load. A read failure becomes an IllegalStateException, which fails
		// initialization of DatasetConstants and of every class that needs it.
		try {
			DEFAULT_PARTITION_CONSTRUCTOR = IOUtils.toString(DatasetConstants.class.getResourceAsStream("default.construct.sparql")); //$NON-NLS-1$
			// ConstructUtils.executeConstruct compares against this text with equals. Passing it
			// selects the shape merge path rather than running it as a query.
			SHAPE_PARTITION_CONSTRUCTOR = IOUtils.toString(DatasetConstants.class.getResourceAsStream("shapes.construct.sparql")); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	} 

	public static final String STATUS_SUCCESS = "success"; //$NON-NLS-1$
	public static final String STATUS_WARNINGS = "warnings"; //$NON-NLS-1$
	public static final String STATUS_FAILED = "failed"; //$NON-NLS-1$
	public static final String STATUS_UNKNOWN = "unknown"; //$NON-NLS-1$
	/**
	 * Unlike the other status values this one is upper case, and equals comparisons are
	 * case-sensitive.
	 */
	public static final String STATUS_INPROGRESS = "INPROGRESS"; //$NON-NLS-1$

    public static final Symbol symNodeTable = Symbol.create( "x-lqe-sym:nodeTable" ); //$NON-NLS-1$

	/*
	 * A principal used to allow the LQE internal processes to access URIs with
	 * an access context set
	 */
	public static final Principal INTERNAL_USER = new Principal() {
		// The anonymous class inherits Object.equals, so a Principal compares equal to
		// INTERNAL_USER only if it is this very instance, not just one with the same name.
		@Override
		public String getName() {
			return "lqe-internal"; //$NON-NLS-1$
		}
	};

	public static final String EMPTY_STRING = ""; //$NON-NLS-1$

	public static final String KEY_ATTR_QUERY_ID = "queryId"; //$NON-NLS-1$
	public static final String KEY_ATTR_PARTITION = "partition"; //$NON-NLS-1$

	// Matches a full-text search query, capturing the optional graph variable and the search term
    public static final String FTS_QUERY_PATTERN_STRING;
    public static final Pattern FTS_QUERY_PATTERN;
    // Regex characters for defining sets of allowed FTS/Lucene tokens, based on the SPARQL definitions
    public static final String FTS_PN_CHARS_BASE =
    		"A-Za-z" + //$NON-NLS-1$
    		"\\u00C0-\\u00D6" + //$NON-NLS-1$
    		"\\u00D8-\\u00F6" + //$NON-NLS-1$
    		"\\u00F8-\\u02FF" + //$NON-NLS-1$
    		"\\u0370-\\u037D" + //$NON-NLS-1$
    		"\\u037F-\\u1FFF" + //$NON-NLS-1$
    		"\\u200C-\\u200D" + //$NON-NLS-1$
    		"\\u2070-\\u218F" + //$NON-NLS-1$
    		"\\u2C00-\\u2FEF" + //$NON-NLS-1$
    		"\\u3001-\\uD7FF" + //$NON-NLS-1$
    		"\\uF900-\\uFDCF" + //$NON-NLS-1$
    		"\\uFDF0-\\uFFFD" + //$NON-NLS-1$
    		"\\u10000-\\uEFFFF"; //$NON-NLS-1$
    public static final String FTS_PN_CHARS_U = FTS_PN_CHARS_BASE + "_"; //$NON-NLS-1$
    /**
     * Adds hyphen, digits, middle dot and combining marks to the set. The hyphen is escaped so it
     * is not read as a range inside the character class.
     */
    public static final String FTS_PN_CHARS = FTS_PN_CHARS_U 
    		+ "\\-0-9" //$NON-NLS-1$
    		+ "\\u00B7" //$NON-NLS-1$
    		+ "\\u0300-\\u036F" //$NON-NLS-1$
    		+ "\\u203F-\\u2040"; //$NON-NLS-1$
    // A word is one or more PN_CHARS
    public static final String FTS_WORD = 
    		"[" + FTS_PN_CHARS + "]+"; //$NON-NLS-1$ //$NON-NLS-2$
    // Single space
    public static final String FTS_BL = "\\u0020"; //$NON-NLS-1$
    // String being searched must be sequence of FTS_WORDs separated by spaces, optionally with leading or trailing spaces
    public static final String FTS_PATTERN = 
    		"^" + FTS_BL + "*" + FTS_WORD + "(" + FTS_BL + "+" + FTS_WORD + ")*" + FTS_BL + "*"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    /**
     * Only U+0020 separates words. " foo  bar " matches and "foo-bar" is one word, but "foo\tbar"
     * and "foo,bar" do not match. There is no trailing $, so only matches() forces the whole
     * string to fit.
     */
    public static final Pattern FTS_PATTERN_PATTERN = Pattern.compile(FTS_PATTERN);
    static {
    	// Groups in order: 1 optional ?graph, 2 search term, 3 language tag, 4 GRAPH block, 5 dot,
    	// 6 and 7 type clause, 8 closing brace, 9 and 10 VALUES/BINDINGS. Adding a group earlier
    	// shifts every later number. Keywords match case-sensitively. The greedy term group runs
    	// to the last quote that still lets the rest match, and either quote character may open or
    	// close it.
    	FTS_QUERY_PATTERN_STRING = 
    		"\\s*SELECT\\s+" + //$NON-NLS-1$
    		"\\?subject\\s+" + //$NON-NLS-1$
    		"\\?predicate\\s+" + //$NON-NLS-1$
    		"\\?object\\s+" + //$NON-NLS-1$
    		"(\\?graph\\s+)?" + //$NON-NLS-1$
    		"\\?score\\s+" + //$NON-NLS-1$
    		"WHERE\\s+\\{\\s*" + //$NON-NLS-1$
    		"\\(\\s*" + //$NON-NLS-1$
    		"\\?object\\s+" + //$NON-NLS-1$
    		"\\?score\\s*" + //$NON-NLS-1$
    		"\\)\\s*" + //$NON-NLS-1$
    		"<http://galbenia.net/ns/fts\\#textMatch>\\s+" + //$NON-NLS-1$
    		"['\\\"](.*)['\\\"](@.*)?\\s*" + //$NON-NLS-1$
    		"\\.\\s*" + //$NON-NLS-1$
    		"(GRAPH\\s+" + //$NON-NLS-1$
    		"\\?graph\\s+\\{\\s*)?" + //$NON-NLS-1$
    		"\\?subject\\s+" + //$NON-NLS-1$
    		"\\?predicate\\s+" + //$NON-NLS-1$
    		"\\?object\\s*" + //$NON-NLS-1$
    		"(\\.\\s*)?" + //$NON-NLS-1$
    		"(\\?subject\\s+" + //$NON-NLS-1$
    		"a\\s+" + //$NON-NLS-1$
    		"<.*>\\s*" + //$NON-NLS-1$
    		"(\\.\\s*)?)?" + //$NON-NLS-1$
    		"(\\}\\s*)?\\}\\s*" + //$NON-NLS-1$
    		"ORDER\\s+BY\\s+Desc\\(\\s*" + //$NON-NLS-1$
    		"\\?score\\s*" + //$NON-NLS-1$
    		"\\)\\s*" + //$NON-NLS-1$
    		"((VALUES|BINDINGS)\\s+" + //$NON-NLS-1$ // Support old and new syntax
    		"\\?predicate\\s+" + //$NON-NLS-1$
    		"\\{.*\\}\\s*)?\\s*"; //$NON-NLS-1$
        // DOTALL lets the .* parts (term, type URI, VALUES block) span line breaks.
        FTS_QUERY_PATTERN = Pattern.compile(FTS_QUERY_PATTERN_STRING, Pattern.DOTALL);
    }

	public static final String LQENS = "http://galbenia.net/ns/lqe#"; //$NON-NLS-1$

	public static final String TRS_RESOURCE_ETAG_LOCALNAME = "eTag"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String TYPE_LOCALNAME = "type"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String TITLE_LOCALNAME = "title"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Built with ResourceFactory, so these properties are not bound to any model.
	 */
	public static final Property TRS_ETAG_PROPERTY = ResourceFactory
			.createProperty(LQENS, TRS_RESOURCE_ETAG_LOCALNAME);
	public static final Property LQE_TYPE_PROPERTY = ResourceFactory
			.createProperty(LQENS, TYPE_LOCALNAME);
	public static final Property LQE_TITLE_PROPERTY = ResourceFactory
			.createProperty(LQENS, TITLE_LOCALNAME);
	public static final Property LQE_SUBJECT_ACCESS_CONTEXT_PROPERTY = ResourceFactory
			.createProperty(LQENS, "subjectAccessContext"); //$NON-NLS-1$

	public static final Property CONFIG_SELECTS_PROPERTY = ResourceFactory
			.createProperty("http://open-services.net/ns/config#selects"); //$NON-NLS-1$

	public static final Resource CONFIG_SELECTIONS_RESOURCE = ResourceFactory
			.createResource("http://open-services.net/ns/config#Selections"); //$NON-NLS-1$

	public static final Property TRS_PROVIDER_PROPERTY = ResourceFactory
			.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"); //$NON-NLS-1$
}
