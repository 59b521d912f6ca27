package com.ibm.team.qp.cql.workitem.internal.query.builders;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.List;

/**
 * 
 * An {@link ExpressionBuilder} is used to create expressions.<br>
 * The expressions are requested by calling one of the {@code create} methods.
 * <p>
 * In order to create normalized expressions, it is recommended that the
 * expressions will be joined by calling {@link #normalizeAndJoin(Term.Operator, Expression, Expression)}.
 * </p>
 * 
 */
public abstract class ExpressionBuilder {


	/**
	 * Creates a {@link Expression} that will represent a search for
	 * a Work Item with the input id.
	 * 
	 * @param id the Work Item id
	 * @return An {@link Expression} that will search for that id
	 */
	public abstract Expression createFullTextExpression(int id, boolean negate);
	
	/**
	 * Creates a {@link Expression} that will represent a word search
	 * in the summary attribute of the Work Item. 
	 * 
	 * @param word string of word
	 * @return An {@link Expression} that will search in the summary attribute
	 */
	public abstract Expression createFullTextExpression(String word, boolean negate);
	
	/**
	 * Creates a {@link Expression} of a specific short form id attribute type, a specific label and an operator.
	 * 
	 * @param shortIdentifierType the attribute identified type.
	 * @param valueLabel the label to search.
	 * @return An {@link Expression} that will represent the search
	 * @throws TeamRepositoryException 
	 */
	public abstract Expression createShortFormAttributeExpression( int shortIdentifierType, String valueLabel, boolean negate) throws TeamRepositoryException; 

	/**
	 * Creates a {@link Expression} of a specific attribute, a list of labels and an operator.
	 * 
	 * @param name the name of the attribute
	 * @param operation 
	 * @param list the list of labels to search
	 * @return An {@link Expression} that will represent the search
	 */
	public abstract Expression createAttributeExpression(String name,  AttributeOperation operation, List<String> list);
	
	/**
	 * Creates a {@link Expression} of a specific attribute, a list of labels and an operator.
	 * 
	 * @param id the id of the attribute
	 * @param name the name of the attribute
	 * @param operation 
	 * @param list the list of labels to search
	 * @return An {@link Expression} that will represent the search
	 */
	public abstract Expression createAttributeExpression(String id, String name,  AttributeOperation operation, List<String> list);
	
	/**
	 * Joins two expressions of a specific operator into {@link Term} expression. <br>
	 * If the left operand is already a {@link Term} with the same operator and contains no
	 * {@link Term} expressions, the right operand is added to it. Otherwise a new {@link Term}
	 * of both operands is created.
	 * 
	 * @param operator {@link AND} or {@link OR}
	 * @param left left expression
	 * @param right right expression
	 * @return {@link Expression} that represents the joined expressions
	 * 
	 */
	public Expression normalizeAndJoin( Term.Operator operator, Expression left, Expression right) {
		// Merging changes and returns left itself, so a caller holding left sees the added
		// operand.
		if (canMerge(operator, left, right)) {
			((Term) left).add(right);
			return left;
		}
		
		// For example, joining AND(a,b) with c under OR gives OR(AND(a,b), c), with both operands
		// nested unchanged.
		return new Term(operator, new Expression[] { left, right });
	}
	

	
	/**
	 * Only a flat Term with the same operator is extended: AND(a,b) plus c becomes AND(a,b,c), but
	 * AND(a,OR(b,c)) plus d becomes AND(AND(a,OR(b,c)), d).
	 */
	private boolean canMerge( Term.Operator operator, Expression left, Expression right) {
		if (!(left instanceof Term)){
			return false;
		}
		
		Term term = (Term) left;
		if (!isSameOperator(term, operator)){
			return false;
		} 
		
		// A single Term child anywhere blocks the merge. Right is not inspected, so adding a Term
		// as right leaves left non-flat and stops later merges.
		for (Object e : term.getExpressions()){
			if (e instanceof Term) {
				return false;
			} 
		}
		
		return true;
	}
	
	private boolean isSameOperator(Term term, Term.Operator opeartor) {
		return term.getOperator().equals(opeartor);
	}
	
}
