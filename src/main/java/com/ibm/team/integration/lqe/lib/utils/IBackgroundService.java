package com.ibm.team.integration.lqe.lib.utils;

/**
 * A service that does its work on a thread of its own until it is shut down: a
 * {@link com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService}.
 */
public interface IBackgroundService extends com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService {
}
