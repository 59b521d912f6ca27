/*
 * Builds a two-column panel with a single-line name field offering content-assist proposals and a
 * multi-line comment box. Modify listeners copy each widget's text into string fields, and the
 * getters return those copies. Ctrl+Return in the comment box forwards an open event to the
 * listener given at construction. createContents must run before the setters or setFocus, which
 * use the widgets directly.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.fieldassist.ContentAssistField;

/**
 * Edit part to enter (and possibly edit) a name and a comment
 */
public class BaselineEditPart {
	private Text nameText;
	private Text commentText;
	private final IOpenEventListener openListener;
	/**
	 * Cached widget text, starting empty, so getName and getComment return "" until the user or a
	 * setter changes the text.
	 */
	private String nameName = "";
	private String commentName = "";
	
	public BaselineEditPart(IOpenEventListener openListener) {
		this.openListener = openListener;
	}
	
	public Control createContents(Composite top) {
		Composite parent = new Composite(top, SWT.NONE);
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.BaselineEditPart_13);
		
		// ContentAssistField calls this creator to build its inner text control, so nameText is
		// set only once the ContentAssistField constructor returns; the name modify listener below
		// depends on that order.
		IControlCreator cc = new IControlCreator() {
			public Control createControl(Composite parent, int style) {
				nameText = new Text(parent, SWT.BORDER | SWT.SINGLE);
				return nameText;
			}
		};
		// The proposal list is fixed to three message strings.
		final ContentAssistField nameField = new ContentAssistField(parent, SWT.BORDER | SWT.SINGLE, cc, 
				new TextContentAdapter(),
				new SimpleContentProposalProvider(new String[] {
						Messages.BaselineEditPart_14,
						Messages.BaselineEditPart_15,
						Messages.BaselineEditPart_16,
				}), 
				null, 
				null); 
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(-5, 0).grab(true, false).applyTo(nameField.getLayoutControl());
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				nameName = nameText.getText();
			}
		});		
		
		label = new Label(parent, SWT.NONE);
		label.setText(Messages.BaselineEditPart_17);
		GridDataFactory.generate(label, 2, 1);
		
		commentText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridDataFactory.defaultsFor(commentText).hint(200, 70).grab(true, true).span(2, 1).applyTo(commentText);		
		commentText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				commentName = commentText.getText();
			}
		});		
		
		// Ctrl+Return in the comment box builds a SelectionEvent from a new Event whose widget is
		// the comment text and passes it to the open listener; with a null listener the key press
		// does nothing here.
		commentText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				boolean ctrl = (e.stateMask & SWT.CTRL) != 0;
				boolean traverse_return = (e.detail == SWT.TRAVERSE_RETURN);
				if (ctrl && traverse_return) {
					Event event = new Event();
			  		event.widget = e.widget;
					if (openListener != null)
						openListener.handleOpen(new SelectionEvent(event));
				}
			}
		});

		// Two columns: the name label and name field share the first row, while the comment label
		// and comment box each span both columns.
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).generateLayout(parent);

		return parent;
	}
	
	/**
	 * Needs createContents first; Text.setText fires a Modify event, so the cached name follows
	 * the new text.
	 */
	public void setNameText(String name) {
		nameText.setText(name);
	}

	public void setCommentText(String comment) {
		commentText.setText(comment);
	}
	
	/**
	 * Returns the cached copy rather than querying the widget.
	 */
	public String getName() {
		return nameName;
	}

	public String getComment() {
		return commentName;
	}
	
	public void setFocus() {
		nameText.setFocus();
	}
	
}
