/*
 * Base for regex link detectors that keep the context given at construction and accept a name only
 * when it is non-null and non-empty.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

public abstract class AbstractResourceTextLinkDetector extends RegexTextLinkDetector {

	private TextLinkDetectorContext _context;
	
	public AbstractResourceTextLinkDetector(TextLinkDetectorContext context) {
		_context = context;
	}
	
	protected TextLinkDetectorContext getContext() {
		return _context;
	}
	
	protected boolean _isValid(String name) {
		return (name != null && name.length() > 0);
	}
	
}
