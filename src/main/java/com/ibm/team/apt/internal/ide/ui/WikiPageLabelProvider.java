/*
 * Sets a viewer label's text to the wiki page's name, only when the element is a wiki page whose
 * name property is set and not null; otherwise the label is left as it was.
 */
package com.ibm.team.apt.internal.ide.ui;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

public class WikiPageLabelProvider extends TypeLabelProvider {

	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof IWikiPage) {
			IWikiPage wikiPage = (IWikiPage)element;
			if (wikiPage.isPropertySet(IWikiPage.NAME_PROPERTY) && wikiPage.getName() != null) {
				label.setText(wikiPage.getName());
			}
		}
	}
}
