package com.ibm.team.integration.reporting.data.messages;

/**
 * Error messages of the data layer. The keys and their lookup are those of the model-level
 * class with the same name (which resolves them in the common bundle); the data layer adds no
 * keys of its own.
 */
public class ErrorMsgWithCode extends
		com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode {

}
