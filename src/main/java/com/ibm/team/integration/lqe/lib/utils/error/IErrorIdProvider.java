package com.ibm.team.integration.lqe.lib.utils.error;

/**
 * Gives the error id of a throwable: a {@link com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider}.
 */
public interface IErrorIdProvider extends com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider {
}
