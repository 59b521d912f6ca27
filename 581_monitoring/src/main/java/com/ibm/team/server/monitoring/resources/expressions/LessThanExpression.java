package com.ibm.team.server.monitoring.resources.expressions;

/**
 * Tests if an expression has a value that is less than the expected value
 */
public class LessThanExpression extends ComparisonExpression {


  public LessThanExpression (Object expectedValue) {
    super(expectedValue);
  }

  /**
   * Tests if the value under test is less than the expected value.
   * @param context holds the value to test
   * @return IEvaluationResult the evaluation is either true or false.
   */
  @Override
  public IEvaluationResult doEvaluate (IEvaluationContext context){
    Object valueToTest = context.getValue();
    Object expectedValue = getExpectedValue();
    IEvaluationResult result = null;
        
    if (valueToTest instanceof Long && expectedValue instanceof Long)
    {
        // Only operands of the same boxed type are compared, so a Long is never compared with an
        // Integer.
        result =  ((Long)valueToTest).longValue() < ((Long)expectedValue).longValue() ? 
        	IEvaluationResult.TRUE : IEvaluationResult.FALSE;
    }
    else if (valueToTest instanceof Integer && expectedValue instanceof Integer)
    {
        result =  ((Integer)valueToTest).intValue() < ((Integer)expectedValue).intValue() ? 
            	IEvaluationResult.TRUE : IEvaluationResult.FALSE;
    }
    else
    {
        // Mixed or non-numeric operands, including null, evaluate to FALSE instead of raising an
        // error.
        result = IEvaluationResult.FALSE;
    }
        
    return result;
  }

    @Override
    public String toString()
    {
        // Renders for example "LT: 5" for an expected value of 5.
        return new StringBuilder("LT: ").append(getExpectedValue().toString()).toString();
    }
  
}
