package com.ibm.team.scm.client;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IPublicScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.dto.ContributorDeferringScope;
import com.ibm.team.scm.common.internal.dto.PrivateScope;
import com.ibm.team.scm.common.internal.dto.ProcessAreaScope;
import com.ibm.team.scm.common.internal.dto.PublicScope;

/**
 * The visibility of an item.
 */
public class Visibility {

	private final VisibilityEnum viz;
	private final IProjectAreaHandle scope;
	private final IReadScope readScope;
	
	/**
	 * Public visibility.
	 */
	public static final Visibility PUBLIC= new Visibility(VisibilityEnum.PUBLIC_TO_ALL, null);
	
	/**
	 * Private visibility.
	 */
	public static final Visibility PRIVATE= new Visibility(VisibilityEnum.PRIVATE_TO_OWNER, null);
	
	/**
	 * Creates a visibility of the given kind. A protected visibility defers read access
	 * to the contributors of the given project area.
	 */
	public Visibility(VisibilityEnum viz, IProjectAreaHandle projectArea) {
		this.viz = viz;
		this.scope = projectArea;

		// Only these three kinds build a new read scope. Any other kind, including null, leaves
		// readScope null, and projectArea is only applied for PROTECTED.
		if (viz == VisibilityEnum.PRIVATE_TO_OWNER) {
			readScope = IReadScope.FACTORY.createPrivateScope();
		} else if (viz == VisibilityEnum.PUBLIC_TO_ALL) {
			readScope = IReadScope.FACTORY.createPublicScope();
		} else if (viz == VisibilityEnum.PROTECTED) {
			IContributorDeferringScope scope = IReadScope.FACTORY.createContributorDeferringScope();
			scope.setScope(projectArea);
			readScope = scope;
		} else {
			readScope = null;
		}
	}

	/**
	 * Creates a visibility from an existing read scope.
	 */
	public Visibility(IReadScope readScope) {
		// The kind is derived from the concrete scope class. Any other scope type, or null, gives
		// a null kind and null project area, but the scope itself is still kept and drives
		// toString and equals.
		if (readScope instanceof PrivateScope) {
			viz = VisibilityEnum.PRIVATE_TO_OWNER;
			scope = null;
		} else if (readScope instanceof PublicScope) {
			viz = VisibilityEnum.PUBLIC_TO_ALL;
			scope = null;
		} else if (readScope instanceof ContributorDeferringScope) {
			viz = VisibilityEnum.PROTECTED;
			// The cast requires the deferring scope to hold a project area handle; any other
			// handle type throws ClassCastException.
			scope = (IProjectAreaHandle) ((ContributorDeferringScope) readScope).getScope();
		} else {
			viz = null;
			scope = null;
		}
		this.readScope = readScope;
	}
	
	/**
	 * Get the visibility policy.
	 */
	public VisibilityEnum getVisibility() {
		return viz;
	}
	
	/**
	 * Get the project area scope.
	 */
	public IProjectAreaHandle getProjectAreaScope() {
		return scope;
	}

	/**
	 * Get the read scope.
	 */
	public IReadScope getReadScope() {
		return readScope;
	}
	
	//
	// Object
	//

	public boolean equals(Object obj) {
		if (!(obj instanceof Visibility))
			return false;
		Visibility that = (Visibility) obj;
	
		// visibilities with different types aren't equal
		if (this.getVisibility() != that.getVisibility())
			return false;
		
		// visibilities pointing at different process areas aren't equal
		if (this.getProjectAreaScope() != null &&
				!this.getProjectAreaScope().sameItemId(that.getProjectAreaScope()))
			return false;
		
		// Two visibilities without read scopes are equal once kind and project area match.
		if (this.getReadScope() == null) {
			if (that.getReadScope() == null) 
				return true;
			return false;
		}
		
		// read scopes with different types aren't equal
		if (!getReadScope().getClass().equals(that.getReadScope().getClass()))
			return false;
		
		// compare scopes for instances that have them
		if (this.getReadScope() instanceof ContributorDeferringScope) {
			ContributorDeferringScope c1 = (ContributorDeferringScope) this.getReadScope();
			ContributorDeferringScope c2 = (ContributorDeferringScope) that.getReadScope();
			// A null scope only equals another null scope; otherwise the item ids decide.
			if (c1.getScope() == null) 
				if (c2.getScope() == null) 
					return true;
				else return false;
			else
				return c1.getScope().sameItemId(c2.getScope());
			
		}
		else if (this.getReadScope() instanceof ProcessAreaScope) {
			ProcessAreaScope c1 = (ProcessAreaScope) this.getReadScope();
			ProcessAreaScope c2 = (ProcessAreaScope) that.getReadScope();
			if (c1.getProcessArea() == null) 
				if (c2.getProcessArea() == null) 
					return true;
				else return false;
			else
				return c1.getProcessArea().sameItemId(c2.getProcessArea());
		}
		
		// if the scope has no state, comparing them by class alone is sufficient
		return true;
	}
	
	public String toString() {
		
		// A present read scope decides the text before the kind is consulted. Deferring and
		// process area scopes share the same message.
		if (this.readScope != null) {
			if (this.readScope instanceof IPrivateScope) { 
				return Messages.Visibility_0; 
			}
			
			if (this.readScope instanceof IPublicScope) {
				return Messages.Visibility_1;
			}
			
			if (this.readScope instanceof IContributorDeferringScope) {
				return Messages.Visibility_2;
			}
			
			if (this.readScope instanceof IProcessAreaScope) {
				return Messages.Visibility_2;
			}
			
			if (this.readScope instanceof ITeamAreaPrivateScope) {
				return Messages.Visibility_TEAM_PRIVATE;
			}
			
			return Messages.Visibility_3;
		}
		
		
		// handle other visibility types 
		
		if (viz == VisibilityEnum.PRIVATE_TO_OWNER) {
			return Messages.Visibility_0; 
		} 
		
		if (viz == VisibilityEnum.PUBLIC_TO_ALL) {
			return Messages.Visibility_1;
		} 
		
		if (viz == VisibilityEnum.PROTECTED) {
			return Messages.Visibility_2;
		} 
		

		// Reached for a null kind or one with no message of its own.
		return Messages.Visibility_3;	
	}
	
}
