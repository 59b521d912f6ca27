/*
 * Converts ComponentTaskPair keys of a distributed map to and from "component/task" strings. Each
 * part is URL-encoded as UTF-8 before joining, so a slash inside a name becomes %2F and cannot be
 * mistaken for the separator. deserialize splits on the slash and decodes both parts. For example,
 * component "a/b" with task "t 1" becomes "a%2Fb/t+1".
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.util.NLS;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ComponentTaskPairKeySerializer implements IDistributedMap.Serializer<ComponentTaskPair, String> {

	private static final String SEPARATOR = "/";
	
	public ComponentTaskPair deserialize(String serializedOutput) throws DistributedOperationException {
		// Exactly two parts are required. An empty task ID serializes to "x/", which split trims
		// to one part, so it cannot be read back; an empty component ID ("/t") still yields two
		// parts.
		String[] split = serializedOutput.split(SEPARATOR);
		if (split.length != 2) {
			throw new DistributedOperationException(NLS.bind("The serialized value \"{0}\" cannot be converted back into a ComponentTaskPair", serializedOutput)); 
		}
		String componentId = split[0];
		String taskId = split[1];
		
		//The components names might cause problems using certains separators, URL encoding should prevent invalid characters from appearing
		try {
			componentId = URLDecoder.decode(componentId, "UTF-8");
			taskId = URLDecoder.decode(taskId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, so this branch only wraps the checked
			// exception the API declares.
			throw new DistributedOperationException(e);
		}

		return new ComponentTaskPair(componentId, taskId);
	}

	public String serialize(ComponentTaskPair originalInput) throws DistributedOperationException {
		String componentId = originalInput.getComponentId();
		String taskId = originalInput.getTaskId();
		//The components names might cause problems using certains separators, URL encoding should prevent invalid characters from appearing
		try {
			componentId = URLEncoder.encode(componentId, "UTF-8");
			taskId = URLEncoder.encode(taskId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new DistributedOperationException(e);
		}

		return new StringBuilder(componentId).append(SEPARATOR).append(taskId).toString();
	}
}
