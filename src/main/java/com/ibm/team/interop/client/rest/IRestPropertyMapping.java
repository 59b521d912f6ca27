package com.ibm.team.interop.client.rest;

/**
 * A property mapping of a sync rule read through the interop REST client. Maps an external
 * property to a property of the internal sync item.
 */
public interface IRestPropertyMapping extends IPropertyMapping {
}
