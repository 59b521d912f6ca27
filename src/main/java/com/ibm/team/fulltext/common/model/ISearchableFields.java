package com.ibm.team.fulltext.common.model;

/**
 * The names of the fields used in the index
 */
public interface ISearchableFields {
	/**
	 * Index field names shared by indexing and querying; JavaQueryProvider builds its terms
	 * against NAME, CONTENT, TAGS and META.
	 */
	public static final String ID = "_id"; //$NON-NLS-1$
	public static final String CONTEXT = "_context"; //$NON-NLS-1$
	public static final String OWNER = "_owner"; //$NON-NLS-1$
	public static final String NAME = "_name"; //$NON-NLS-1$
	public static final String CONTENT = "_content"; //$NON-NLS-1$
	public static final String TAGS = "_tags"; //$NON-NLS-1$
	public static final String META = "_meta"; //$NON-NLS-1$
}
