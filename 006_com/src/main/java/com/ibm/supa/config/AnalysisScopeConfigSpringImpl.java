/*
 * Serves each analysis scope component by passing the BeanFactory and the getter's return type to
 * ConfigurationLoader.getBean. Spring injects the factory through setBeanFactory. Every getter of
 * the base class is overridden, so none of its throwing bodies is reached through this class. The
 * factory must be set before any getter is called; until then the field is null, and that null is
 * what getBean receives.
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

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

public class AnalysisScopeConfigSpringImpl extends AnalysisScopeConfigImpl implements BeanFactoryAware
{
	/**
	 * Read on every getter call; no bean is cached in this class, so each call passes the factory
	 * to getBean again.
	 */
	private BeanFactory beanFactory;

	public void setBeanFactory(BeanFactory beanFactory)
	{
		this.beanFactory = beanFactory;
	}

	@Override
	public DelegateTokenizer getTokenizer()
	{
		return ConfigurationLoader.getBean(beanFactory, DelegateTokenizer.class);
	}

	@Override
	public PreParseHandler getPreParseHandler()
	{
		return ConfigurationLoader.getBean(beanFactory, PreParseHandler.class);
	}

	@Override
	public RuntimeDelegateTokenizer getRuntimeTokenizer()
	{
		return ConfigurationLoader.getBean(beanFactory, RuntimeDelegateTokenizer.class);
	}

	@Override
	public StopwordTester getStopwordTester()
	{
		return ConfigurationLoader.getBean(beanFactory, StopwordTester.class);
	}

	@Override
	public DelegateMetadataPlugin getMetadataPlugin()
	{
		return ConfigurationLoader.getBean(beanFactory, DelegateMetadataPlugin.class);
	}

	@Override
	public UIMAConfig getUIMAConfig()
	{
		return ConfigurationLoader.getBean(beanFactory, UIMAConfig.class);
	}

	@Override
	public NotesConfig getNotesConfig()
	{
		return ConfigurationLoader.getBean(beanFactory, NotesConfig.class);
	}

	@Override
	public ReadableTToken.TokenPositionIncrementer getTokenPositionIncrementer()
	{
		return ConfigurationLoader.getBean(beanFactory, ReadableTToken.TokenPositionIncrementer.class);
	}

	@Override
	public WebConfig getWebConfig()
	{
		return ConfigurationLoader.getBean(beanFactory, WebConfig.class);
	}

	@Override
	public AuthObjectLookup.AdminAuthObjectLookup<?> getAdminAuthLocationLookup()
	{
		// The raw nested class literal is passed because a class literal cannot carry a type
		// argument; the result is returned under the wildcard type.
		return ConfigurationLoader.getBean(beanFactory, AuthObjectLookup.AdminAuthObjectLookup.class);
	}

	@Override
	public AuthObjectLookup.UserAuthObjectLookup<?> getUserAuthLocationLookup()
	{
		return ConfigurationLoader.getBean(beanFactory, AuthObjectLookup.UserAuthObjectLookup.class);
	}
}
