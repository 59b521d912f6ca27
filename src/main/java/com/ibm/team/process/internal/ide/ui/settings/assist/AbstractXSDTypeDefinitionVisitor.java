/*
 * Walks the type structure under a type definition, sending simple types, complex content,
 * particles, model groups, element declarations and wildcards to overridable hooks. Complex types
 * are entered through their content and particles are split by content kind. Named groups are
 * resolved before their particles are walked, and an element declaration leads on to its named
 * type, so the walk continues through element types. The simple-type and wildcard hooks do nothing
 * by default.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import java.util.Iterator;
import java.util.List;

import org.eclipse.xsd.XSDComplexTypeContent;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDParticleContent;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.XSDWildcard;

@SuppressWarnings("unchecked")
public abstract class AbstractXSDTypeDefinitionVisitor {	
	
	
	/**
	 * Other type definition kinds, and null, fall through without a visit.
	 */
	public void visitTypeDefinition(XSDTypeDefinition typeDefinition) {
		if (typeDefinition instanceof XSDSimpleTypeDefinition) {
			visitSimpleTypeDefinition((XSDSimpleTypeDefinition) typeDefinition);
		} else if (typeDefinition instanceof XSDComplexTypeDefinition) {
			visitComplexTypeDefinition((XSDComplexTypeDefinition) typeDefinition);
		}
	}
	
	protected void visitComplexTypeDefinition(XSDComplexTypeDefinition definition) {
		XSDComplexTypeContent complexTypeContent = definition.getContent();
		// Simple content goes to the simple-type hook and particle content to visitParticle.
		if (complexTypeContent instanceof XSDSimpleTypeDefinition)
			visitSimpleTypeDefinition((XSDSimpleTypeDefinition) complexTypeContent);
		else if (complexTypeContent instanceof XSDParticle)
			visitParticle((XSDParticle) complexTypeContent);
	}
	
	protected void visitParticle(XSDParticle particle) {
		XSDParticleContent content = particle.getContent();
		if (content instanceof XSDModelGroupDefinition) {
		    visitModelGroupDefinition((XSDModelGroupDefinition)content);
		} else if (content instanceof XSDElementDeclaration) {
	    	visitElementDeclaration((XSDElementDeclaration)content);
	    } else if (content instanceof XSDModelGroup) {
	        visitModelGroup((XSDModelGroup)content);
	    } else if (content instanceof XSDWildcard) {
	        visitWildcard((XSDWildcard)content);
	    }	            
    }
	
	protected void visitWildcard(XSDWildcard wildcard) {
	    
    }

    protected void visitModelGroup(XSDModelGroup group) {
        List<XSDParticle> particles = group.getParticles();
        for (Iterator<XSDParticle> iter = particles.iterator(); iter.hasNext();) {
            XSDParticle particle = iter.next();
            visitParticle(particle);
        }
    }

	protected void visitModelGroupDefinition(XSDModelGroupDefinition definition) {
	    // Resolving first lets a group reference reach the model group it names.
	    XSDModelGroupDefinition modelGroup = definition.getResolvedModelGroupDefinition();
	    visitModelGroup(modelGroup.getModelGroup());
	}
	
	protected void visitSimpleTypeDefinition(XSDSimpleTypeDefinition definition) {
		// do nothing
	}
    
	protected void visitElementDeclaration(XSDElementDeclaration elementDecl) {
		// An element with an anonymous type ends the walk here, so its inline content is not
		// visited.
		if (elementDecl.getAnonymousTypeDefinition() != null) {
			// do nothing
			return;
		}
		// find the type
		elementDecl = elementDecl.getResolvedElementDeclaration();
		// The declaration was resolved just above, so for an element reference this is the type of
		// the referenced declaration.
		XSDTypeDefinition typeDefinition = elementDecl.getTypeDefinition();
		visitTypeDefinition(typeDefinition);
	}
}
