/*
 * Checks whether a build result meets every configured criterion. It returns false at the first
 * criterion that fails and true when no criterion is set. It reads the attributes and nested
 * properties stored by AbstractBuildResultType. It mirrors the exclude check with each test
 * negated and with the found flag defaulting to true.
 */
package com.ibm.team.build.extensions.toolkit.ant.utilities.type;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Includes build results.
 */
public class BuildResultIncludeType extends AbstractBuildResultType {

	@Override
	public boolean isEligible(IBuildResult iBuildResult, IBuildResultRecord iBuildResultRecord, IBuildRequest iBuildRequest) {
		Mnm mnm=null;
		if (dbgOn) {
			mnm=new Mnm() {}.enter(dbg,cls);
		}
		// Starts true, so an empty type accepts every result; each set criterion can only turn it
		// off.
		boolean eligible=true;
		if (!isEmpty()) {
			if (hasBuildState() && !getBuildState().equals(iBuildResult.getState())) {
				eligible=false;
			} else if (hasBuildStatus() && !getBuildStatus().equals(iBuildResult.getStatus())) {
				eligible=false;
			} else if ((hasComplete()) && ((getComplete() && !iBuildResult.getState().equals(BuildState.COMPLETED)) || (!getComplete() && iBuildResult.getState().equals(BuildState.COMPLETED)))) {
				eligible=false;
			} else if (hasCompleted() && iBuildResult.getBuildStartTime()+iBuildResult.getBuildTimeTaken()>getCompleted()) {
				eligible=false;
			} else if (hasDeleteAllowed() && !iBuildResult.isDeleteAllowed()==getDeleteAllowed()) {
				eligible=false;
			} else if (hasLabel() && !iBuildResult.getLabel().equals(getLabel())) {
				eligible=false;
			} else if (hasLabelContains() && !iBuildResult.getLabel().contains(getLabelContains())) {
				eligible=false;
			} else if (hasPersonalBuild() && !iBuildResult.isPersonalBuild()==getPersonalBuild()) {
				eligible=false;
			} else {
				// Defaults true, so an unset property set or tag-contains leaves the result
				// passing; each search resets it to false only when its attribute is set.
				boolean found=true;
				if (hasPropertySet()) {
					List<IBuildProperty> aBuildProperties=iBuildRequest.getBuildDefinitionInstance().getProperties();
					IBuildProperty iBuildProperty;
					found=false;
					for (Iterator<IBuildProperty> i=aBuildProperties.iterator();i.hasNext();) {
						iBuildProperty=i.next();
						if (iBuildProperty.getName().equals(getPropertySet())) {
							found=true;
							break;
						}
					}
				}
				if (!found) {
					eligible=false;
				} else if (hasRequestedBy() && !iBuildResultRecord.getRequestor().getUserId().equals(getRequestedBy())) {
					eligible=false;
				} else if (hasStartTime() && iBuildResult.getBuildStartTime()>getStartTime()) {
					eligible=false;
				} else if (hasTag() && !Arrays.asList(iBuildResult.getParsedTags()).contains(getTag().toLowerCase())) {
					eligible=false;
				} else {
					if (hasTagContains()) {
						List<String> tags=Arrays.asList(iBuildResult.getParsedTags());
						found=false;
						for (Iterator<String> j=tags.iterator();j.hasNext();) {
							if (j.next().contains(getTagContains())) {
								found=true;
								break;
							}
						}
					}
					// A failed property-set search has already rejected the result above, so found
					// can be false here only because the tag-contains search found no tag
					// containing the text.
					if (!found) {
						eligible=false;
					} else if (getBuildProperties().size()>0) {
						List<IBuildProperty> aBuildProperties=iBuildRequest.getBuildDefinitionInstance().getProperties();
						IBuildProperty iBuildProperty;
						// Every nested property must match a request property
						for (Iterator<IBuildDefinitionProperty> i=getBuildProperties().iterator();i.hasNext();) {
							IBuildDefinitionProperty iBuildDefinitionProperty=i.next();
							found=false;
							for (Iterator<IBuildProperty> j=aBuildProperties.iterator();j.hasNext();) {
								iBuildProperty=j.next();
								if (iBuildProperty.getName().equals(iBuildDefinitionProperty.getName()) && iBuildProperty.getValue().equals(iBuildDefinitionProperty.getValue())) {
									found=true;
									break;
								}
							}
							// Stops at the first nested property that has no name-and-value match
							// among the request's build definition instance properties.
							if (!found) {
								eligible=false;
								break;
							}
						}
					}
				}
			}
		}
		if (dbgOn) {
			mnm.leave(new String[]{iBuildResult.getLabel(),LogString.valueOf(eligible)});
		}
		return eligible;
	}

}
