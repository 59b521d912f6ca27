/*
 * Lets the user edit a feed channel's settings through an EditFeedComposite. setElement builds the
 * editor and loads the element into it, createContents asks the editor for its controls, and
 * performOk saves through it. setElement must run before createContents, because the editor is
 * created there.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.model.Channel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class FeedPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	private EditFeedComposite fEditor;
	
	public FeedPropertyPage() {
		super();
		// Removes the Restore Defaults and Apply buttons, so changes are committed only through
		// performOk.
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = fEditor.createContents(parent);
		return contents;
	}
	
	public void setElement(IAdaptable element) {
		super.setElement(element);
		// Each validation result from the editor becomes this page's valid flag and error message,
		// which can block OK.
		fEditor = new EditFeedComposite(new EditFeedComposite.IValidationListener() {
			public void validationChanged(boolean isValid, String message) {
				FeedPropertyPage.this.setValid(isValid);
				FeedPropertyPage.this.setErrorMessage(message);
			}
		});
		// The cast throws ClassCastException if the page is opened on anything other than a
		// Channel.
		fEditor.init((Channel)element);
	}
	
	public boolean performOk() {
		return fEditor.save();
	}

}
