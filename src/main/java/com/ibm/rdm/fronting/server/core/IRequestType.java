package com.ibm.rdm.fronting.server.core;

/**
 * Marks the kind of a service request (such as the actions of a service, written as an enum).
 * Requests are grouped by their type, and a service selects the types it handles.
 */
public interface IRequestType {
}
