/*
 * Implements every getter of AnalysisScopeConfig by throwing ConfigException, so a call that
 * reaches these bodies fails at run time instead of returning null. The class holds no state.
 * AnalysisScopeConfigSpringImpl extends it and overrides all eleven getters, so the exception
 * comes only from a plain instance or from a subclass that leaves a getter in place.
 */
package com.ibm.supa.config;

import com.ibm.es.nuvo.tokenizer.ReadableTToken;
import com.ibm.supa.metadata.plugins.DelegateMetadataPlugin;
import com.ibm.supa.metadata.preparse.PreParseHandler;
import com.ibm.supa.notes.NotesConfig;
import com.ibm.supa.security.AuthObjectLookup;
import com.ibm.supa.tokenizers.DelegateTokenizer;
import com.ibm.supa.tokenizers.RuntimeDelegateTokenizer;
import com.ibm.supa.tokenizers.StopwordTester;
import com.ibm.supa.uima.UIMAConfig;
import com.ibm.supa.web.WebConfig;

public class AnalysisScopeConfigImpl implements AnalysisScopeConfig
{
	public DelegateTokenizer getTokenizer()
	{
		// ConfigException must be unchecked, since these methods declare no throws clause; callers
		// get no compile-time warning of this failure.
		throw new ConfigException("Missing intercept in Spring configuration file");
	}

	public RuntimeDelegateTokenizer getRuntimeTokenizer()
	{
		throw new ConfigException("Missing intercept in Spring configuration file");
	}

	public StopwordTester getStopwordTester()
	{
		throw new ConfigException("Missing intercept in Spring configuration file");
	}

	public PreParseHandler getPreParseHandler()
	{
		throw new ConfigException("Missing intercept in Spring configuration file");
	}

	public DelegateMetadataPlugin getMetadataPlugin()
	{
		throw new ConfigException("Missing intercept in Spring configuration file");
	}

	public UIMAConfig getUIMAConfig()
	{
		throw new ConfigException("Missing intercept in Spring configuration file");
	}

	public NotesConfig getNotesConfig()
	{
		throw new ConfigException("Missing intercept in Spring configuration file");
	}

	public ReadableTToken.TokenPositionIncrementer getTokenPositionIncrementer()
	{
		throw new ConfigException("Missing intercept in Spring configuration file");
	}

	public WebConfig getWebConfig()
	{
		throw new ConfigException("Missing intercept in Spring configuration file");
	}

	public AuthObjectLookup.AdminAuthObjectLookup<?> getAdminAuthLocationLookup()
	{
		throw new ConfigException("Missing intercept in Spring configuration file");
	}

	public AuthObjectLookup.UserAuthObjectLookup<?> getUserAuthLocationLookup()
	{
		// A getter added to the interface needs a throwing body here and an override in the Spring
		// subclass, or calls through that subclass will throw.
		throw new ConfigException("Missing intercept in Spring configuration file");
	}
}
