package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Base action for the select Quick Colorize color.
 */
public abstract class AbstractSelectQuickColorizeColorAction extends Action implements IMenuCreator {
	
	/**
	 * Defines a single color
	 */
	private class ColorDefinition {
		/**
		 * Color value
		 */
		public final RGB fValue;
		/**
		 * Name of the color like "Red" or "Green"
		 */
		public final String fName;
		
		/**
		 * @param color Color value
		 * @param name Name of the color like "Red" or "Green"
		 */
		public ColorDefinition(RGB color, String name) {
			fValue = color;
			fName = name;
		}
	}

	/**
	 * Default value of color selection.
	 */
	private ColorDefinition[] DEFAULT_COLORS = new ColorDefinition[] {
		new ColorDefinition(new RGB(0x8D, 0xC6, 0x3F), Messages.AbstractSelectQuickColorizeColorAction_GREEN),
		new ColorDefinition(new RGB(0xF7, 0x94, 0x1D), Messages.AbstractSelectQuickColorizeColorAction_ORANGE),
		new ColorDefinition(new RGB(0xE4, 0xD7, 0x3D), Messages.AbstractSelectQuickColorizeColorAction_GOLD),
		new ColorDefinition(new RGB(0x5A, 0xB3, 0xA3), Messages.AbstractSelectQuickColorizeColorAction_TURQUOISE),
		new ColorDefinition(new RGB(0x79, 0x79, 0x79), Messages.AbstractSelectQuickColorizeColorAction_GRAY),
		new ColorDefinition(new RGB(0x34, 0x7A, 0xAB), Messages.AbstractSelectQuickColorizeColorAction_DARK_TURQUOISE),
		new ColorDefinition(new RGB(0x43, 0x59, 0xA0), Messages.AbstractSelectQuickColorizeColorAction_BLUE),
		new ColorDefinition(new RGB(0xC7, 0x63, 0x63), Messages.AbstractSelectQuickColorizeColorAction_RED)
	};
	
	/**
	 * Default color 
	 */
	private RGB fColor = new RGB(0xFF, 0xCC, 0x99);
	private final Shell fShell;
	private ResourceManager fResourceManager;
	private Menu fMenu;

	/**
	 * SelectionListener implementation of the select color menu items listener.
	 */
	private SelectionListener fSelectionListener = 
		new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Radio items fire on both the item losing and the item gaining selection, so only
				// the newly selected color is applied. The item with null data opens the dialog
				// instead.
				final MenuItem item = (MenuItem) e.widget;
				// not a color item
				if (item.getData() == null)
					run();
				// a color item
				else if (item.getSelection())
					colorChanged(fColor = (RGB) item.getData());
			}
		};

	/**
	 * Simple constructor.
	 * @param shell The parent shell for the color menu items.
	 * @param color default color
	 */
	public AbstractSelectQuickColorizeColorAction(Shell shell, RGB color) {
		super(Messages.AbstractSelectQuickColorizeColorAction_LABEL);
		fShell = shell;
		fColor = color;
		// Owns the menu item images created in fillMenu; they are freed together in dispose.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	}

	@Override
	public IMenuCreator getMenuCreator() {
		return this;
	}

	@Override
	public int getStyle() {
		return IAction.AS_DROP_DOWN_MENU;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		// A new descriptor on each call, so the toolbar icon follows the current color.
		return new ColorSelectionImageDescriptor(fShell.getDisplay(), fColor);
	}

	@Override
	public void run() {
		ColorDialog colorDialog = new ColorDialog(fShell);
		colorDialog.setText(Messages.AbstractSelectQuickColorizeColorAction_COLORDIALOG_TITLE);
		RGB color = colorDialog.open();
		// keep the current color when the dialog is cancelled
		if (color != null) {
			fColor = color;
			colorChanged(fColor);
		}
	}

	@Override
	public Menu getMenu(Control parent) {
		// Only one menu lives at a time; the previous one is disposed before the new one is built.
		if (fMenu != null && !fMenu.isDisposed())
			fMenu.dispose();
		fMenu = new Menu(parent);
		fillMenu(fMenu);
		return fMenu;
	}

	public Menu getMenu(Menu parent) {
		if (fMenu != null && !fMenu.isDisposed())
			fMenu.dispose();
		fMenu = new Menu(parent);
		fillMenu(fMenu);
		return fMenu;
	}

	@Override
	public void dispose() {
		if (fMenu != null) {
			fMenu.dispose();
			fMenu = null;
		}
		
		// After this fResourceManager is null, so fillMenu must not run again.
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}

	/**
	 * Sets the color without calling colorChanged, so nothing is notified.
	 */
	protected void updateColor (RGB color) {
		fColor = color;
	}

	/**
	 * Abstract part of the action for color change.
	 * @param color after change
	 */
	protected abstract void colorChanged(RGB color);

	/**
	 * Default implementation of the default colors menu.
	 */
	protected void fillMenu(Menu menu) {
		for (ColorDefinition colorDefinition : DEFAULT_COLORS) {
			MenuItem item = new MenuItem(menu, SWT.RADIO);
			item.setData(colorDefinition.fValue);
			// Selects the preset equal to the current color; a custom color from the dialog leaves
			// no preset selected.
			item.setSelection(colorDefinition.fValue.equals(fColor));
			item.setText(colorDefinition.fName);
			item.addSelectionListener(fSelectionListener);
			// Descriptors compare by color and size, so the resource manager can reuse equal
			// images.
			item.setImage(fResourceManager.createImageWithDefault(new ColorSelectionImageDescriptor(fShell.getDisplay(), colorDefinition.fValue)));
		}

		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem item = new MenuItem(menu, SWT.NORMAL);
		// Null data is what the listener uses to tell this item from the color items.
		item.setData(null);
		item.addSelectionListener(fSelectionListener);
		item.setText(Messages.AbstractSelectQuickColorizeColorAction_MENUITEM_OPEN_COLORDIALOG);
	}
}
