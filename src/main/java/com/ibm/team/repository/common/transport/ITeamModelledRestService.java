package com.ibm.team.repository.common.transport;

/**
 * Marks a REST service whose requests are dispatched to its methods by name: a GET of
 * <code>foo</code> calls <code>getFoo</code> with the request's parameters in a parameter
 * wrapper ({@link IParameterWrapper}).
 */
public interface ITeamModelledRestService {
}
