/*
 * A PromotionException subtype that carries only a message, used for a promotion precondition
 * overrule.
 */
package com.ibm.team.enterprise.promotion.common;

public class PromotionPreconditionOverruleException extends PromotionException {
	
	private static final long serialVersionUID = 7656010101031648877L;

	public PromotionPreconditionOverruleException(String message) {
		super(message);
	}
}
