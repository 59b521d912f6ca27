/*
 * Contract for making REST clients whose requests are authenticated either as the functional user
 * or as the current user. One form takes the serializer and parser classes, the other ready-made
 * instances.
 */
package com.ibm.team.repository.service.rest.client;

import com.ibm.juno.client.RestClient;
import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.serializer.Serializer;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IAuthenticatingRestClientService {
	public RestClient createClient(boolean useFunctionalUser, Class<? extends Serializer<?>> serializerClass, Class<? extends Parser<?>> parserClass) throws TeamRepositoryException;
	public RestClient createClient2(boolean useFunctionalUser, Serializer<?> serializer, Parser<?> parser) throws TeamRepositoryException;
}
