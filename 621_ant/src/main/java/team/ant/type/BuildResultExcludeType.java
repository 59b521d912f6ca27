/*
 * Decides whether a build result should be left out, using the criteria held by the base class. A
 * result is excluded as soon as any one criterion that was set matches it, so the criteria combine
 * as OR, and the first match ends the checks. When no criterion was set, nothing is excluded. The
 * do-while(false) block serves as a single exit point: each check breaks out, and the debug trace
 * and return run once afterwards.
 */
package team.ant.type;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;

import java.util.Arrays;
import java.util.List;

public class BuildResultExcludeType extends AbstractBuildResultType {
    public BuildResultExcludeType() {
        super();
    }

    @Override
    public boolean isEligible(IBuildResult buildResult,
            IBuildResultRecord buildResultRecord,
            IBuildRequest buildRequest) {
        // The tracer is only created when debugging is on, and leave below is guarded by the same
        // flag, so it is never used while null.
        Mnm mnm = dbgOn ? new Mnm(){}.enter(dbg, cls, new String[0]) : null;

        // The first matching criterion excludes the result
        boolean exclude = false;
        do {
            // Returns false for an empty filter.
            if (isEmpty()) {
                break;
            }

            if (hasBuildState()
                    && getBuildState().equals(buildResult.getState())) {
                exclude = true;
                break;
            }
            if (hasBuildStatus()
                    && getBuildStatus().equals(buildResult.getStatus())) {
                exclude = true;
                break;
            }
            // True excludes results whose state is COMPLETED; false excludes all results in any
            // other state.
            if (hasComplete()) {
                if (getComplete()
                        && buildResult.getState().equals(BuildState.COMPLETED)) {
                    exclude = true;
                    break;
                }
                if (!getComplete()
                        && !buildResult.getState()
                                .equals(BuildState.COMPLETED)) {
                    exclude = true;
                    break;
                }
            }
            // End time is start time plus time taken. A result is excluded when it ended at or
            // before the cutoff; with a one-day cutoff, results that finished more than a day ago
            // are dropped.
            if (hasCompleted()
                    && buildResult.getBuildStartTime()
                    + buildResult.getBuildTimeTaken() <= getCompleted()) {
                exclude = true;
                break;
            }
            // Excludes when the result's flag equals the configured value, whether true or false.
            if (hasDeleteAllowed()
                    && buildResult.isDeleteAllowed() == getDeleteAllowed()) {
                exclude = true;
                break;
            }
            if (hasLabel()
                    && buildResult.getLabel().equals(getLabel())) {
                exclude = true;
                break;
            }
            if (hasLabelContains()
                    && buildResult.getLabel().contains(getLabelContains())) {
                exclude = true;
                break;
            }
            if (hasPersonalBuild()
                    && buildResult.isPersonalBuild() == getPersonalBuild()) {
                exclude = true;
                break;
            }
            // Only the property name is checked against the request's definition instance; its
            // value is ignored.
            if (hasPropertySet()) {
                boolean found = false;
                for (IBuildProperty p :
                        buildRequest.getBuildDefinitionInstance().getProperties()) {
                    if (p.getName().equals(getPropertySet())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    exclude = true;
                    break;
                }
            }
            if (hasRequestedBy()
                    && buildResultRecord.getRequestor().getUserId()
                    .equals(getRequestedBy())) {
                exclude = true;
                break;
            }
            // Excludes results that started at or before the start-time cutoff.
            if (hasStartTime()
                    && buildResult.getBuildStartTime() <= getStartTime()) {
                exclude = true;
                break;
            }
            if (hasTag()) {
                List<String> tags = Arrays
                        .asList(buildResult.getParsedTags());
                // The configured tag is lowercased and then compared exactly with the parsed tags,
                // while tagContains below uses the text as given and a case-sensitive substring
                // test.
                if (tags.contains(getTag().toLowerCase())) {
                    exclude = true;
                    break;
                }
            }
            if (hasTagContains()) {
                boolean found = false;
                for (String t : Arrays.asList(buildResult.getParsedTags())) {
                    if (t.contains(getTagContains())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    exclude = true;
                    break;
                }
            }
            // Excludes when any configured property matches some request property in both name and
            // value. found is reset for each configured property, and a match breaks out of both
            // loops with it still true.
            if (getBuildProperties().size() > 0) {
                List<IBuildProperty> requestProperties =
                        buildRequest.getBuildDefinitionInstance().getProperties();
                boolean found = false;
                for (IBuildDefinitionProperty exclude_prop
                        : getBuildProperties()) {
                    found = false;

                    for (IBuildProperty req_prop : requestProperties) {
                        if (req_prop.getName().equals(exclude_prop.getName())
                                && req_prop.getValue()
                                .equals(exclude_prop.getValue())) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        break;
                    }
                }
                if (found) {
                    exclude = true;
                    break;
                }
            }
        } while(false);

        if (dbgOn) {
            mnm.leave(new String[] {
                    buildResult.getLabel(), LogString.valueOf(exclude)
            });
        }

        return exclude;
    }
}
