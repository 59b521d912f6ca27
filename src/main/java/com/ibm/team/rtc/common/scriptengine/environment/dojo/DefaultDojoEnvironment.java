package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import com.ibm.team.rtc.common.scriptengine.environment.IScriptEnvironmentFeature;
import com.ibm.team.rtc.common.scriptengine.environment.SuperGlobalFeature;
import com.ibm.team.rtc.common.scriptengine.internal.scripts.DojoScriptTypeResolver;
import com.ibm.team.rtc.common.scriptengine.internal.types.api.ApiTypeResolver;
import com.ibm.team.rtc.common.scriptengine.internal.types.scripttype.ContributedScriptTypeResolver;

/**
 * The features of a plain (not browser) script environment with Dojo, for
 * <code>new FeatureScriptEnvironment(DefaultDojoEnvironment.createFeatures())</code>.
 */
public class DefaultDojoEnvironment {

	private DefaultDojoEnvironment() {
	}

	/**
	 * Creates a new set of features: the sealed standard objects, then Dojo resolving types through
	 * the script types contributed to the scriptTypes extension point, the API types of the
	 * apiBundle extension point, the scripts of the scriptBundles extension point and, after those,
	 * the given resolvers. The first resolver that knows a type wins, so the given resolvers
	 * cannot replace the environment's own types.
	 * 
	 * @param typeResolvers
	 *            further type resolvers, may be none
	 * @return the features, in the order they are to be defined
	 */
	public static IScriptEnvironmentFeature[] createFeatures(ITypeResolver... typeResolvers) {
		ITypeResolver[] resolvers = new ITypeResolver[typeResolvers.length + 3];
		resolvers[0] = new ContributedScriptTypeResolver();
		resolvers[1] = new ApiTypeResolver();
		resolvers[2] = new DojoScriptTypeResolver(DojoScriptTypeResolver.Source.ScriptBundles);
		System.arraycopy(typeResolvers, 0, resolvers, 3, typeResolvers.length);
		return new IScriptEnvironmentFeature[] { new SuperGlobalFeature(), new DojoFeature(resolvers) };
	}
}
