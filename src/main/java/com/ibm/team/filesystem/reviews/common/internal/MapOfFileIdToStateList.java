package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.repository.common.model.Helper;

import java.util.Map;

/**
 * Represents a map of file ids to a list of states.
 */
public interface MapOfFileIdToStateList extends Helper {

	/**
	 * Returns the value of the '<em><b>File Id To State List</b></em>' map.
	 */
	Map getFileIdToStateList();

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList#getFileIdToStateList <em>File Id To State List</em>}' map.
	 */
	void unsetFileIdToStateList();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList#getFileIdToStateList <em>File Id To State List</em>}' map is set.
	 */
	boolean isSetFileIdToStateList();
}
