/*
 * Walks a schema's element declarations depth-first through their content models, with hooks at
 * each element, particle and model group. From each declaration it enters a complex type's
 * particle, resolves named model groups, descends into nested groups and follows locally declared
 * child elements in list order.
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
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;

public class AbstractXSDElementDeclVisitor {

    public void visitSchema(XSDSchema schema) {
        // A null schema is ignored and yields no visits.
        if (schema != null) {
            List<XSDElementDeclaration> elementDeclarations = schema.getElementDeclarations();
            for (Iterator<XSDElementDeclaration> iter = elementDeclarations.iterator(); iter.hasNext();) {
                XSDElementDeclaration declaration = iter.next();
                visitElementDeclaration(declaration);
            }
        }
    }
    
	public void visitElementDeclaration(XSDElementDeclaration declaration) {
	    XSDTypeDefinition type = declaration.getType();
	    // Simple types, and complex types whose content is not a particle, end the descent here.
	    if (type instanceof XSDComplexTypeDefinition) {
	        XSDComplexTypeDefinition complexType = (XSDComplexTypeDefinition)type;
	        XSDComplexTypeContent content = complexType.getContent();
	        if (content instanceof XSDParticle) {
	            XSDParticle particle = (XSDParticle)content;
	            visitParticle(particle);
	        }
	    }
    }
	    
	public void visitParticle(XSDParticle particle) {
	    XSDParticleContent particleContent = particle.getContent(); 
	    if (particleContent instanceof XSDModelGroupDefinition) {
	        XSDModelGroupDefinition groupDefn = (XSDModelGroupDefinition)particleContent;
	        // A group reference is first resolved to its definition, so the referenced group's
	        // particles are the ones walked.
	        XSDModelGroupDefinition resolved = groupDefn
					.getResolvedModelGroupDefinition();
	        XSDModelGroup modelGroup = resolved.getModelGroup();
	        visitModelGroup(modelGroup);
	    } else if (particleContent instanceof XSDElementDeclaration) {
	        XSDElementDeclaration decl = (XSDElementDeclaration)particleContent;
	        // Element references are not followed, so only elements declared in place are
	        // descended into. Wildcards are skipped.
	        if (!decl.isElementDeclarationReference()) {
	        	visitElementDeclaration((XSDElementDeclaration)particleContent);
	        }
	    } else if (particleContent instanceof XSDModelGroup) {
	        XSDModelGroup modelGroup = (XSDModelGroup)particleContent;
	        visitModelGroup(modelGroup);
	    }
    }
	
    public void visitModelGroup(XSDModelGroup group) {
        List<XSDParticle> particles = group.getParticles();
        for (Iterator<XSDParticle> iter = particles.iterator(); iter.hasNext();) {
            XSDParticle particle = iter.next();
            visitParticle(particle);
        }
    }

}
