/*
 * Adapts news items for a preview pane. Only NewsItem inputs are accepted as domain objects: their
 * HTML comes from NewsHTMLGenerator, and both their plain text and their title are the item's
 * title. Any other input gets null or an empty string, and no job info or go-to action is offered.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

import org.eclipse.jface.action.IAction;

public class NewsDomainAdapter extends DomainAdapter {

	@Override
	protected Object convertToDomainObject(Object object) {
		if (object instanceof NewsItem) {
			return object;
		}
		return null;
	}

	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info) {
		// For any other input, head and body are left exactly as passed in.
		if (input instanceof NewsItem) {
			NewsHTMLGenerator generator= new NewsHTMLGenerator((NewsItem) input);
			generator.generate(head, body, info);
		}
	}

	public String generateContentAsText(Object input) {
		if (input instanceof NewsItem) {
			return ((NewsItem) input).getTitle();
		}
		// Unlike generateTitle, this returns an empty string rather than null for inputs that are
		// not news items.
		return ""; //$NON-NLS-1$
	}
	
	public String generateTitle(Object input) {
		if (input instanceof NewsItem) {
			return ((NewsItem) input).getTitle();
		}
		return null;
	}

	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		return ""; //$NON-NLS-1$
	}

	public IAction getGotoInputAction() {
		return null;
	}

}
