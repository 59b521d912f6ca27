/*
 * Runs configuration updates after an import by grouping the imported mappings by point and then
 * by configuration space. For each space, it loads the points and runs a ConfigurationUpdater
 * synchronously for each group of points that match except for time order, passing all of that
 * space's mappings.
 */
package com.ibm.team.vvc.server.core.services.indexer;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class PostImportUpdater {

  private RequestContext context;
  private final Collection<Point> points;
  private final Collection<Mapping> mappings;

  public PostImportUpdater(RequestContext context, Collection<Point> points, Collection<Mapping> mappings) {
    this.context = context;
    this.points = points;
    this.mappings = mappings;
  }

  /**
   * Three multimaps take point to mappings, then space to points, then space to mappings. Each
   * space is then updated independently with its own points and the mappings of all those points.
   */
  public static void update(RequestContext context, List<Mapping> allMappings) {
    Multimap<String, Mapping> pointToMappings = ArrayListMultimap.create();
    for (Mapping mapping : allMappings) {
      pointToMappings.put(mapping.getPoint(), mapping);
    }
    Multimap<String, String> spaceToPoints = ArrayListMultimap.create();
    for (String pointUri : pointToMappings.keySet()) {
      spaceToPoints.put(((PointService) context.getService(PointService.class)).getConfigurationSpaceUri(pointUri),
          pointUri);
    }
    Multimap<String, Mapping> spaceToMappings = ArrayListMultimap.create();
    for (String spaceUri : spaceToPoints.keySet()) {
      final Collection<String> spacePoints = spaceToPoints.get(spaceUri);
      for (String pointUri : spacePoints) {
        final Collection<Mapping> pointMappings = pointToMappings.get(pointUri);
        spaceToMappings.putAll(spaceUri, pointMappings);
      }
    }
    
    for (String spaceUri : spaceToPoints.keySet()) {
      final Collection<String> pointUris = spaceToPoints.get(spaceUri);
      final Collection<Mapping> mappings = spaceToMappings.get(spaceUri);
      final Collection<Point> points = ((PointService) context.getService(PointService.class)).load(pointUris);

      new PostImportUpdater(context, points, mappings).doUpdate();
    }
  }

  private void doUpdate() {
    // A pairwise scan is needed because the HashSet's own equality is not the except-time-order
    // comparison. Of several equivalent points, only the first in iteration order is kept.
    Set<Point> uniquePointsIfIgnoreTimeOrder = Sets.newHashSet();
    for (Point point : points) {
      boolean unique = true;
      for (Point uniquePoint : uniquePointsIfIgnoreTimeOrder) {
        if (Point.arePointPropertiesEqualExceptTimeOrder(point, uniquePoint)) {
          unique = false;
          break;
        }
      }
      if (unique) {
        uniquePointsIfIgnoreTimeOrder.add(point);
      }
    }
    for (Point point : uniquePointsIfIgnoreTimeOrder) {
      // run is called directly on this thread, so the spaces and points are processed one after
      // another and each update finishes before the next starts.
      new ConfigurationUpdater(context, point.getUri(), mappings).run();
    }
  }

}
