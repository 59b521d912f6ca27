package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;

import java.util.List;

/**
 *
 * Generates the where clause:
 * discriminators, reference traversal checks
 * and the filter predicates.
 * 
 */
public class WhereClauseGenerator extends AbstractSqlGenerator {
	/**
	 * Records whether " where " has been written, so that later conditions are joined with " and
	 * ".
	 */
	private boolean fWhereFlag = false;

	/**
	 * @param argPositions ordered argument positions
	 */
	public WhereClauseGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, AstQuery aQuery, TableJoins joins, List argPositions) {
		super(cmpms, mappingService, aQuery, joins);

		argPositionMap(argPositions);
	}
	
	@Override
	public void toSqlOn(StringBuffer b) throws InternalRepositoryException {
		/* generate this:
		 * select t0."name", t0."itemId" from iteminfo t0 
		 * where t0."itemClassId" = ? => identifier for Item or subclass 
		 * and ... discriminators go here if present
		 * and ... predicates go here 
		 * 
		 * ref existentials folded into the predicate generation
		 */
		if (tableJoins().hasDiscriminatorInWhereClause()) {
			// Only queries without joins put the root discriminators here.
			addWhere(b);
			DiscriminatorCollection dc = tableJoins().rootTableExpression().discriminators();
			// The alias has to be set before the discriminator text is written.
			dc.alias(tableJoins().rootTableExpression().alias());
			dc.addDiscriminator(b);
		}
		// An empty select list with a return type other than the root type is a reference
		// traversal. Only rows whose referenced item id is not null are kept.
		if (query().getSelectList().isEmpty() &&
			!query().getReturnType().equals(query().getRootItemType())) {
			// this is a reference traversal since it is empty
			addWhereOrAnd(b);
			String alias = tableJoins().tableAlias(query().getTargetPath().getPath());
			b
				.append(toQualifiedName(alias, resultItemIdColumnName()))
				.append(" is")
				.append(" ").append("not")
				.append(" null");
		}
		// Without a filter, the clause can end here or even stay empty.
		if (query().getFilter() == null) {
			return;
		}
		addWhereOrAnd(b);
		if (query().getFilter() != null) {
			PredicateGenerator predGen = new PredicateGenerator(cmpms, mappingService, query(), tableJoins(), argPositionMap(), query().getFilter());
			predGen.toSqlOn(b);
		}
	}


	private void addWhere(StringBuffer b) {
		if (!hasWhere()) {
			b.append(" where ");
			setWhereFlag();
		}
	}

	private void addWhereOrAnd(StringBuffer b) {
		if (!hasWhere()) {
			addWhere(b);
		} else {
			b.append(" and ");
		}
	}

	private boolean hasWhere() { return fWhereFlag ; }
	private void setWhereFlag() { fWhereFlag = true; }

}
