/*
 * Extends the XML path indexer so that repeating parts of a document become subjects of their own.
 * Each match of the secondary-resource path gets a subject URI made of the resource URI, "#" and a
 * fragment identifier, taken either from a named attribute or from the element's XPath. When the
 * rule names a separate element, that element forms a property group nested inside the base
 * element, and the secondary rules are built relative to it. startElement returns, for each
 * element, the rules to match beneath it. fragmentIdentifier is shared state: it is set at the
 * base element and read when the subject URI is built.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.app.xml.xtree.XmlPath;
import com.ibm.team.jrs.IIndexDescription;
import com.ibm.team.jrs.IXMLSchema;

import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public class SecondaryResourceIndexer extends XmlPathIndexer {

    protected XmlPath propertyGroupMatchRule;
    protected List<XmlPath> propertyGroupMatchRuleAsList;
    /**
     * Set at each base element and kept until the next one; null when the identifier attribute is
     * absent.
     */
    protected String fragmentIdentifier;
    
//  Indicates that the secondaryResource is an attribute.    
    protected boolean isIdentifierAnAttribute;
    protected String idAttributeName;
    
    public SecondaryResourceIndexer(XmlIndexExtractor handler, IXMLSchema schema, IIndexDescription indexdesc) {
        super(handler, schema, indexdesc);
    }
    
    protected void initialize() {
        // Order matters: the property-group rule must exist before createSecondaryRules runs,
        // because the overridden createSecondaryPath builds secondary paths relative to it.
        createBaseRule();
        createPropertyGroupMatchRule();
        createSecondaryRules();
   
        // For the secondary resource "item/@id" the identifier is the attribute "id"; a path with
        // no "@" makes the identifier the element's XPath.
        int attrIndex = indexRule.getSecondaryResource().indexOf("@");
        if (attrIndex > 0) {
            isIdentifierAnAttribute = true;
            idAttributeName = indexRule.getSecondaryResource().substring(attrIndex+1);
        }
    }
    
    protected void createPropertyGroupMatchRule() {
        if (isPropertyGroupRule()) {
            // Calls the superclass version directly, because the override here would build on
            // propertyGroupMatchRule, which is still null at this point.
            propertyGroupMatchRule = super.createSecondaryPath(indexRule.getElement());
            propertyGroupMatchRuleAsList = Collections.singletonList(propertyGroupMatchRule);
        }
    }
    
    public List<XmlPath> startElement(String pathName, String localName, String namespaceUri, Attributes attributes) {
        List<XmlPath> ret = null;
        if (propertyGroupMatchRule != null) {
            // we should only match if there is a FragmentId
            if (pathName.equals(propertyGroupMatchRule.getAlternateName())) {
                // Reaching the property group element hands over the secondary rules so that its
                // children can be matched.
                recordLocation(localName, namespaceUri);  
                if (secondaryMatchRules == null) ret = XmlPathIndexer.EMPTY_RULES;
                else                             ret = secondaryMatchRules;
            }
            else if (pathName.equals(baseRule.getAlternateName())) {
                recordLocation(localName, namespaceUri);
                setFragmentIdentifer(attributes);
                
                // With an attribute identifier, an element that lacks the attribute is not
                // searched any further.
                if (isIdentifierAnAttribute) {                    
                    if (fragmentIdentifier != null) ret = propertyGroupMatchRuleAsList;
                    else                            ret = XmlPathIndexer.EMPTY_RULES;
                }
                // If the fragment identifier is not an attribute then we match the property group immediately
                // if we will never have a fragment identifier..otherwise we get stuck in the unmatched code    
                else {
                    ret = propertyGroupMatchRuleAsList;
                }
            }
            else {
                ret = XmlPathIndexer.EMPTY_RULES;
            }
        }
        else {
            ret = super.startElement(pathName, localName, namespaceUri, attributes);
            // Without a property group, a base element that has no fragment identifier is cut off
            // with no rules.
            if (pathName.equals(baseRule.getAlternateName()) ) {
                setFragmentIdentifer(attributes);
                if (fragmentIdentifier == null) ret = XmlPathIndexer.EMPTY_RULES;
            }
        }
         
        return ret;
    }
    
    protected void setFragmentIdentifer(Attributes attributes) {
        if (isIdentifierAnAttribute) {
            String bestCandidate = null;
            // A namespaced attribute whose URI equals the schema namespace wins over a plain one.
            // With id="a" and s:id="b", where s is bound to the schema namespace, the identifier
            // is "b". If no attribute matches, the identifier becomes null.
            for (int i=0; i<attributes.getLength(); i++) {
                String currentName = attributes.getLocalName(i);
                if (currentName.equals(idAttributeName)) {
                    if (bestCandidate == null) bestCandidate = attributes.getValue(i);
                    else if(attributes.getURI(i) != null && attributes.getURI(i).equals(indexSchema.getNamespace())) {
                        bestCandidate = attributes.getValue(i);
                    }
                }
            }
            fragmentIdentifier = bestCandidate;
            return;
        }
        // It's an element not an attribute
        fragmentIdentifier = xmlIndexExtractor.xpathToCurrent();
    }
    
    protected XmlPath getBaseRule(IIndexDescription indexRule)
    {
        String path = indexRule.getSecondaryResource();
        int attrIndex = path.indexOf("@");
        // Drops the "@", the attribute name and the character before the "@": "item/@id" becomes
        // "item".
        if (attrIndex >=0) path = path.substring(0, attrIndex -1);
        return createXmlPath(path);
    }
    
    protected String getPropertyGroupPathName() {
        if (isPropertyGroupRule()) return propertyGroupMatchRule.getAlternateName();
        else return null;
    }

    protected String getSubjectUri() {
        return super.getSubjectUri() + '#' + fragmentIdentifier;
    }
    
    protected XmlPath createSecondaryPath(String xpath) {
        if (isPropertyGroupRule()) {
            // Secondary paths hang below the property group element, with "*" as the extra
            // argument, and their alternate names come from the xpath.
            XmlPath newPath = new XmlPath(propertyGroupMatchRule, xpath, "*");
            newPath.setAlternateName(generateAlternateName(xpath));
            return newPath;
        }
        return super.createSecondaryPath(xpath);
        
    }
    
    protected boolean isPropertyGroupRule() {
        // Property-group mode applies only when an element is set and differs from the
        // secondary-resource path.
        if (indexRule.getElement() == null || indexRule.getElement().equals(indexRule.getSecondaryResource())) {
            return false;
        }
        else return true;
    }

}
