/*
 * A Jena-backed Members that keeps each entry as a jp06_member property value of this node. The
 * factory wraps URI and blank nodes only. getMembers reads the entries back typed as Member.
 * setMembers and copy add entries.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.List;

public class MembersResource extends ProcessResourceImpl implements Members {

	public static Implementation factory = new Implementation() {
		@Override
		public EnhNode wrap(Node n, EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new MembersResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to MembersResource");
			}
		}

		@Override
		public boolean canWrap(Node node, EnhGraph eg) {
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
		// Returns the values of the member property viewed as Member, through the process model.
		return getProcessModel().listObjectsOfProperty(this, LPASchema.jp06_member, Member.class);
	}

	/**
	 * Appends and never removes existing members. A Member from another implementation is first
	 * copied into a new MemberResource. When a member lives in a different model, that model's
	 * statements are merged into this one so its properties resolve here.
	 */
	public void setMembers(List<Member> members) {
		for (Member member : members) {
			if (!(member instanceof MemberResource)) {
				member = getProcessModel().createMember(null).copy(member);
			}
			if (!this.getModel().equals(member.getModel())) {
				this.getModel().add(member.getModel());
			}
			addProperty(LPASchema.jp06_member, member);
		}
	}

	@Override
	public <T extends ProcessResource> T copy(T from) {
		// A source that is not a Members adds nothing and returns this.
		if (from instanceof Members) {
			Members fromT = (Members) from;
			this.setMembers(fromT.getMembers());
		}
		return (T) this;
	}
}
