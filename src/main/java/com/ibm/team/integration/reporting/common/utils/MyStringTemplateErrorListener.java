/*
 * Collects StringTemplate errors: each error is logged and kept as an STParseException that
 * callers read through getStException, while warnings are only logged.
 */
package com.ibm.team.integration.reporting.common.utils;

import com.ibm.team.integration.reporting.common.exceptions.STParseException;

import org.antlr.stringtemplate.StringTemplateErrorListener;
import org.apache.log4j.Logger;

public class MyStringTemplateErrorListener implements StringTemplateErrorListener {
    private static Logger _logger = Logger.getLogger(MyStringTemplateErrorListener.class.getName());
    private STParseException stException;

    @Override
	public void error(String msg, Throwable e) {
    	// Each error replaces the stored one, so only the latest is kept.
    	stException = new STParseException("StringtemplateUtil_invalid_template", e, e.getClass().getName());
        _logger.error(msg, e);
    }

    @Override
	public void warning(String msg) {
        _logger.warn(msg);
    }

	public STParseException getStException() {
		return stException;
	}
}
