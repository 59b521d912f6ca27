package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.hp.hpl.jena.rdf.model.Resource;

import java.math.BigInteger;
import java.util.Set;

/**
 * Define an instance of a TRS change log entry that represents a patch to an existing OSLC resource.
  */
public class ChangeLogPatch extends ChangeLogEntry {

	private static final long serialVersionUID = 1L;
	/** The patch as a string */
	private String patchString = null;
	/** The Etag of the resource prior to the patch being applied */
	private String beforeEtag = null;
	/** The Etag of the resource after the patch is applied */
	private String afterEtag = null;
	/** URI of the resource from which change patch is constructed*/
	private String createdFrom = null;
	
	public String getPatchString()
	{
		return patchString;
	}
	
	public String getBeforeEtag()
	{
		return beforeEtag;
	}
	
	public String getAfterEtag()
	{
		return afterEtag;
	}
	
	public String getCreatedFrom()
	{
		return createdFrom;
	}
	
	protected ChangeLogPatch(ChangeKind kind, String resourceURI, BigInteger order, String identifier, String patchString, String beforeEtag, String afterEtag, String createdFrom)
	{
		super(kind, resourceURI, order, identifier);
		this.patchString = patchString;
		this.beforeEtag = beforeEtag;
		this.afterEtag = afterEtag;	
		this.createdFrom = createdFrom;
	}
	
	/**
	 * Kind follows the same type rules as plain entries, and order must parse as a BigInteger.
	 * Patch fields may be null. getChangeEntries keeps every patch for a resource unless a newer
	 * non-patch for it was already kept.
	 */
	public static ChangeLogPatch create(Set<Resource> types, Resource resource, 
										String order, String identifier,
										String patchString, String beforeEtag, String afterEtag, String createdFrom)
	{
		return new ChangeLogPatch(ChangeLogEntry.getKind(types), (resource != null) ? resource.getURI() : null, new BigInteger(order), identifier, patchString, beforeEtag, afterEtag, createdFrom);
	}
}
