/*
 * Element view that carries a target string, read through getTarget.
 */
package com.ibm.team.process.internal.authoring.jfs.views;

public class AssociationView extends ElementView {

	private String fTarget;
	
	public String getTarget() {
		return fTarget;
	}
}
