package com.ibm.team.connector.scm.cc.ide.ui.editor;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Action bar contributor for the sync stream editor.
 * 
 */
public class SyncStreamActionBarContributor extends EditorActionBarContributor {
	
	/**
	 * ctor
	 */
	public SyncStreamActionBarContributor() {
		// This adds no actions; everything comes from EditorActionBarContributor.
		super();
	}
}
