package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.base.dojo;

/**
 * Keeps CSS classes in a space-delimited string before painting, and on the root element once it
 * exists.
 */
public class AbstractStylableDojoObjectHTMLGadget extends AbstractDojoObjectHTMLGadget {

	/**
	 * The string always starts and ends with a space, so " name " matches whole names only. " a b
	 * " contains " b " but not " ab ".
	 */
	private String fCSSClassesString = " ";

	protected AbstractStylableDojoObjectHTMLGadget() {
		super();
	}
	
	/**
	 * Indicates if this composite widget has been painted yet or not
	 * 
	 * @return true if this composite widget has a dom node, false otherwise
	 */
	public boolean isPainted() {
		// Painted means the root element exists, since subclasses create it lazily.
		if (this.fRootElement != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the CSS classes applied to this object's HTML element
	 * 
	 * @return a string of CSS class names
	 * @see AbstractStylableDojoObjectHTMLGadget#fCSSClassesString
	 */
	public String getClasses() {
		if (this.isPainted()) {
			// Once painted, the element's class attribute is the answer, which includes classes
			// set on the node directly.
			return dojo.getNodeProp(this.fRootElement, "class");
		} else {
			return dojo.trim(this.fCSSClassesString);
		}
	}
	
	/**
	 * Checks to see if a given CSS class name is applied to this object's HTML element
	 * 
	 * @param className - the CSS class name to check for
	 * @return true if the given CSS class name is applied to this object's HTML element, false otherwise
	 */
	public boolean hasClass(String className) {
		if (this.isPainted()) {
			return dojo.hasClass(this.fRootElement, className);
		} else {
			// Padding with spaces keeps one class name from matching inside another.
			if (this.fCSSClassesString.indexOf(" " + className + " ") != -1) {
				return true;
			} else return false;
		}
	}

	/**
	 * Removes or adds the given CSS class name to this object's HTML element
	 * 
	 * @param className - the CSS class name to add or remove
	 * @param addClass - if true, makes sure the given CSS class name is applied; if false, makes sure that it is not applied
	 * 					- if not provided, will remove the class if currently added, and add it if not
	 * @return the updated string of CSS class names for this object's HTML element
	 */
	public String toggleClass(String className, Boolean addClass) {
		// A null flag means toggle: add when absent, remove when present.
		if (addClass == null) {
			addClass = !this.hasClass(className);
		}
		
		if (addClass) {
			return this.addClass(className);
		} else {
			return this.removeClass(className);
		}
	}

	/**
	 * Adds the given CSS class name to this object's HTML element
	 * 
	 * @param className - the CSS class name to add
	 * @return the updated string of CSS class names for this object's HTML element
	 */
	public String addClass(String className) {
		// Skipping names already present keeps each name once in the string. The string is updated
		// even after painting.
		if (!this.hasClass(className)) {
			this.fCSSClassesString += className + " ";
		}
		if (this.isPainted()) {
			dojo.addClass(this.fRootElement, className);
			return dojo.getNodeProp(this.fRootElement, "class");
		} else {
			return this.fCSSClassesString;
		}
	}

	/**
	 * Removes the given CSS class name from this object's HTML element
	 * 
	 * @param className - the CSS class name to remove
	 * @return the updated string of CSS class names for this object's HTML element
	 */
	public String removeClass(String className) {
		if (this.hasClass(className)) {
			// Replacing " name " with " " keeps the leading and trailing spaces: " a b " minus b
			// becomes " a ".
			this.fCSSClassesString = this.fCSSClassesString.replace(" " + className + " ", " ");
		}
		if (this.isPainted()) {
			dojo.removeClass(this.fRootElement, className);
			return dojo.getNodeProp(this.fRootElement, "class");
		} else {
			return this.fCSSClassesString;
		}
	}

}
