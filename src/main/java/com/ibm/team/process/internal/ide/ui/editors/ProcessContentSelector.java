/*
 * Builds a small form section with an explanation, a single-line text viewer for a process content
 * path, and a second explanation. initialize then binds the viewer to a caller's document.
 * createContent has to run first, since initialize updates the viewer it creates, and a null
 * document empties the viewer and makes it read-only.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProcessContentSelector {

	private IDocument fContentPathWorkingCopy;
	private TextViewer fProcessContentPath;

	public void initialize (IDocument contentURLWorkingCopy, IProcessAttachmentsWorkingCopy attachmentsWorkingCopy)
	{
		fContentPathWorkingCopy = contentURLWorkingCopy;

		update();
	}

	private void update() {
		if (fContentPathWorkingCopy != null) {
			fProcessContentPath.setDocument(fContentPathWorkingCopy);
			fProcessContentPath.setEditable(true);
		} else {
			fProcessContentPath.setDocument(null);
			fProcessContentPath.setEditable(false);
		}
	}

	public void createContent(Composite parent, FormToolkit toolkit) {
		toolkit.paintBordersFor(parent);
		GridLayout layout= new GridLayout();
		layout.numColumns = 1;
		layout.marginTop= 0;
		layout.marginBottom= 0;
		layout.marginWidth = 1;
		layout.marginHeight = 0;
		layout.verticalSpacing= 10;
		parent.setLayout(layout);

		// text and link
		AdaptingFormText description = new AdaptingFormText(parent, SWT.NONE);
		description.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		// true parses the form tags; the message is placed inside a single paragraph.
		description.setText(NLS.bind("<form><p>{0}</p></form>", Messages.ProcessContentSelector_1), true, false); //$NON-NLS-1$
		toolkit.adapt(description, false, true);

		// The viewer edits the bound document directly, so typing changes the caller's working
		// copy of the path.
		fProcessContentPath = new TextViewer(parent, SWT.SINGLE);
		Control control = fProcessContentPath.getControl();
		// With false, false the toolkit tracks neither focus nor keyboard for this control; the
		// border comes from the data key set below.
		toolkit.adapt(control, false, false);
		// let the toolkit paint a text border around the control
		control.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		GridData data = new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1);
		data.widthHint = 1; // don't want to influence min width of parent composite
		control.setLayoutData(data);

		// explanation
		AdaptingFormText details = new AdaptingFormText(parent, SWT.NONE);
		details.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		details.setText(NLS.bind("<form><p>{0}</p></form>", Messages.ProcessContentSelector_2), true, false); //$NON-NLS-1$
		toolkit.adapt(details, false, true);
	}

}
