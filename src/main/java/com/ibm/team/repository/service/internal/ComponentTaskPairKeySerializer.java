/*
 * Turns a ComponentTaskPair key into one string for a distributed map and back again. Each id is
 * URL-encoded as UTF-8 before being joined with a slash. A slash inside an id therefore becomes
 * %2F and cannot be mistaken for the separator. For example, component "a/b" and task "t 1"
 * serialize to "a%2Fb/t+1", and deserializing splits on the single raw slash and decodes back to
 * "a/b" and "t 1".
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.util.NLS;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

class ComponentTaskPairKeySerializer implements IDistributedMap.Serializer<ComponentTaskPair, String> {

    private static final String SEPARATOR = "/"; //$NON-NLS-1$
    
    public ComponentTaskPair deserialize(String serializedOutput) throws DistributedOperationException {
        String[] split = serializedOutput.split(SEPARATOR);
        // Exactly two parts are required, so strings such as "abc" or "a/b/c" are rejected.
        if (split.length != 2) {
            throw new DistributedOperationException(NLS.bind("The serialized value \"{0}\" cannot be converted back into a {1}", serializedOutput, ComponentTaskPair.class.getSimpleName()));
        }
        
        String componentId = split[0];
        String taskId = split[1];
            
        try {
            componentId = URLDecoder.decode(componentId, "UTF-8"); //$NON-NLS-1$
            taskId = URLDecoder.decode(taskId, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only wraps the checked
            // exception.
            throw new DistributedOperationException(e);
        }

        return new ComponentTaskPair(componentId, taskId);
    }

    public String serialize(ComponentTaskPair originalInput) throws DistributedOperationException {
        String componentId = originalInput.getComponentId();
        String taskId = originalInput.getTaskId();
        
        try {
            componentId = URLEncoder.encode(componentId, "UTF-8"); //$NON-NLS-1$
            taskId = URLEncoder.encode(taskId, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            throw new DistributedOperationException(e);
        }
        
        // The separator cannot appear unescaped in either encoded part, so it marks the only split
        // point.
        return componentId + SEPARATOR + taskId;
    }

}
