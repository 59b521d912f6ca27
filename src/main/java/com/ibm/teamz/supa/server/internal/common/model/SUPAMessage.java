package com.ibm.teamz.supa.server.internal.common.model;

/**
 * Represents messages received by SUPA instances and send by other SUPA instances or 
 * the server part of SUPA<br>
 * 
 *
 */
public class SUPAMessage {
}
