/*
 * Builds a text description of allowed HTML content as an ordered list of rules. Callers get a
 * Rule from addRule and chain allow or require calls on it, each appending to one of four string
 * arrays, with require entries prefixed by "!". toString renders each rule as its space-joined
 * elements followed by bracketed attribute, parenthesized class and braced style lists, and joins
 * rules with ";".
 */
package com.ibm.team.workitem.web.richtext.editor;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

public class AllowRules extends DojoObject
{
    // fields
    private Rule[] _rules;

    // constructors
    public AllowRules()
    {
        this._rules = new Rule[0];
    }

    // methods
    public Rule addRule()
    {
        Rule rule = new Rule();
        // The rule is stored before it is returned, so later chained calls on it still change what
        // this object's toString outputs.
        JSArrays.push(this._rules, rule);
        return rule;
    }

    // inner classes
    public static class Rule extends DojoObject
    {
        // fields
        private String[] _elements;
        private String[] _attributes;
        private String[] _classes;
        private String[] _styles;

        // constructors
        public Rule()
        {
            this._elements = new String[0];
            this._attributes = new String[0];
            this._classes = new String[0];
            this._styles = new String[0];
        }

        // methods
        public Rule allowElement(HTMLTags.Enum<? extends HTMLElement> element)
        {
            JSArrays.push(this._elements, element);
            return this;
        }

        public Rule allowAttr(String attributeName)
        {
            JSArrays.push(this._attributes, attributeName);
            return this;
        }

        public Rule requireAttr(String attributeName)
        {
            // The "!" prefix is what sets a required entry apart from an allowed one in the same
            // rendered list.
            JSArrays.push(this._attributes, "!" + attributeName); //$NON-NLS-1$
            return this;
        }

        public Rule allowClass(String className)
        {
            JSArrays.push(this._classes, className);
            return this;
        }

        public Rule requireClass(String className)
        {
            JSArrays.push(this._classes, "!" + className); //$NON-NLS-1$
            return this;
        }

        public Rule allowStyle(String styleName)
        {
            JSArrays.push(this._styles, styleName);
            return this;
        }

        public Rule requireStyle(String styleName)
        {
            JSArrays.push(this._styles, "!" + styleName); //$NON-NLS-1$
            return this;
        }

        @Override
        public String toString()
        {
            // Empty lists render as nothing, so a rule with attributes href and !title, no classes
            // and style color adds "[href,!title]{color}" after its element list.
            String attrs = this.<String> join("[", this._attributes, ",", "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            String classes = this.<String> join("(", this._classes, ",", ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            String styles = this.<String> join("{", this._styles, ",", "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return JSArrays.join(this._elements, " ") + attrs + classes + styles; //$NON-NLS-1$
        }

        private <Type> String join(String start, Type[] array, String separator, String end)
        {
            // An empty list yields no delimiters at all, not an empty pair such as "[]".
            if (array.length == 0)
            {
                return ""; //$NON-NLS-1$
            }
            return start + JSArrays.join(array, separator) + end;
        }
    }

    @Override
    public String toString()
    {
        // Each rule's toString supplies its text, so two rules become "first;second".
        return JSArrays.join(this._rules, ";"); //$NON-NLS-1$
    }
}
