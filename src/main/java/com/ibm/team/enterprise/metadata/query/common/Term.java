/*
 * Holds the list of filter expressions that fills the graph pattern of a Statement, together with
 * an operator that chooses how they are joined. Adding, removing or clearing expressions, or
 * changing the operator, each raises a TERM_CHANGED event through the parent statement, so a
 * parent must be set before any of these calls. getSPARQLString turns the expressions into SPARQL
 * text, and hasExpression looks one up by attribute id.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.SubType;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.Type;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

public class Term implements ISPARQLQuery
{
	/**
	 * The label and description keys are looked up through Messages each time they are read;
	 * operatorName is returned as stored.
	 */
	public static enum Operator
	{
		GROUP("group", "Term_GROUP_LABEL", "Term_GROUP_DESCRIPTION"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		OPTIONAL("optional", "Term_OPTIONAL_LABEL", "Term_OPTIONAL_DESCRIPTION"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ALTERNATIVE("alternative", "Term_ALTERNATIVE_LABEL", "Term_ALTERNATIVE_DESCRIPTION"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		private final String operatorName;
		private final String labelKey;
		private final String descriptionKey;
		
		private Operator(String operator, String key_label, String key_description)
		{
			operatorName = operator;
			labelKey = key_label;
			descriptionKey = key_description;
		}
		
		public String getLabel()
		{
			return Messages.getString(labelKey);
		}
		
		public String getDescription()
		{
			return Messages.getString(descriptionKey);
		}
		
		public String getOperatorName()
		{
			return operatorName;
		}
	}
	
	private List<Expression> expressions;
	private Operator operator;
	private Statement parent;
	
	public Term(Statement parent, Operator operator)
	{
		this.parent = parent;
		this.operator = operator;
		expressions = new ArrayList<Expression>();
	}
	
	public void setParent(Statement parent){
		this.parent = parent;
	}
	
	public Statement getParent(){
		return this.parent;
	}
	
	/**
	 * The event carries the first expression, or null when the term is empty.
	 */
	public void setOperator(Operator operator)
	{
		this.operator = operator;
		Expression e = null;
		if(!this.expressions.isEmpty()){
			e = this.expressions.get(0);
		}
		parent.notifyExpressionChanged(Type.TERM_CHANGED, SubType.TERM_OPERATOR_CHANGED, e);
	}
	
	public Operator getOperator()
	{
		return operator;
	}
	
	public void addExpression(Expression expression)
	{
		expressions.add(expression);
		parent.notifyExpressionChanged(Type.TERM_CHANGED, SubType.TERM_CONDITION_ADDED, expression);
	}
	
	public void removeExpression(Expression expression)
	{
		expressions.remove(expression);
		parent.notifyExpressionChanged(Type.TERM_CHANGED, SubType.TERM_CONDITION_REMOVED, expression);
	}
	
	public void removeAllExpressions(){
		expressions.clear();	
		this.parent.notifyExpressionChanged(Type.TERM_CHANGED, SubType.TERM_CLEARED, null);
	}
	
	/**
	 * The live list is returned, so changes made to it directly raise no notification.
	 */
	public List<Expression> getExpressions()
	{
		return expressions;
	}
	
	public String getSPARQLString()
	{
		StringBuffer buffer = new StringBuffer();
		
		// Only ALTERNATIVE with two or more expressions produces a UNION, as in {a}\nUNION {b}\n.
		// Every other case, including OPTIONAL and a single-expression ALTERNATIVE, writes the
		// expressions one per line with no wrapping.
		if(operator==Operator.ALTERNATIVE && expressions.size()>1){
			int i = 0;
			for(Expression expr:expressions){
				if(i==0)
					buffer.append('{');
				else
					buffer.append("UNION").append("    ").append('{');
				buffer.append(expr.getSPARQLString());
				buffer.append("}\n");
				i++;
			}
		}
		else{
			for(Expression expr:expressions){
				buffer.append(expr.getSPARQLString()).append('\n');
			}
		}
		
		return buffer.toString();
	}

	/**
	 * Only AttributeExpression entries are checked; the first one whose attribute id equals attrId
	 * ends the search with true.
	 */
	public boolean hasExpression(UUID attrId) {
		for(Expression cond:expressions){
			if(cond instanceof AttributeExpression){
				AttributeExpression attrExpr = (AttributeExpression)cond;
				if(attrExpr.getAttribute().getAttributeId().equals(attrId))
					return true;
			}
		}
		
		return false;
	}
	
}
