/*
 * Jena view of a members collection that links each member through jp06_member statements.
 * setMembers brings members from other models or other implementations into this model before
 * linking them, and copy reuses it to take the members of any Members object.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.List;

public class MembersResource extends ProcessResourceImpl implements Members {
	public static Implementation factory = new Implementation() {
	
		@Override
		public EnhNode wrap(Node n, EnhGraph eg) {
            // Accepts URI and blank nodes only; anything else throws.
            if (canWrap(n, eg)) {
                return new MembersResource(n, eg);
            } else {
                throw new RuntimeException("Cannot convert node " + n.toString() + " to MembersResource"); //$NON-NLS-1$ //$NON-NLS-2$
            }
		}
		
		@Override
        public boolean canWrap(Node node, EnhGraph eg) {
            // node will have a uri or a blank
            if (node.isURI() || node.isBlank()) {
                return true;
            } else {
                return false;
            }
        }
	};
	
	public MembersResource(Node n, EnhGraph eg) {
        super(n, eg);
    }

	@Override
	public List<Member> getMembers() {
		// Lists the jp06_member objects in this model, each viewed as Member through the factory
		// ProcessModel registers.
		return getProcessModel().listObjectsOfProperty(this, LPASchema.jp06_member, Member.class);		
	}

	/**
	 * Appends to the collection; existing jp06_member links are left in place.
	 */
	public void setMembers(List<Member> members) {
		for (Member member : members) {
			if(!(member instanceof MemberResource)){
				// Rebuild the member as a MemberResource of this model
				member = getProcessModel().createMember(null).copy(member);
			}
			// When the member lives in another model, all statements of that model are added here
			// so the member's properties travel with it.
			if(!getModel().equals(member.getModel())){
				getModel().add(member.getModel());
			}
			addProperty(LPASchema.jp06_member, member);
		}
	}

	@Override
	public <T extends ProcessResource> T copy(T from) {
		if(from instanceof Members){
			Members fromT = (Members) from;
			setMembers(fromT.getMembers());
		}
		return (T) this;
	}	

}
