/*
 * Adapts a client Member to a membership within a context. Roles and user are resolved through the
 * application's role and agent lookups, and each result is computed on first call and then cached.
 */
package com.ibm.team.lpa.resources;

import com.ibm.team.lpa.clients.Member;

import java.util.ArrayList;
import java.util.List;

import unnamed.Resource;

public class Membership extends ResourceContent implements IMembership {
	protected IContextHandle _context;
	protected IApplication _application;
	protected Member _sourceMember;
	protected IUserHandle _userHandle;
	protected IUserHandle _commonUserHandle;
	protected List<IRoleHandle> _roleHandles;
	
	public Membership(String uri) {
		super(uri, null, null);
	}
	
	public Membership(IApplication application, IContext context, Member sourceMember) {
		super(null, null, null);
		_application = application;
		_context = context;
		_sourceMember = sourceMember;
	}

	public List<IRoleHandle> getRoles() {
		if (_roleHandles == null) {
			_roleHandles = new ArrayList<IRoleHandle>();
			// Each role URI from the member is looked up in the application's roles, so the list
			// keeps one entry per source role URI, in the order the source yields them.
			for (String roleUri : _sourceMember.getRoles()) {
				_roleHandles.add(_application.getRoles().get(roleUri));
			}			
		}
		
		return _roleHandles;
	}
	
	public IUserHandle getUser() {
		return getCommonUser();
	}
	
	public IUserHandle getCommonUser() {
		// Only a member that is a user is looked up, so for any other member this returns null. A
		// null lookup result is not cached and is retried on the next call.
		if (_commonUserHandle == null && _sourceMember.isUser()) {
			// The cast assumes the agent stored under a user's URI is an IUserHandle; any other
			// non-null value throws ClassCastException.
			_commonUserHandle = (IUserHandle)_application.getAgents().get(_sourceMember.getUri());
		}
		return _commonUserHandle;
	}
	
	@Override
	public Resource getRdfResource() {
		Resource memberRes = createDefaultModel().createResource(getUri());
		return memberRes;
	}
}
