/*
 * Declares a step condition test as two numbered slots, each a code, an operator and a step name,
 * plus option and pattern strings; every field is a String with its own getter and setter.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

/**
 * Interface for the Step Condition parameter
 * 
 */
public interface IJclResultCondition
{
	public String getCode1();

	public void setCode1(String code);

	public String getOp1();

	public void setOp1(String op);

	public String getStep1();

	public void setStep1(String stepName);

	public String getCode2();

	public void setCode2(String code);

	public String getOp2();

	public void setOp2(String op);

	public String getStep2();

	public void setStep2(String stepName);

	public String getOption();

	public void setOption(String option);

	public String getPattern();

	public void setPattern(String pattern);
}
