/*
 * Walks the attribute declarations that apply to a complex type and hands each attribute use to a
 * hook that subclasses override. Inherited attributes come first, because the walk climbs to the
 * base type before listing the type's own attribute contents. Attribute groups are expanded
 * recursively in place.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import java.util.Iterator;
import java.util.List;

import org.eclipse.xsd.XSDAttributeGroupContent;
import org.eclipse.xsd.XSDAttributeGroupDefinition;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;

@SuppressWarnings("unchecked")
public abstract class AbstractXSDAttributeVisitor {

	public void visitComplexTypeDefinition(XSDComplexTypeDefinition complexTypeDefinition) {
		// The root type is its own root, so the climb stops there. For C derived from B derived
		// from the root, the root's attributes are visited, then B's, then C's.
		if (complexTypeDefinition.getRootTypeDefinition() != complexTypeDefinition) {
			visitComplexTypeDefinition((XSDComplexTypeDefinition)complexTypeDefinition.getBaseTypeDefinition());
		}
		
		List<XSDAttributeGroupContent> attributeContents = complexTypeDefinition.getAttributeContents();
		for (Iterator<XSDAttributeGroupContent> iter=attributeContents.iterator(); iter.hasNext();) {
		    XSDAttributeGroupContent attrGroupContent = iter.next();
		    if (attrGroupContent instanceof XSDAttributeUse) {
		        visitAttributeUse((XSDAttributeUse)attrGroupContent);
		    } else {
		        // Any content that is not an attribute use is taken to be an attribute group
		        // definition.
		        visitAttributeGroupDefinition((XSDAttributeGroupDefinition)attrGroupContent);
		    }
	    }
	}
	
	public void visitAttributeGroupDefinition(XSDAttributeGroupDefinition attrGroupDefinition) {
	    List<XSDAttributeGroupContent> contents = attrGroupDefinition.getContents();
		for (Iterator<XSDAttributeGroupContent> iter=contents.iterator(); iter.hasNext();) {
		    XSDAttributeGroupContent groupContent = iter.next();
		    if (groupContent instanceof XSDAttributeUse) {
		        visitAttributeUse((XSDAttributeUse)groupContent);
		    } else {
		        visitAttributeGroupDefinition((XSDAttributeGroupDefinition)groupContent);
		    }
	    }
    }

	
	public void visitAttributeUse(XSDAttributeUse attributeUse) {
	}
}
