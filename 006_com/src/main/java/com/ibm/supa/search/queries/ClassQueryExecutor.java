package com.ibm.supa.search.queries;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.siapi.SiapiException;
import com.ibm.supa.search.BaseQueryExecutor;
import com.ibm.supa.search.QueryFragment;
import com.ibm.supa.search.ResultsProcessor;
import com.ibm.supa.search.SearchWrapper;
import com.ibm.supa.search.SupaQuery;
import com.ibm.supa.search.spans.extended.AlignedDocExtSpanQuery;
import com.ibm.supa.search.spans.extended.ExtSpanAllNearQuery;
import com.ibm.supa.search.spans.extended.ExtSpanContainsQuery;
import com.ibm.supa.search.spans.extended.ExtSpanQueryFieldChanger;
import com.ibm.supa.search.spans.extended.ExtSpanQueryFilter;
import com.ibm.supa.search.spans.extended.ExtSpanWildcardQuery;
import com.ibm.supa.search.spans.extended.MissingClauseExtSpanScorer;
import com.ibm.supa.search.spans.extended.MultiExtSpanScorer;
import com.ibm.supa.search.spans.extended.QueryOrderScorer;
import com.ibm.supa.search.spans.extended.SlopExtSpanScorer;
import com.ibm.supa.search.spans.extended.SpanLengthExtSpanScorer;
import com.ibm.supa.search.spans.extended.tags.ExtSpanTermTagQuery;

import java.io.IOException;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.spans.extended.ExtSpanFarQuery;
import org.apache.lucene.search.spans.extended.ExtSpanQuery;
import org.apache.lucene.search.spans.extended.ExtSpans;
import org.apache.lucene.search.spans.extended.ExtSpansFilter;

/**
 * Code responsible for evaluating class queries. It extends
 * {@link TextQueryExecutor} and matches the query terms against 'class',
 * 'functionconvention' and 'comment' annotations.
 */
public class ClassQueryExecutor extends TextQueryExecutor {

	/**
	 * Query type for class search. The annotation slop defaults to 50 and the local slop starts at
	 * 15; the executor changes the local slop between builds.
	 */
	public static class ClassQuery extends TextQuery {

		private static final long serialVersionUID = 2137229155242054525L;

		private int annotationSlop = 50;

		public ClassQuery(String... collectionIds) throws SiapiException {
			super(collectionIds);
			super.setMaxLocalSlop(15);
		}

		public int getAnnotationSlop() {
			return annotationSlop;
		}

		public void setAnnotationSlop(int annotationSlop) {
			this.annotationSlop = annotationSlop;
		}
	}

	static class Executor extends TextQueryExecutor.Executor {

		final static String CLASS_ANNOT = "class", //$NON-NLS-1$
				FUNCTION_CONVENTION_ANNOT = "functionconvention", COMMENT_ANNOT = "comment"; //$NON-NLS-1$ //$NON-NLS-2$

		final ClassQuery cQuery;

		final ResultsProcessor processor;

		final Map<ExtSpanQuery, Set<Integer>> combinedPositionsLookup;

		final Set<Integer> requiredQueryPositions;

		QueryFragment[] fragments;

		public Executor(SupaQuery query, ResultsProcessor processor, SearchWrapper[] wrappers)
				throws SiapiException {
			super(query, processor, wrappers);
			cQuery = ClassQuery.class.cast(query);
			this.processor = processor;

			combinedPositionsLookup = new IdentityHashMap<ExtSpanQuery, Set<Integer>>();
			requiredQueryPositions = new HashSet<Integer>();
		}

		@Override
		ExtSpanQuery buildRootQuery(SearchWrapper wrapper) throws ExtendedException,
				SiapiException, IOException {

			// These inherited flags are read by super.buildRootQuery, so they must be set before
			// each of the three builds below.
			saveSameDocExtSpans = false;
			createConstrainingDocQuery = true;
			forceOptionals = true;
			termsAreOptional = true;
			partialsAllowed = false;
			enableAutoDocLevelQuerying = false;

			// A tight slop of 2 keeps the narrow query close enough to pin the class annotation
			// itself.
			cQuery.setMaxLocalSlop(2);

			// narrow sentence query to find the target class annotation
			ExtSpanQuery narrowBaseQuery = super.buildRootQuery(wrapper);

			// This must run right after the build, while fragmentLookup still holds this build's
			// fragments. Positions merge into combinedPositionsLookup, so the narrow and wide
			// builds both contribute.
			extractQueryPositions();

			// wide sentence query to find related annotations
			partialsAllowed = true;
			cQuery.setMaxLocalSlop(15);
			ExtSpanQuery wideBaseQuery = super.buildRootQuery(wrapper);

			extractQueryPositions();

			// full sentence query to find required query positions
			forceOptionals = false;
			partialsAllowed = true;
			// The returned query is discarded. This build runs with forceOptionals off only so
			// that fragment optionality reflects which query positions are truly required.
			super.buildRootQuery(wrapper);

			extractRequiredQueryPositions();

			// build class element sub-queries
			ExtSpanQuery classQuery = buildClassQuery(narrowBaseQuery);
			ExtSpanQuery fcQuery = buildFunctionConventionQuery(wideBaseQuery);
			ExtSpanQuery noFcCommentQuery = buildNoFcCommentQuery(wideBaseQuery);

			// The floor of 1 avoids dividing by zero. With 2 inclusive clauses, the weights are
			// 0.5, 0.2 and 0.1.
			int numClauses = Math.max(1, numInclusiveClauses);
			enableScoringAdjustments = true;
			super.addWeighting(classQuery, 1.0 / numClauses);
			super.addWeighting(fcQuery, 0.4 / numClauses);
			super.addWeighting(noFcCommentQuery, 0.2 / numClauses);

			// all 3 sub-queries are optional in an AND expression
			ExtSpanQuery[] clauses = { classQuery, fcQuery, noFcCommentQuery };
			boolean[] optionals = { true, true, true };
			ExtSpanAllNearQuery nQuery = new ExtSpanAllNearQuery(clauses, optionals, -1, 0, true);

			nQuery.setAllowPartialResults(true);

			super.addScorer(nQuery, new MissingClauseExtSpanScorer(nQuery, false, 15.0, 7.0, 3.0));

			// wrap the AND expression in a filter that only accepts results
			// containing all required query positions
			return new ExtSpanQueryFilter(nQuery, new ExtSpansFilter.StatelessFilter() {

				// This set is reused by every accept call. Each call refills it and the finally
				// block empties it, so no state carries over between calls.
				HashSet<Integer> positionsLeft = new HashSet<Integer>();

				public boolean accept(ExtSpans extSpans) {
					try {
						// If no positions are required, the first leaf reached accepts the result.
						positionsLeft.addAll(requiredQueryPositions);

						return subTreeContainsRequiredPositions(extSpans, extSpans.query());
					} finally {
						positionsLeft.clear();
					}
				}

				/**
				 * Recursively process the result to see whether the required
				 * query positions are contained in the subtree.
				 */
				private boolean subTreeContainsRequiredPositions(ExtSpans extSpans,
						ExtSpanQuery ancestorQuery) {
					// Aligned-document branches never count toward required positions.
					if (extSpans.query() instanceof AlignedDocExtSpanQuery) {
						return false;
					}

					int numSubExtSpans = extSpans.numSubExtSpans();
					if (numSubExtSpans == 0) {
						ExtSpanQuery lookupQuery = extSpans.query();
						// A leaf under a wildcard is looked up by the wildcard query, because that
						// is the key fragments were recorded under.
						if (ancestorQuery instanceof ExtSpanWildcardQuery) {
							// special rule for wildcards: all wildcards
							// stemmed from the same search term are treated as
							// one query
							lookupQuery = ancestorQuery;
						}

						Set<Integer> positions = combinedPositionsLookup.get(lookupQuery);
						if (positions != null) {
							// Removed positions stay removed for later sibling branches. Coverage
							// therefore adds up across the whole tree, not per branch.
							positionsLeft.removeAll(positions);
						}

						return positionsLeft.isEmpty();
					}

					for (int i = 0; i < numSubExtSpans; i++) {
						ExtSpanQuery passQuery = extSpans.query();
						// The wildcard ancestor is passed down unchanged, so deeper leaves still
						// resolve to it.
						if (ancestorQuery instanceof ExtSpanWildcardQuery) {
							// special rule for wildcards: all wildcards
							// stemmed from the same search term are treated as
							// one query
							passQuery = ancestorQuery;
						}

						if (subTreeContainsRequiredPositions(extSpans.subExtSpan(i), passQuery)) {
							return true;
						}
					}

					// Returns false once this subtree is exhausted, but positions it covered
					// remain removed.
					return false;
				}
			});
		}

		/**
		 * The map compares keys by identity, so equal but distinct query objects keep separate
		 * position sets. Duplicate positions collapse.
		 */
		private void extractQueryPositions() {
			for (Map.Entry<ExtSpanQuery, List<QueryFragment>> entry : fragmentLookup.entrySet()) {
				Set<Integer> positions = combinedPositionsLookup.get(entry.getKey());
				if (positions == null) {
					positions = new HashSet<Integer>();
					combinedPositionsLookup.put(entry.getKey(), positions);
				}

				for (QueryFragment fragment : entry.getValue()) {
					positions.add(fragment.getQueryPosition());
				}
			}
		}

		/**
		 * Only non-optional fragments are kept. The set is never cleared, so repeated calls only
		 * add positions.
		 */
		private void extractRequiredQueryPositions() {
			for (Map.Entry<ExtSpanQuery, List<QueryFragment>> entry : fragmentLookup.entrySet()) {
				for (QueryFragment fragment : entry.getValue()) {
					if (!fragment.isOptional()) {
						requiredQueryPositions.add(fragment.getQueryPosition());
					}
				}
			}
		}

		/**
		 * Builds a query for a tagged annotation, ensures that it is positioned
		 * on the "_plain" text field
		 */
		private ExtSpanQuery buildAnnotQuery(String annotName) {
			return buildAnnotQuery(annotName, null, false, false);
		}

		/**
		 * Builds a query for a tagged annotation, allows contained or
		 * containing annotations
		 */
		private ExtSpanQuery buildAnnotQuery(String annotName, ExtSpanQuery query,
				boolean queryIsContainer, boolean includeContainer) {
			// The tag term is indexed in "_uimatags" and then re-targeted to "_plain" so it can be
			// combined with text queries.
			String field = "_uimatags"; //$NON-NLS-1$
			ExtSpanQuery tagQuery = new ExtSpanTermTagQuery(new Term(field, annotName));
			tagQuery = new ExtSpanQueryFieldChanger(tagQuery, "_plain"); //$NON-NLS-1$

			if (query == null) {
				return tagQuery;
			}

			ExtSpanContainsQuery cQuery;
			// The first argument of ExtSpanContainsQuery is the container. When queryIsContainer
			// is false, the annotation must enclose the query.
			if (queryIsContainer) {
				cQuery = new ExtSpanContainsQuery(query, tagQuery);
			} else {
				cQuery = new ExtSpanContainsQuery(tagQuery, query);
			}

			cQuery.setIncludeContainer(includeContainer);
			cQuery.setForceAllSpans(true);
			tagQuery = cQuery.optimize(false);

			return tagQuery;
		}

		private ExtSpanQuery buildClassQuery(ExtSpanQuery query) {
			// A class annotation must enclose a narrow-query match, and the annotation span is
			// kept in the result.
			return buildAnnotQuery(CLASS_ANNOT, query, false, true);
		}

		private ExtSpanQuery buildFunctionConventionQuery(ExtSpanQuery query) {
			// function convention must be contained by a comment
			return makeCommentQuery(buildAnnotQuery(FUNCTION_CONVENTION_ANNOT, query, false, true));
		}

		private ExtSpanQuery buildNoFcCommentQuery(ExtSpanQuery query) {
			// Unlike fcQuery, this pairs wide-query matches with function-convention annotations
			// through ExtSpanFarQuery at distance 0.
			return makeCommentQuery(new ExtSpanFarQuery(query,
					buildAnnotQuery(FUNCTION_CONVENTION_ANNOT), 0).optimize(false));
		}

		private ExtSpanQuery makeCommentQuery(ExtSpanQuery query) {
			return makeCommentQuery(query, false, false);
		}

		/**
		 * Generates an ExtSpanQuery for finding comments that satisfy rules
		 * about proximity of a class annotation and query.
		 * 
		 * @param includesContainer
		 *            tells whether the results are returned with or without the
		 *            containing span
		 */
		private ExtSpanQuery makeCommentQuery(ExtSpanQuery query, boolean isOptionalComment,
				boolean includesContainer) {
			// comment may contain the query
			if (query == null) {
				// A null query matches any comment annotation.
				query = buildAnnotQuery(COMMENT_ANNOT);
			} else {
				query = buildAnnotQuery(COMMENT_ANNOT, query, false, true);
			}

			scorer.addScorer(query, new SpanLengthExtSpanScorer(.001));

			// class annotation must be near the comment
			ExtSpanQuery[] clauses = { buildAnnotQuery(CLASS_ANNOT), query };
			// The class annotation is always required; the comment is required unless
			// isOptionalComment is set.
			boolean[] optionals = { false, isOptionalComment };
			ExtSpanAllNearQuery nQuery = new ExtSpanAllNearQuery(clauses, optionals,
					this.cQuery.getAnnotationSlop(), false);
			// Unlike the top-level near query, partial matches are not returned here.
			nQuery.setAllowPartialResults(false);
			scorer.addScorer(nQuery, new MultiExtSpanScorer(
					new QueryOrderScorer(clauses, 3.0), new SlopExtSpanScorer(.2)));

			// return the class annotations contained in the near match
			return buildAnnotQuery(CLASS_ANNOT, nQuery, true, includesContainer);
		}
	}

	@Override
	protected SupaQuery subCreateQuery(String[] collectionIds) throws SiapiException {
		return new ClassQuery(collectionIds);
	}

	@Override
	protected BaseExecutor createBaseExecutor(SupaQuery query, ResultsProcessor processor,
			SearchWrapper[] wrappers) throws SiapiException {
		return new Executor(query, processor, wrappers);
	}

	@Override
	public Class<? extends SupaQuery> getQueryClass() {
		return ClassQuery.class;
	}
}
