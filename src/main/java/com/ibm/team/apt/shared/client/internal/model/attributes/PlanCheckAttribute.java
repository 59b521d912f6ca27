/*
 * Holds each plan element's validation problems as a plan attribute, grouped first by the id of
 * the source that reported them and then by problem id. A Problems value is updated by
 * replacement: setProblems returns either the same instance or a new one with a recomputed worst
 * severity, so callers must keep the returned value. Each Problem carries one message, its
 * severity and optional extra data.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessage;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;

/**
 * Problem validation results calculated by other attributes
 */
public class PlanCheckAttribute extends SharedPlanningAttribute<PlanCheckAttribute.Problems> {

    /**
     * A single validation message; everything except the outplace flag is fixed at construction.
     */
    public static class Problem extends DojoObject implements IMessage {
        private final String fId;
        private final Severity fSeverity;
        private final String fMessage;
        private final Object fExtraInfo;

        /**
         * The only mutable state of a Problem; it starts false, is changed only through the
         * setter, and isEqual does not compare it.
         */
        private boolean fIgnoreOutplaceProblems;

        public Problem(String id, Severity severity, String message, Object extraInfo) {
            fIgnoreOutplaceProblems = false;

            fId = id;
            fSeverity = severity;
            fMessage = message;
            fExtraInfo = extraInfo;
        }

        public String getIdentifier() {
            return fId;
        }

        public Object getExtraInfo() {
            return fExtraInfo;
        }

        public String getMessage() {
            return fMessage;
        }

        public Severity getSeverity() {
            return fSeverity;
        }

        public boolean ignoreOutplaceProblems() {
            return fIgnoreOutplaceProblems;
        }

        public void setIgnoreOutplaceProblems(boolean ignoreOutplaceProblems) {
            fIgnoreOutplaceProblems = ignoreOutplaceProblems;
        }

        public boolean isEqual(Problem other) {
            // A null argument gives false, so a key missing from the other map counts as a
            // mismatch; the four fixed fields are each compared with != and the outplace flag is
            // left out.
            if (other == null || fId != other.fId || fSeverity != other.fSeverity || fMessage != other.fMessage || fExtraInfo != other.fExtraInfo) {
                return false;
            }

            return true;
        }
    }

    public static class Problems extends DojoObject {

        /**
         * The outer key is the source id passed to setProblems and the inner key is the problem
         * id.
         */
        private final JSMap<JSMap<Problem>> fProblems;
        /**
         * Highest severity over every problem in every source, computed when setProblems builds
         * the instance; NONE for an empty set.
         */
        private final Severity fWorstSeverity;

        public static Problems EmptyProblems() {
            // Each call builds a new map, so empty instances never share storage that
            // clearProblems could empty.
            JSMap<JSMap<Problem>> emptyProblems = new JSMap<JSMap<Problem>>();
            Severity noSeverity = Severity.NONE;
            return new Problems(emptyProblems, noSeverity);
        }

        protected Problems(JSMap<JSMap<Problem>> problems, Severity worstSeverity) {
            fProblems = problems;
            fWorstSeverity = worstSeverity;
        }

        // Tests to see if all problems in A are in B and that they are the same problem
        private boolean included(JSMap<Problem> a, JSMap<Problem> b) {
            // A missing or different entry in b ends the walk with false; extra keys in b are not
            // checked here, which is why areEqual calls this in both directions.
            for (String key : a.keys()) {
                if (!a.get(key).isEqual(b.get(key))) {
                    return false;
                }
            }
            return true;
        }

        // Tests to see if all problems in A are in B and vice-versa
        private boolean areEqual(JSMap<Problem> a, JSMap<Problem> b) {
            // A null map and a map with no keys count as the same, so replacing a null entry with
            // an empty map is treated as no change.
            boolean emptyA = a == null || a.keys().length == 0;
            boolean emptyB = b == null || b.keys().length == 0;

            if (!emptyA && !emptyB) {
                // Example: a with ids p1,p2 and b with p1,p3 have equal sizes and pass this check,
                // then fail in included because b has no p2.
                if (a.keys().length != b.keys().length) {
                    return false;
                }

                if (!included(a, b)) {
                    return false;
                }

                return included(b, a);
            } else if (emptyA && emptyB) {
                return true;
            }

            return false;
        }

        public Problems setProblems(String sourceId, JSMap<Problem> problems) {
            // Unchanged input returns this, so callers can detect "no change" by identity.
            if (areEqual(fProblems.get(sourceId), problems)) {
                return this;
            }

            // The old instance keeps its own map; the new map gets the entry for sourceId,
            // replacing any earlier one.
            JSMap<JSMap<Problem>> newProblems = new JSMap<JSMap<Problem>>(fProblems);
            newProblems.put(sourceId, problems);

            // Scans all sources, not only the changed one, because the replaced source may have
            // held the previous worst problem.
            Severity newWorstSeverity = Severity.NONE;
            for (String source : newProblems.keys()) {
                JSMap<Problem> sourceProblems = newProblems.get(source);
                for (String problemId : sourceProblems.keys()) {
                    Problem problem = sourceProblems.get(problemId);
                    if (newWorstSeverity.compareTo(problem.getSeverity()) < 0) {
                        newWorstSeverity = problem.getSeverity();
                    }
                }
            }

            return new Problems(newProblems, newWorstSeverity);
        }

        public boolean hasProblems() {
            // Counts sources rather than problems, so a source stored with an empty map still
            // makes this true.
            if (fProblems.keys().length != 0) {
                return true;
            }
            return false;
        }

        public JSArray<Problem> getProblems() {

            JSArray<Problem> result = new JSArray<Problem>();
            // Flattens all sources into one array in the maps' key order.
            for (String source : fProblems.keys()) {
                JSMap<Problem> problems = fProblems.get(source);
                for (String problemId : problems.keys()) {
                    Problem problem = problems.get(problemId);
                    result.push(problem);
                }
            }

            return result;
        }

        public Severity getWorstSeverity() {
            return fWorstSeverity;
        }

        public Boolean hasProblem(String id, JSMap<Problem> testProblem) {
            // Uses the same null-equals-empty comparison as setProblems, for the entry under one
            // source id.
            return areEqual(fProblems.get(id), testProblem);
        }

        public void clearProblems() {
            // Empties the map in place and leaves fWorstSeverity as it was.
            fProblems.clear();
        }

    }

    public PlanCheckAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
        super(description, planningClient, planContext);
    }

    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        for (IPlanElement element : planElements) {
            // Each element gets its own empty Problems; the future is then completed synchronously
            // with null.
            element.define(this, new Problems(new JSMap<JSMap<Problem>>(), Severity.NONE));
        }
        future.callback(null);
    }
}
