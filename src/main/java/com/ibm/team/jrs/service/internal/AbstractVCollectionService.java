/*
 * Base class for a raw HTTP service that exposes a collection of repository items. It keeps three
 * settings: collection name, collection URI and member content type, which have defaults and
 * setters. Subclasses supply the member operations: lookup by id, creation and update from a
 * request, and rendering of the whole collection or one member.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractVCollectionService extends TeamRawService {

	private String collectionName;
	private String collectionUri;
	private String memberContentType;

	/**
	 * The collection URI starts as the empty string until setCollectionUri is called. The member
	 * content type starts as application/xml.
	 */
	public AbstractVCollectionService() {
		collectionName = "Jazz Collection";
		collectionUri = "";
		memberContentType = "application/xml";
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public String getCollectionUri() {
		return collectionUri;
	}

	public void setCollectionUri(String collectionUri) {
		this.collectionUri = collectionUri;
	}

	public String getMemberContentType() {
		return memberContentType;
	}

	public void setMemberContentType(String memberContentType) {
		this.memberContentType = memberContentType;
	}

	protected abstract IItem findMember(String memberId) throws TeamRepositoryException;

	protected abstract IItem createMember(HttpServletRequest request) throws TeamRepositoryException, UnsupportedEncodingException, IOException;

	/**
	 * Receives the existing member together with the request and returns an IItem.
	 */
	protected abstract IItem updateMember(HttpServletRequest request, IItem member) throws TeamRepositoryException, UnsupportedEncodingException, IOException;

	protected abstract void renderCollection(HttpServletRequest request, HttpServletResponse response) throws IOException;

	/**
	 * The content type comes in as an argument on each call, separate from the memberContentType
	 * setting.
	 */
	protected abstract void renderMember(IItem member, String contentType, HttpServletResponse response) throws TeamRepositoryException, IOException;
}
