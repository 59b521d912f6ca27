/*
 * Tracks parser state while a model is built: a stack of model elements whose top receives new
 * children, the SAX locator, and an optional directive map that builders query by key.
 */
package com.ibm.team.process.internal.authoring.common.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Locator;

public class BuildContext {
    private Locator fLocator;
    /**
     * The element passed to the constructor stays at the bottom, and getContextRootElement returns
     * it. Builder start pushes each new element and end pops it, so pushes and pops must pair.
     */
    private Stack<AbstractElement> fCurrentModelElement = new Stack<AbstractElement>();
    private HashMap<Object, Object> fDirectives;

    public BuildContext(AbstractElement current) {
        pushCurrentModelElement(current);
    }

    public Locator getLocator() {
        return fLocator;
    }

    public void setLocator(Locator locator) {
        fLocator = locator;
    }

    public AbstractElement getCurrentModelElement() {
        // peek throws EmptyStackException if every element, including the base, has been popped.
        return fCurrentModelElement.peek();
    }
    
    public AbstractElement getContextRootElement() {
        return fCurrentModelElement.firstElement();
    }

    public AbstractElement popCurrentModelElement() {
        return fCurrentModelElement.pop();
    }

    public void pushCurrentModelElement(AbstractElement element) {
        fCurrentModelElement.push(element);
    }

    /**
     * Copies the map, so later changes to the caller's map do not affect lookups. Passing null
     * clears all directives, and getDirective then returns null for any key.
     */
    public void setDirectives(Map<?, ?> directives) {
        fDirectives = null;
        if (directives != null) {
            fDirectives = new HashMap<Object, Object>();
            for (Iterator<?> e = directives.entrySet().iterator(); e.hasNext();) {
                Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) e.next();
                fDirectives.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public Object getDirective(Object property) {
        if (fDirectives == null) {
            return null;
        }
        return fDirectives.get(property);
    }
}
