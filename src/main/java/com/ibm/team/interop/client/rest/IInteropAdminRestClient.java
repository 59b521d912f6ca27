package com.ibm.team.interop.client.rest;

/**
 * A client of the interop REST services that also reaches the server's administration services.
 */
public interface IInteropAdminRestClient extends IInteropRestClient {
}
