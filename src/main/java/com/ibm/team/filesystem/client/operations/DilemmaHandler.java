package com.ibm.team.filesystem.client.operations;

/**
 * The base of the handlers that an operation consults when it meets a dilemma it can't settle
 * alone (content out of sync, collisions, failed uploads, ...). Each kind of operation has its own
 * subclass, whose methods are called with the dilemma and answer how the operation goes on.
 */
public class DilemmaHandler {
}
