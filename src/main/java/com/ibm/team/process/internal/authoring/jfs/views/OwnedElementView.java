/*
 * Element view that records the URL of its owner through a plain setter and getter.
 */
package com.ibm.team.process.internal.authoring.jfs.views;

public class OwnedElementView extends ElementView {

	private String ownerURL;

	public void setOwnerURL(String ownerURL) {
		this.ownerURL = ownerURL;
	}
	
	public String getOwnerURL() {
		return ownerURL;
	}
}
