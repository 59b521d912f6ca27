/*
 * Carries an etag string and a modified Date as two public fields.
 */
package com.ibm.team.vvc.shared.core.models;

import java.util.Date;

public class ModelInfo {

	public String etag;
	
	public Date modified;
}
