package com.ibm.team.filesystem.ide.ui.internal.editors;

import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * An abstract class for pages in a SCM item's multi-page editors.
 * This class provides convenience methods and access to the shared 
 * operation runner.
 */
public abstract class ScmItemEditorPage extends TeamFormPage {

	private IOperationRunner fRunner;

	/**
	 * Create a new editor page.
	 * @param editor the parent editor
	 * @param pageId the page ID
	 * @param title the page title
	 * @param runner the shared operation runner
	 */
	public ScmItemEditorPage(FormEditor editor, String pageId, String title, IOperationRunner runner) {
		super(editor, pageId, title);
		fRunner = runner;
	}
	
	/**
	 * Gets the currently associated operation runner
	 * 
	 * @return the fRunner
	 */
	public IOperationRunner getOperationRunner(){
		return fRunner;
	}
	
	/**
	 * Convenience method for creating a section
	 * @param toolkit the form toolkit
	 * @param parent the parent composite
	 * @param style the style of the section
	 * @param title the section title
	 * @return a configured section
	 */
	protected Section createSection(FormToolkit toolkit, Composite parent, int style, String title) {
		// The caller's style is always ORed with 0x2000, so that bit cannot be turned off.
		Section section = toolkit.createSection(parent, style | 0x2000);
		section.setText(title);
		return section;
	}
	
	/**
	 * Convenience method for creating a push button.
	 * @param parent the parent composite
	 * @param text the button text
	 * @param listener the selection listener
	 * @return a configured button
	 */
	protected Button createPushButton(Composite parent, String text, SelectionListener listener) {
		final FormToolkit toolkit = getManagedForm().getToolkit();
		Button button = toolkit.createButton(parent, text, SWT.PUSH);
		button.addSelectionListener(listener);
		// The width is the larger of the text's natural width and the platform minimum, so short
		// labels still get a standard-size button.
		int hint = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(hint, SWT.DEFAULT).applyTo(button);
		return button;
	}
	
	/**
	 * Calculate the text control height for a given number of rows (includes borders)
	 * @param text a text widget
	 * @param numRows the number of rows
	 * @return the correct height as calculated from the font
	 */
	protected int calcTextHeight(Text text, int numRows) {
		GC gc = new GC(text);
		FontMetrics fm = gc.getFontMetrics();
		// The GC holds a system resource and is needed only to read the metrics, so it is released
		// at once.
		gc.dispose();
		int h = fm.getHeight() * numRows;
		// computeTrim adds the borders around the client area; only the height is used, and the
		// width 250 does not affect it. For example, a 15 px line with 3 rows gives 45 plus the
		// trim.
		Rectangle r = text.computeTrim(0, 0, 250, h);
		return r.height;
	}

	public void dispose() {
		// Drops the shared runner reference; getOperationRunner returns null after this.
		fRunner = null;
		super.dispose();
	}
	
}
