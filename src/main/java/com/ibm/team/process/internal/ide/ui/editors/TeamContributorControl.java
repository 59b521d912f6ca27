/*
 * Draws one contributor as a tile: a photo framed by a one-pixel grey border and a one-pixel white
 * border, with a status icon and the wrapped name below. Mouse events from the photo, status and
 * name labels are relayed through one internal listener to listeners registered on the tile. Each
 * label borrows the context menu of its nearest ancestor that has one, and shows a tooltip for the
 * contributor. setSelected recolours the tile, setPhoto replaces the picture, and dispose releases
 * the image and label provider it creates.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.internal.ide.ui.ImageUtilities;
import com.ibm.team.process.rcp.ui.UserLabelProvider;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

public class TeamContributorControl {
	

	private final IContributor fContributor;
	private Composite fBaseComposite;
	private final Composite fBorderComposite;
	private Label fPhoto;
	private Label fStatus;
	private Label fText;
	/**
	 * Supplied by the caller and never disposed here, unlike fImage, which setPhoto creates and
	 * dispose releases.
	 */
	private final Image fDefaultImage;
	private Image fImage;
	private ILabelProvider fLabelProvider = new UserLabelProvider();
	private ListenerList fKeyListeners = new ListenerList();
	private ListenerList fMouseListeners = new ListenerList();
	
	public TeamContributorControl(Composite parent, IContributor contributor, Image defaultImage) {
		fContributor = contributor;
		fDefaultImage = defaultImage;
		fBaseComposite = new Composite(parent, SWT.NONE);
		// INHERIT_FORCE makes child labels take this composite's background, which setSelected
		// changes.
		fBaseComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		RowData rowData = new RowData();
		// 104 is the 100-pixel photo plus a 1-pixel margin on each side from both the grey and the
		// white frame: 100 + 2 + 2.
		rowData.width = 104;
		fBaseComposite.setLayoutData(rowData);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fBaseComposite.setLayout(layout);
		
		// The grey composite's 1-pixel margins show as a grey frame around the white composite,
		// whose own margins show as a white frame around the photo.
		fBorderComposite = new Composite(fBaseComposite, SWT.NONE);
		fBorderComposite.setBackground(fBorderComposite.getDisplay()
				.getSystemColor(SWT.COLOR_GRAY));
		layout = new GridLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		fBorderComposite.setLayout(layout);
		fBorderComposite.setLayoutData(new GridData());

		Composite whiteBorder = new Composite(fBorderComposite, SWT.NONE);
		whiteBorder.setBackground(whiteBorder.getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
		layout = new GridLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		whiteBorder.setLayout(layout);
		whiteBorder.setLayoutData(new GridData());

		fPhoto = createLabel(whiteBorder, SWT.CENTER);
		GridData gridData = new GridData();
		gridData.widthHint = 100;
		gridData.heightHint = 100;
		fPhoto.setLayoutData(gridData);
		fPhoto.addMouseListener(fInternalMouseListener);
		
		Composite contributorName = new Composite(fBaseComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth= 0;
		gridLayout.marginHeight= 0;
        contributorName.setLayout(gridLayout);
        
        contributorName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fStatus = createLabel(contributorName, SWT.NONE);
		fStatus.setLayoutData(new GridData());
		fStatus.setImage(fLabelProvider.getImage(contributor));
		fStatus.addMouseListener(fInternalMouseListener);
		
		fText = createLabel(contributorName, SWT.WRAP);
		fText.setText(contributor.getName());
		fText.setLayoutData(new GridData(GridData.FILL_BOTH));
		fText.addMouseListener(fInternalMouseListener);
		
	}
	
	/**
	 * Each label gets a menu-detect hook and a tooltip; the parent is final so the anonymous
	 * classes can reach it.
	 */
	private Label createLabel(final Composite parent, int style) {
		final Label label = new Label(parent, style);

		label.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				// Walks up the parent chain to the first ancestor with a live menu and sets it on
				// the label; the walk stops when it runs past the top.
				setMenuFromParent(label, parent);
				Menu menu = label.getMenu();
				if (menu != null) {
					menu.addMenuListener(new MenuListener() {
						public void menuShown(MenuEvent e) {
							//nothing
						}
						// Unsets the borrowed menu once it closes, so the label does not keep
						// holding the ancestor's menu.
						public void menuHidden(MenuEvent e) {
							if (!label.isDisposed()) {
								label.setMenu(null);
							}
						}
					});
				}
			}
				private void setMenuFromParent(Control control, Control parent) {
					if (parent != null) {
						Menu menu = parent.getMenu();
						if (menu != null && !menu.isDisposed()) {
							control.setMenu(menu);
						} else {
							setMenuFromParent(control, parent.getParent());
						}
					}
				}

			});
		// The tooltip covers the whole label and always refers to this tile's contributor.
		new TooltipSupport(label, true, false) {
			public Rectangle getElementBounds(Control control, int x, int y) {
				return label.getBounds();
			}
			public Object getElement(Control control, int x, int y) {
				return TeamContributorControl.this.getContributor();
			}
		};
		return label;
	}
	
	/**
	 * Null image data shows the caller's default image; otherwise the data is scaled and wrapped
	 * in a new Image that this tile owns.
	 */
	public void setPhoto(ImageData imageData) {
		if (imageData != null) {
			imageData = ImageUtilities.scale(imageData);

			fImage = new Image(fBorderComposite
					.getDisplay(), imageData);
			fPhoto.setImage(fImage);
		} else {
			fPhoto.setImage(fDefaultImage);
		}
	}
	
	/**
	 * Does nothing once the tile is disposed. When selected, base, border and text take the
	 * list-selection colour; when not, base and text fall back to the default background and the
	 * border turns grey again.
	 */
	public void setSelected(boolean selected) {
		if (fBaseComposite.isDisposed()) {
			return;
		}
		if (selected) {
			Color selectionColor = fText.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
			fBaseComposite.setBackground(selectionColor);
			fBorderComposite.setBackground(selectionColor);
			fText.setBackground(selectionColor);
		} else {
			fBaseComposite.setBackground(null);
			fText.setBackground(null);
			fBorderComposite.setBackground(fBorderComposite.getDisplay()
					.getSystemColor(SWT.COLOR_GRAY));
		}
		
		fBorderComposite.redraw();
	}
	
	/**
	 * Disposing the base composite also disposes every child label; the default image stays with
	 * its caller.
	 */
	public void dispose() {
		if (fImage != null) {
			fImage.dispose();
		}
		fLabelProvider.dispose();
		fBaseComposite.dispose();
	}
	
	public boolean isDisposed() {
		if (fBaseComposite != null && fBaseComposite.isDisposed()) {
			return true;
		}
		return false;
	}

	/**
	 * Forwards each mouse event to the registered listeners, iterating the array that getListeners
	 * returns.
	 */
	private MouseListener fInternalMouseListener = new MouseListener() {

		public void mouseUp(MouseEvent e) {
			Object[] listeners= fMouseListeners.getListeners();
			for (int i= 0; i < listeners.length; i++)
				((MouseListener) listeners[i]).mouseUp(e);
		}

		public void mouseDown(MouseEvent e) {
			Object[] listeners= fMouseListeners.getListeners();
			for (int i= 0; i < listeners.length; i++)
				((MouseListener) listeners[i]).mouseDown(e);
		}

		public void mouseDoubleClick(MouseEvent e) {
			Object[] listeners= fMouseListeners.getListeners();
			for (int i= 0; i < listeners.length; i++)
				((MouseListener) listeners[i]).mouseDoubleClick(e);
		}
	};

	/**
	 * Added listeners receive events from the photo, status and name labels alike.
	 */
	public void addMouseListener(MouseListener listener) {
		fMouseListeners.add(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		fMouseListeners.remove(listener);
	}

	public void addKeyListener(KeyListener listener) {
		fKeyListeners.add(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		fKeyListeners.remove(listener);
	}

	public IContributor getContributor() {
		return fContributor;
	}

	public Point getLocation() {
		return fBaseComposite.getLocation();
	}
	
	public Rectangle getBounds() {
		return fBaseComposite.getBounds();
	}
}
