/*
 * Matches a flat list of child element names against an XSD content model by walking particles,
 * model groups and element declarations recursively. Shared state is a stack of ValidatorContext
 * frames, each holding the next tag index and a match flag. A pushed frame starts at the enclosing
 * frame's index, and a parent copies a child's index back only on success, so failed branches
 * consume no tags. The tag list must be set, the stack reset and a frame pushed before visiting,
 * because visitors write into the current frame.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.eclipse.xsd.XSDCompositor;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDParticleContent;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;

/*
 * Limited validator that matches a list of child element tags against
 * the particles and model groups of an XSD type's element content.
 */
public class XSDConstraintValidator {

	/**
	 * One frame of the walk: the index of the next tag to match and whether the construct visited
	 * in this frame matched.
	 */
	protected static class ValidatorContext {
		int fCurrentTagPosition;
		boolean fResult;

		ValidatorContext(int tagPosition) {
			fCurrentTagPosition = tagPosition;
			fResult = true;
		}
	}

	private List fElementTagList;
	private Stack fContextStack;

	public boolean validate(XSDTypeDefinition typeDefinition, List childElementTagList) {
		return false;
	}

	protected void resetStack() {
		fContextStack = new Stack();
	}

	protected List getElementTagList() {
		return fElementTagList;
	}

	protected void setElementTagList(List tagList) {
		fElementTagList = tagList;
	}

	protected ValidatorContext getCurrentContext() {
		return !fContextStack.isEmpty() ? (ValidatorContext)fContextStack.peek() : null;
	}

	/**
	 * The new frame starts at the enclosing frame's tag index, or at 0 on an empty stack, and
	 * starts out as a match.
	 */
	protected ValidatorContext pushContext() {
		ValidatorContext current = getCurrentContext();
		int position = ((current == null) ? 0 : current.fCurrentTagPosition);
		return (ValidatorContext)fContextStack.push(new ValidatorContext(position));
	}

	protected ValidatorContext popContext() {
		return (ValidatorContext)fContextStack.pop();
	}

	/**
	 * Repeats the content while maxOccurs allows it (-1 is treated as no limit), while every
	 * repetition matches and while tags remain, then requires at least minOccurs repetitions.
	 * Example: tags [a, a] with element a, min 1 and max -1 give two matches, the loop stops at
	 * the end of the list, occurs is 2, and the index moves to 2.
	 */
	protected void visitParticle(XSDParticle particle) {
		ValidatorContext particleContext = getCurrentContext();
		int maxOccurs = particle.getMaxOccurs();
		int minOccurs = particle.getMinOccurs();
		XSDParticleContent content = particle.getContent();
		int occurs;

		ValidatorContext contentContext = pushContext();

		if (content instanceof XSDModelGroupDefinition) {
			visitModelGroupDefinition((XSDModelGroupDefinition)content);
		} else if (content instanceof XSDElementDeclaration) {
			for (occurs = 0; ((maxOccurs == -1) || (occurs < maxOccurs)) && contentContext.fResult && (contentContext.fCurrentTagPosition < getElementTagList().size()); occurs++) {
				visitElementDeclaration((XSDElementDeclaration)content);
				if (contentContext.fResult) {
					contentContext.fCurrentTagPosition++;
				}
			}
			particleContext.fResult = (contentContext.fResult && (occurs >= minOccurs));
		} else if (content instanceof XSDModelGroup) {
			for (occurs = 0; ((maxOccurs == -1) || (occurs < maxOccurs)) && contentContext.fResult && (contentContext.fCurrentTagPosition < getElementTagList().size()); occurs++) {
				visitModelGroup((XSDModelGroup)content);
			}
			particleContext.fResult = (contentContext.fResult && (occurs >= minOccurs));
		}

		popContext();

		// Copying the index back only on success leaves the parent at its starting tag when the
		// particle fails.
		if (particleContext.fResult) {
			particleContext.fCurrentTagPosition = contentContext.fCurrentTagPosition;
		}
	}

	/**
	 * Any compositor other than choice or sequence is treated as an all group.
	 */
	protected void visitModelGroup(XSDModelGroup group) {
		XSDCompositor compositor = group.getCompositor();

		if (compositor.equals(XSDCompositor.CHOICE_LITERAL))
			visitChoiceGroup(group);
		else if (compositor.equals(XSDCompositor.SEQUENCE_LITERAL))
			visitSequenceGroup(group);
		else
			visitAllGroup(group);
	}

	/**
	 * Each outer pass tries the particles in order and consumes one tag with the first element
	 * particle whose name matches. A pass that consumes nothing, a non-element particle, or a
	 * second match of the same particle fails the group. allOptional is updated only for particles
	 * reached in some pass and stays true when no pass runs, for example with an empty tag list;
	 * when it stays true, the result is forced to a match.
	 */
	protected void visitAllGroup(XSDModelGroup group) {
		boolean allOptional = true;
		ValidatorContext allContext = getCurrentContext();
		List particles = group.getParticles();
		Set matchedParticles = new HashSet();

		while (allContext.fResult && (matchedParticles.size() <= particles.size()) && (allContext.fCurrentTagPosition < getElementTagList().size())) {
			int startTagPosition = allContext.fCurrentTagPosition;
			for (Iterator iterator = particles.iterator(); iterator.hasNext();) {
				XSDParticle particle = (XSDParticle)iterator.next();
				boolean isOptional = (particle.getMinOccurs() == 0);
				if (!isOptional && allOptional) {
					allOptional = false;
				}
				ValidatorContext particleContext = pushContext();
				try {
					XSDParticleContent content = particle.getContent();
					if (!(content instanceof XSDElementDeclaration)) {
						allContext.fResult = false;
						continue; //	Don't handle complex.
					}
					visitElementDeclaration((XSDElementDeclaration)content);
					if (!particleContext.fResult) {
						continue;
					}
					if (matchedParticles.contains(particle)) {
						allContext.fResult = false;
						continue; //	This is an error, as we've already matched this particle.
					}
					allContext.fCurrentTagPosition++;
					matchedParticles.add(particle);
				} finally {
					popContext();
				}
				// Reached only after a successful match, so the next pass starts again from the
				// first particle. Every continue skips it and tries the next particle.
				break;
			}
			// Example: tag [x] with particles a and b. Neither matches, the index stays 0, and the
			// group fails.
			if (allContext.fCurrentTagPosition == startTagPosition) {
				allContext.fResult = false;
			}
		}
		allContext.fResult = allOptional || allContext.fResult;
	}

	/**
	 * Visits particles in order while tags remain. A failed particle with minOccurs 0 is passed
	 * over without consuming tags, while any other failure fails the sequence at once.
	 */
	protected void visitSequenceGroup(XSDModelGroup group) {
		ValidatorContext sequenceContext = getCurrentContext();

		for (Iterator iter = group.getParticles().iterator(); iter.hasNext() && (sequenceContext.fCurrentTagPosition < getElementTagList().size());) {
			XSDParticle particle = (XSDParticle)iter.next();
			// This extra frame isolates the particle. visitParticle writes its result and index
			// into the frame, and the frame is still read through this reference after it is
			// popped.
			ValidatorContext particleContext = pushContext();
			visitParticle(particle);
			popContext();
			if (!particleContext.fResult && (particle.getMinOccurs() != 0)) {
				sequenceContext.fResult = false;
				return;
			}
			// After an optional particle fails, its frame still holds the starting index, so
			// nothing is consumed.
			sequenceContext.fCurrentTagPosition = particleContext.fCurrentTagPosition;
		}
		sequenceContext.fResult = true;
	}

	/**
	 * The first alternative that matches wins and its index is adopted; later alternatives are not
	 * tried. If none matches, the choice fails and keeps its index.
	 */
	protected void visitChoiceGroup(XSDModelGroup group) {
		ValidatorContext choiceContext = getCurrentContext();
		List particles = group.getParticles();

		for (Iterator iter = particles.iterator(); iter.hasNext();) {
			XSDParticle particle = (XSDParticle)iter.next();
			ValidatorContext particleContext = pushContext();
			visitParticle(particle);
			popContext();
			if (particleContext.fResult) {
				choiceContext.fResult = true;
				choiceContext.fCurrentTagPosition = particleContext.fCurrentTagPosition;
				return;
			}
		}
		choiceContext.fResult = false;
	}

	/**
	 * A group reference is resolved to its target definition before the referenced group is
	 * visited.
	 */
	protected void visitModelGroupDefinition(XSDModelGroupDefinition definition) {
		XSDModelGroupDefinition modelGroup = definition.getResolvedModelGroupDefinition();
		visitModelGroup(modelGroup.getModelGroup());
	}

	protected void visitSimpleTypeDefinition(XSDSimpleTypeDefinition definition) {
		getCurrentContext().fResult = false;
	}

	/**
	 * Sets only the match flag, by comparing the resolved declaration's name with the tag at the
	 * current index; callers advance the index. Callers must keep the index inside the list, as
	 * the loops in visitParticle and visitAllGroup do.
	 */
	protected void visitElementDeclaration(XSDElementDeclaration elementDecl) {
		XSDElementDeclaration element = elementDecl.getResolvedElementDeclaration();
		ValidatorContext elementContext = getCurrentContext();

		elementContext.fResult = element.getName().equals(getElementTagList().get(elementContext.fCurrentTagPosition));
	}
}
