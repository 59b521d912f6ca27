package com.ibm.team.scm.web.oslcScm;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Holds base set of OSLC Constants used
 */
public class OslcScmConstants extends DojoObject {

	/**
	 * The alternative title of the resource
	 */
	public final static String DC_TITLE = "dcterms:title";

	/**
	 * An account of the resource
	 */
	public final static String DC_DESCRIPTION = "dcterms:description";

	/**
	 * The nature or genre of the resource
	 */
	public final static String DC_TYPE = "dcterms:type";

	/**
	 * An entity primarily responsible for making the resource
	 */
	public final static String DC_CREATOR = "dcterms:creator";

	/**
	 * An entity responsible for making contributions to the resource
	 */
	public final static String DC_CONTRIBUTOR = "dcterms:contributor";

	/**
	 * A date associated with an event in the life cycle of the resource
	 */
	public final static String DC_CREATED = "dcterms:created";

	/**
	 * The date on which the resource was changed.
	 */
	public final static String DC_MODIFIED = "dcterms:modified";

	/**
	 * A characteristic inheres in a bearer when it exists independently of any
	 * (other) process and is exhibited whenever the bearer participates in a
	 * process. The derived type info typically results in the application of a
	 * specialized shape carrying rules as to which properties can be expected
	 * to be on an object and what allowed values or specific information is
	 * expected to be found in those properties.
	 */
	public final static String RDF_TYPE = "rdf:type";

	/**
	 * The resource URI being referenced by a property.
	 */
	public final static String RDF_RESOURCE = "rdf:resource";

	/**
	 * Describes an instance shape, or set of properties, exhibited by a
	 * Resource.
	 */
	public final static String OSLC_INSTANCE_SHAPE = "oslc:instanceShape";

	/**
	 * Identifies the ServiceProvider for this resource
	 */
	public final static String OSLC_SERVICE_PROVIDER = "oslc:serviceProvider";

	/**
	 * An unambiguous reference to the resource within a given context
	 */
	public final static String DC_IDENTIFIER = "dcterms:identifier";

	/**
	 * The name of the resource
	 */
	public final static String DC_NAME = "dcterms:name";

	/**
	 * The full name of the resource
	 */
	public final static String OSLC_SCM_FULLNAME = "oslc_scm:fullName";

	/**
	 * The current status of a component.
	 */
	public final static String OSLC_SCM_STATUS = "oslc_scm:status";

	/**
	 * The identifiers for scm change entries (e.g. change sets)
	 */
	public final static String OSLC_SCM_CHANGE = "oslc_scm:change";

	/**
	 * Delivery streams collect Change Management entries until they are
	 * delivered to the target stream.
	 */
	public final static String OSLC_SCM_STREAM = "oslc_scm:stream";

	/**
	 * The nature or genre of a change set
	 */
	public final static String OSLC_SCM_CHANGE_TYPE = "oslc_scm:changeType";

	/**
	 * The identifier for build entries
	 */
	public final static String OSLC_SCM_BUILD = "oslc_scm:build";

	/**
	 * A subBaseline of a baseline can be a component or a subComponent.
	 */
	public final static String OSLC_SCM_SUB_BASELINE = "oslc_scm:subBaseline";

	/**
	 * A set of changes
	 */
	public final static String OSLC_SCM_CHANGE_SET = "oslc_scm:changeset";

	/**
	 * A baseline set represents the first delta to be compared related to the
	 * corresponding dc:title attribute.
	 */
	public final static String OSLC_SCM_BASELINE_1 = "oslc_scm:baseline1";

	/**
	 * A baseline set represents the second delta to be compared related to the
	 * corresponding dc:title attribute.
	 */
	public final static String OSLC_SCM_BASELINE_2 = "oslc_scm:baseline2";

	/**
	 * Unique external identifier used for external system and developer
	 * clarity.
	 */
	public final static String OSLC_SCM_MEMBER_IDENTIFIER = "oslc_scm:memberIdentifier";

	/**
	 * The directory version id for the first folder to be compared between the
	 * first baseline and second baseline objects.
	 */
	public final static String OSLC_SCM_DIRECTORY_VERSION_1 = "oslc_scm:directoryVersion1";

	/**
	 * The directory version id for the second folder to be compared between the
	 * first baseline and second baseline objects
	 */
	public final static String OSLC_SCM_DIRECTORY_VERSION_2 = "oslc_scm:directoryVersion2";

	/**
	 * The id for the members added
	 */
	public final static String OSLC_SCM_MEMBER_ADDED = "oslc_scm:memberAdded";

	/**
	 * The id for the members removed.
	 */
	public final static String OSLC_SCM_MEMBER_REMOVED = "oslc_scm:memberRemoved";

	/**
	 * The id for the file content
	 */
	public final static String OSLC_SCM_CONTENT = "oslc_scm:content";

	/**
	 * The mime type for files
	 */
	public final static String OSLC_SCM_MIME_TYPE = "oslc_scm:mimeType";

	/**
	 * The id for the first file version to be compared between the first change
	 * set and second change set
	 */
	public final static String OSLC_SCM_FILE_VERSION_1 = "oslc_scm:fileVersion1";

	/**
	 * The id for the second file version to be compared between the first
	 * change set and second change set
	 */
	public final static String OSLC_SCM_FILE_VERSION_2 = "oslc_scm:fileVersion2";

	/**
	 * The id for the unified diff content to be compared between the first
	 * change set and second change set.
	 */
	public final static String OSLC_SCM_UNIFIED_DIFF = "oslc_scm:unifiedDiff";

	/**
	 * The target symbolic link
	 */
	public final static String OSLC_SCM_TARGET = "oslc_scm:target";

	/**
	 * The first symbolic link version id
	 */
	public final static String OSLC_SCM_SYMLINK_VERSION_1 = "oslc_scm:SymlinkVersion1";

	/**
	 * The second symbolic link version id
	 */
	public final static String OSLC_SCM_SYMLINK_VERSION_2 = "oslc_scm:SymlinkVersion2";

	/**
	 * The generic delta
	 */
	public final static String OSLC_SCM_DELTA = "oslc_scm:delta";

}
