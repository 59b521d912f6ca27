package com.ibm.team.jis.lqe.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.jis.lqe.resource.json.DeserializationException;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.Test;

/**
 * A request body is read as lqe's JSON values; text that is no JSON is refused as input that
 * can't be processed.
 */
public class JSONEntityTest {

	private static JSONEntity entity(String body) throws Exception {
		return new JSONEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
	}

	@Test
	public void readsTheBodyAsJsonValues() throws Exception {
		JSONObject json = (JSONObject) entity("{\"name\":\"node1\",\"ports\":[1,2]}").getJSON(); //$NON-NLS-1$
		assertEquals("node1", json.get("name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, ((java.util.List<?>) json.get("ports")).size()); //$NON-NLS-1$
	}

	@Test
	public void textThatIsNoJsonIsRefusedAsInput() throws Exception {
		try {
			entity("{\"name\":").getJSON(); //$NON-NLS-1$
			fail();
		} catch (InputProcessingFailedException e) {
			assertTrue(e.getCause() instanceof DeserializationException);
		}
	}
}
