/*
 * Decides which outline entries stay visible for one tag. Entries that are not plan items always
 * pass. Plan items pass when their tag array holds this exact tag, or when it is empty and the tag
 * is the Tags.NO_TAGS marker. The filter id is built from the tag after escape() has rewritten its
 * characters.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.util.Tags;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Arrays;
import java.util.Collection;

public class TagFilterDescriptor extends OutlineFilterDescriptor {

	private static final String ID = "FILTER_TAG_"; //$NON-NLS-1$
	public TagFilterDescriptor(String tag) {
		// The tag "2 days" gives the id "FILTER_TAG___days": the leading digit and the space each
		// become '_'.
		super(ID+escape(tag), tag, NLS.bind(Messages.TagFilterDescriptor_TAG_DESCRIPTION, tag));
		this.fTag = tag;
		// The no-tags marker is not a real tag, so the description bound with the tag is replaced
		// by a fixed text.
		if(fTag.equals(Tags.NO_TAGS)){
			this.fDescription = Messages.TagFilterDescriptor_NOTAG_DESCRIPTION;
		}
	}

	/*
	 * Replaces every character that is not valid in a name with '_'.
	 */
	public static String escape(String tag){
    	StringBuffer escaped = new StringBuffer();
    	for(int i=0; i<tag.length(); i++){
    		char ch = tag.charAt(i);
    		// Only the first character must also pass isNameStart, so "9a" becomes "_a" while "a9"
    		// stays unchanged.
    		if((i == 0 && !isNameStart(ch)) || !isName(ch)){
    			escaped.append('_');
    		}
    		else{
    			escaped.append(ch);
    		}
    	}
    	return escaped.toString();
	}
	
	private static boolean isName(char ch){
		return Character.isLetterOrDigit(ch) || ch == '.' || ch == '-' || ch == '_' || ch == ':';

	}
	
	private static boolean isNameStart(char ch){
		return Character.isLetter(ch) || ch == '_' || ch == ':';

	}
	
	protected String fTag;
	@Override
	public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
		if(!EntryUtils.isType(entry, PlanItem.class))
			return true;
		PlanItem item = (PlanItem)entry.getElement();
		Collection<String> tags = Arrays.asList(item.getTags());
		// Matching is exact string equality, so case or spacing differences do not match.
		if(tags.contains(fTag) || (tags.isEmpty() && fTag.equals(Tags.NO_TAGS)))
			return true;
		return false;
	}

	@Override
	public boolean isFilterType(FilterType filterType) {
		if(filterType == FilterType.TAGS)
			return true;
		return false;
	}

	@Override
	public boolean isFilterProperty(IViewEntry<?> entry, String property) {
		// Only the plan item tags property is relevant to this filter, whatever the entry is.
		return PlanItem.TAGS.getId().equals(property);
	}
}
