/*
 * Provides an inline comment editor drawn as a bordered box: a black background showing through
 * one-pixel layout margins frames a wrapping Text, a separator and a right-aligned hint label in a
 * 90% font. The hint shows formatted key strokes and can be swapped with setInfoText.
 * getHeightHint sizes the box to fit its text, and resize applies that height and insets the Text
 * inside the border.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.ide.ui.internal.util.KeyStrokeUtil;
import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.scm.common.IChangeSet;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CommentComposite extends Composite {

	/**
	 * Hint shown while the proposal popup is closed, binding the content-proposal key stroke,
	 * Enter and MOD1+Enter into a localized message; it is computed once, when the class loads.
	 */
	public static String POPUP_CLOSED_INFO = NLS.bind(Messages.LocalWorkspaceChangesView_37, new Object[] {
	        KeyStrokeUtil.getContentProposalKeyStroke().format(), KeyStroke.getInstance(SWT.CR).format(), KeyStroke.getInstance(SWT.MOD1, SWT.CR).format()});
	/**
	 * Hint shown while the popup is open: Escape, Enter and MOD1+Enter.
	 */
	public static String POPUP_OPENED_INFO = NLS.bind(Messages.LocalWorkspaceChangesView_38, new Object[] {
	        KeyStroke.getInstance(SWT.ESC).format(), KeyStroke.getInstance(SWT.CR).format(), KeyStroke.getInstance(SWT.MOD1, SWT.CR).format()});

	private Text text;
	private Label separator;
	private Label infoLabel;

	/**
	 * Border thickness in pixels, used both as the layout margin and as the inset of the Text on
	 * each side.
	 */
	private static final int INSET = 1;

	public CommentComposite(Composite parent, String firstComment)
	{
		super(parent, SWT.NONE);
		setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		GridLayoutFactory.fillDefaults().margins(INSET, INSET).spacing(0, 0).applyTo(this);

		text = new Text(this, SWT.WRAP | SWT.MULTI);
		text.setText(firstComment);
		// Caps input at the maximum size the change-set item type allows for its comment property,
		// narrowed from long to int.
		text.setTextLimit((int) IChangeSet.ITEM_TYPE.getMaxSize(IChangeSet.COMMENT_PROPERTY));
		// The initial comment starts fully selected, so the first keystroke replaces it.
		text.selectAll();
		text.setFocus();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(text);

		separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.DRAG);
		separator.setBackground(text.getBackground());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(separator);

		infoLabel = new Label(this, SWT.RIGHT);
		infoLabel.setText(POPUP_CLOSED_INFO);
		shrinkInfoFont();
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(infoLabel);
		infoLabel.setBackground(text.getBackground());
	}

	/**
	 * Scales each FontData height to 90% with integer division, e.g. 10 becomes 9 and 9 becomes 8
	 * (81 / 10); the new Font belongs to this composite and is disposed together with the label.
	 */
	private void shrinkInfoFont() {
	    Font font = infoLabel.getFont();
	    FontData[] fontDatas = font.getFontData();
	    for (int i=0; i<fontDatas.length; i++) {
	    	fontDatas[i].setHeight(fontDatas[i].getHeight() * 9 / 10);
	    }
	    final Font infoFont = new Font(infoLabel.getDisplay(), fontDatas);
	    infoLabel.setFont(infoFont);
	    infoLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				infoFont.dispose();
			}
	    });
    }

	public Text getTextControl() {
		return text;
	}
	
	public String getText() {
		return text.getText();
	}

	/**
	 * Adds the Text height needed at the current client width less the border, both borders, and
	 * the current separator and label heights; e.g. text 40, separator 2 and label 15 give 40 + 2
	 * + 2 + 15 = 59.
	 */
	public int getHeightHint() {
		// make sure the text field can accommodate the text of the message
		int width = text.getClientArea().width - 2*INSET;
		int newTextHeight = RenameChangeSetUtil.computeTextHeight(text, width);
		return newTextHeight + 2*INSET + separator.getSize().y + infoLabel.getSize().y;
	}

	/**
	 * Guard so that a re-entrant setBounds call made during super.setBounds does not apply the
	 * width reduction a second time.
	 */
	private boolean adjust = false;

	@Override
	public void setBounds(Rectangle rect) {
		// rhs placement makes width too large
		if (getParent().getClientArea().width > getParent().getSize().x && !adjust) {
			// Applies only when the parent's client area is wider than its outer size; e.g. a
			// requested width of 300 becomes 283. The passed Rectangle itself is modified.
			adjust = true;
			rect.width -= 17;
			super.setBounds(rect);
			adjust = false;
		}
		else
			super.setBounds(rect);
	}

	/**
	 * Keeps the position and width, replaces the height with getHeightHint, then places the Text
	 * inside the border; e.g. bounds (10, 20, 200, 59) give Text bounds (11, 21, 198, 57).
	 */
	public void resize() {
		Rectangle rect = getBounds();
		int newHeight = getHeightHint();
		rect.height = newHeight;
		setBounds(rect);
		adjust = false;
		// inset the text field within the border
		text.setBounds(rect.x + INSET, rect.y + INSET, rect.width - 2*INSET, rect.height - 2*INSET);
	}

	/**
	 * CommentTextListener switches this between POPUP_CLOSED_INFO and POPUP_OPENED_INFO as the
	 * proposal popup opens and closes.
	 */
	public void setInfoText(String text) {
	    infoLabel.setText(text);
    }

}
