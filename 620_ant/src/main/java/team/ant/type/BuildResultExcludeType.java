/*
 * Decides whether a build result should be excluded by testing the inherited criteria in a fixed
 * order. It stops at the first specified criterion that matches. A match returns true, meaning
 * exclude. An empty element excludes nothing.
 */
package team.ant.type;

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

	/**
	 * Returns true if any one specified criterion matches; unset criteria are skipped because
	 * every test first checks its has-method.
	 */
	@Override
	public boolean isEligible(IBuildResult buildResult,
			IBuildResultRecord rec, IBuildRequest buildRequest) {
		
		Mnm mnm = null;
		
		if (dbgOn) {
			mnm = new Mnm() {}.enter(dbg, cls, new String[] {});
		}

		boolean didSomething = false;
	
		// Since isEmpty ignores nested properties, an element with only properties returns false
		// here without checking them.
		if (isEmpty()) {
			// Do nothing for empty exclude element.
		} else if (hasBuildState() && getBuildState().equals(
						buildResult.getState())) {
			didSomething = true;
		} else if (hasBuildStatus() && getBuildStatus().equals(
						buildResult.getStatus())) {
			didSomething = true;
		} else if (hasComplete() && (buildResult.isComplete() == getComplete())) {
			didSomething = true;
		} else if (hasCompleted() && ((buildResult.getBuildStartTime() 
				+ buildResult.getBuildTimeTaken()) <= getCompleted())) {
			// Reached when the build finished, at start plus time taken, at or before the cutoff;
			// with a one-day duration, a build that finished two days ago is excluded.
			didSomething = true;
		}else if (hasDeleteAllowed() && (buildResult.isDeleteAllowed() == getDeleteAllowed())) {
			didSomething = true;
		}else if (hasLabel() && (buildResult.getLabel().equals(getLabel()))) {
			didSomething = true;
		} else if (hasLabelContains() && (buildResult.getLabel().contains(getLabelContains()))) {
			didSomething = true;
		} else if (hasPersonalBuild() && (buildResult.isPersonalBuild() == getPersonalBuild())) {
			didSomething = true;
		} else {
			boolean found = false;
			// Matches by property name only; the value is ignored.
			if (hasPropertySet()) {
				for (IBuildProperty prop :
						buildRequest.getBuildDefinitionInstance().getProperties()) {
					if (prop.getName().equals(getPropertySet())) {
						found = true;
						break;
					}
				}
			}
			if (found) {
				didSomething = true;
			} else if (hasRequestedBy() && (rec.getRequestor().getUserId().equals(getRequestedBy()))) {
				// Requires an exact, case-sensitive user ID match.
				didSomething = true;
			} else if (hasStartTime() && (buildResult.getBuildStartTime()) <= getStartTime()) {
				didSomething = true;
			} else if (hasTag() && Arrays.asList(buildResult.getParsedTags()).contains(getTag().toLowerCase())) {
				// Be nice to the caller and convert to lower case.
				didSomething = true;
			} else {
				// Unlike tag, tagContains is compared as given, so its substring test is
				// case-sensitive.
				found = false;
				if (hasTagContains()) {
					for (String part : Arrays.asList(buildResult.getParsedTags())) {
						if (part.contains(getTagContains())) {
							found = true;
							break;
						}
					}
				}
				if (found) {
					didSomething = true;
				} else if (getBuildProperties().size() > 0) {
					found = false;
					List<IBuildProperty> props = buildRequest.getBuildDefinitionInstance().getProperties();
					// A null or empty property list leaves found false, so nested properties
					// cannot exclude this build.
					if (props != null && props.size() > 0) {
						// Any one matching property excludes this build result.
						for (IBuildDefinitionProperty prop : getBuildProperties()) {
							found = false;
							for (IBuildProperty prop2 : props) {
								if (prop2.getName().equals(prop.getName()) &&
										prop2.getValue().equals(prop.getValue())) {
									found = true;
									break;
								}
							}
							if (found) {
								break;
							}
						}
					}
					if (found) {
						didSomething = true;
					}
				}
			}
		}

		// mnm was created above under the same dbgOn test.
		if (dbgOn) {
			mnm.leave(new Object[] { dbg, LogString.valueOf(didSomething) });
		}
		
		return didSomething;

	}

}
