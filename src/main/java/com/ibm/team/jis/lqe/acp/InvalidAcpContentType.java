/*
 * Checked exception type declaring nothing beyond its serialization version identifier.
 */
package com.ibm.team.jis.lqe.acp;

public class InvalidAcpContentType extends Exception {

    private static final long serialVersionUID = 1L;
}
