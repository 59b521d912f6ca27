package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

/**
 * Describes the drop operation and feedback proposed for a drop.
 */
public interface IDropResponse {

	/**
	 * Indicates that the current drop position cannot be dropped onto.
	 */
	public static final int DROP_NO= 0;

	/**
	 * Indicates that the source Object item can be moved to the current
	 * position.
	 */
	public static final int DROP_MOVE= 1;

	/**
	 * Indicates that the source Object item can be linked to the current
	 * position.
	 */
	public static final int DROP_LINK= 2;

	/**
	 * Indicates that the source Object item can be copied to the current
	 * position.
	 */
	public static final int DROP_COPY= 3;

	/**
	 * Feedback values are distinct bits and can be combined, e.g. FEEDBACK_SELECT |
	 * FEEDBACK_INSERT_BEFORE is 3. The DROP values are plain codes 0 to 3, not bits.
	 */
	public static final int FEEDBACK_NONE= 0;

	public static final int FEEDBACK_SELECT= 1;

	public static final int FEEDBACK_INSERT_BEFORE= 1 << 1;

	public static final int FEEDBACK_INSERT_AFTER= 1 << 2;

	public static final int FEEDBACK_INSERT_TO_LEFT= 1 << 3;

	public static final int FEEDBACK_INSERT_TO_RIGHT= 1 << 4;

	/**
	 * Returns an integer which is one of the <code>DROP</code> constants
	 * declared in this interface, indicating whether the proposed drop operation is
	 * supported.
	 *
	 * @return DROP_COPY, DROP_LINK, DROP_MOVE, or DROP_NO
	 */
	public int getOperation();

	/**
	 * Method to communicate to the source side how the drop feedback
	 * should be displayed.
	 *
	 * @return Returns a feedback constant.
	 */
	public int getFeedback();

	/**
	 * @return User data.
	 */
	public Object getData();
}
