/*
 * Checks whether a build result matches any one of the configured criteria. It returns true at the
 * first criterion that holds and false when no criterion is set. It reads the attributes and
 * nested properties stored by AbstractBuildResultType. The completed and start-time criteria use
 * the cutoffs those setters worked out as the clock at set time minus a parsed duration.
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
 * Excludes build results.
 */
public class BuildResultExcludeType extends AbstractBuildResultType {

	@Override
	public boolean isEligible(IBuildResult iBuildResult, IBuildResultRecord iBuildResultRecord, IBuildRequest iBuildRequest) {
		Mnm mnm=null;
		if (dbgOn) {
			mnm=new Mnm() {}.enter(dbg,cls);
		}
		// Starts false, so an empty type matches nothing and each set criterion can only turn the
		// result on; the else-if chain stops at the first match.
		boolean eligible=false;
		if (!isEmpty()) {
			if (hasBuildState() && getBuildState().equals(iBuildResult.getState())) {
				eligible=true;
			} else if (hasBuildStatus() && getBuildStatus().equals(iBuildResult.getStatus())) {
				eligible=true;
			} else if ((hasComplete()) && ((getComplete() && iBuildResult.getState().equals(BuildState.COMPLETED)) || (!getComplete() && !iBuildResult.getState().equals(BuildState.COMPLETED)))) {
				eligible=true;
			} else if (hasCompleted() && iBuildResult.getBuildStartTime()+iBuildResult.getBuildTimeTaken()<=getCompleted()) {
				eligible=true;
			} else if (hasDeleteAllowed() && iBuildResult.isDeleteAllowed()==getDeleteAllowed()) {
				eligible=true;
			} else if (hasLabel() && iBuildResult.getLabel().equals(getLabel())) {
				eligible=true;
			} else if (hasLabelContains() && iBuildResult.getLabel().contains(getLabelContains())) {
				eligible=true;
			} else if (hasPersonalBuild() && iBuildResult.isPersonalBuild()==getPersonalBuild()) {
				eligible=true;
			} else {
				// found is shared by the property-set and tag-contains searches; a true value from
				// the property-set search ends the chain, so after the tag loop it is true only
				// because of that loop.
				boolean found=false;
				if (hasPropertySet()) {
					List<IBuildProperty> aBuildProperties=iBuildRequest.getBuildDefinitionInstance().getProperties();
					IBuildProperty iBuildProperty;
					for (Iterator<IBuildProperty> i=aBuildProperties.iterator();i.hasNext();) {
						iBuildProperty=i.next();
						if (iBuildProperty.getName().equals(getPropertySet())) {
							found=true;
							break;
						}
					}
				}
				if (found) {
					eligible=true;
				} else if (hasRequestedBy() && iBuildResultRecord.getRequestor().getUserId().equals(getRequestedBy())) {
					eligible=true;
				} else if (hasStartTime() && iBuildResult.getBuildStartTime()<=getStartTime()) {
					eligible=true;
				} else if (hasTag() && Arrays.asList(iBuildResult.getParsedTags()).contains(getTag().toLowerCase())) {
					eligible=true;
				} else {
					if (hasTagContains()) {
						List<String> tags=Arrays.asList(iBuildResult.getParsedTags());
						for (Iterator<String> j=tags.iterator();j.hasNext();) {
							if (j.next().contains(getTagContains())) {
								found=true;
								break;
							}
						}
					}
					if (found) {
						eligible=true;
					} else if (getBuildProperties().size()>0) {
						List<IBuildProperty> aBuildProperties=iBuildRequest.getBuildDefinitionInstance().getProperties();
						IBuildProperty iBuildProperty;
						// Excluded as soon as any nested property matches a request property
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
							if (found) {
								eligible=true;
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
