/*
 * Builds an IContributorDetails artifact from values collected through fluent setters: extension
 * pairs accumulate in a map created in the constructor, the photo is held under its own key, and
 * doBuild copies both onto the artifact obtained for the details item type. Saving on its own
 * always throws, so these details are persisted only as part of a contributor.
 */
package com.ibm.team.rtc.common.internal.setup.builders;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

public class ContributorDetailsBuilder extends AbstractArtifactBuilder<IContributorDetails> {

	protected static final ValueKey<HashMap<String, String>> LARGE_STRING_EXT_KEY= new ValueKey<HashMap<String, String>>(
		ContributorDetailsBuilder.class.getName() + ".largeStringExt");
	
	protected static final ValueKey<IContent> PHOTO= new ValueKey<IContent>(
			ContributorDetailsBuilder.class.getName() + ".photo");

	public ContributorDetailsBuilder(IArtifactBuilderContext buildContext) {
		super(buildContext);
		// The map must exist before any setLargeStringExtension call, because that call fetches
		// and mutates it instead of replacing it.
		setBuilderValue(LARGE_STRING_EXT_KEY, new HashMap<String, String>());
	}

	public ContributorDetailsBuilder setLargeStringExtension(String key, String value){
		HashMap<String, String> pairs= getBuilderValue(LARGE_STRING_EXT_KEY);
		// A repeated key overwrites the earlier value, so only the last value for a key reaches
		// the artifact.
		pairs.put(key, value);
		return this;
	}
	
	public ContributorDetailsBuilder photo(IContent photo){
		setBuilderValue(PHOTO, photo);
		return this;
	}
	
	@Override
	protected IContributorDetails doSave(BuildContext context) throws TeamRepositoryException {
		throw new UnsupportedOperationException("Cannot save contributor details standalone. To save, build it into a contributor and save the contributor item."); //$NON-NLS-1$
	}

	@Override
	protected IContributorDetails doBuild(BuildContext context) {
		IContributorDetails details= (IContributorDetails) artifact(IContributorDetails.ITEM_TYPE);
		HashMap<String, String> pairs= getBuilderValue(LARGE_STRING_EXT_KEY);
		for (Map.Entry<String, String> pair :pairs.entrySet()) {
			details.setLargeStringExtension(pair.getKey(), pair.getValue());
		}
		details.setPhoto(chooseValue(PHOTO, details.getPhoto()));
		return details;
	}
	
}
