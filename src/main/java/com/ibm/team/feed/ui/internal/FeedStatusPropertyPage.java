/*
 * A read-only property page that shows a feed channel's description and load status. setElement
 * stores the element. createContents later builds a one-column grid with a bold description
 * heading and its wrapped plain-text value (only when a description exists), a spacer, and then a
 * bold status heading with either the last load error or an OK message. For an element that is not
 * a Channel, the page is an empty composite.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class FeedStatusPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	
	private IAdaptable fElement;

	public FeedStatusPropertyPage() {
		super();
		// Nothing on this page is editable, so no Defaults or Apply buttons are offered.
		noDefaultAndApplyButton();
	}

	protected Control createContents(Composite parent) {
		Composite control= new Composite(parent, SWT.NULL);
		
		control.setLayout(new GridLayout(1, false));
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		if (fElement instanceof Channel) {
			Channel feed= (Channel) fElement;
			// The description is stored as XML text; XMLString turns it into plain text for the
			// label.
			if(feed.getDescription()!= null){
				Label descriptionLabel= new Label(control, SWT.NULL);
				descriptionLabel.setText(Messages.FeedStatusPropertyPage_DESCRIPTION);
				descriptionLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
				Label descriptionValueLabel= new Label(control, SWT.WRAP);
				GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
				// A 60-character width hint gives the wrapping label a preferred width, so long
				// text wraps instead of widening the dialog.
				gridData.widthHint= convertWidthInCharsToPixels(60);
				descriptionValueLabel.setLayoutData(gridData);
				XMLString xmlStr=XMLString.createFromXMLText(feed.getDescription());
				descriptionValueLabel.setText(xmlStr.getPlainText());
			}
			// An empty label acts as a spacer, added only when a description section was shown
			// above it.
			if(feed.getDescription()!= null)
				new Label(control, SWT.NULL);
			
			Label errorLabel= new Label(control, SWT.NULL);
			errorLabel.setText(Messages.FeedStatusPropertyPage_STATUS);
			errorLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
			Label errorValueLabel= new Label(control, SWT.WRAP);
			GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
			gridData.widthHint= convertWidthInCharsToPixels(60);
			errorValueLabel.setLayoutData(gridData);
			// A null last error means the latest load succeeded, so the OK message is shown;
			// otherwise the error's plain text fills {0} of the failure message.
			if (feed.getLastError() != null) {
				XMLString xmlStr=XMLString.createFromXMLText(feed.getLastError());
				errorValueLabel.setText(NLS.bind(Messages.FeedStatusPropertyPage_LOADING_FAILED, xmlStr.getPlainText()));				
			} else {
				errorValueLabel.setText(Messages.FeedStatusPropertyPage_DEFAULT_OK_STATUS);
			}						
		}
		
		return control;
	}
	
	public void setElement(IAdaptable element) {
		super.setElement(element);
		// Kept because createContents runs later and needs the element to choose what to show.
		fElement= element;
	}
	
}
