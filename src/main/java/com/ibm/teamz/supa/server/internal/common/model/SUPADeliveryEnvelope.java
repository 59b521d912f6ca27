package com.ibm.teamz.supa.server.internal.common.model;

/**
 * This is an envelope for SUPA messages<br>
 * This is an internal class -> not necessary for users<br>
 *
 */
public class SUPADeliveryEnvelope {
}
