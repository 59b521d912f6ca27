/*
 * Looks up a named variable in the evaluation context and, when it resolves to a non-null value,
 * evaluates every child with evaluateAnd against a new context wrapping that value. When the
 * attribute is "name", the expected value of an added comparison is kept as nameKey. isSame treats
 * two instances with equal attribute names as matching.
 */
package com.ibm.team.server.monitoring.resources.expressions;

/**
 * Resolve the expression if found. If found then test it's nested child expressions.
 */
public class ResolveAndTestExpression extends CompositeExpression {
	
	private String attributeName = null;
	private String nameKey = null;
	
	public ResolveAndTestExpression(String attributeName) {
		super();
		this.attributeName = attributeName;
	}

	@Override
	public IEvaluationResult doEvaluate(IEvaluationContext context){
		Object value = context.resolveVariable(attributeName);
		if (value == null){
			return IEvaluationResult.FALSE;
		}
		// Children see the resolved value rather than the outer one, so a child comparison tests
		// that value.
		return evaluateAnd(new EvaluationContext(context,value));
	}
	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return attributeName;
	}
	
	@Override
	public boolean isSame(IExpression other){
		// Checks equals first; otherwise any other instance with an equal attribute name counts as
		// the same, whatever its children.
		boolean equals = this.equals(other);
		if (!equals && other instanceof ResolveAndTestExpression){
			ResolveAndTestExpression resolveAndTest = (ResolveAndTestExpression)other;
			String otherAttName = resolveAndTest.getAttributeName();
			if (otherAttName.equals(this.attributeName)){
				equals = true;
			}
		}
		return equals;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.expressions.CompositeExpression#addExpression(com.ibm.team.server.monitoring.resources.expressions.IExpression)
	 */
	@Override
	public void addExpression(IExpression expression) {
		// Each matching comparison overwrites nameKey, so the last one added wins.
		if (attributeName.equals("name") && expression instanceof ComparisonExpression) {
			nameKey = ((ComparisonExpression)expression).getExpectedValue().toString();
		}
		super.addExpression(expression);
	}
	
	/**
	 * @return the nameKey
	 */
	public String getNameKey() {
		return nameKey;
	}
	@Override
	protected String getGroupType() {
		return "";
	}
	
	@Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Test: ");
        buffer.append("\"");
        buffer.append(attributeName);
        buffer.append("\"");
        
        buffer.append("; ");
        
        // Child texts are appended with no separator between them.
        for (IExpression expression : getExpressions())
        {
            buffer.append(expression.toString());
        }
        return buffer.toString();
    }
}
