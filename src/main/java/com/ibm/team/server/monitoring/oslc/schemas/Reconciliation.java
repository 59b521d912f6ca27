/*
 * Supplies Jena handles for a reconciliation vocabulary: properties that describe and relate
 * systems, processes, paths and addresses, then resources naming those kinds of things. As in the
 * sibling vocabulary classes, each handle is built from NS and a local name through a private
 * model while the class loads, and handles are matched by URI in any model. All fields are set
 * once at load, so they can be read from anywhere without setup.
 */
package com.ibm.team.server.monitoring.oslc.schemas;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

public class Reconciliation
{
	/**
	 * Has to precede every handle, since static fields initialize in order and a handle placed
	 * above this line would see null.
	 */
	private static Model m_model = ModelFactory.createDefaultModel();

	/**
	 * A compile-time constant, so NS + name below is folded at compile time and its position among
	 * the fields is irrelevant.
	 */
	public static final String NS = "http://open-services.net/ns/crtv#";

	public static String getURI()
	{
		return NS;
	}

	public static final Resource NAMESPACE = m_model.createResource( NS );

    /**
     * Properties follow, matched against statements by exact predicate URI, case included.
     */
    public static final Property address = m_model.createProperty( NS + "address" );
    public static final Property contextAddressSpace = m_model.createProperty( NS + "contextAddressSpace" );
    public static final Property dbInstance = m_model.createProperty( NS + "dbInstance" );
    public static final Property dependsOn = m_model.createProperty( NS + "dependsOn" );
    public static final Property deployedTo = m_model.createProperty( NS + "deployedTo" );
    public static final Property elementFrom = m_model.createProperty( NS + "elementFrom" );
    public static final Property elementTo = m_model.createProperty( NS + "elementTo" );
    public static final Property fileName = m_model.createProperty( NS + "fileName" );
    public static final Property fqdn = m_model.createProperty( NS + "fqdn" );
    public static final Property hostid = m_model.createProperty( NS + "hostid" );
    public static final Property instancePath = m_model.createProperty( NS + "instancePath" );
    public static final Property ipAddress = m_model.createProperty( NS + "ipAddress" );
    public static final Property manufacturer = m_model.createProperty( NS + "manufacturer" );
    /**
     * A vocabulary Property, unrelated to the Jena Model held in m_model; writing it as
     * Reconciliation.model keeps the two apart in calling code.
     */
    public static final Property model = m_model.createProperty( NS + "model" );
    /**
     * Same local name as Foaf.name, but in a different namespace, so the two predicates never
     * match each other's statements.
     */
    public static final Property name = m_model.createProperty( NS + "name" );
    public static final Property observationTime = m_model.createProperty( NS + "observationTime" );
    public static final Property occursBefore = m_model.createProperty( NS + "occursBefore" );
    public static final Property parentServiceInstance = m_model.createProperty( NS + "parentServiceInstance" );
    public static final Property portNumber = m_model.createProperty( NS + "portNumber" );
    public static final Property processId = m_model.createProperty( NS + "processId" );
    public static final Property runsOn = m_model.createProperty( NS + "runsOn" );
    public static final Property serialNumber = m_model.createProperty( NS + "serialNumber" );
    public static final Property serverAccessPoint = m_model.createProperty( NS + "serverAccessPoint" );
    public static final Property shortHostName = m_model.createProperty( NS + "shortHostName" );
    public static final Property systemBoardUUID = m_model.createProperty( NS + "systemBoardUUID" );
    public static final Property version = m_model.createProperty( NS + "version" );
    public static final Property vmid = m_model.createProperty( NS + "vmid" );

    /**
     * Resources below name types, not predicates; code must pair them with a type predicate
     * itself.
     */
    public static final Resource ComputerSystem = m_model.createResource( NS + "ComputerSystem" );
    public static final Resource Database = m_model.createResource( NS + "Database" );
    /**
     * IPAddress here and ipAddress above differ only in case, yet they are different URIs and
     * different Java fields; ServerAccessPoint and serverAccessPoint differ the same way.
     */
    public static final Resource IPAddress = m_model.createResource( NS + "IPAddress" );
    public static final Resource Path = m_model.createResource( NS + "Path" );
    public static final Resource Process = m_model.createResource( NS + "Process" );
    public static final Resource ServerAccessPoint = m_model.createResource( NS + "ServerAccessPoint" );
    public static final Resource ServiceInstance = m_model.createResource( NS + "ServiceInstance" );
    public static final Resource SoftwareModule = m_model.createResource( NS + "SoftwareModule" );
    public static final Resource SoftwareServer = m_model.createResource( NS + "SoftwareServer" );
    public static final Resource StorageVolume = m_model.createResource( NS + "StorageVolume" );
}
