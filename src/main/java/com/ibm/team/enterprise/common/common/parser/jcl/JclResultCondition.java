/*
 * Holds one parsed condition as two code, operator and step triples plus an option and a pattern,
 * all plain strings set by callers.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

public class JclResultCondition implements IJclResultCondition {
	private String code1;
	private String op1;
	private String step1;
	private String code2;
	private String op2;
	private String step2;
	private String option;
	private String pattern;

	public final String getCode1() {
		return code1;
	}
	public final void setCode1(String code1) {
		this.code1 = code1;
	}
	public final String getOp1() {
		return op1;
	}
	public final void setOp1(String op1) {
		this.op1 = op1;
	}
	public final String getStep1() {
		return step1;
	}
	public final void setStep1(String step1) {
		this.step1 = step1;
	}
	public final String getCode2() {
		return code2;
	}
	public final void setCode2(String code2) {
		this.code2 = code2;
	}
	public final String getOp2() {
		return op2;
	}
	public final void setOp2(String op2) {
		this.op2 = op2;
	}
	public final String getStep2() {
		return step2;
	}
	public final void setStep2(String step2) {
		this.step2 = step2;
	}
	public final String getOption() {
		return option;
	}
	public final void setOption(String option) {
		this.option = option;
	}
	public final String getPattern() {
		return pattern;
	}
	public final void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Joins all eight fields in fixed order, each followed by ';', and unset fields print as null;
	 * for example, code1 4 and op1 LT alone give '4;LT;null;null;null;null;null;null;'.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer().
				append(code1).append(';').
				append(op1).append(';').
				append(step1).append(';').
				append(code2).append(';').
				append(op2).append(';').
				append(step2).append(';').
				append(option).append(';').
				append(pattern).append(';');
		return sb.toString();
	}
	
}
