/*
 * Holds one row of resource data read from a JDBC ResultSet and renders it as a single log line.
 * Which columns are read depends on the request type passed to init, and other code reads the
 * results straight from the public fields. Fields that the request type does not cover keep their
 * defaults: empty strings, null timestamps and false booleans.
 */
package com.ibm.team.datawarehouse.service.rrc.util;

import com.ibm.team.datawarehouse.service.rrc.internal.RemoteRRCSnapshotService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Helper class for retrieving- and displaying ResultSets in logs
 *
 */
public class RESTResourceRow {
	/**
	 * Default for every string field, so columns that init skips print as empty text in toString
	 * rather than as null.
	 */
	public static final String EMPTY_STRING = "";
	
	public String TypeItemId = EMPTY_STRING;
	public String TypeName = EMPTY_STRING;
	public String ProjectAreaUUID = EMPTY_STRING;
	public String ItemId = EMPTY_STRING;
	public String Name = EMPTY_STRING;
	public String Datatype = EMPTY_STRING;
	public String IsEnumeration = EMPTY_STRING;
	/**
	 * The boolean flags start false and are set by init from text columns, not from SQL booleans.
	 */
	public boolean IsDeleted;
	public String LiteralId = EMPTY_STRING;
	public String LiteralName = EMPTY_STRING;
	public String Value = EMPTY_STRING;
	public String UUID = EMPTY_STRING;
	public String Identifier = EMPTY_STRING;
	public String Format = EMPTY_STRING;
	public String CreatorUUID = EMPTY_STRING;
	/**
	 * The timestamps have no default and stay null unless init reads the attribute columns.
	 */
	public Timestamp CreationTime;
	public Timestamp ModificationTime;
	public String ProjectUUID = EMPTY_STRING;
	public String URL = EMPTY_STRING;
	public String DATASOURCE_ID = EMPTY_STRING;
	public String ImplementedBy = EMPTY_STRING;
	public String ValidatedBy = EMPTY_STRING;
	public String AffectedBy = EMPTY_STRING;
	public String TrackedBy = EMPTY_STRING;
	public String GenericLink = EMPTY_STRING;
	public String GenericLinkURL = EMPTY_STRING;
	public String GenericLinkTypeName = EMPTY_STRING;
	public String GenericLinkTitle = EMPTY_STRING;
	public String GenericLinkTypeUUID = EMPTY_STRING;
	public String AttrName = EMPTY_STRING;
	public String External = EMPTY_STRING;
	public String ExternalURL = EMPTY_STRING;
	public String ExternalLabel = EMPTY_STRING;
	public String ExternalLinkType = EMPTY_STRING;
	public String IsMultiValued = EMPTY_STRING;
	public String ModuleArtifactUUID = EMPTY_STRING;
	public String ModuleArtifactURL = EMPTY_STRING;
	public String ModuleUUID = EMPTY_STRING;
	public boolean isParent;
	public boolean isChild;
	public String PrimaryText = EMPTY_STRING;
	
	/**
	 * The caller must already have the cursor on a row. URL, UUID, IsDeleted, Format and
	 * DATASOURCE_ID are read for every request type, and the three checks below add the link,
	 * attribute and PrimaryText columns. Asking for a column label the query did not select makes
	 * getString throw SQLException, so the request type must match the query that produced the
	 * result set. A SQL NULL column replaces the empty default with null.
	 */
	public void init(ResultSet resultSet, RemoteRRCSnapshotService.RequestType requestType) throws SQLException {
		URL = resultSet.getString( "URL" );
		UUID = resultSet.getString( "UUID" );
		// Only the exact lowercase text true sets the flag, because equals is case-sensitive:
		// TRUE, 1, Y or SQL NULL all give false.
		IsDeleted = Boolean.TRUE.toString().equals( resultSet.getString( "IsDeleted" ) );
		Format = resultSet.getString( "Format" );
		DATASOURCE_ID = resultSet.getString( "DATASOURCE_ID" );
		// Link columns are read only for these four link-bearing types; any other type, such as
		// AllResourcesNoLinksPT, leaves every link field at its empty default.
		if ( requestType == RemoteRRCSnapshotService.RequestType.AllResources || requestType == RemoteRRCSnapshotService.RequestType.AllResourcesLinksOnly || requestType == RemoteRRCSnapshotService.RequestType.AllResourcesLinksOnlyPT || requestType == RemoteRRCSnapshotService.RequestType.AllResourcesPT ) {
			// Parsed the same way as IsDeleted: only the exact text true counts.
			isParent = Boolean.TRUE.toString().equals( resultSet.getString( "IsParentLink") );
			isChild = Boolean.TRUE.toString().equals( resultSet.getString( "IsChildLink") );
			ImplementedBy = resultSet.getString( "ImplementedBy" );
			ValidatedBy = resultSet.getString( "ValidatedBy" );
			AffectedBy = resultSet.getString( "AffectedBy" );
			TrackedBy = resultSet.getString( "TrackedBy" );
			GenericLink = resultSet.getString( "LinkRelation" );
			GenericLinkURL = resultSet.getString( "LinkRelationURL" );
			GenericLinkTypeName = resultSet.getString( "LinkTypeName" );
			GenericLinkTitle = resultSet.getString( "LinkTitle" );
			GenericLinkTypeUUID = resultSet.getString( "LinkTypeUUID" );
			External = resultSet.getString( "External" );
			ExternalURL = resultSet.getString( "ExternalURL" );
			ExternalLabel = resultSet.getString( "ExternalLabel" );
			ExternalLinkType = resultSet.getString( "ExternalLinkType" );
			ModuleArtifactUUID = resultSet.getString( "ModuleArtifactUUID" );
			ModuleArtifactURL = resultSet.getString( "ModuleArtifactURL" );
			ModuleUUID = resultSet.getString( "ModuleUUID" );
		}
		// The two links-only types skip the attribute columns. Every other request type, including
		// ones outside the link check above, reads them, so those queries must select all of these
		// columns.
		if ( requestType == RemoteRRCSnapshotService.RequestType.AllResourcesLinksOnly || requestType == RemoteRRCSnapshotService.RequestType.AllResourcesLinksOnlyPT ) {
			// links only: no attribute columns
		} else {
			Identifier = resultSet.getString( "Identifier" );
			Name = resultSet.getString( "Name" );
			AttrName = resultSet.getString( "AttrName" );
			
			Datatype = resultSet.getString( "Datatype" );
			IsEnumeration = resultSet.getString( "IsEnumeration" );
			ItemId = resultSet.getString( "ItemId" );
			TypeItemId = resultSet.getString( "TypeItemId" );
			TypeName = resultSet.getString( "TypeName" );
			LiteralId = resultSet.getString( "LiteralId" );
			LiteralName = resultSet.getString( "LiteralName" );
			Value = resultSet.getString( "Value" );
			IsMultiValued = resultSet.getString( "IsMultiValued" );
			// A SQL NULL timestamp leaves the field null, and toString prints it as null.
			ModificationTime = resultSet.getTimestamp( "ModificationTime" );
			CreatorUUID = resultSet.getString( "CreatorUUID" );
			CreationTime = resultSet.getTimestamp( "CreationTime" );
			ProjectAreaUUID = resultSet.getString( "ProjectAreaUUID" );
			ProjectUUID = resultSet.getString( "ProjectUUID" );
		}
		// PrimaryText is read only for the three PT variants, so one class serves queries with and
		// without that column. For example, AllResourcesPT reads links, attributes and
		// PrimaryText, while AllResourcesLinksOnlyPT reads links and PrimaryText but no
		// attributes.
		if (requestType == RemoteRRCSnapshotService.RequestType.AllResourcesLinksOnlyPT ||
				requestType == RemoteRRCSnapshotService.RequestType.AllResourcesNoLinksPT ||
				requestType == RemoteRRCSnapshotService.RequestType.AllResourcesPT ) {
			this.PrimaryText = resultSet.getString( "PrimaryText" );
		}
	}
	
	/*
	 * Generates the String representation of the current row
	 *
	 */
	public String toString() {
		// Builds label:value pairs joined by " @@ ", and any null string appears as null. Not
		// every field is listed: External, IsMultiValued, PrimaryText and the three module fields
		// are left out.
		StringBuilder sb = new StringBuilder();
		
		sb.append( "Name:" );
		sb.append( Name );
		sb.append( " @@ " );
		
		sb.append( "UUID:" );
		sb.append( UUID );
		sb.append( " @@ " );
		
		sb.append( "Identifier:" );
		sb.append( Identifier );
		sb.append( " @@ " );
		
		
		sb.append( "Format:" );
		sb.append( Format );
		sb.append( " @@ " );
		
		sb.append( "TypeName:" );
		sb.append( TypeName );
		sb.append( " @@ " );
		
		sb.append( "CreatorUUID:" );
		sb.append( CreatorUUID );
		sb.append( " @@ " );
		
		
		sb.append( "CreationTime:" );
		sb.append( CreationTime );
		sb.append( " @@ " );
		
		
		sb.append( "ModificationTime:" );
		sb.append( ModificationTime );
		sb.append( " @@ " );
		
		
		sb.append( "ProjectUUID:" );
		sb.append( ProjectUUID );
		sb.append( " @@ " );
		
		sb.append( "URL:" );
		sb.append( URL );
		sb.append( " @@ " );
		
		sb.append( "DATASOURCE_ID:" );
		sb.append( DATASOURCE_ID );
		sb.append( " @@ " );
		
		sb.append( "ImplementedBy:" );
		sb.append( ImplementedBy );
		sb.append( " @@ " );
		
		sb.append( "ValidatedBy:" );
		sb.append( ValidatedBy );
		sb.append( " @@ " );
		
		
		sb.append( "AffectedBy:" );
		sb.append( AffectedBy );
		sb.append( " @@ " );
		
		sb.append( "TrackedBy:" );
		sb.append( TrackedBy );
		sb.append( " @@ " );
		
		sb.append( "GenericLinkTitle:" );
		sb.append( GenericLinkTitle );
		sb.append( " @@ " );
		
		sb.append( "GenericLinkTypeName:" );
		sb.append( GenericLinkTypeName );
		sb.append( " @@ " );
		
		sb.append( "GenericLinkTypeUUID:" );
		sb.append( GenericLinkTypeUUID );
		sb.append( " @@ " );
		
		sb.append( "GenericLink:" );
		sb.append( GenericLink );
		sb.append( " @@ " );
		
		sb.append( "GenericLinkURL:" );
		sb.append( GenericLinkURL );
		sb.append( " @@ " );
		
		
		sb.append( "TypeItemId:" );
		sb.append( TypeItemId );
		sb.append( " @@ " );
		
		sb.append( "ProjectAreaUUID:" );
		sb.append( ProjectAreaUUID );
		sb.append( " @@ " );
		
		sb.append( "ItemId:" );
		sb.append( ItemId );
		sb.append( " @@ " );
		
		
		sb.append( "Datatype:" );
		sb.append( Datatype );
		sb.append( " @@ " );
		
		sb.append( "IsEnumeration:" );
		sb.append( IsEnumeration );
		sb.append( " @@ " );
		
		// The boolean fields print as true or false.
		sb.append( "IsDeleted:" );
		sb.append( IsDeleted );
		sb.append( " @@ " );
		
		sb.append( "IsParent:" );
		sb.append( isParent );
		sb.append( " @@ " );
		
		sb.append( "IsChild:" );
		sb.append( isChild );
		sb.append( " @@ " );
		
		
		sb.append( "LiteralId:" );
		sb.append( LiteralId );
		sb.append( " @@ " );
		
		sb.append( "LiteralName:" );
		sb.append( LiteralName );
		sb.append( " @@ " );
		
		sb.append( "AttrName:" );
		sb.append( AttrName );
		sb.append( " @@ " );
		
		
		sb.append( "ExternalURL:" );
		sb.append( ExternalURL );
		sb.append( " @@ " );
		
		sb.append( "ExternalLabel:" );
		sb.append( ExternalLabel );
		sb.append( " @@ " );
		
		sb.append( "ExternalLinkType:" );
		sb.append( ExternalLinkType );
		sb.append( " @@ " );
		
		// Value comes last with no separator after it, so a line ends like "... @@
		// ExternalLinkType:x @@ Value:42".
		sb.append( "Value:" );
		sb.append( Value );
		
		return sb.toString();
	}
}
