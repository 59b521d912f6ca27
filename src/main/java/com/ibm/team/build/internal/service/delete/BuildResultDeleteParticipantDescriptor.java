/*
 * Reads the configuration element of one build result delete participant extension. It keeps the
 * required id attribute and the descriptor built from an extensionService child, which is typed to
 * IBuildResultDeleteParticipant. Equality and hashing depend only on the id, so descriptors from
 * different elements with the same id count as one.
 */
package com.ibm.team.build.internal.service.delete;

import com.ibm.team.build.service.delete.IBuildResultDeleteParticipant;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class BuildResultDeleteParticipantDescriptor extends AbstractElementDescriptor implements IBuildResultDeleteParticipantDescriptor {
	
	/**
	 * Stays null until processChild meets an extensionService child; if several such children
	 * appear, the last one wins.
	 */
	private IExtensionServiceElementDescriptor<IBuildResultDeleteParticipant> fExtensionServiceElementDescriptor;
	
	private String fIdAttribute;

	protected BuildResultDeleteParticipantDescriptor(IConfigurationElement element) {
		super(element, "buildResultDeleteParticipant"); //$NON-NLS-1$
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		// checkElement tests this field, so it needs initialize to have stored the id first.
		fIdAttribute = getAttribute("id"); //$NON-NLS-1$
	}
	
	@Override
	protected void checkElement() {
		super.checkElement();
		checkAttributeIsSet(fIdAttribute, "id"); //$NON-NLS-1$
	}
	
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// The name match ignores case, so "ExtensionService" is accepted too; any other child goes
		// to the base class handling.
		if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			fExtensionServiceElementDescriptor = (IExtensionServiceElementDescriptor<IBuildResultDeleteParticipant>) new ExtensionServiceElementDescriptor(child, IBuildResultDeleteParticipant.class);
		} else {
			super.processChild(child);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Matches equals: descriptors with the same id hash alike whatever their extension
		// service.
		return fIdAttribute.hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact class is compared, so a subclass instance never equals a base instance, even
		// with the same id.
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		/* OK to cast since the class check above succeeded */
		BuildResultDeleteParticipantDescriptor other = (BuildResultDeleteParticipantDescriptor) obj;
		if (!fIdAttribute.equals(other.fIdAttribute)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.service.delete.IBuildResultDeleteParticipantDescriptor#getId()
	 */
	public String getId() {
		return fIdAttribute;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.service.delete.IBuildResultDeleteParticipantDescriptor#getExtensionServiceElementDescriptor()
	 */
	public IExtensionServiceElementDescriptor<IBuildResultDeleteParticipant> getExtensionServiceElementDescriptor() {
		// This is null when no extensionService child was processed.
		return fExtensionServiceElementDescriptor;
	}

}
