package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IAtomCollection;
import com.ibm.team.repository.common.IContent;

import java.sql.Timestamp;

/**
 * An Atom collection resource, holding the naming and content policies for its members.
 *
 * @jsbindclass *
 * @generate
 */
public interface AtomCollection extends Resource, AtomCollectionHandle, IAtomCollection {
	String getTitle();
	void setTitle(String value);
	void unsetTitle();
	boolean isSetTitle();
	
	/**
	 * Updated is a java.sql.Timestamp, like Resource's created time. Timestamp.equals never
	 * matches a plain Date, so compare by getTime().
	 */
	Timestamp getUpdated();
	void setUpdated(Timestamp value);
	void unsetUpdated();
	boolean isSetUpdated();	
	
	/**
	 * If this is not null is should contain the XML that should be used to shred this tree entry one 
	 * time.  The end result should be a tree entry that has the same XML, but it will have made it 
	 * through a PUT shredding.
	 */
	IContent getShreddedContent();
	void setShreddedContent(IContent value);
	void unsetShreddedContent();
	boolean isSetShreddedContent();	
			
	/**
	 * The naming and content policies are helper objects held inside this collection, and they
	 * apply to its members rather than to the collection.
	 */
	MemberNamingPolicy getMemberNamingPolicy();
	void setMemberNamingPolicy(MemberNamingPolicy value);
	void unsetMemberNamingPolicy();
	boolean isSetMemberNamingPolicy();	
	
	String getJurisdictionManagement();
	void setJurisdictionManagement(String value);
	void unsetJurisdictionManagement();
	boolean isSetJurisdictionManagement();
	
	ContentPolicy getMemberContentPolicy();
	void setMemberContentPolicy(ContentPolicy value);
	void unsetMemberContentPolicy();
	boolean isSetMemberContentPolicy();
}
