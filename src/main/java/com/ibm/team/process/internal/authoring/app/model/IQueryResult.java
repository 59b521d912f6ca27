package com.ibm.team.process.internal.authoring.app.model;

import java.util.List;

/**
 * This class contains the methods for getting data from a query result document.
 */
public interface IQueryResult {
	/**
	 * Namespace URIs of the Atom feed and of the SPARQL result elements inside it.
	 */
	public static final String XMLNS_ATOM = "http://www.w3.org/2005/Atom"; //$NON-NLS-1$
	public static final String XMLNS_SPARQL = "http://www.w3.org/2005/sparql-results#"; //$NON-NLS-1$
	
	/**
	 * Element and attribute names read from a result document. XML names are case-sensitive, so
	 * each value must match the document exactly.
	 */
	public static final String LINK = "link"; //$NON-NLS-1$
	public static final String REL = "rel"; //$NON-NLS-1$
	public static final String SELF = "self"; //$NON-NLS-1$
	public static final String HREF = "href"; //$NON-NLS-1$
	public static final String CONTENT = "content"; //$NON-NLS-1$
	public static final String RESULT = "result"; //$NON-NLS-1$
	public static final String BINDING = "binding"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String URI = "uri"; //$NON-NLS-1$
	public static final String LITERAL = "literal"; //$NON-NLS-1$
	public static final String DATA_TYPE = "datatype"; //$NON-NLS-1$
	public static final String FEED = "feed"; //$NON-NLS-1$
	public static final String UPDATED = "updated"; //$NON-NLS-1$
	public static final String ENTRY = "entry"; //$NON-NLS-1$
	/**
	 * Names for the paging links that back the first, previous, next and last page URIs of IFeed.
	 */
	public static final String FIRST = "first"; //$NON-NLS-1$
	public static final String PREVIOUS = "previous"; //$NON-NLS-1$
	public static final String NEXT = "next"; //$NON-NLS-1$
	public static final String LAST = "last"; //$NON-NLS-1$


	/**
	 * @return The root feed node.
	 */
	public IFeed getFeed();
	
	/**
	 * Root of a paged result: the update time, links to neighbouring pages, and the entries on
	 * this page.
	 */
	public interface IFeed {

		/**
		 * @return The most recent time the feed was updated
		 */
		public String getUpdated();

		/**
		 * @return The first page URI
		 */
		public String getFirstPageUri();

		/**
		 * @return The previous page URI
		 */
		public String getPreviousPageUri();

		/**
		 * @return The next page URI
		 */
		public String getNextPageUri();

		/**
		 * @return The last page URI
		 */
		public String getLastPageUri();

		/**
		 * @return A list of entries in the feed
		 */
		public List<IQueryResult.IResultEntry> getEntries();
	}

	/**
	 * One result row, identified by its own URI and holding one binding per variable.
	 */
	public interface IResultEntry {
		/**
		 * @return The entry URI
		 */
		public String getEntryUri();

		/**
		 * @return The list of bindings in this entry
		 */
		public List<IQueryResult.IBinding> getBindings();
	}

	/**
	 * One variable of a result row. It may carry a resource URI or a literal value with its data
	 * type.
	 */
	public interface IBinding {
		/**
		 * @return The name of the binding
		 */
		public String getName();

		/**
		 * @return The URI of the resource bound to the 'name'.
		 */
		public String getUri();

		/**
		 * @return The value of the result.
		 */
		public String getLexicalValue();
		
		/**
		 * @return The data type of the result.
		 */
		public String getDatatype();
	}
}
