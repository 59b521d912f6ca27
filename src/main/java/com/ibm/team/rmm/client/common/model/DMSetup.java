/*
 * Holds the fixed names of a setup vocabulary: the namespace string and its prefix, Jena Resource
 * and Property objects for each class and property term, and nested interfaces that repeat each
 * term as a plain URI string. Every value is set when the class loads and is never reassigned. The
 * Resource and Property fields and the string interfaces are written out separately, not built
 * from one another, so a term's local name must be kept identical in both places.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * Declared final and holding only static members, so it is used through the class name and cannot
 * be extended by subclassing.
 */
public final class DMSetup {

	/**
	 * Short prefix string for the namespace; none of the term URIs below use it, since they are
	 * all built from uri alone.
	 */
	public final static String PREFIX = "dmsetup";
    /**
     * Namespace that each term here is appended to, so a full URI is this string followed by a
     * local name, for example uri followed by DataBundle. Being a compile-time constant, it can be
     * used in the interface constants below with no concern for initialization order.
     */
    public final static String uri = "http://galbenia.net/ns/dm/internal#";

    /**
     * Returns the same string as uri, for callers that reach the namespace through a method.
     */
    public static String getURI() {
        return uri;
    }

    /** Resources defined in this model. */
    public static final Resource DataBundle = new ResourceImpl( uri + "DataBundle" );
    public static final Resource SetupManifest = new ResourceImpl( uri + "SetupManifest" );
    public static final Resource SnapshotMapping = new ResourceImpl( uri + "SnapshotMapping" );
    public static final Resource UpgradeData = new ResourceImpl( uri + "UpgradeData" );

    /**
     * Repeats the four class URIs as strings for code that needs a URI rather than a Jena
     * Resource. The Resource fields above are built separately, so a local name changed there must
     * be changed here too.
     */
    public interface ResourceUris {
        public final static String DataBundle = uri + "DataBundle";
        public final static String SetupManifest = uri + "SetupManifest";
        public final static String SnapshotMapping = uri + "SnapshotMapping";
        public final static String UpgradeData = uri + "UpgradeData";
    }

    /**
     * Each property is created from its URI alone through PropertyImpl, with no Model argument, so
     * it names a predicate by URI rather than belonging to any one model.
     */
    public static final Property baseSnapshot = new PropertyImpl (uri + "baseSnapshot");
    public static final Property baseSnapshotOnUpgrade = new PropertyImpl (uri + "baseSnapshotOnUpgrade");
    public static final Property baseSnapshotDescription = new PropertyImpl (uri + "baseSnapshotDescription");
    public static final Property contentType = new PropertyImpl (uri + "contentType");
    public static final Property dataBundle = new PropertyImpl (uri + "dataBundle");
    public static final Property defaultDSPDependency = new PropertyImpl (uri + "defaultDSPDependency");
    public static final Property extension = new PropertyImpl (uri + "extension");
    public static final Property includeDataFrom = new PropertyImpl (uri + "includeDataFrom");
    public static final Property inputFolder = new PropertyImpl (uri + "inputFolder");
    public static final Property recommendedVersion = new PropertyImpl (uri + "recommendedVersion");
    public static final Property requiredVersion = new PropertyImpl (uri + "requiredVersion");
    public static final Property runIndexer = new PropertyImpl (uri + "runIndexer");
    public static final Property previousMajorSnapshot = new PropertyImpl (uri + "previousMajorSnapshot");
    public static final Property srcContentType = new PropertyImpl (uri + "srcContentType");
    public static final Property storageArea = new PropertyImpl (uri + "storageArea");
    public static final Property unDiscoverableIcon = new PropertyImpl (uri + "unDiscoverableIcon");
    public static final Property upgradeData = new PropertyImpl (uri + "upgradeData");
    public static final Property upgradeFrom = new PropertyImpl (uri + "upgradeFrom");
    public static final Property upgradeTo = new PropertyImpl (uri + "upgradeTo");
    public static final Property uploadList = new PropertyImpl (uri + "uploadList");
    public static final Property versioned = new PropertyImpl (uri + "versioned");
    public static final Property workspaceSnapshot = new PropertyImpl (uri + "workspaceSnapshot");
    public static final Property workspaceSnapshotDescription = new PropertyImpl (uri + "workspaceSnapshotDescription");
    
    /**
     * String forms of the property URIs, matching the Property fields name for name; as constant
     * expressions they can be switch case labels or annotation values, which the Property objects
     * cannot.
     */
    public interface PropertyUris {
        public final static String baseSnapshot = uri + "baseSnapshot";
        public final static String baseSnapshotOnUpgrade = uri + "baseSnapshotOnUpgrade";
        public final static String baseSnapshotDescription = uri + "baseSnapshotDescription";
        public final static String contentType = uri + "contentType";
        public final static String dataBundle = uri + "dataBundle";
        public final static String defaultDSPDependency = uri + "defaultDSPDependency";
        public final static String extension = uri + "extension";
        public final static String includeDataFrom = uri + "includeDataFrom";
        public final static String inputFolder = uri + "inputFolder";
        public final static String recommendedVersion = uri + "recommendedVersion";
        public final static String requiredVersion = uri + "requiredVersion";
        public final static String runIndexer = uri + "runIndexer";
        public final static String previousMajorSnapshot = uri + "previousMajorSnapshot";
        public final static String srcContentType = uri + "srcContentType";
        public final static String storageArea = uri + "storageArea";
        public final static String unDiscoverableIcon = uri + "unDiscoverableIcon";
        public final static String upgradeData = uri + "upgradeData";
        public final static String upgradeFrom = uri + "upgradeFrom";
        public final static String upgradeTo = uri + "upgradeTo";
        public final static String uploadList = uri + "uploadList";
        public final static String versioned = uri + "versioned";
            public final static String workspaceSnapshot = uri + "workspaceSnapshot";
            public final static String workspaceSnapshotDescription = uri + "workspaceSnapshotDescription";
    }

    
    
}
