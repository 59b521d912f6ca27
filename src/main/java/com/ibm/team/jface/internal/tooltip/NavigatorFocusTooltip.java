/*
 * A focus tooltip whose draggable header has previous and next buttons around a title label, and
 * no footer. Pressing a button sets fNavigated and notifies the hover site. While that flag is
 * set, onContentLoaded skips the superclass sizing, so content loaded for another item keeps the
 * current size and place. The flag is cleared on close and when createTooltip reuses a tooltip
 * stored on the parent shell. On reuse the openable state is updated and the footer is added or
 * disposed to match.
 */
package com.ibm.team.jface.internal.tooltip;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.ImagePool;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class NavigatorFocusTooltip extends FocusTooltip {

	/**
	 * The carbon platform gets a hand cursor for dragging the header; other platforms get the move
	 * cursor.
	 */
	private final static boolean IS_MAC = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$
	private ToolBar fLeftBar;
	private ToolBar fRightBar;
	private static final String TOOLTIP_ID = NavigatorFocusTooltip.class.getName();
	private Label fHeadLabel;
	private ToolItem fNavLeft;
	private ToolItem fNavRight;

	private Composite fHeadContainer;
	/**
	 * True after a navigation button is pressed, until close or reuse.
	 */
	private boolean fNavigated;

	protected NavigatorFocusTooltip(Shell parent, IHoverSite hoverSite, boolean isOpenable, Point preferredSize) {
		super(parent, hoverSite, isOpenable, preferredSize);
	}

	@Override
	public Control createFooter(Composite parent) {
		// no footer
		return null;
	}
	
	@Override
	public void close() {
		super.close();
		// Cleared after closing so the next opening is sized normally.
		fNavigated = false;
	}

	@Override
	public Control createHeader(Composite parent) {
		fHeadContainer = new Composite(parent, SWT.NONE);
		fHeadContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// Lets the user drag the tooltip shell by its header
		Listener shellMovement = new Listener() {
			// Press point within the header; null while no drag is in progress.
			Point origin;

			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.MouseDown:
					origin = new Point(e.x, e.y);
					break;
				case SWT.MouseUp:
					origin = null;
					break;
				case SWT.MouseMove:
					if (origin != null) {
						// Maps the pointer from shell coordinates to display coordinates and
						// subtracts the press point; for example, a press at (10,5) followed by a
						// move that maps to (300,200) puts the shell at (290,195).
						Point p = getShell().getDisplay().map(getShell(), null, e.x, e.y);
						getShell().setLocation(p.x - origin.x, p.y - origin.y);
					}
					break;
				}
			}
		};
		fHeadContainer.addListener(SWT.MouseDown, shellMovement);
		fHeadContainer.addListener(SWT.MouseUp, shellMovement);
		fHeadContainer.addListener(SWT.MouseMove, shellMovement);
		fHeadContainer.setCursor(getShell().getDisplay().getSystemCursor(IS_MAC? SWT.CURSOR_HAND : SWT.CURSOR_SIZEALL));
		// Two columns: navigation on the left and the header bar on the right, with the separator
		// spanning both.
		GridLayout titleBarLayout = new GridLayout(2, false);
		titleBarLayout.marginHeight = 0;
		titleBarLayout.marginWidth = 0;
		titleBarLayout.horizontalSpacing = 0;
		titleBarLayout.verticalSpacing = 0;
		fHeadContainer.setLayout(titleBarLayout);

		Composite navContainer = createNavigation(fHeadContainer);
		// Child areas get an arrow cursor so that only the free header area shows the drag cursor.
		navContainer.setCursor(navContainer.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		navContainer.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));

		Composite barContainer = createHeaderBar(fHeadContainer);
		barContainer.setCursor(barContainer.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		barContainer.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));

		Label separator = new Label(fHeadContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		return fHeadContainer;
	}

	protected Composite createNavigation(Composite parent) {
		Composite navContainer = new Composite(parent, SWT.NONE);
		// Three columns: previous button, title label and next button.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 3;
		navContainer.setLayout(layout);

		fLeftBar = new ToolBar(navContainer, SWT.FLAT);
		fNavLeft = new ToolItem(fLeftBar, SWT.PUSH);
		fNavLeft.setToolTipText(Messages.NavigatorFocusTooltip_PREVIOUS);
		fNavLeft.setImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_LEFT));
		fNavLeft.setHotImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_LEFT_HOVER));
		fNavLeft.setDisabledImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_LEFT_DISABLED));
		fNavLeft.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The flag is set before the site is notified, so content the site loads for the
				// new item does not resize the tooltip.
				fNavigated = true;
				getHoverSite().navigatedToPrevious(NavigatorFocusTooltip.this);
			}
		});

		fHeadLabel = new Label(navContainer, SWT.NONE);

		fRightBar = new ToolBar(navContainer, SWT.FLAT);
		fNavRight = new ToolItem(fRightBar, SWT.PUSH);
		fNavRight.setToolTipText(Messages.NavigatorFocusTooltip_NEXT);
		fNavRight.setImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_RIGHT));
		fNavRight.setHotImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_RIGHT_HOVER));
		fNavRight.setDisabledImage(JazzResources.getImageWithDefault(fResources, ImagePool.NAV_RIGHT_DISABLED));
		fNavRight.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fNavigated = true;
				getHoverSite().navigatedToNext(NavigatorFocusTooltip.this);
			}
		});
		return navContainer;
	}

	public void setNextEnabled(boolean enabled) {
		fNavRight.setEnabled(enabled);
	}

	public void setPrevEnabled(boolean enabled) {
		fNavLeft.setEnabled(enabled);
	}

	@Override
	public void setTitle(String title) {
		fHeadLabel.setText(title);
		// The header is laid out again because the title width changes with its text.
		fHeadContainer.layout(); // required
	}

	public static FocusTooltip createTooltip(Shell parent, IHoverSite hoverSite, boolean isOpenable, Point preferredSize) {
		if (parent.getData(TOOLTIP_ID) != null) {
			Object data = parent.getData(TOOLTIP_ID);
			// we want the class of the tooltip not the superclass
			if (data.getClass().getName().equals(NavigatorFocusTooltip.class.getName())) {
				if (!((Tooltip) data).isDisposed()) {
					NavigatorFocusTooltip toolTip = (NavigatorFocusTooltip) data;
					// A reused tooltip starts with no navigation, so its first load is sized
					// normally.
					toolTip.fNavigated = false;
					toolTip.setHoverSite(hoverSite);
					boolean oldOpenableState = toolTip.isOpenable();
					toolTip.setOpenable(isOpenable);
					// The footer is disposed when the tooltip stops being openable and created
					// when it becomes openable; the shell is laid out again in both cases.
					if (oldOpenableState && !isOpenable) {
						toolTip.getFooter().dispose();
						toolTip.getShell().layout(); // required
					} else if (!oldOpenableState && isOpenable) {
						toolTip.createFooter(toolTip.getShell());
						toolTip.getShell().layout(); // required
					}
					toolTip.setPreferredSize(preferredSize);
					return toolTip;
				}
			}
		}
		return new NavigatorFocusTooltip(parent, hoverSite, isOpenable, preferredSize);
	}
	
	@Override
	protected void onContentLoaded(int preferredWidth, int preferredHeight) {
		// If we've navigated to another item, don't change the tooltip size or location.
		if (!fNavigated)
			super.onContentLoaded(preferredWidth, preferredHeight);
	}	

}
