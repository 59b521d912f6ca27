package com.ibm.team.interop.client.rest;

/**
 * A descriptor of content stored through the interop REST client.
 */
public interface IInteropContent extends IContent {
}
