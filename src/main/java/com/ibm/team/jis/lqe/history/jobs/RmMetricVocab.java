/*
 * Constants naming the requirements-management metrics and the project-area property as RDF terms.
 * Each of the four metric local names gives a URI under NS, a shape URI under SHAPES_NS and a Jena
 * Resource for the metric URI, all derived from the same string.
 */
package com.ibm.team.jis.lqe.history.jobs;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class RmMetricVocab {

  /**
   * Metric and property URIs are this base plus the local name; for example, NS + "ReqNoTcCount".
   */
  public static final String NS = "http://galbenia.net/ns/lqe/metrics/rm#";
  /**
   * Shape URIs use the same local names under this base, so ReqNoTcCount maps to a shape ending in
   * "/ReqNoTcCount".
   */
  public static final String SHAPES_NS = "http://galbenia.net/ns/lqe/metrics/shapes/rm/";

  // Local Names
  public static final String REQ_NO_TC_COUNT_LOCALNAME = "ReqNoTcCount";
  public static final String REQ_NO_TER_COUNT_LOCALNAME = "ReqNoTerCount";
  public static final String REQ_OPEN_CR_COUNT_LOCALNAME = "ReqOpenCrCount";
  public static final String REQ_VAL_TC_COUNT_LOCALNAME = "ReqValTcCount";

  public static final String REQ_NO_TC_COUNT_URI = NS + REQ_NO_TC_COUNT_LOCALNAME;
  public static final String REQ_NO_TER_COUNT_URI = NS + REQ_NO_TER_COUNT_LOCALNAME;
  public static final String REQ_OPEN_CR_COUNT_URI = NS + REQ_OPEN_CR_COUNT_LOCALNAME;
  public static final String REQ_VAL_TC_COUNT_URI = NS + REQ_VAL_TC_COUNT_LOCALNAME;

  public static final String REQ_NO_TC_COUNT_SHAPES_URI = SHAPES_NS + REQ_NO_TC_COUNT_LOCALNAME;
  public static final String REQ_NO_TER_COUNT_SHAPES_URI = SHAPES_NS + REQ_NO_TER_COUNT_LOCALNAME;
  public static final String REQ_OPEN_CR_COUNT_SHAPES_URI = SHAPES_NS + REQ_OPEN_CR_COUNT_LOCALNAME;
  public static final String REQ_VAL_TC_COUNT_SHAPES_URI = SHAPES_NS + REQ_VAL_TC_COUNT_LOCALNAME;

  public static final Resource REQ_NO_TC_COUNT_RES = ResourceFactory.createResource(REQ_NO_TC_COUNT_URI);
  public static final Resource REQ_NO_TER_COUNT_RES = ResourceFactory.createResource(REQ_NO_TER_COUNT_URI);
  public static final Resource REQ_OPEN_CR_COUNT_RES = ResourceFactory.createResource(REQ_OPEN_CR_COUNT_URI);
  public static final Resource REQ_VAL_TC_COUNT_RES = ResourceFactory.createResource(REQ_VAL_TC_COUNT_URI);

  // Property Local Names
  public static final String PROJECT_AREA_LOCALNAME = "projectArea";
  public static final String PROJECT_AREA_URI = NS + PROJECT_AREA_LOCALNAME;
  /**
   * Built from NS and the local name, so it names the same URI as PROJECT_AREA_URI.
   */
  public static final Property PROJECT_AREA_PROP = ResourceFactory.createProperty(NS, PROJECT_AREA_LOCALNAME);
}
