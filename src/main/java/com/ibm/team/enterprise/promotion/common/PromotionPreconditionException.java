package com.ibm.team.enterprise.promotion.common;

/**
 * Thrown when a promotion precondition is not met.
 */
public class PromotionPreconditionException extends PromotionException {
	/**
	 * Serialized instances match only while this value stays the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Message only. This exception has no constructor that takes a cause.
	 */
	public PromotionPreconditionException(String message) {
		super(message);
	}
}
