package com.ibm.team.jface.itemview;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.common.util.WildcardMatcher;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A filter that filters based on full text search.
 */
public class FullTextSearchFilter extends ViewerFilter {
	/**
	 * An empty pattern turns the filter off. After any call to setSearchFilter the pattern is at
	 * least "**", so every element then goes through matches.
	 */
	private String fSearchFilterStr = ""; //$NON-NLS-1$
	private WildcardMatcher fWildcardMatcher = new WildcardMatcher(fSearchFilterStr);
	private String fSearchValue;

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (fSearchFilterStr.length() == 0) {
			return true;
		}
		return matches(element);
	}
	
	/**
	 * Sets the search text to match
	 * 
	 * @param value a non-<code>null</code> string to match against
	 */
	public void setSearchFilter(String value) {
		// normalize the string so it can be matched against the generated HTML
		value = value.toLowerCase();
		XMLString str = XMLString.createFromPlainText(value);
		fSearchFilterStr= str.getXMLText();
		// Keeps the escaped form before trimming and before the wildcards are added.
		fSearchValue= fSearchFilterStr;
		fSearchFilterStr= fSearchFilterStr.trim();
		// Wrapping in wildcards makes this a substring match. For example, " foo " becomes
		// "*foo*".
		if (!fSearchFilterStr.startsWith("*")) { //$NON-NLS-1$
			fSearchFilterStr = "*" + fSearchFilterStr; //$NON-NLS-1$
		}
		if (!fSearchFilterStr.endsWith("*")) { //$NON-NLS-1$
			fSearchFilterStr += "*"; //$NON-NLS-1$
		}
		fWildcardMatcher = new WildcardMatcher(fSearchFilterStr);
	}
	
	/**
	 * Returns the raw search filter string.
	 * 
	 * @return the search filter or <code>null</code>
	 */
	public String getSearchFilter() {
		return fSearchValue;
	}
	
	/**
	 * All texts of a bin are joined with no separator between items, so one match can span two
	 * items. Items without a domain adapter add no text.
	 */
	private boolean matches(Object element) {
		StringBuilder text = new StringBuilder();
		List<Object> items = new ArrayList<Object>();
		if (element instanceof GenericAggregationBin) {
			GenericAggregationBin bin = ((GenericAggregationBin) element);
			items.addAll(bin.getItems());
		} else {
			// item is some object for which a domain adapter presumably exist
			items.add(element);
		}
		for (Iterator<Object> iter = items.iterator(); iter.hasNext(); ) {
			Object item = iter.next();
			IDomainAdapter domainAdapter = DomainAdapterUtils.getDomainAdapter(item);
			IDomainAdapter.Info info = new IDomainAdapter.Info();
			info.isEmbeddeble = true;		
			if (domainAdapter != null) {
				String itemText = domainAdapter.generateTitle(item);
				StringBuffer itemContent = new StringBuffer();
				domainAdapter.generateContentAsHTML(new HashMap(), itemContent, item, info);
				itemText= itemText + "\n" + itemContent;  //$NON-NLS-1$
				itemText= itemText.toLowerCase();  
				text.append(itemText);
			}
		}
		return fWildcardMatcher.match(text.toString());
	}
	
}
