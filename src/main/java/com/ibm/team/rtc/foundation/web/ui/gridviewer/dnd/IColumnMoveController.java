package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

/**
 * Columns are addressed by id. moveColumn places sourceId before or after targetId and reports
 * whether anything moved.
 */
public interface IColumnMoveController {
	/**
	 * Returns <code>true</code> if the column can be moved; <code>false</code>
	 * otherwise.
	 *
	 * @param columnId
	 *            the columnId to move
	 * @return <code>true</code> if the column can be moved; <code>false</code>
	 *         otherwise.
	 */
	boolean canMoveColumn(String columnId);

	/**
	 * @param sourceId
	 *            the columnId to move
	 * @param targetId
	 *            the column which will be used as point of reference when moving
	 *            the column.
	 * @param insertBefore
	 *            determines whether the sourceID should be inserted before or
	 *            after the target element.
	 * @return <code>true</code> if the column was moved; <code>false</code>
	 *         otherwise.
	 */
	boolean moveColumn(String sourceId, String targetId, boolean insertBefore);
}
