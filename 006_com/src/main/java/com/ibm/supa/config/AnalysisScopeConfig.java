/*
 * Declares the getters that give callers an analysis scope's components: the tokenizers, stopword
 * tester, pre-parse handler, metadata plugin, UIMA, Notes and web settings, token position
 * incrementer and authorization lookups.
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

public interface AnalysisScopeConfig
{
	public DelegateTokenizer getTokenizer();

	public RuntimeDelegateTokenizer getRuntimeTokenizer();

	public StopwordTester getStopwordTester();

	public PreParseHandler getPreParseHandler();

	public DelegateMetadataPlugin getMetadataPlugin();

	public UIMAConfig getUIMAConfig();

	public NotesConfig getNotesConfig();

	public ReadableTToken.TokenPositionIncrementer getTokenPositionIncrementer();

	public WebConfig getWebConfig();

	/**
	 * Both lookup getters return wildcard-typed instances, so callers must know or check the
	 * concrete type argument before relying on typed results.
	 */
	public AuthObjectLookup.AdminAuthObjectLookup<?> getAdminAuthLocationLookup();

	public AuthObjectLookup.UserAuthObjectLookup<?> getUserAuthLocationLookup();

}
