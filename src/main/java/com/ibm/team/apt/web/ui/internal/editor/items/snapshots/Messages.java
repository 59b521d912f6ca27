package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Translatable strings for the snapshot page; each constant's value is its default text.
 */
@LocalizationBundle
public class Messages extends DojoObject {
	/*
	 * Dear Translator,
	 * 
	 * These strings are specific to the snapshot page of a plan.
	 */
	public static final String SnapshotsList_FetchSnapshotTypes_ERROR = "Fetching snapshot types failed."; //$NON-NLS-N$
		
	public static final String SnapshotChangeListener_MONITOR = "Snapshots"; //$NON-NLS-N$
}
