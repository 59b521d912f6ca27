/*
 * Cleans HTML pasted into the rich text editor before it is inserted. The paste listener sends
 * HTML, missing-type or "auto" paste data through _sanitizeHTML, which parses it into a detached
 * div and lets a RemovalVisitor walk that tree. The visitor deletes comments, removes style and
 * script elements with their content, and unwraps or swaps other non-whitelisted elements
 * according to a Replacement rule. It also strips attributes that are not on a whitelist. Tags,
 * attributes and rules added through the chaining add methods are stored on the feature and merged
 * with the visitor's built-in defaults on each paste.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Attr;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Comment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.NamedNodeMap;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSUtil;
import com.ibm.team.rtc.foundation.web.ui.dom.DomTraverser;
import com.ibm.team.rtc.foundation.web.ui.dom.DomVisitor;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;

public class HTMLPasteEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature {

    /**
     * Extra allowed tag names beyond the visitor's built-in list. The array starts empty rather
     * than null, so the concatenations in addAllowedTags and the visitor constructor always
     * receive an array.
     */
    private String[] _tags = new String[0];
    private String[] _attrs = new String[0];
    /**
     * Extra replacement rules, keyed by lower-case tag name because filterElement looks them up
     * with the lower-cased tagName.
     */
    private JSMap<Replacement> _rules = new JSMap<Replacement>();

    public HTMLPasteEditorFeature() {

    }

    @Override
    public void init(final EditorProxy editor) {
        editor.on(CKEditorEvent.paste, new Event.IEventListenerFunction() {
            @Override
            public void handleEvent(EventInfo eventInfo) {
                EventInfo.PasteEventInfoData data = (EventInfo.PasteEventInfoData) eventInfo.data;
                // Empty or missing paste data is left untouched.
                if (JSUtil.isTruthy(data.dataValue)) {
                    // A missing or "auto" type is forced to "html" so that such pastes are
                    // sanitized too. Any other type, such as plain text, passes through unchanged.
                    if (!JSUtil.isTruthy(data.type) || data.type.equals("auto")) {
                        data.type = "html";
                    }

                    if (data.type.equals("html")) {
                        data.dataValue = _sanitizeHTML(data.dataValue);
                    }
                }
            }
        });
    }

    private String _sanitizeHTML(String dataValue) {
        // Parsing into a div that is created here and never attached lets the visitor rewrite
        // nodes without touching the live editor. The cleaned markup is then read back from
        // innerHTML.
        HTMLElement div = (HTMLElement) dojo.create(HTMLTags.DIV, null);
        div.innerHTML = dataValue;
        DomTraverser traverser = new DomTraverser(div);
        // A fresh visitor is built on every paste, so it picks up tags, attributes and rules added
        // since earlier pastes.
        traverser.accept(new RemovalVisitor(div, _tags, _attrs, _rules));
        return div.innerHTML;
    }

    /**
     * Add some tags here as they arise for whitelisting.  By default,
     * { "a", "strong", "em", "i", "b", "br" } are all whitelisted
     */
    public HTMLPasteEditorFeature addAllowedTags(String... tags) {
        // Appends to earlier additions instead of replacing them, and returns this so calls can be
        // chained.
        _tags = (String[]) JSArrays.concat(_tags, tags, new String[0][]);
        return this;
    }

    /**
     * Add some attributes here as they arise for whitelisting.  By default,
     * { "href", "data-cke-rtc-autolink", "data-cke-rtc-autolink-text",
     *   "data-cke-rtc-autolink-url" } are all whitelisted
     */
    public HTMLPasteEditorFeature addAllowedAttributes(String... attrs) {
        _attrs = (String[]) JSArrays.concat(_attrs, attrs, new String[0][]);
        return this;
    }

    /**
     * Add some replacement rules for tags using a map of tag name to Replacement objects.
     * A Replacement with a 'withNode' replaces the tag with a copy of that node, carrying over
     * the attributes and childNodes.  Otherwise the tag is dropped and its childNodes are moved
     * to its position.  The 'before' and 'after' nodes are inserted around each replaced or
     * dropped tag.
     * By default, the following rules are added:
     *
     * li : before  <text>&bull; </text>      // nice bullets
     *      after   <br></br>                 // new line after
     * td : after   <text> </text>            // space b/w
     * th : after   <text> </text>            // space b/w
     * tr : after   <br></br>                 // new line b/w rows
     * hN : after   <br></br>                 // drop the tag, newline after
     * p  : after   <br></br>                 // drop the tag, newline after
     * div: after   <br></br>                 // drop the tag, newline after
     */
    public HTMLPasteEditorFeature addRules(JSMap<Replacement> rules) {
        // Builds a new map from the existing rules and the given ones, so repeated calls
        // accumulate.
        _rules = new JSMap<Replacement>(_rules, rules);
        return this;
    }

    /**
     * DomVisitor that changes the tree in place as the traverser leaves each node. The root is
     * kept only so the container itself is recognised and never removed.
     */
    private static class RemovalVisitor extends DomVisitor {
        private static final String[] ELEMENT_WHITE_LIST = new String[] { "a", "strong","em","i","b","br" };
        private static final String[] ATTRIBUTE_WHITE_LIST =  new String[] { "href", "data-cke-rtc-autolink", "data-cke-rtc-autolink-text", "data-cke-rtc-autolink-url" };
        /**
         * Elements whose text must not survive. They are removed together with all their content
         * instead of being unwrapped.
         */
        private static final String[] COMPLETE_REMOVALS = new String[] { "style", "script" };
        /**
         * Each before, after or withNode value here is a single node created once. It is cloned on
         * every use, because a DOM node can sit in only one place and would otherwise be moved out
         * of the template.
         */
        private static final JSMap<Replacement> ELEMENT_REPLACEMENTS = new JSMap<Replacement>(new JSMap.Entry[] {
                new JSMap.Entry<Replacement>("li",
                    new Replacement()
                    .before(BrowserEnvironment.window.document.createTextNode("\u2022 "))
                    .after(dojo.create("br", null)) ),
                new JSMap.Entry<Replacement>("tr",
                    new Replacement().after(dojo.create("br", null)) ),
                new JSMap.Entry<Replacement>("td",
                    new Replacement().after(BrowserEnvironment.window.document.createTextNode(" ")) ),
                new JSMap.Entry<Replacement>("th",
                    new Replacement().after(BrowserEnvironment.window.document.createTextNode(" ")) ),
                new JSMap.Entry<Replacement>("h1", new Replacement().after(dojo.create("br", null)) ),
                new JSMap.Entry<Replacement>("h2", new Replacement().after(dojo.create("br", null)) ),
                new JSMap.Entry<Replacement>("h3", new Replacement().after(dojo.create("br", null)) ),
                new JSMap.Entry<Replacement>("h4", new Replacement().after(dojo.create("br", null)) ),
                new JSMap.Entry<Replacement>("h5", new Replacement().after(dojo.create("br", null)) ),
                new JSMap.Entry<Replacement>("p", new Replacement().after(dojo.create("br", null)) ),
                new JSMap.Entry<Replacement>("div", new Replacement().after(dojo.create("br", null)) )
                });
        private Element _root;
        private String[] _elemWhiteList;
        private String[] _attrWhiteList;
        private JSMap<Replacement> _rules;

        public RemovalVisitor(Element root, String[] tags, String[] attrs, JSMap<Replacement> rules) {
            _root = root;
            // Caller-supplied lists extend the defaults, and a null list falls back to the
            // defaults alone.
            _elemWhiteList = tags == null ? ELEMENT_WHITE_LIST : (String[]) JSArrays.concat(ELEMENT_WHITE_LIST, tags, new String[0][]);
            _attrWhiteList = attrs == null ? ATTRIBUTE_WHITE_LIST : (String[]) JSArrays.concat(ATTRIBUTE_WHITE_LIST, attrs, new String[0][]);
            _rules = rules == null ? ELEMENT_REPLACEMENTS : new JSMap<Replacement>(ELEMENT_REPLACEMENTS, rules);
        }


        public boolean leaveCommentNode(Comment comment, Object arg) {
            // Remove comments.
            comment.parentNode.removeChild(comment);
            return true;
        }


        @Override
        public boolean leaveElementNode(Element element, Object arg) {
            // The container div is never filtered. An element that is already detached has no
            // parent left to modify.
            if (element == _root || element.parentNode == null) {
                return true;
            }

            // filterElement returns null when the element was removed or unwrapped. Attributes are
            // therefore filtered only on a kept element or on its replacement.
            element = filterElement(element);
            if (element != null) filterAttributes(element);

            return true;
        }

        private Element filterElement(Element element) {
            String tagName = element.tagName.toLowerCase();
            // Complete removal is checked before the whitelist, so adding "script" through
            // addAllowedTags still does not keep it.
            if (JSArrays.indexOf(COMPLETE_REMOVALS, element.tagName.toLowerCase()) > -1) {
                element.parentNode.removeChild(element);
                return null;
            }
            if (JSArrays.indexOf(_elemWhiteList, tagName) == -1) {
                // remove
                Element result = null;
                Replacement replacement = (Replacement) _rules.get(tagName);
                // The before node goes in ahead of the element. For example, an li ends up as "• "
                // followed by its former children.
                if (replacement != null && replacement.before != null) {
                    dojo.place(replacement.before.cloneNode(true), (HTMLElement)element, dojo.Position.before);
                }
                Node parent = element.parentNode;
                Node previous = null;
                NodeList children = element.childNodes;
                if (replacement != null && replacement.withNode != null) {
                    // replace tag with another tag entirely
                    result = (Element) replacement.withNode.cloneNode(true);
                    NamedNodeMap attributes = element.attributes;
                    for (int i = 0; i < attributes.length; i++) {
                        dojo.attr(result, attributes.item(i).nodeName, attributes.item(i).nodeValue);
                    }
                    // childNodes is live, so each appendChild moves item 0 out of the element. The
                    // loop ends when the element is empty.
                    while (children.length > 0) {
                        result.appendChild(children.item(0));
                    }
                    previous = result;
                    dojo.place(result, element, dojo.Position.replace);
                } else {
                    // drop tag
                    while (children.length > 0) {
                        // Inserting each first child before the element moves all children out
                        // while keeping their order.
                        parent.insertBefore(children.item(0), element);
                    }
                    // Once the children are moved, previousSibling is the last moved child, or
                    // whatever preceded the element if it had no children.
                    previous = element.previousSibling;
                    parent.removeChild(element);
                }
                if (replacement != null && replacement.after != null) {
                    // dedupe br elements
                    if (previous == null) {
                        // With no previous node (the element was the parent's first child and was
                        // empty), the after node is appended at the end of the parent.
                        dojo.place(replacement.after.cloneNode(true), parent, dojo.Position.last);
                    } else if (previous.nodeName != replacement.after.nodeName ||
                               previous.nodeValue != replacement.after.nodeValue) {
                        dojo.place(replacement.after.cloneNode(true), previous, dojo.Position.after);
                    }
                }
                // Null for a dropped element, and the new node for a replaced one.
                return result;
            } else {
                return element;
            }
        }

        private void filterAttributes(Element element) {
            if (element.parentNode == null) { return; }
            NamedNodeMap attributes = element.attributes;
            // attributes is live, so removing one shifts the next attribute into index i. i
            // advances only when nothing was removed or the removal did not shrink the map, which
            // also keeps the loop from spinning forever.
            for (int i = 0; attributes.length > i; ) {
                Node attribute = attributes.item(i);
                String attributeName = attribute.nodeName.toLowerCase();
                if (JSArrays.indexOf(_attrWhiteList, attributeName) == -1
                        || (attributeName.equals("href") && _isScriptUrl(attribute.nodeValue))) {
                    int size = attributes.length;
                    element.removeAttributeNode((Attr)(Object)attribute);
                    if (size == attributes.length) {
                        i++;
                    }
                } else {
                    i++;
                }
            }
        }

        private static boolean _isScriptUrl(String value) {
            if (value == null) {
                return false;
            }
            // Keeps only characters above the space character, which drops whitespace and control
            // characters anywhere in the value, then lowercases the result. For example, "
            // Java\tScript:x" becomes "javascript:x" and matches. A null value counts as not a
            // script URL.
            String normalized = "";
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c > ' ') {
                    normalized += c;
                }
            }
            normalized = normalized.toLowerCase();
            return normalized.indexOf("javascript:") == 0 || normalized.indexOf("vbscript:") == 0;
        }
    }

    /**
     * Rule for one tag name. Any of the three nodes may be null, and filterElement checks each one
     * before use.
     */
    public static class Replacement {
        public Node before;
        public Node after;
        public Node withNode;

        /**
         * Chaining setters with no Java body. Each returns the Replacement so that calls can be
         * chained, as in ELEMENT_REPLACEMENTS.
         */
        public native Replacement before(Node before);
        public native Replacement after(Node after);
        public native Replacement withNode(Node withNode);
    }
}
