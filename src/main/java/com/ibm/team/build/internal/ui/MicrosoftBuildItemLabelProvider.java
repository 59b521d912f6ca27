/*
 * Supplies the text for each column of a JFace table of build items, mapping column positions zero
 * to five to one build-item property each; no column gets an image.
 */
package com.ibm.team.build.internal.ui;

import com.ibm.team.build.internal.common.MicrosoftBuildItem;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class MicrosoftBuildItemLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * These indexes are table column positions, so they must follow the order in which the table's
	 * columns are created.
	 */
	private static final int PRJ_SLN_NAME = 0;
	private static final int BUILD_CONFIG = 1;
	private static final int BUILD_TYPE = 2;
	private static final int LOG_FILE = 3;
	private static final int ADDITIONAL_ARGS = 4;
	private static final int WORKING_DIR = 5;

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof MicrosoftBuildItem) {
			MicrosoftBuildItem buildItem = (MicrosoftBuildItem) element;
			switch (columnIndex) {
			case PRJ_SLN_NAME:
				return buildItem.getBuildFileName();
			case BUILD_CONFIG:
				return buildItem.getBuildConfig();
			case BUILD_TYPE:
				return buildItem.getBuildType();
			case LOG_FILE:
				return buildItem.getBuildLogFile();
			case ADDITIONAL_ARGS:
				return buildItem.getAdditionalArguments();
			case WORKING_DIR:
				return buildItem.getWorkingDir();
			// Any index outside 0 to 5 yields no text for that cell.
			default:
				return null;
			}
		}
		// Objects that are not build items fall back to the base provider's generic label text.
		return super.getText(element);
	}

}
