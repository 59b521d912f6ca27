/*
 * Label provider for history rows that decorates rows only once a state has been chosen through
 * setSelectedRow. It bolds the row whose target item matches the selected state and colours
 * conflict-point rows in a bold dark red. The bold font and the colour are taken from the
 * provider's resources in the constructor.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

public class HistoryViewRowDecorator extends TypeLabelProvider {

	// we only need to style the selected item's changeset that relates to to it
	// lookup for item state id and relate change set state id
	private StateId selectedItemState = null;
	/**
	 * Bold variant of the current theme's default font.
	 */
	private Font boldFont;
	private Color conflictPointColor;
	
	public HistoryViewRowDecorator() {
		super();
		ITheme theme = PlatformUI.getWorkbench().getThemeManager()
				.getCurrentTheme();
		FontRegistry fontRegistry = theme.getFontRegistry();
		boldFont = (Font) getResources().get(
				fontRegistry.getDescriptor(JFaceResources.DEFAULT_FONT).withStyle(SWT.BOLD));
		conflictPointColor = getResources().createColor(new RGB(0xB2, 0x22, 0x22));
	}

	/**
	 * NullUtil.equals allows null on either side, so clearing the selection also works. Listeners
	 * are notified only on a real change, which avoids needless relabelling.
	 */
	public void setSelectedRow(StateId itemState) {
		if (!NullUtil.equals(selectedItemState, itemState)) {
			selectedItemState = itemState;
			fireLabelProviderChanged(new LabelProviderChangedEvent(this));
		}
	}
	
	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		// Elements must be IHistoryEntry instances; any other type fails the cast.
		IHistoryEntry entry = (IHistoryEntry) element;

		// if there is not selection then there will be no decoration applied
		if (selectedItemState == null) {
			return;
		}
		
		AbstractFileSystemItemWrapper targetItem = entry.getTargetItem();
		if (targetItem != null) {
			// A matching row returns early, so it is bolded but never given the conflict colour.
			if (targetItem.getFileItem().equals(selectedItemState)) {
				label.setFont(boldFont);
				return;
			}
		}

		if (entry.isConflictPoint()) {
			label.setForeground(conflictPointColor);
			label.setFont(boldFont);
		}
	}
	
}
