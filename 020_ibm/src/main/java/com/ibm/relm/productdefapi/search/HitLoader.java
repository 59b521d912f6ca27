package com.ibm.relm.productdefapi.search;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.relm.lqe.LqeSparqlService;
import com.ibm.relm.productdefapi.ArtifactType;
import com.ibm.relm.productdefapi.RdfConstants;
import com.ibm.relm.productdefapi.service.nls.Messages;
import com.ibm.relm.productdefapi.service.ple.BadResourceUriException;
import com.ibm.relm.productdefapi.service.rqm.TestPlanUtil;
import com.ibm.relm.rmps.frontservice.common.jfsclient.JfsException;
import com.ibm.relm.util.New;
import com.ibm.relm.util.SlicedIterator;
import com.ibm.team.jfs.app.ConfigUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.osgi.util.NLS;

/**
 * Loads search hit details from the triplestore and filters out results that should not be visible.
 */
class HitLoader {
   /**
    * One shared formatter is used by every loader instance.
    */
   private static final PrettyTitleHitFormatter PRETTY_FORMATTER = new PrettyTitleHitFormatter();

   private static final Logger log = Logger.getLogger(HitLoader.class);

   /**
    * The rdf:type of a DOORS view.
    */
   private static final String DOORS_VIEW_RDF_TYPE = "http://galbenia.net/ns/rm#AppliedView";

   /**
    * RDF types that should be ignored.
    */
   public static final Set<String> IGNORED_RDF_TYPES = New.hashSet(RdfConstants.PD_RDF_TYPE_PART.asUriString(),
                                                                   RdfConstants.VVC_RDF_TYPE_MAPPING.asUriString(),
                                                                   RdfConstants.VVC_RDF_TYPE_DIMENSION.asUriString(),
                                                                   RdfConstants.VVC_RDF_TYPE_CONFIGURATION_SPACE.asUriString(),
                                                                   "http://www.w3.org/2002/07/owl#Ontology",
                                                                   "http://galbenia.net/ns/qm/rqm#Category");

   /** The maximum number of hits to load in each SPARQL query. */
   private final int maxChunkSize;
   private final SearchArgs.TypeFilterStyle typeFilterStyle;

   /**
    * Creates a new hit loader.
    *
    * @param maxChunkSize
    *           the max number of hits to load at once
    */
   public HitLoader(final int maxChunkSize, final SearchArgs.TypeFilterStyle typeFilterStyle) {
      // maxChunkSize sets how many hits go into each SPARQL VALUES block.
      this.maxChunkSize = maxChunkSize;
      this.typeFilterStyle = typeFilterStyle;
   }

   /**
    * The graph may be null when duplicates are checked by subject alone. equals and hashCode treat
    * two null graphs as equal.
    */
   private static class GraphAndSubject {
      private final String graph;
      private final String subject;

      private GraphAndSubject(final String graph, final String subject) {
         this.graph = graph;
         this.subject = subject;
      }

      @Override
      public int hashCode() {
         final int prime = 31;
         int result = 1;
         result = prime * result + ((graph == null) ? 0 : graph.hashCode());
         result = prime * result + ((subject == null) ? 0 : subject.hashCode());
         return result;
      }

      @Override
      public boolean equals(final Object obj) {
         if (this == obj)
            return true;
         if (obj == null)
            return false;
         if (getClass() != obj.getClass())
            return false;
         final GraphAndSubject other = (GraphAndSubject) obj;
         if (graph == null) {
            if (other.graph != null)
               return false;
         } else if (!graph.equals(other.graph))
            return false;
         if (subject == null) {
            if (other.subject != null)
               return false;
         } else if (!subject.equals(other.subject))
            return false;
         return true;
      }

      @Override
      public String toString() {
         return new StringBuilder(String.valueOf(graph)).append(" ").append(subject).toString();
      }
   }

   /**
    * These are matched with find() and anchored by $, so only the URI suffix has to match.
    */
   private static final Pattern ITEM_PATTERN = Pattern.compile("/productdef/resource/item_\\d+$");
   private static final Pattern CONFIGURATION_PATTERN = Pattern.compile("/productdef/resource/configuration_\\d+$");
   private static final Pattern ENUMERATION_PATTERN = Pattern.compile("/productdef/resource/enumeration_\\d+(#member_\\d+)?$");
   private static final Pattern VVC_DIMENSION_PATTERN = Pattern.compile("/dimensions/dimension\\d+$");

   /**
    * Loads more properties for a sequence of <code>(subject, graph)</code> hits, then filters out hits that should not be
    * visible.
    *
    * @param lqe
    *           executes the SPARQL query
    * @param hits
    *           the hits to filter
    * @param searchArgs
    *           extra information about the search
    * @param baselinedTestPlans
    *           a map from RQM servers to the test plans baselined on them
    * @param removeDuplicates
    *           set to <code>true</code> to remove hits that come from the same graph with the same subject
    * @param checkDuplicatesByConceptUri
    *           if <code>true</code>, then duplicates are detected by the <code>subject</code> URI alone, regardless of
    *           the graph
    * @return search summary information with results that should not be visible filtered out
    * @throws JfsException
    *            if any error occurs
    */
   public SearchResults loadAndFilterHitProperties(final LqeSparqlService lqe,
                                                   final List<Hit> hits,
                                                   final SearchArgs searchArgs,
                                                   final Map<String, Set<String>> baselinedTestPlans,
                                                   final boolean removeDuplicates,
                                                   final boolean checkDuplicatesByConceptUri)
      throws JfsException
   {
      // Empty input returns without running a query. The result then has no RQM server set.
      if (hits.isEmpty())
         return new SearchResults(Collections.<HitProperties> emptyList(),
                                  Collections.<ArtifactType, ArtifactTypeSummary> emptyMap());

      final Set<GraphAndSubject> alreadySeen = New.hashSet();
      final Map<ArtifactType, ArtifactTypeSummary> foundArtifactTypesToInfos = New.hashMap();
      List<HitProperties> filteredHits = New.arrayList();

      final List<QuerySolution> solutions = selectPropertiesForValuesInChunks(lqe, hits, maxChunkSize);
      final Set<String> rqmServersInResults = New.hashSet();
      final Set<String> knowViewUris = New.hashSet();
      // When users are filtered this set stays null. That is fine because person hits are dropped
      // at the isFilterUsers check before the mbox lookup is reached; keep that check ahead of the
      // mbox block.
      final Set<String> seenPersonMboxes = (!searchArgs.isFilterUsers() ? New.<String> hashSet() : null);

      for (final QuerySolution solution : solutions) {
         // Skip hits that have an rdfs:isDefinedBy
         final RDFNode isDefinedBy = solution.get("isDefinedBy");
         // Hits defined by another resource through rdfs:isDefinedBy are never shown.
         if (isDefinedBy != null)
            continue;

         final RDFNode subjectNode = solution.get("subject");
         final RDFNode graphNode = solution.get("graph");

         final String subject;
         final String graph;
         try {
            // Blank nodes have no URI, so they are skipped before getUri is called.
            if (subjectNode.isAnon()) {
               continue;
            }
            subject = RdfUtil.getUri(subjectNode);
            graph = RdfUtil.getUri(graphNode);
         } catch (final BadResourceUriException e) {
            log.debug("A search result subject is missing its URI: " + subjectNode);
            continue;
         }

         // Rows missing either a subject or a graph are dropped.
         if (subject == null || graph == null)
            continue;

         // For baselined test plans this may be replaced below by the translated "X baselined"
         // label.
         String dcType = RdfUtil.getString(solution.get("dcType")); // dcterms:type is nullable

         final String rdfType;
         try {
            rdfType = RdfUtil.getUri(solution.get("rdfType"));
         } catch (BadResourceUriException e) {
            if (log.isDebugEnabled()) {
               log.debug("Skipping search hit without an rdf:type: " + subject);
            }
            continue;
         }

         // View removal depends on order. A view that arrives before its module makes the module
         // hit be skipped here. A module that arrived earlier is removed afterwards by
         // stripDoorsViews, and its type count is corrected by subtractOutViewsFromModuleCount.
         if (rdfType.equals(DOORS_VIEW_RDF_TYPE)) {
            // Save the view URIs so the matching modules can be removed later
            knowViewUris.add(subject);
            continue;
         }

         if (knowViewUris.contains(subject)) {
            // This hit is a module that we already know is actually a view
            continue;
         }

         boolean isBaselined = false;
         // For a test plan we need to know ahead of time whether it is baselined
         if (rdfType.equals("http://open-services.net/ns/qm#TestPlan") && baselinedTestPlans != null) {
            String rqmServer = TestPlanUtil.serverForTestPlan(subject);
            rqmServersInResults.add(rqmServer);
            Set<String> baselines = baselinedTestPlans.get(rqmServer);
            if (baselines != null && baselines.contains(subject)) {
               String testPlan = (dcType != null) ? dcType : Messages.getClientString("HitLoader.RdfTypeTestPlan");
               String resourceXBaselined = Messages.getClientString("HitLoader.RdfTypeXBaselined");
               String baselinedTestPlanType = NLS.bind(resourceXBaselined, testPlan);
               dcType = baselinedTestPlanType;
               isBaselined = true;
            }
         }

         // Order only affects speed here, because every branch drops the hit.
         if (IGNORED_RDF_TYPES.contains(rdfType)) {
            continue;
         } else if (rdfType.startsWith(RDFS.getURI())) { // Resources from the RDF Schema namespace
            continue;
         } else if (rdfType.startsWith(RDF.getURI())) { // Resources from the RDF namespace
            continue;
         } else if (rdfType.startsWith("http://galbenia.net/ns/pd/extensions#")) { // Product Data Definitions
            continue;
         } else if (rdfType.endsWith("/productdef/resource/enumeration_viewTypes")) {
            continue;
         } else if (rdfType.startsWith("http://open-services.net/ns/core#")) { // Resources from the OSLC namespace
            continue;
         } else if (rdfType.startsWith("http://www.w3.org/2002/07/owl#")) { // Resources from the OWL namespace
            continue;
         } else if (rdfType.startsWith("http://www.w3.org/ns/ldp#")) { // Linked Data Platform Resources
            continue;
         } else if (VVC_DIMENSION_PATTERN.matcher(rdfType).find()) { // VVC Dimensions
            continue;
         } else if (ITEM_PATTERN.matcher(rdfType).find()) { // Artifact Version Items
            continue;
         } else if (CONFIGURATION_PATTERN.matcher(rdfType).find()) { // Artifact Version Configurations
            continue;
         } else if (ENUMERATION_PATTERN.matcher(rdfType).find()) { // Product Data Enumerations
            continue;
         }

         final boolean isFoafPerson = rdfType.equals("http://xmlns.com/foaf/0.1/Person");
         if (searchArgs.isFilterUsers() && isFoafPerson) {
            continue;
         }

         // Find out if we've already seen this hit
         final GraphAndSubject pair = new GraphAndSubject(checkDuplicatesByConceptUri ? null : graph, subject);

         final int depth = RdfUtil.getInt(solution.get("depth"));

         // Hits at depth 0 are always deduplicated, even when removeDuplicates is false. Deeper
         // hits are only deduplicated when it is true.
         if (removeDuplicates || depth == 0) {
            if (alreadySeen.contains(pair)) {
               continue;
            }
            alreadySeen.add(pair);
         }

         final boolean isItemVersion = RdfConstants.PD_RDF_TYPE_ITEM.asUriString().equals(rdfType);
         final boolean isConfiguration = RdfConstants.PD_RDF_TYPE_CONFIGURATION.asUriString().equals(rdfType);
         // Exclude all items and configurations
         if (searchArgs.isFilterProducts() && (isItemVersion || isConfiguration)) {
            continue;
         }

         final ArtifactType artifactType = new ArtifactType(rdfType, dcType);
         final HitProperties hitProperties =
            PRETTY_FORMATTER.formatHit(graph, subject, artifactType, isItemVersion, isConfiguration, isBaselined, solution);
         // The pair is already in alreadySeen by this point. A duplicate of a hit the formatter
         // rejects is therefore also dropped.
         if (hitProperties == null) {
            continue;
         }

         // People are deduplicated by mbox across graphs. People without an mbox are never merged.
         if (isFoafPerson) {
            final String mbox = hitProperties.mbox;
            if (mbox != null) {
               if (seenPersonMboxes.contains(mbox)) {
                  continue;
               }
               seenPersonMboxes.add(mbox);
            }
         }

         // Types are counted even when disabled, so summaries cover hits that are not returned.
         // The first hit of a type creates the summary, and later hits increment it.
         ArtifactTypeSummary summary = foundArtifactTypesToInfos.get(artifactType);
         final boolean matchesFilteredType = searchArgs.hasMatchingFilteredType(artifactType);
         // EXCLUDE disables types that match the filter, and INCLUDE disables types that do not.
         // Any other style disables nothing.
         final boolean disabled =
            (typeFilterStyle == SearchArgs.TypeFilterStyle.EXCLUDE && matchesFilteredType)
               || (typeFilterStyle == SearchArgs.TypeFilterStyle.INCLUDE && !matchesFilteredType);

         if (summary == null) {
            summary = new ArtifactTypeSummary(artifactType, !disabled);
            foundArtifactTypesToInfos.put(artifactType, summary);
         } else {
            summary.incrementCount();
         }

         // Checked after counting so that disabled types still appear in the summaries.
         if (disabled) {
            continue; // Skip the hit if the artifact type is disabled
         }

         filteredHits.add(hitProperties);
      }

      // The filtered list is kept so its size can be compared after stripping.
      final List<HitProperties> filteredHitsWithNoViews = stripDoorsViews(filteredHits, knowViewUris);
      subtractOutViewsFromModuleCount(filteredHits, filteredHitsWithNoViews, foundArtifactTypesToInfos);
      return new SearchResults(filteredHitsWithNoViews, foundArtifactTypesToInfos, rqmServersInResults);
   }

   /**
    * Every stripped view is assumed to have been counted as a RequirementCollection with no dc
    * type. Example: 5 hits before stripping and 3 after gives a diff of 2, so that count is
    * decremented twice. It stops early and drops the type if it reaches 0. If that summary is
    * missing, nothing changes.
    */
   private void subtractOutViewsFromModuleCount(List<HitProperties> filteredHits,
                                                List<HitProperties> filteredHitsWithNoViews,
                                                final Map<ArtifactType, ArtifactTypeSummary> foundArtifactTypesToInfos)
   {
      final int diff = filteredHits.size() - filteredHitsWithNoViews.size();
      if (diff < 1) {
         return;
      }

      final ArtifactType requirementCollection = new ArtifactType("http://open-services.net/ns/rm#RequirementCollection", null);
      final ArtifactTypeSummary requirementCollectionSummary = foundArtifactTypesToInfos.get(requirementCollection);
      if (requirementCollectionSummary == null) {
         return;
      }

      for (int i = 0; i < diff; i++) {
         final int newCount = requirementCollectionSummary.decrementCountAndGet();
         if (newCount == 0) {
            // Remove the type once it has no hits left
            foundArtifactTypesToInfos.remove(requirementCollection);
            break;
         }
      }
   }

   /**
    * Removes known DOORS views from the hits.
    *
    * @param filteredHits
    *           which hits are still valid after filtering
    * @param knownViewUris
    *           the URIs of modules that we now know to be DOORS views, not actual modules
    * @return <code>filteredHits</code> if it contains no views, or a copy of <code>filteredHits</code> without the views
    */
   static List<HitProperties> stripDoorsViews(final List<HitProperties> filteredHits, final Set<String> knownViewUris) {
      if (knownViewUris.isEmpty()) {
         return filteredHits;
      }

      List<HitProperties> withoutViews = null;
      int filteredHitsSize = filteredHits.size();
      int start = 0;
      int end = 0;
      for (int i = 0; i < filteredHitsSize; ++i) {
         String subject = filteredHits.get(i).subject;
         if (knownViewUris.contains(subject)) {
            if (withoutViews == null) {
               withoutViews = New.arrayList(filteredHits.size());
            }
            List<HitProperties> slice = filteredHits.subList(start, end);
            withoutViews.addAll(slice);
            start = i + 1;
         }
         end = i + 1;
      }

      // start only moves past 0 when a view was matched, even one at index 0. So withoutViews is
      // non-null below.
      if (start == 0) { // There were no views, so just short circuit when we didn't find any
         return filteredHits;
      }

      List<HitProperties> slice = filteredHits.subList(start, end);
      withoutViews.addAll(slice);
      return withoutViews;
   }

   private static List<QuerySolution> selectPropertiesForValuesInChunks(final LqeSparqlService lqe,
                                                                        final List<Hit> hits,
                                                                        final int maxChunkSize)
      throws JfsException
   {
      // Each chunk of at most maxChunkSize hits becomes one SPARQL query. Results are concatenated
      // in chunk order, and any re-sorting by score happens only inside a chunk.
      final SlicedIterator<Hit> allChunks = SlicedIterator.forCollection(hits, maxChunkSize);

      // Initial capacity only; the query may return any number of rows per hit.
      final List<QuerySolution> allSolutions = New.arrayList(hits.size() * 2);
      while (allChunks.hasNext()) {
         final List<Hit> chunk = New.arrayList(allChunks.next());
         final List<QuerySolution> hitProperties = selectPropertiesForValues(lqe, chunk);
         final List<QuerySolution> versionedHitProperties = loadVersionedProperties(lqe, hitProperties);
         allSolutions.addAll(versionedHitProperties);
      }
      return allSolutions;
   }

   /**
    * Replaces each versioned artifact row with a row loaded for its concept URI. The row's score
    * and depth are carried over, and then the chunk is re-sorted by descending score. Rows without
    * isVersionOf, or whose subject differs from the graph, are kept unchanged.
    */
   private static List<QuerySolution> loadVersionedProperties(final LqeSparqlService lqe, final List<QuerySolution> solutions)
      throws JfsException
   {
      if (!hasAnyVersionedArtifactsToLoad(solutions)) {
         return solutions;
      }

      final List<QuerySolution> allSolutions = New.arrayList(solutions.size());
      final List<Hit> versionedHits = New.arrayList(solutions.size());

      for (final QuerySolution solution : solutions) {
         @SuppressWarnings("all")
         final RDFNode isVersionOfNode = solution.get("isVersionOf");
         if (isVersionOfNode != null) {
            // These rows come straight from the query, so getUri is called without the
            // BadResourceUriException handling used in the main loop.
            String subject = RdfUtil.getUri(solution.get("subject"));
            String graph = RdfUtil.getUri(solution.get("graph"));

            // A row whose subject equals its graph and has isVersionOf is treated as a versioned
            // artifact.
            if (subject.equals(graph)) {
               // This is a versioned artifact that we need to load the properties seperately for
               String conceptUri = RdfUtil.getUri(isVersionOfNode);
               float score = RdfUtil.getFloat(solution.get("score"));
               int depth = RdfUtil.getInt(solution.get("depth"));

               // The concept URI replaces the subject, so the follow-up query loads the concept's
               // properties within the same graph.
               versionedHits.add(new Hit(graph, conceptUri, score, depth));
            } else {
               allSolutions.add(solution);
            }
         } else {
            allSolutions.add(solution);
         }
      }

      // The check above already guaranteed at least one versioned hit, so this guard only returns
      // when that invariant fails with assertions off.
      assert !versionedHits.isEmpty();
      if (versionedHits.isEmpty()) {
         return solutions;
      }

      List<QuerySolution> versionedSolutions = selectPropertiesForValues(lqe, versionedHits);
      allSolutions.addAll(versionedSolutions);

      // Now we re-sort everything
      Collections.sort(allSolutions, SCORE_COMPARATOR);

      return allSolutions;
   }

   /**
    * Must use the same test as loadVersionedProperties. Otherwise the assertion there can fail, or
    * versioned rows can pass through unresolved.
    */
   private static boolean hasAnyVersionedArtifactsToLoad(List<QuerySolution> solutions) {
      boolean hasVersionedArtifacts = false;
      for (final QuerySolution solution : solutions) {
         @SuppressWarnings("all")
         final RDFNode isVersionOfNode = solution.get("isVersionOf");
         if (isVersionOfNode == null) {
            continue;
         }

         String subject = RdfUtil.getUri(solution.get("subject"));
         String graph = RdfUtil.getUri(solution.get("graph"));

         if (subject.equals(graph)) {
            // This is a versioned artifact that we need to load the properties seperately for
            hasVersionedArtifacts = true;
            break;
         }
      }
      return hasVersionedArtifacts;
   }

   /**
    * Sorts by descending score, and equal scores compare as 0.
    */
   private static final Comparator<QuerySolution> SCORE_COMPARATOR = new Comparator<QuerySolution>() {
      @Override
      public int compare(QuerySolution left, QuerySolution right) {
         float leftScore = RdfUtil.getFloat(left.get("score"));
         float rightScore = RdfUtil.getFloat(right.get("score"));

         if (leftScore > rightScore) {
            return -1;
         } else if (rightScore > leftScore) {
            return 1;
         }
         return 0;
      }
   };

   /**
    * Static, so the old-query notice is logged at most once per class load, not once per loader.
    */
   private static boolean printedUseOldQueryMessage = false;

   private static List<QuerySolution> selectPropertiesForValues(LqeSparqlService lqe, List<Hit> hits) throws JfsException {
      StringBuilder values = new StringBuilder();
      for (Hit hit : hits) {
         // Each hit becomes one VALUES row of the form "(<graph><subject> depth score )". For
         // example, a hit with depth 0 and score 1.5 ends in "0 1.5 )".
         values.append('(').append('<').append(hit.graph).append('>')
               .append('<').append(hit.subject).append('>').append(' ')
               .append(hit.depth).append(' ').append(hit.score).append(' ').append(')').append('\n');
      }

      // The property is read on every call. A missing or non-"true" value means the newer query is
      // used.
      final String s = ConfigUtil.getConfigurationPropertiesService().getString("relm.artifactPicker.oldQuery");
      boolean useOldQuery = Boolean.parseBoolean(s);
      // Printed once as info instead of debug so that it is more obvious
      if (useOldQuery && !printedUseOldQueryMessage) {
         // NOTE: Not translated, since this is for developers
         log.info("\"relm.artifactPicker.oldQuery\" is \"true\". Using OLD artifact picker query.");
         printedUseOldQueryMessage = true;
      }

      final Sparql query = (useOldQuery ? Sparql.PROPERTIES_FOR_SUBJECT_GRAPH_PAIRS_X_405 : Sparql.PROPERTIES_FOR_SUBJECT_GRAPH_PAIRS_X);

      String sparql = query.formatQuery(new String[] { values.toString() });

      final List<QuerySolution> solutions = New.arrayList();
      final ResultSet results = lqe.executeQueryXML(LqeSparqlService.QueryType.REGULAR, sparql);
      // All rows are buffered before returning, so memory grows with the chunk's result size.
      while (results.hasNext()) {
         final QuerySolution s1 = results.next();
         solutions.add(s1);
      }
      return solutions;
   }
}
