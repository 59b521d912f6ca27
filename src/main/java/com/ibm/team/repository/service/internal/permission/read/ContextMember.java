/*
 * Holds, in final fields set once by the constructor, a member UUID and a tag saying whether that
 * id is a contributor or a context; the context manager interface takes and returns these.
 */
package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.UUID;

public class ContextMember 
{
	public enum CONTEXT_MEMBER_TYPE
	{
		CONTRIBUTOR, CONTEXT
	};
	
	private final UUID memberId;
	private final CONTEXT_MEMBER_TYPE memberType;
	public ContextMember(UUID memberId, CONTEXT_MEMBER_TYPE memberType)
	{
		this.memberId = memberId;
		this.memberType = memberType;
	}
	
	public UUID getMemberId() 
	{
		return memberId;
	}
	public CONTEXT_MEMBER_TYPE getMemberType() 
	{
		return memberType;
	}
}
