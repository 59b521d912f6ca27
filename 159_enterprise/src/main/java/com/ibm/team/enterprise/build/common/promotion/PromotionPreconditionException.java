/*
 * Exception that hands only its error message to PromotionException, so precondition failures can
 * be caught apart from other promotion errors.
 */
package com.ibm.team.enterprise.build.common.promotion;

public class PromotionPreconditionException extends PromotionException {

	private static final long serialVersionUID = 1L;

	public PromotionPreconditionException(String errorMessage) {
		super(errorMessage);
	}

}
