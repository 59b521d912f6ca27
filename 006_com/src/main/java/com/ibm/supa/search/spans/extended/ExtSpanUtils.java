/*
 * Static helpers for extended span queries: building term queries from tokens or strings, ordering
 * and copying spans, and walking sub-span trees. The alignment routines use a caller-owned scratch
 * list to move a set of spans forward until they agree on one document. extractDocSpans then
 * drains every match in that document through a caller-supplied heap, copying each match before
 * its spans object advances. ExtSpanQueryAdapter presents another query's spans through a proxy of
 * a chosen result type.
 */
package com.ibm.supa.search.spans.extended;

import com.ibm.es.nuvo.tokenizer.TToken;
import com.ibm.supa.tokenizers.TTokenUtils;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.spans.Spans;
import org.apache.lucene.search.spans.extended.ExtSpanCopyHandler;
import org.apache.lucene.search.spans.extended.ExtSpanQuery;
import org.apache.lucene.search.spans.extended.ExtSpanTermQuery;
import org.apache.lucene.search.spans.extended.ExtSpans;

public class ExtSpanUtils {

	/**
	 * Aligns by document number only. A spans is behind when its doc is lower, and it catches up
	 * with skipTo on the other's doc; a false result means it ran out.
	 */
	public static final Aligner<ExtSpans> DOC_ALIGNER = new Aligner<ExtSpans>() {

		public boolean advance(ExtSpans from, ExtSpans to) throws IOException {
			return from.skipTo(to.doc());
		}

		public boolean lessThan(ExtSpans o1, ExtSpans o2) {
			return o1.doc() < o2.doc();
		}

	};

	// orders spans by document, then start, then end
	public static Comparator<Spans> POSITION_COMPARATOR = new Comparator<Spans>() {

		public int compare(Spans o1, Spans o2) {
			int diff = o1.doc() - o2.doc();
			if (diff != 0) {
				return diff;
			}
			diff = o1.start() - o2.start();
			if (diff != 0) {
				return diff;
			}
			return o1.end() - o2.end();
		}

	};

	/**
	 * Builds one term query per token, in the same order, each from the token's marked-up text.
	 */
	public static ExtSpanQuery[] makeTermQueries(String field, TToken... tokens) {
		ExtSpanQuery[] result = new ExtSpanQuery[tokens.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = makeTermQuery(field, tokens[i]);
		}
		return result;
	}

	public static ExtSpanTermQuery makeTermQuery(String field, TToken token) {
		Term term = new Term(field, TTokenUtils.getMarkedUpText(token, false)
				.toString());
		return new ExtSpanTermQuery(term);
	}

	public static ExtSpanQuery[] makeTermQueries(String field,
			String... termTexts) {
		ExtSpanQuery[] result = new ExtSpanQuery[termTexts.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new ExtSpanTermQuery(new Term(field, termTexts[i]));
		}
		return result;
	}

	public static ExtSpanAllNearQuery makeSinglePosQuery(
			ExtSpanQuery... clauses) {
		return new ExtSpanAllNearQuery(clauses, null, -1, 0, true);
	}

	public static int getSpanLength(Spans spans) {
		return getSpanLength(spans.start(), spans.end());
	}

	/**
	 * Returns end - start - 1, so start 3 and end 5 give 1, and end = start + 1 gives 0.
	 */
	public static int getSpanLength(int start, int end) {
		return end - start - 1;
	}

	public static boolean alignDocs(LinkedList<ExtSpans> workList, int minDoc,
			ExtSpans... extSpans) throws IOException {
		return align(DOC_ALIGNER, workList, minDoc, extSpans);

	}

	/**
	 * Builds workList so the last entry is never lessThan any other: each span goes to the front
	 * if it is behind the current last, else to the back. Only that furthest span is skipped to
	 * minDoc. The rest catch up from the front, each advanced to the last and re-appended as the
	 * new last. Example with docs 5, 3, 7: the list is [3, 5, 7]; 3 skips to 7 or beyond, then 5
	 * follows, until the front is no longer behind. An empty array returns true without touching
	 * workList.
	 */
	public static <E extends ExtSpans> boolean align(Aligner<E> aligner,
			LinkedList<E> workList, int minDoc, E... spans) throws IOException {
		if (spans.length == 0) {
			return true;
		}
		workList.clear();
		workList.add(spans[0]);
		for (int i = 1; i < spans.length; i++) {
			if (aligner.lessThan(spans[i], workList.getLast())) {
				workList.addFirst(spans[i]);
			} else {
				workList.addLast(spans[i]);
			}
		}

		try {
			// The short-circuit avoids calling skipTo when the furthest spans already sits at or
			// past minDoc.
			if ((workList.getLast().doc() < minDoc) && !workList.getLast().skipTo(minDoc)) {
				return false;
			}

			while (aligner.lessThan(workList.getFirst(), workList.getLast())) {
				E span = workList.removeFirst();
				if (!aligner.advance(span, workList.getLast())) {
					return false;
				}
				// Keeps the invariant that the last entry is the furthest span, which the loop's
				// stopping test depends on.
				if (span.doc() < workList.getLast().doc()) {
					throw new IllegalStateException("advance() or skipTo() failed!");
				}
				workList.addLast(span);
			}
			return true;
		}
		finally {
			// Clearing in finally leaves the caller's scratch list empty after any return or
			// exception.
			workList.clear();
		}
	}

	/**
	 * advance must move from so it is no longer behind to, and return false once from is
	 * exhausted; lessThan defines behind.
	 */
	public static interface Aligner<E extends ExtSpans> {

		public boolean advance(E from, E to) throws IOException;

		public boolean lessThan(E arg1, E arg2);
	}

	/**
	 * Only shallow copies are reported to copyHandler.
	 */
	public static ExtSpans nonIterableCopy(ExtSpans original, boolean deepCopy,
			ExtSpanCopyHandler copyHandler) {
		ExtSpans result = original.nonIterableCopy(deepCopy);
		if (!deepCopy) {
			copyHandler.copied(original, result);
		}
		return result;

	}

	public static class ExtSpanQueryAdapter extends ExtSpanQuery {
		private static final long serialVersionUID = -4364192451976834332L;
		private final ExtSpanQuery query;
		private final Class<? extends ExtSpans> resultClass;

		public ExtSpanQueryAdapter(ExtSpanQuery query,
				Class<? extends ExtSpans> resultClass) {
			this.query = query;
			this.resultClass = resultClass;
		}

		@Override
		public ExtSpans getExtSpans(IndexReader reader) throws IOException {
			final ExtSpans extSpans = query.getExtSpans(reader);

			// Each call goes to the wrapped spans by reflection. A reflective
			// IllegalArgumentException, as raised when the target does not fit the method's
			// declaring type, marks the method, so this call and later ones go to subExtSpan(0).
			// Exceptions thrown inside the method arrive as InvocationTargetException and do not
			// trigger this.
			InvocationHandler eHandler = new InvocationHandler() {
				HashSet<Method> methods = new HashSet<Method>();

				public Object invoke(Object proxy, Method method, Object[] args)
						throws Throwable {
					try {
						if (methods.contains(method)) {
							return method.invoke(extSpans.subExtSpan(0), args);
						}
						return method.invoke(extSpans, args);
					} catch (IllegalArgumentException e) {
						methods.add(method);
						return method.invoke(extSpans.subExtSpan(0), args);
					}
				}
			};
			Class<?>[] interfaces;
			// For a class, only the interfaces it declares directly are proxied, not those of its
			// superclasses.
			if (resultClass.isInterface()) {
				interfaces = new Class[] { resultClass };
			} else {

				interfaces = resultClass.getInterfaces();
			}

			return (ExtSpans) Proxy.newProxyInstance(resultClass
					.getClassLoader(), interfaces, eHandler);
		}

		@Override
		public ExtSpanQuery includedClause(int i) {
			return query.includedClause(i);
		}

		@Override
		public int numIncludedClauses() {
			return query.numIncludedClauses();
		}

		@Override
		public ExtSpanQuery optimize(boolean recurseToClauses) {
			return this;
		}

		@Override
		public String getField() {
			return query.getField();
		}

		@Override
		@Deprecated
		public Collection getTerms() {
			return query.getTerms();
		}

		@Override
		public String toString(String field) {
			return query.toString(field);
		}

		@Override
		public Class<? extends ExtSpans> getResultClass() {
			return resultClass;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ExtSpanQueryAdapter)) {
				return false;
			}
			ExtSpanQueryAdapter other = (ExtSpanQueryAdapter) o;
			return other.query.equals(query)
					&& other.resultClass.equals(resultClass);
		}

		@Override
		public int hashCode() {
			return query.hashCode() ^ resultClass.hashCode();
		}
	}

	/**
	 * Follows first sub-spans downward and returns the first node with exactly one sub-span: that
	 * node itself, not its child.
	 */
	public static ExtSpans getLowestRoot(ExtSpans extSpans) {
		while (extSpans.numSubExtSpans() != 1) {
			extSpans = extSpans.subExtSpan(0);
		}
		return extSpans;
	}

	/**
	 * Copies every match in the document of extSpans[0]. After each copy it advances that spans,
	 * and it pops spans that run out. Because the document comes from the first spans alone, the
	 * spans should be aligned first, as alignDocs does. The loop stops at the first heap top in
	 * another document.
	 */
	public static void extractDocSpans(List<ExtSpans> results,
			SpansPriorityQueue workingHeap, ExtSpanCopyHandler copyHandler,
			boolean deepCopy, ExtSpans... extSpans) throws IOException {

		if (extSpans.length == 0) {
			return;
		}

		int currDoc;
		currDoc = extSpans[0].doc();
		workingHeap.clear();
		for (int i = 0; i < extSpans.length; i++) {
			workingHeap.put(extSpans[i]);
		}

		while (workingHeap.size() > 0
				&& currDoc == ((ExtSpans) workingHeap.top()).doc()) {
			ExtSpans top = (ExtSpans) workingHeap.top();
			// The copy is taken before next() moves top on, so results keep the match as it was.
			ExtSpans currSpan = ExtSpanUtils.nonIterableCopy(top, deepCopy,
					copyHandler);
			results.add(currSpan);
			if (top.next()) {
				workingHeap.adjustTop();
			} else {
				workingHeap.pop();
			}
		}

	}

	/**
	 * Returns the field all clauses share, or null for an empty array. It throws
	 * IllegalArgumentException when any clause's field differs from the first.
	 */
	public static String getField(ExtSpanQuery[] clauses)
			throws IllegalArgumentException {
		String result = null;
		for (int i = 0; i < clauses.length; i++) {
			if (i == 0) {
				result = clauses[i].getField();
			} else if (!clauses[i].getField().equals(result)) {
				throw new IllegalArgumentException(
						"Clauses must all have the same field");
			}
		}
		return result;
	}
}
