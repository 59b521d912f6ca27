package com.ibm.team.repository.service.permission.read;

/**
 * Works out the read-access context of a change event, for the change events
 * of a namespace. Resolvers are contributed through an extension, one for each
 * namespace URI they serve.
 */
public interface IChangeEventContextResolver {
}
