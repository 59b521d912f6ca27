package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class UI {

    /**
     * Executes the runnable synchronously on the control's display unless
     * the control is disposed.
     * @param control
     * @param runnable
     * @return true if the runnable ran, false otherwise
     * @see org.eclipse.swt.widgets.Display#syncExec(Runnable)
     */
	public static boolean syncExec(Control control, Runnable runnable) {
		return UI.exec(control, runnable, true);
	}
	
	public static boolean asyncExec(Control control, Runnable runnable) {
		return UI.exec(control, runnable, false);
	}
	
    private static boolean exec(final Control control, final Runnable runnable, boolean sync) {
		if (control.isDisposed()) return false;
		Display display = control.getDisplay();
		// Already on the display thread: runs inline, since the control was just checked.
		if (sync && display == Display.getCurrent()) {
			runnable.run();
			return true;
		}
		// Lets the wrapper report back; for the sync case it is read after syncExec returns.
		final boolean[] result = new boolean[1];
		Runnable real = new Runnable() {
			public void run() {
				// Checked again because the control may be disposed between scheduling and
				// running.
				if (control.isDisposed()) {
					result[0] = false;
					return;
				}
				result[0] = true;
				runnable.run();
			} };
		if (sync) {
			display.syncExec(real);
		} else {
			display.asyncExec(real);
		}
		return result[0];
	}
	
	/**
	 * Execute a syncronous runnable on the display
	 * 
	 * @param display
	 * @param runnable
	 * @return true if it runs, false otherwise
	 * @see org.eclipse.swt.widgets.Display#syncExec(Runnable)
	 */
	public static boolean syncExec(Display display, Runnable runnable) {
		return exec(display, runnable, true);
	}
	
	/**
	 * Fires a task on the display
	 * @param display
	 * @param runnable
	 * @return true if it was scheduled, false otherwise
	 * @see org.eclipse.swt.widgets.Display#asyncExec(Runnable)
	 */
	public static boolean asyncExec(Display display, Runnable runnable) {
		return exec(display, runnable, false);
	}
	
	private static boolean exec(Display display, Runnable runnable, boolean sync) {
		if (display.isDisposed()) return false;
		if (sync) {
			display.syncExec(runnable);
		} else {
			display.asyncExec(runnable);
		}
		// True means handed to the display; for async this does not mean the runnable has run.
		return true;
	}
	
	public static void hookHelpListener(Control control, String contextId) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
	}

	public static IProgressService getProgressService(IWorkbenchPart part) {
		return part.getSite().getWorkbenchWindow().getWorkbench().getProgressService();
	}

	/**
	 * height is added to each entry's height and style bits are OR-ed in, so styles can be added
	 * but not removed. Example: height 10, delta 2, gives 12.
	 */
	public static FontData[] modifyFont(FontData[] data, int height, int style) {
		FontData[] newData = new FontData[data.length];
		for (int i = 0; i < data.length; i++) {
			FontData fontData = data[i];
			newData[i] = new FontData(fontData.getName(), fontData.getHeight() + height, fontData.getStyle() | style);
		}
		return newData;
	}

	/**
	 * Tallest height across all font data entries; a null font gives 0.
	 */
	public static int height(Font font) {
		if (font == null) return 0;
		FontData[] datas = font.getFontData();
		int height = 0;
		for (FontData data : datas) {
			height = Math.max(height, data.getHeight());
		}
		return height;
	}

	/**
	 * Blocks the caller in a nested event loop until the menu is hidden or disposed, then always
	 * disposes it. A null location opens at the cursor.
	 */
	public static void showAndDisposeMenu(Menu menu,
			final Point location) {
		if (menu == null)
			return;
		if (location == null) {
    		menu.setLocation(menu.getDisplay().getCursorLocation());
    	} else {
    		menu.setLocation(location);
    	}
		menu.setVisible(true);
		
		// Look at the implementation of SWT to see where 
		// this comes from. We will not get it via an event,
		// so we cannot tell when it is closed.  Dispose neatly.
		Display display = menu.getDisplay();
		while (!menu.isDisposed() && menu.isVisible()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}			
		}
		if (!menu.isDisposed()) {
			menu.dispose();
		}
	}

	public static String safeString(String string) {
		if (string == null)
			return "";
		// Doubling & makes labels show a literal ampersand instead of a mnemonic marker. A null
		// string gives "".
		return string.replace("&", "&&");
	}

	public static boolean hasStyle(int style, int style1) {
		// True only when every bit of style1 is set; a style1 of 0 is always true.
		if ((style & style1) == style1)
			return true;
		return false;
	}

	/**
	 * Removes the given style bits from the style.
	 * 
	 * @param style style
	 * @param style1 operand
	 * @return result
	 */
	public static int removeStyles(int style, int style1, int... rest) {
		// Example: style 0b0111 with style1 0b0010 gives 0b0101.
		style &= ~style1;
		for(int style2 : rest) {
			style &= ~style2;
		}
		return style;
	}
}
