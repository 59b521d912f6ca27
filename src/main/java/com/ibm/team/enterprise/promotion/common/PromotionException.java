package com.ibm.team.enterprise.promotion.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown when a promotion fails, either with a message of its own or with the failure that caused it.
 */
public class PromotionException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public PromotionException(String message) {
		super(message);
	}

	public PromotionException(Throwable cause) {
		super(cause);
	}
}
