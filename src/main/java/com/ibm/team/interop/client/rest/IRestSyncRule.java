package com.ibm.team.interop.client.rest;

/**
 * A synchronization rule, read and saved through the interop REST client.
 */
public interface IRestSyncRule {
}
