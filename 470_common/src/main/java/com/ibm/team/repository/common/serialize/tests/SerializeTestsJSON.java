/*
 * Supplies the JSON media type through getMediaType to the tests inherited from
 * SerializeTestsAbstract.
 */
package com.ibm.team.repository.common.serialize.tests;

import com.ibm.team.repository.common.transport.HttpUtil;

public class SerializeTestsJSON extends SerializeTestsAbstract {

	public SerializeTestsJSON() {
    }

	public SerializeTestsJSON(String name) {
		super(name);
	}
	
	public HttpUtil.MediaType getMediaType() {
		return HttpUtil.MediaType.JSON;
	}
}
