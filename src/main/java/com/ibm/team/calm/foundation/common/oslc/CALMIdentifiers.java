/*
 * Names the elements and types of one application namespace as Property constants, each pairing
 * the same namespace string with a local name. The class only holds static final fields and is
 * read directly by other code, so a change to the namespace string must be made in every
 * declaration.
 */
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public class CALMIdentifiers
{
	/**
	 * Shares the local name id with ATOMIdentifiers.ID but sits in a different namespace, so the
	 * two name different terms.
	 */
	public final static Property ID = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "id");

	public static final Property FILTER = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "filter");
	public static final Property MODULE = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "module");
	public static final Property RPC = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "rpc");
	public static final Property RPC_SERVICE = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "rpcService");
	public static final Property RPC_ARG = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "rpcArg");
	public static final Property URL = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "url");

	/**
	 * Capitalised local names such as Filter, Module and Home name resource types, while lowercase
	 * ones such as filter name properties. Each pair differs only in the case of its first letter.
	 */
	public static final Property FILTER_RESOURCE = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "Filter");
	public static final Property FILTER_BASE = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "filterBase");

	public static final Property MODULE_RESOURCE = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "Module");
	public static final Property MODULE_DEFINITION = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "moduleDefinition");

	public static final Property RPC_RESOURCE = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "OpenSocialRPC");

	public static final Property HOME = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "home");
	public static final Property HOME_RESOURCE = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "Home");
	public static final Property HOME_WEB = new Property(
			"http://galbenia.net/xmlns/prod/jazz/calm/1.0/", "webHome");

}
