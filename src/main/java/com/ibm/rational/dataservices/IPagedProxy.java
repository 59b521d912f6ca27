package com.ibm.rational.dataservices;

/**
 * Marks a resource whose result sets are read a page at a time.
 */
public interface IPagedProxy {
}
