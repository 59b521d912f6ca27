/*
 * Shows a hidden filter bar when a printable key is pressed on the key control, and seeds its text
 * field with that character. Anyone interested in the filter text registers a ModifyListener,
 * which is passed straight to the text field. While hidden, the bar's GridData exclude flag is
 * true, so a GridLayout parent gives it no space. Showing and hiding flip that flag and re-lay out
 * the parent. Hiding clears the text, so listeners get an empty filter, and focus goes back to the
 * key control. The icons come from FulltextUIPlugin.getDefault(), so the plugin instance must
 * exist before a QuickFilter is built.
 */
package com.ibm.team.fulltext.ide.ui.internal;

import com.ibm.team.jface.JazzResources;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Quickfilter for the filtering of items in a list. Listens for key presses on the
 * specified <i>keyControl</i> and shows a filter input whose changes are reported
 * to the registered modify listeners.
 */
public class QuickFilter {
	
	/**
	 * Width hint in pixels for the filter text field; the height hint of -1 leaves the height at
	 * its default.
	 */
	private static final int SEARCH_FIELD_WIDTH = 150;

	private Composite fQuickFilterArea;

	private Text fQuickFilterInput;

	private ResourceManager fResourceManager;
	
	/**
	 * Watched for typed characters that open the bar, and given focus again when the bar hides.
	 */
	private final Control fKeyControl;

	/**
	 * Set by showQuickFilterArea and cleared by hideQuickFilterArea and dispose; the widget's own
	 * visibility is not consulted.
	 */
	private boolean fIsVisible;
	
	public QuickFilter(Composite parent, Control keyControl) {
		fKeyControl = keyControl;
		// Images created through this manager are tracked so that dispose() can free them; the
		// widgets themselves go away with their parent.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		createQuickFilterArea(parent);
		fKeyControl.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				// Control characters and space (code 32 or less) are ignored, as are keys such as
				// arrows that carry character 0. Typing 'a' (97) opens the bar with "a". Clearing
				// doit stops the key control from also handling that character.
				if (e.character > ' ') { // a printable character
					showQuickFilterArea(String.valueOf(e.character));
					e.doit = false;
				}
			}
		});
	}
	
	public void addModifyListener(ModifyListener listener) {
		fQuickFilterInput.addModifyListener(listener);
	}
	
	public void removeModifyListener(ModifyListener listener) {
		fQuickFilterInput.removeModifyListener(listener);
	}
	
	/**
	 * Frees only the images and resets the flag; it neither hides nor disposes the widgets.
	 */
	public void dispose() {
		fIsVisible = false;
		fResourceManager.dispose();
	}

	public boolean isVisible() {
		return fIsVisible;
	}
	private void createQuickFilterArea(Composite parent) {
		fQuickFilterArea = new Composite(parent, SWT.NONE);
		fQuickFilterArea.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false));
		((GridData) fQuickFilterArea.getLayoutData()).exclude = true;
		
		fQuickFilterArea.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// Draws a dark gray line across the top edge of the area as a separator.
				gc.setForeground(fQuickFilterArea.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));				
				Rectangle clArea = fQuickFilterArea.getClientArea();
				gc.drawLine(clArea.x, clArea.y, clArea.x + clArea.width, clArea.y);
			}
		});
		// Three columns: filter icon, text field and toolbar.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 2;
		fQuickFilterArea.setLayout(gridLayout);

		Label icon = new Label(fQuickFilterArea, SWT.NONE);
		icon.setImage(JazzResources.getImageWithDefault(fResourceManager, FulltextUIPlugin.getDefault().createDescriptor("icons/elcl16/filter.gif")));
		
		// The style bits of this field are tested after creation, when the toolbar is built, to
		// decide whether an own clear button is needed.
		fQuickFilterInput = new Text(fQuickFilterArea, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		fQuickFilterInput.setLayoutData(new GridData(SEARCH_FIELD_WIDTH, -1));
		fQuickFilterInput.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				Text filter = (Text) e.widget;
				// The bar hides on focus loss only when the field is empty, so a typed filter
				// stays in effect while the user works in the list.
				if (filter.getCharCount() == 0)
					hideQuickFilterArea();
			}
			public void focusGained(FocusEvent e) {
			}
		});
		fQuickFilterInput.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				// Escape hides the bar, which also clears the filter text.
				if (e.keyCode == SWT.ESC) {
					hideQuickFilterArea();
				}
			}
		});
		
		ToolBar bar = new ToolBar(fQuickFilterArea, SWT.FLAT);
		bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
		// Only add an own clear button if the text field has no native cancel icon.
		if ((fQuickFilterInput.getStyle() & SWT.ICON_CANCEL) == 0) {
			ToolItem clearItem = new ToolItem(bar, SWT.PUSH);
			clearItem.setImage(JazzResources.getImageWithDefault(fResourceManager, FulltextUIPlugin.getDefault().createDescriptor("icons/elcl16/clear.gif")));
			clearItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Clearing the text notifies the modify listeners. The bar then hides as well
					// if the field does not hold focus.
					fQuickFilterInput.setText(""); //$NON-NLS-1$
					if (!fQuickFilterInput.isFocusControl())
						hideQuickFilterArea();
				}
			});
		}
		
		ToolItem hideItem = new ToolItem(bar, SWT.PUSH);
		hideItem.setImage(JazzResources.getImageWithDefault(fResourceManager, FulltextUIPlugin.getDefault().createDescriptor("icons/etool16/close.gif")));
		hideItem.setHotImage(JazzResources.getImageWithDefault(fResourceManager, FulltextUIPlugin.getDefault().createDescriptor("icons/etool16/close_hov.gif")));
		hideItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				hideQuickFilterArea();
			}
		});
	}
	
	/**
	 * The exclude flag is reset before layout() so that the area gets space. Setting the text
	 * notifies the listeners with the initial filter. Moving the selection to initial.length()
	 * puts the caret after the seed, so with "a" it sits at 1 and further typing appends. A null
	 * initial fails at length().
	 */
	public void showQuickFilterArea(String initial) {
		fIsVisible = true;
		fQuickFilterArea.setVisible(true);
		fQuickFilterArea.setFocus();
		((GridData) fQuickFilterArea.getLayoutData()).exclude = false;
		fQuickFilterArea.getParent().layout();
		fQuickFilterInput.setText(initial);
		fQuickFilterInput.setSelection(initial.length());
	}
	
	/**
	 * The text is emptied first so the listeners see an unfiltered state before the area is hidden
	 * and excluded from the layout.
	 */
	public void hideQuickFilterArea() {
		fIsVisible = false;
		fQuickFilterInput.setText(""); //$NON-NLS-1$
		fQuickFilterArea.setVisible(false);
		((GridData) fQuickFilterArea.getLayoutData()).exclude = true;
		fQuickFilterArea.getParent().layout();
		// Focus returns only when the key control is still alive and is a Composite; other
		// controls keep whatever focus SWT assigns.
		if (!fKeyControl.isDisposed() && fKeyControl instanceof Composite)
			((Composite) fKeyControl).setFocus();
	}
}
