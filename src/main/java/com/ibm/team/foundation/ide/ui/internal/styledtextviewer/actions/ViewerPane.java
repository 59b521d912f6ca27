package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;

/**
 * Keeps the {@link ViewerPart}s of an editor or view and knows which of them the user
 * worked in last (the active part: the one whose control last had the focus), so that
 * actions can work on it.
 */
public class ViewerPane {

	private final List<ViewerPart> fParts = new ArrayList<ViewerPart>();
	private final Map<ViewerPart, FocusListener> fFocusListeners = new HashMap<ViewerPart, FocusListener>();
	private ViewerPart fActivePart;

	public void addViewerPart(final ViewerPart part) {
		if (fParts.contains(part)) {
			return;
		}
		fParts.add(part);
		FocusListener listener = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				setActiveViewerPart(part);
			}
		};
		fFocusListeners.put(part, listener);
		Control control = part.getControl();
		if (control != null && !control.isDisposed()) {
			control.addFocusListener(listener);
			if (control.isFocusControl()) {
				setActiveViewerPart(part);
			}
		}
	}

	public void removeViewerPart(ViewerPart part) {
		if (!fParts.remove(part)) {
			return;
		}
		FocusListener listener = fFocusListeners.remove(part);
		Control control = part.getControl();
		if (listener != null && control != null && !control.isDisposed()) {
			control.removeFocusListener(listener);
		}
		if (fActivePart == part) {
			setActiveViewerPart(null);
		}
	}

	/**
	 * @return the part the user worked in last, or <code>null</code> if none
	 */
	public ViewerPart getActiveViewerPart() {
		return fActivePart;
	}

	private void setActiveViewerPart(ViewerPart part) {
		fActivePart = part;
	}
}
