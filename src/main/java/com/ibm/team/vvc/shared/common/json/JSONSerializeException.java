/*
 * Checked IOException for JSON serialization errors, with or without a message.
 */
package com.ibm.team.vvc.shared.common.json;

import java.io.IOException;

public class JSONSerializeException extends IOException
{
	private static final long serialVersionUID = 8314198820813810515L;

	public JSONSerializeException()
	{
		super();
	}
	
	public JSONSerializeException(String message)
	{
		super(message);
	}
}
