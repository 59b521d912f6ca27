/*
 * Holds the state shared by builders during one parse: a stack of open model elements whose bottom
 * is the element passed to the constructor, the SAX locator, and a private copy of the directive
 * map. Builders push in start and pop in end.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Locator;

public class BuildContext {

	private Locator fLocator;
	private Stack fCurrentModelElement;
	private HashMap fDirectives;

	public BuildContext(AbstractElement current) {
		super();
		fCurrentModelElement = new Stack();
		pushCurrentModelElement(current);
	}

	public Locator getLocator() {
		return fLocator;
	}

	public void setLocator(Locator locator) {
		fLocator = locator;
	}

	public AbstractElement getCurrentModelElement() {
		// Stack.peek throws EmptyStackException if every element, the root included, has been
		// popped.
		return (AbstractElement) fCurrentModelElement.peek();
	}

	public AbstractElement getContextRootElement() {
		// Returns the bottom of the stack, which is the constructor's element as long as it has
		// not been popped.
		return (AbstractElement) fCurrentModelElement.firstElement();
	}

	public AbstractElement popCurrentModelElement() {
		return (AbstractElement) fCurrentModelElement.pop();
	}

	public void pushCurrentModelElement(AbstractElement element) {
		fCurrentModelElement.push(element);
	}

	/**
	 * A null map clears all directives; otherwise the entries are copied, so later changes to the
	 * caller's map have no effect here.
	 */
	public void setDirectives(Map directives) {
		fDirectives = null;
		if (directives != null) {
			fDirectives = new HashMap();
			for (Iterator e = directives.entrySet().iterator(); e.hasNext();) {
				Map.Entry entry = (Map.Entry) e.next();
				fDirectives.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public Object getDirective(Object property) {
		// Returns null both when no directives were set and when the key is absent.
		return fDirectives == null ? null : fDirectives.get(property);
	}
}
