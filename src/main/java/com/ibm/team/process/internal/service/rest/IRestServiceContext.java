package com.ibm.team.process.internal.service.rest;

/**
 * The context that a REST service of process hands to its resources while it serves a request:
 * the service itself, with its log, repository URL, peer services and transactions.
 */
public interface IRestServiceContext extends IServiceContext {
}
