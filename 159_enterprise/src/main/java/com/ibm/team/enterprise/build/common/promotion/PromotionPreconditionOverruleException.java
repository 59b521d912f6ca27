/*
 * Exception that hands only its error message to PromotionException, giving failures of the
 * overrule kind their own type for callers to catch.
 */
package com.ibm.team.enterprise.build.common.promotion;

public class PromotionPreconditionOverruleException extends PromotionException {

	private static final long serialVersionUID = 7656010101031648877L;

	public PromotionPreconditionOverruleException(String errorMessage) {
		super(errorMessage);
	}

}
