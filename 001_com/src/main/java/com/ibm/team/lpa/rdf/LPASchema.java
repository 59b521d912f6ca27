/*
 * Gathers a vocabulary into class-level state: a namespace string constant, a prefix map, per-kind
 * Model slots, and Resource and Property slots for type names, predicates, role groups,
 * authorization, metadata, service contracts and access modes. Every member is static, so callers
 * reach each one through the class name and the whole program shares a single copy. Apart from the
 * final namespace string, every field is writable and starts as null. A value must therefore be
 * stored in a slot before any caller reads it, and a reassignment is seen by every reader that
 * comes afterwards.
 */
package com.ibm.team.lpa.rdf;

import java.util.Map;

import unnamed.Model;
import unnamed.Property;
import unnamed.Resource;

/**
 * Declares no instance fields, so all of its state lives in the static slots below and is reached
 * as LPASchema.name.
 */
public class LPASchema {

	 public LPASchema(){
		 throw new Error("Unresolved compilation problems: \n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
	 }
	 
	// schema information
	 private static Model m_model;
	 
	 /**
	  * A static final String set from a literal is a constant variable under Java rules, so
	  * classes that read it have its value fixed when they are built, and a change here needs them
	  * rebuilt too; it ends in a slash, so a local name appended to it needs no extra separator.
	  */
	 public final static String NS = "http://galbenia.net/xmlns/foundation/lpa/1.0/";
	
	 /**
	  * Reading it before assignment gives null, and calling get on it then throws
	  * NullPointerException; once it is assigned, get returns null for a prefix the map lacks, so
	  * callers must tell those two null cases apart.
	  */
	 public static Map<String, String> PREFIX_MAP;
	 
	 /**
	  * A Resource slot separate from the NS string, for code that needs the namespace as a node
	  * rather than text; nothing in this class keeps the two in step.
	  */
	 public static Resource NAMESPACE;
	 
	 /**
	  * Six separate Model slots, one per kind of entity; each is its own static reference, so
	  * assigning one leaves the other five unchanged and still null if unset.
	  */
	 public static Model Applications;
     public static Model Contexts;
     public static Model Domains;
     public static Model Projects;
     public static Model Memberships;
     public static Model Roles;
     
	 /**
	  * LPA-specific names
	  */
	 public static Resource Application;
     public static Resource Context;
     public static Resource Domain;
     public static Resource Project;
     public static Resource Config;
     public static Resource Bootstrap;
     public static Resource Membership;
     public static Resource Role;
     public static Resource Link;
     public static Resource PotentialLink;
     public static Resource Violation;
     public static Resource AccessControlScheme;
     public static Resource IndexEntry;
	 
     /**
      * Same Resource type as the group above; code that compares a node against one of these
      * compares against whatever value was last stored in the slot, or against null if none was.
      */
     public static Resource Verb;
	 public static Resource Event;
     public static Resource ProcessArea;
     public static Resource ProjectArea;
     public static Resource TeamArea;
     public static Resource User;
     public static Resource Namespace;
     public static Resource NamedResource;
     public static Resource ResourceMap;
     public static Resource Aggregation;
     public static Resource Proxy;
     public static Resource MenuEntry;
     public static Resource MenuGroup;
     public static Resource MenuGroupType;
	 
	 /**
	  * LPA properties
	  */
     public static Property title;
     /**
      * Each Property slot is an independent static reference: a field such as title holds one
      * shared value for every caller, so replacing it through one code path changes what all later
      * readers of LPASchema.title get.
      */
     public static Property isPartOf;
     public static Property summary;
     public static Property creator;
     public static Property created;
     public static Property description;
     public static Property application;
     public static Property project;
     public static Property context;
     public static Property contextFactory;
     public static Property contextPicker;
     public static Property domain;
     public static Property user;
     public static Property commonUser;
     public static Property parent;
     public static Property bootstraps;
     public static Property role;
     public static Property roleId;
     public static Property roles;
     public static Property isDefault;
     public static Property isInferred;
     public static Property link;
     public static Property linkType;
     public static Property potentialLink;
     public static Property serviceProvider;
     public static Property serviceConsumer;
     public static Property violation;
     public static Property severity;
     public static Property readAccess;
     public static Property roleAssignmentsEditor;
     public static Property source;
     public static Property access;
     public static Property accessControlMode;
     public static Property accessControlContext;
     
     
     /**
      * jp06_member and the later member field are separate slots, so storing a value in one leaves
      * the other unchanged.
      */
     public static Property jp06_membersUrl;
     public static Property jp06_member;
	 
	 /**
	  * LPA Types
	  */
     public static Property lpaRole;
     /**
      * devRole, qmRole and rmRole sit beside lpaRole as independent Property slots; nothing here
      * links them, so any relation between them is up to the code that assigns and reads them.
      */
     public static Property devRole;
     public static Property qmRole;
     public static Property rmRole;
     
     /**
      * LPA Role/Member mappings
      */
     public static Resource MemberGroup;
     /**
      * Paired in the declarations with MemberGroup, but the group Resource and the members
      * Property are stored separately, so code that uses them together has to check both for null.
      */
     public static Property members;
     
     public static Resource AdminGroup;
     public static Property admins;
     
     /**
      * Unlike MemberGroup and AdminGroup, ReadAccessGroup is declared as a Property, so it holds a
      * Property value and is assigned and read through that type.
      */
     public static Property ReadAccessGroup;
     public static Property readers;
     
     /**
      * LPA Authorization
      */
     public static Property Read;
     /**
      * Read is a Property slot with a capitalised name; accessTo, accessMode and hasReadAccessTo
      * sit beside it as independent slots, each null until given a value.
      */
     public static Property accessTo;
     public static Property accessMode;
     public static Property hasReadAccessTo;
     
     /**
      * LPA Resource Metadata
      */
     public static Property aggregates;
     /**
      * aggregates with aggregatedBy, nameIn with nameFor, and describedBy with describes are
      * declared as separate slots; nothing in this class ties one of a pair to the other, so each
      * must be assigned on its own.
      */
     public static Property aggregatedBy;
     public static Property nameIn; 
     public static Property nameFor; 
     public static Property describedBy;
     public static Property describes;
     public static Property member;
     public static Property Agent;
     public static Property Group; 
     public static Property juLink;
     public static Property icon;
     public static Property menuGroup;
     public static Property menuGroupType;
     public static Property menuEntry;
	 
	 /**
	  * LPA Service Contracts
	  */
	 public static Resource ServiceProvider;
     /**
      * ServiceProvider here is a Resource, distinct from the serviceProvider Property declared
      * earlier; Java names are case-sensitive, so the two fields never clash and hold separate
      * values.
      */
     public static Property details;
     public static Property services;
     public static Property consumers;
	 
    /**
     * LPA Service Responsibilities
     */
    public static Resource LifecycleProjectAdministration;
    /**
     * Four Resource slots, one per service responsibility, each independent of the others and null
     * until set.
     */
    public static Resource ChangeConfigurationManagement;
    public static Resource QualityManagement;
    public static Resource RequirementsManagement;
	  
	/**
     *  LPA accessControlMode objects
     */
    public static Resource PublicAccess;
    /**
     * These four are Resource slots, while accessControlMode is a Property; all are plain static
     * fields, so a reference comparison against one of them before it is assigned compares against
     * null.
     */
    public static Resource MemberAccess;
    public static Resource AdminAccess;
    public static Resource ACL;
 
	 public static String getURI() {
		 throw new Error("Unresolved compilation problem: \n");
	 }

}
