package com.ibm.team.integration.lqe.lib.utils.error;

/**
 * Turns the error ids of {@link ErrorConstants} and HTTP status codes into messages: the name the
 * library's error package gives {@link com.ibm.team.integration.lqe.lib.utils.ErrorMessageHelper},
 * whose static methods it shares (the ids of both ErrorConstants classes are the same numbers).
 */
public class ErrorMessageHelper extends com.ibm.team.integration.lqe.lib.utils.ErrorMessageHelper {
}
