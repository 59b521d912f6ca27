package com.ibm.team.interop.client.rest;

/**
 * An external state object for synchronization, read and saved through the interop REST client.
 */
public interface IRestExternalState extends IExternalState {
}
