/*
 * Lazily built singleton that maps six part ID strings to part classes. The private constructor
 * registers every class once, and createPart hands an ID to the FactoryMap, which builds the part.
 * The header section uses it with NamePart.PART_ID.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.ui.query.util.FactoryMap;
import com.ibm.team.ui.editor.TeamFormPart;

/**
 * Factory for Query sections
 * 
 */
public class QueryEditorParts {
	public static final String NAME = "com.ibm.team.enterprise.metadata.ui.query.part.name"; //$NON-NLS-1$
	public static final String CONDITIONS = "com.ibm.team.enterprise.metadata.ui.query.part.conditions"; //$NON-NLS-1$
	public static final String SOURCE = "com.ibm.team.enterprise.metadata.ui.query.part.source"; //$NON-NLS-1$
	public static final String SCOPE = "com.ibm.team.enterprise.metadata.ui.query.part.scope"; //$NON-NLS-1$
	public static final String COLUMNS = "com.ibm.team.enterprise.metadata.ui.query.part.columns"; //$NON-NLS-1$
	public static final String SORTING = "com.ibm.team.enterprise.metadata.ui.query.part.sorting"; //$NON-NLS-1$
	/**
	 * Created on the first getInstance call; later calls return it.
	 */
	private static QueryEditorParts instance;
	private FactoryMap<TeamFormPart> parts = new FactoryMap<TeamFormPart>();

	public static QueryEditorParts getInstance() {
		if (instance == null) {
			instance = new QueryEditorParts();
		}
		return instance;
	}

	private QueryEditorParts() {
		// NAME has the same value as NamePart.PART_ID, so the header section's lookup resolves
		// here.
		parts.put(NAME, NamePart.class);
		parts.put(CONDITIONS, ConditionsPart.class);
		parts.put(SOURCE, SourcePart.class);
		parts.put(SCOPE, ScopePart.class);
		parts.put(COLUMNS, ColumnsPart.class);
		parts.put(SORTING, SortingPart.class);
	}

	public TeamFormPart createPart(String id) {
		return parts.create(id);
	}

}
