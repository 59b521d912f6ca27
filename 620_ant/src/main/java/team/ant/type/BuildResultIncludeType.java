/*
 * Decides whether a build result should be included by testing the same criteria, in the same
 * order, as the exclude type, but with the logic inverted. The method starts from true. Any
 * specified criterion that fails the result makes it false and ends the testing. So the result is
 * true only when every specified criterion holds. An empty element includes nothing.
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

public class BuildResultIncludeType extends AbstractBuildResultType {

	@Override
	public boolean isEligible(IBuildResult buildResult,
			IBuildResultRecord rec, IBuildRequest buildRequest) {
		
		Mnm mnm = null;
		
		if (dbgOn) {
			mnm = new Mnm() {}.enter(dbg, cls, new String[] {});
		}
		
		// Each branch below can only clear this flag; unset criteria leave it true.
		boolean didSomething = true;

		if (isEmpty()) {
			// An empty include element matches nothing.
			didSomething = false;
		// With at least one include criterion specified, all criteria must match.
		} else if (hasBuildState() && !getBuildState().equals(
						buildResult.getState())) {
			didSomething = false;
		} else if (hasBuildStatus() && !getBuildStatus().equals(
						buildResult.getStatus())) {
			didSomething = false;
		} else if (hasComplete() && !(buildResult.isComplete()
			    == getComplete())) {
			didSomething = false;
		} else if (hasCompleted() && ((buildResult.getBuildStartTime() 
				+ buildResult.getBuildTimeTaken()) > getCompleted())) {
			// Rejects builds that finished after the cutoff; with a one-day duration, a build that
			// finished an hour ago is rejected.
			didSomething = false;
		}else if (hasDeleteAllowed() && !(buildResult.isDeleteAllowed() == getDeleteAllowed())) {
			didSomething = false;
		}else if (hasLabel() && !(buildResult.getLabel().equals(getLabel()))) {
			didSomething = false;
		} else if (hasLabelContains() && !(buildResult.getLabel().contains(getLabelContains()))) {
			didSomething = false;
		} else if (hasPersonalBuild() && !(buildResult.isPersonalBuild() == getPersonalBuild())) {
			didSomething = false;
		} else {
			boolean found = true;
			// found starts true so that an unset propertySet passes; when set, only the property
			// name must be present.
			if (hasPropertySet()) {
				found = false;
				for (IBuildProperty prop :
						buildRequest.getBuildDefinitionInstance().getProperties()) {
					if (prop.getName().equals(getPropertySet())) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				didSomething = false;
			} else if (hasRequestedBy() && !(rec.getRequestor().getUserId().equals(getRequestedBy()))) {
				didSomething = false;
			} else if (hasStartTime() && (buildResult.getBuildStartTime()) > getStartTime()) {
				// Rejects builds that started after the cutoff, so only those at least the given
				// duration old remain.
				didSomething = false;
			} else if (hasTag() && !Arrays.asList(buildResult.getParsedTags()).contains(getTag().toLowerCase())) {
				// Be nice to the caller and convert to lower case.
				didSomething = false;
			} else {
				found = true;
				if (hasTagContains()) {
					found = false;
					for (String part : Arrays.asList(buildResult.getParsedTags())) {
						if (part.contains(getTagContains())) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					didSomething = false;
				} else if (getBuildProperties().size() > 0) {
					// Reset so that a null or empty definition property list rejects the build
					// whenever nested properties are given.
					found = false;
					List<IBuildProperty> props = buildRequest.getBuildDefinitionInstance().getProperties();
					// With two nested properties and a definition that has only the first, the
					// second inner loop leaves found false and the build is rejected.
					if (props != null && props.size() > 0) {
						// Must find all specified properties to count this build,
						//  so we break when we find one that does not match.
						for (IBuildDefinitionProperty prop : getBuildProperties()) {
							found = false;
							for (IBuildProperty prop2 : props) {
								if (prop2.getName().equals(prop.getName()) &&
										prop2.getValue().equals(prop.getValue())) {
									found = true;
									break;
								}
							}
							if (!found) {
								break;
							}
						}
					}
					// Each nested property needs a definition property with an equal name and
					// value, compared case-sensitively.
					if (!found) {
						didSomething = false;
					}
				}
			}
		}

		if (dbgOn) {
			mnm.leave(new Object[] { dbg, LogString.valueOf(didSomething) });
		}
		
		return didSomething;

	}

}
