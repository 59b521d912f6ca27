package com.ibm.ram.ccmdb.simpletype;

/**
 * The processing actions a record of an object structure of the configuration database can carry
 * (the action attribute), seen apart from the web-services classes that write them.
 */
public interface ProcessingActionType {
}
