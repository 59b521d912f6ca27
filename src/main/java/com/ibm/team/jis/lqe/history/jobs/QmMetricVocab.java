/*
 * Constants naming the quality-management metrics, and their category and status properties, as
 * RDF terms. Each metric local name is joined to NS for the metric URI and to SHAPES_NS for its
 * shape URI. The metric URI is also wrapped as a Jena Resource that is not tied to any model.
 * Changing a local name therefore moves all of its forms together.
 */
package com.ibm.team.jis.lqe.history.jobs;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class QmMetricVocab {

  /**
   * Metric and property URIs are this base plus the local name; for example, NS + "TcStateCount".
   */
  public static final String NS = "http://galbenia.net/ns/lqe/metrics/qm#";
  /**
   * Shape URIs reuse the metric local names under this base, so TcStateCount has a twin ending in
   * "/TcStateCount".
   */
  public static final String SHAPES_NS = "http://galbenia.net/ns/lqe/metrics/shapes/qm/";

  // Local Names
  public static final String TC_IN_TP_COUNT_LOCALNAME = "TcInTpCount";
  public static final String TC_IN_TP_STATE_COUNT_LOCALNAME = "TcInTpStateCount";
  public static final String TC_NO_TP_COUNT_LOCALNAME = "TcNoTpCount";
  public static final String TC_STATE_COUNT_LOCALNAME = "TcStateCount";
  public static final String TR_CREATED_COUNT_LOCALNAME = "TrCreatedCount";

  public static final String TC_IN_TP_COUNT_URI = NS + TC_IN_TP_COUNT_LOCALNAME;
  public static final String TC_IN_TP_STATE_COUNT_URI = NS + TC_IN_TP_STATE_COUNT_LOCALNAME;
  public static final String TC_NO_TP_COUNT_URI = NS + TC_NO_TP_COUNT_LOCALNAME;
  public static final String TC_STATE_COUNT_URI = NS + TC_STATE_COUNT_LOCALNAME;
  public static final String TR_CREATED_COUNT_URI = NS + TR_CREATED_COUNT_LOCALNAME;

  public static final String TC_IN_TP_COUNT_SHAPES_URI = SHAPES_NS + TC_IN_TP_COUNT_LOCALNAME;
  public static final String TC_IN_TP_STATE_COUNT_SHAPES_URI = SHAPES_NS + TC_IN_TP_STATE_COUNT_LOCALNAME;
  public static final String TC_NO_TP_COUNT_SHAPES_URI = SHAPES_NS + TC_NO_TP_COUNT_LOCALNAME;
  public static final String TC_STATE_COUNT_SHAPES_URI = SHAPES_NS + TC_STATE_COUNT_LOCALNAME;
  public static final String TR_CREATED_COUNT_SHAPES_URI = SHAPES_NS + TR_CREATED_COUNT_LOCALNAME;

  public static final Resource TC_IN_TP_COUNT_RES = ResourceFactory.createResource(TC_IN_TP_COUNT_URI);
  public static final Resource TC_IN_TP_STATE_COUNT_RES = ResourceFactory.createResource(TC_IN_TP_STATE_COUNT_URI);
  public static final Resource TC_NO_TP_COUNT_RES = ResourceFactory.createResource(TC_NO_TP_COUNT_URI);
  public static final Resource TC_STATE_COUNT_RES = ResourceFactory.createResource(TC_STATE_COUNT_URI);
  public static final Resource TR_CREATED_COUNT_RES = ResourceFactory.createResource(TR_CREATED_COUNT_URI);

  // Property Local Names
  public static final String CATEGORY_LOCALNAME = "category";
  public static final String CATEGORY_URI = NS + CATEGORY_LOCALNAME;
  public static final Property CATEGORY_PROP = ResourceFactory.createProperty(NS, CATEGORY_LOCALNAME);

  public static final String STATUS_LOCALNAME = "status";
  /**
   * Built from NS and the local name, so it does not depend on STATUS_URI being declared first;
   * both name the same URI.
   */
  public static final Property STATUS_PROP = ResourceFactory.createProperty(NS, STATUS_LOCALNAME);
  public static final String STATUS_URI = NS + STATUS_LOCALNAME;
}
