package com.ibm.ram.ccmdb.simpletype;

/**
 * The operators a query value of an object structure of the configuration database can carry (the
 * operator attribute), seen apart from the web-services classes that write them.
 */
public interface QueryOperatorType {
}
