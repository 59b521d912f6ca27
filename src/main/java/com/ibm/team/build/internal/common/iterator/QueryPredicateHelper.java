/*
 * Builds query predicates that limit an item query to a given set of process areas or build
 * definitions. Sets smaller than the threshold become an _in predicate on handle-argument
 * placeholders, and the matching handles are appended to the caller's parameter list. Larger sets
 * are matched by item ID through a large-list value source, and the parameter list is left
 * untouched.
 */
package com.ibm.team.build.internal.common.iterator;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.util.List;

public class QueryPredicateHelper {

	/**
	 * The comparisons use strict less-than, so 999 handles take the _in path and exactly 1000 take
	 * the large-list path.
	 */
	public static final int MAX_IN_QUERY_SIZE = 1000; // maximum allowed entries in an _in() query predicate
	
	
    /**
     * The caller must supply parms in the order the query binds its arguments, because each
     * placeholder here takes its value from its position in that list. An empty array yields an
     * _in predicate with no placeholders.
     */
    public static IPredicate getProcessAreaInPredicate(IItemQuery query, BaseProcessAreaQueryModel.ProcessAreaQueryModel processAreaQueryModel, IProcessAreaHandle[] processAreaHandles, List<Object> parms) {
        if (processAreaHandles.length < QueryPredicateHelper.MAX_IN_QUERY_SIZE) {
            IItemHandleInputArg[] pas = new IItemHandleInputArg[processAreaHandles.length];
            for (int i = 0; i < processAreaHandles.length; i++) {
                // Each new placeholder is paired with the handle appended to parms in the same
                // iteration, keeping arguments and values aligned.
                pas[i] = query.newItemHandleArg();
                parms.add(processAreaHandles[i]);
            }
            return processAreaQueryModel._in(pas);
        } else
        {
            // Nothing is added to parms on this path; the handles travel inside the value source
            // and are matched against itemId.
            IInListValueSource<UUID> inputSource = new InListSourceFromHandles((IItemHandle[]) processAreaHandles);
            return processAreaQueryModel.itemId()._inLargeList(inputSource);
        }
    }

    /**
     * Same two-path logic as the process-area method, applied to build definition handles.
     */
    public static IPredicate getBuildDefinitionInPredicate(IItemQuery query, IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinitionQueryModel, IBuildDefinitionHandle[] buildDefinitionHandles, List<Object> parms) {
        if (buildDefinitionHandles.length < QueryPredicateHelper.MAX_IN_QUERY_SIZE) {
            IItemHandleInputArg[] bds = new IItemHandleInputArg[buildDefinitionHandles.length];
            for (int i = 0; i < buildDefinitionHandles.length; i++) {
                bds[i] = query.newItemHandleArg();
                parms.add(buildDefinitionHandles[i]);
            }
            return buildDefinitionQueryModel._in(bds);
        } else
        {
            IInListValueSource<UUID> inputSource = new InListSourceFromHandles((IItemHandle[]) buildDefinitionHandles);
            return buildDefinitionQueryModel.itemId()._inLargeList(inputSource);
        }
    }
	
}
