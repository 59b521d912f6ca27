/*
 * Constants naming the change-management metrics, and the properties used with them, as RDF terms.
 * Each metric has one local name that is joined to two bases: NS for the metric itself and
 * SHAPES_NS for its shape, so a metric and its shape pair up by local name. Each local name also
 * yields a String URI and a Jena Resource or Property for that URI, so callers can use either
 * form.
 */
package com.ibm.team.jis.lqe.history.jobs;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class CmMetricVocab {
  /**
   * Ends in '#', so metric and property URIs are this base plus the local name; for example, NS +
   * "CrOpenCount" ends in "#CrOpenCount".
   */
  public static final String NS = "http://galbenia.net/ns/lqe/metrics/cm#";
  /**
   * Ends in '/', so the shape for CrOpenCount ends in "/CrOpenCount" rather than "#CrOpenCount".
   */
  public static final String SHAPES_NS = "http://galbenia.net/ns/lqe/metrics/shapes/cm/";

  // Local Names
  public static final String OPEN_COUNT_LOCALNAME = "CrOpenCount";
  public static final String CLOSED_COUNT_LOCALNAME = "CrClosedCount";
  public static final String CREATED_COUNT_LOCALNAME = "CrCreatedCount";
  public static final String BLOCKS_COUNT_LOCALNAME = "CrBlocksCount";

  // URIs
  public static final String OPEN_COUNT_URI = NS + OPEN_COUNT_LOCALNAME;
  public static final String CLOSED_COUNT_URI = NS + CLOSED_COUNT_LOCALNAME;
  public static final String CREATED_COUNT_URI = NS + CREATED_COUNT_LOCALNAME;
  public static final String BLOCKS_COUNT_URI = NS + BLOCKS_COUNT_LOCALNAME;

  // Shapes
  public static final String OPEN_COUNT_SHAPE_URI = SHAPES_NS + OPEN_COUNT_LOCALNAME;
  public static final String CLOSED_COUNT_SHAPE_URI = SHAPES_NS + CLOSED_COUNT_LOCALNAME;
  public static final String CREATED_COUNT_SHAPE_URI = SHAPES_NS + CREATED_COUNT_LOCALNAME;
  public static final String BLOCKS_COUNT_SHAPE_URI = SHAPES_NS + BLOCKS_COUNT_LOCALNAME;

  // Resources
  public static final Resource OPEN_COUNT_RES = ResourceFactory.createResource(OPEN_COUNT_URI);
  public static final Resource CLOSED_COUNT_RES = ResourceFactory.createResource(CLOSED_COUNT_URI);
  public static final Resource CREATED_COUNT_RES = ResourceFactory.createResource(CREATED_COUNT_URI);
  public static final Resource BLOCKS_COUNT_RES = ResourceFactory.createResource(BLOCKS_COUNT_URI);

  // Property Local Names
  public static final String TYPE_LOCALNAME = "type";
  public static final String FILED_AGAINST_LOCALNAME = "filedAgainst";
  public static final String PLANNED_FOR_LOCALNAME = "plannedFor";
  /**
   * This local name is a dotted link-type identifier, so BLOCKS_URI and BLOCKS_PROP are NS
   * followed by the whole dotted string.
   */
  public static final String BLOCKS_LOCALNAME = "com.ibm.team.workitem.linktype.blocksworkitem.blocks";

  // Property URIs
  public static final String TYPE_URI = NS + TYPE_LOCALNAME;
  public static final String FILED_AGAINST_URI = NS + FILED_AGAINST_LOCALNAME;
  public static final String PLANNED_FOR_URI = NS + PLANNED_FOR_LOCALNAME;
  public static final String BLOCKS_URI = NS + BLOCKS_LOCALNAME;

  // Properties
  public static final Property TYPE_PROP = ResourceFactory.createProperty(NS, TYPE_LOCALNAME);
  /**
   * Built from NS and the local name rather than from the URI string, yet it names the same URI as
   * FILED_AGAINST_URI; changing only one of the two would split them.
   */
  public static final Property FILED_AGAINST_PROP = ResourceFactory.createProperty(NS, FILED_AGAINST_LOCALNAME);
  public static final Property PLANNED_FOR_PROP = ResourceFactory.createProperty(NS, PLANNED_FOR_LOCALNAME);
  public static final Property BLOCKS_PROP = ResourceFactory.createProperty(NS, BLOCKS_LOCALNAME);
}
