package com.ibm.ram.ccmdb.simpletype;

/**
 * The processing actions a record of a Maximo object structure can carry (the action attribute),
 * seen apart from the web-services classes that write them: each getter gives one of the
 * actions.
 */
public interface ProcessingActionType {

	ProcessingActionType getAdd();

	ProcessingActionType getAddChange();

	ProcessingActionType getChange();

	ProcessingActionType getDelete();

	ProcessingActionType getReplace();
}
