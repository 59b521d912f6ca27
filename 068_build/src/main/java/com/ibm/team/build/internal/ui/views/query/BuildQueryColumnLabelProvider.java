/*
 * Adapts one build query column to the JFace column label provider: text, image and tooltip text
 * for each row are delegated to the column, and the tooltip image reuses the row image.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class BuildQueryColumnLabelProvider extends ColumnLabelProvider {
	
	private final BuildQueryColumn fBuildQueryColumn;

	public BuildQueryColumnLabelProvider(BuildQueryColumn buildQueryColumn) {
		ValidationHelper.validateNotNull("buildQueryColumn", buildQueryColumn); //$NON-NLS-1$
		this.fBuildQueryColumn = buildQueryColumn;
	}

	@Override
	public String getText(Object element) {
		// Non-row elements, null included, get no label instead of a failed cast; every getter
		// below repeats this guard.
		if (!(element instanceof BuildQueryRow)) {
			return null;
		}
		
		return this.fBuildQueryColumn.getRowText((BuildQueryRow) element);
	}

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof BuildQueryRow)) {
			return null;
		}

		return this.fBuildQueryColumn.getRowImage((BuildQueryRow) element);
	}

	@Override
	public String getToolTipText(Object element) {
		if (!(element instanceof BuildQueryRow)) {
			return null;
		}
		
		return this.fBuildQueryColumn.getRowTooltipText((BuildQueryRow) element);
	}

	@Override
	public Image getToolTipImage(Object object) {
		// Goes through getImage, so non-row elements also yield null here.
		return getImage(object);
	}
}
