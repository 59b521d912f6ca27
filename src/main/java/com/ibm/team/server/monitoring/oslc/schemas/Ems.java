package com.ibm.team.server.monitoring.oslc.schemas;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

/**
* Vocabulary definitions for the OSLC EMS namespace
*/
public class Ems {
    /** <p>The RDF model that holds the vocabulary terms</p> */
    private static Model m_model = ModelFactory.createDefaultModel();
    
    /** <p>The namespace of the vocabulary as a string</p> */
    public static final String NS = "http://open-services.net/ns/ems#";
    
    /** <p>The namespace of the vocabulary as a string</p>
     *  @see #NS */
    public static String getURI() {return NS;}
    
    /** <p>The namespace of the vocabulary as a resource</p> */
    public static final Resource NAMESPACE = m_model.createResource( NS );
    
    /** <p>Association to baseline container</p> */
    public static final Property baselineList = m_model.createProperty( "http://open-services.net/ns/ems#baselineList" );
    
    /** <p>Association to estimate collection</p> */
    public static final Property estimateList = m_model.createProperty( "http://open-services.net/ns/ems#estimateList" );
    
    /** <p>Association to measurement collection</p> */
    public static final Property measurementList = m_model.createProperty( "http://open-services.net/ns/ems#measurementList" );
    
    /** <p>baseline</p> */
    public static final Property memberBaseline = m_model.createProperty( "http://open-services.net/ns/ems#memberBaseline" );
    
    /** <p>project estimate</p> */
    public static final Property memberEstimate = m_model.createProperty( "http://open-services.net/ns/ems#memberEstimate" );
    
    /** <p>project measurement</p> */
    public static final Property memberMeasurement = m_model.createProperty( "http://open-services.net/ns/ems#memberMeasurement" );
    
    /** <p>entry of a project</p> */
    public static final Property memberProject = m_model.createProperty( "http://open-services.net/ns/ems#memberProject" );
    
    /** <p>entry of a scenario</p> */
    public static final Property memberScenario = m_model.createProperty( "http://open-services.net/ns/ems#memberScenario" );
    
    /** <p>Association to project container</p> */
    public static final Property projectList = m_model.createProperty( "http://open-services.net/ns/ems#projectList" );
    
    /** <p>Association to scenario parameter collection</p> */
    public static final Property scenarioList = m_model.createProperty( "http://open-services.net/ns/ems#scenarioList" );
    
    /** <p>Association to service</p> */
    public static final Property service = m_model.createProperty( "http://open-services.net/ns/ems#service" );
    
    /** <p>The measurement approach</p> */
    public static final Property observes = m_model.createProperty( "http://open-services.net/ns/ems#observes" );
    
    /** <p>The measurement approach</p> */
    public static final Property unitOfMeasure = m_model.createProperty( "http://open-services.net/ns/ems#unitOfMeasure" );
    
    /** <p>Metric definition URI</p> */
    public static final Property metric = m_model.createProperty( "http://open-services.net/ns/ems#metric" );
    
    /** <p>A baseline represents a snapshot of the corresponding measurement.</p> */
    public static final Resource Baseline = m_model.createResource( "http://open-services.net/ns/ems#Baseline" );
    
    /** <p>Container for baselines</p> */
    public static final Resource BaselineList = m_model.createResource( "http://open-services.net/ns/ems#BaselineList" );
    
    /** <p>Measurement estimate</p> */
    public static final Resource Estimate = m_model.createResource( "http://open-services.net/ns/ems#Estimate" );
    
    /** <p>The union of estimates for all enrolled plans</p> */
    public static final Resource EstimateList = m_model.createResource( "http://open-services.net/ns/ems#EstimateList" );
    
    /** <p>An entry of repeated measurements.</p> */
    public static final Resource Measurement = m_model.createResource( "http://open-services.net/ns/ems#Measurement" );
    
    /** <p>Container for measurements</p> */
    public static final Resource MeasurementList = m_model.createResource( "http://open-services.net/ns/ems#MeasurementList" );
    
    /** <p>A project is a configuration of a process that ties together resources and work-items.</p> */
    public static final Resource Project = m_model.createResource( "http://open-services.net/ns/ems#Project" );
    
    /** <p>Container for projects</p> */
    public static final Resource ProjectList = m_model.createResource( "http://open-services.net/ns/ems#ProjectList" );
    
    /** <p>A list of scenario attributes for emssort-plan.</p> */
    public static final Resource Scenario = m_model.createResource( "http://open-services.net/ns/ems#Scenario" );
    
    /** <p>Container for collections of scenario attributes</p> */
    public static final Resource ScenarioList = m_model.createResource( "http://open-services.net/ns/ems#ScenarioList" );
    
    /** <p>Service to access</p> */
    public static final Resource Service = m_model.createResource( "http://open-services.net/ns/ems#Service" );
    
    /** <p>The numberical value of a measurement</p> */
    public static final Property numericValue = m_model.createProperty( "http://open-services.net/ns/ems#numericValue" );
    
    /** <p>The date and time of a measurement</p> */
    public static final Property dateTimeValue = m_model.createProperty( "http://open-services.net/ns/ems#dateTimeValue" );
    
    /** <p>Handy for schema definitions</p> */
    public static final Property _double = m_model.createProperty( "http://open-services.net/ns/ems#double" );
    
}
