/*
 * Holds the app id, which both the index page and the message set use.
 */
package com.ibm.team.qp.crossproject.web.internal.app;

public class CrossProjectApp {

    public static final String ID = "cp";
	
}
