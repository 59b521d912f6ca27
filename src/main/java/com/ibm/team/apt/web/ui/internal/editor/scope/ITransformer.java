package com.ibm.team.apt.web.ui.internal.editor.scope;

public interface ITransformer<F, T> {

	/**
	 * Same text as the negation prefix that AttributeTransformer writes.
	 */
	static final String SIGN = "!";
	static final String EMPTY = "";

	/**
	 * Transforms a JSON style object to an expression string
	 * 
	 * @param object the value to translate from
	 * @return the transformed expression
	 */
	String toExpression(T object);

	/**
	 * Transforms an expression string to a JSON style object store
	 * 
	 * @param expression the expression to translate from
	 * @return the transformed object
	 */
	T toObject(F expression);

	/**
	 * sign true means not negated; AttributeTransformer.toExpression writes a leading "!" only
	 * when sign is false.
	 */
	public static class JSONTerm {

		public String attribute;
		public String value;
		public boolean sign;
		public native JSONTerm attribute(String attribute);
		public native JSONTerm value(String value);
		public native JSONTerm sign(boolean sign);

	}

}
