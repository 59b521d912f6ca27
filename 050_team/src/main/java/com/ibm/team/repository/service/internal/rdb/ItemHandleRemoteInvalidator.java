/*
 * Turns managed item handles into byte messages and back for invalidation on a topic, which
 * defaults to the class name. A handle is encoded as the UTF-8 bytes of its relative item location
 * URI. Decoding parses that URI back into a Location and takes its item handle.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

public class ItemHandleRemoteInvalidator extends RemoteInvalidator<IManagedItemHandle> {

	public ItemHandleRemoteInvalidator(IMqttService mqttService) {
		this(mqttService,ItemHandleRemoteInvalidator.class.getName());
	}

	public ItemHandleRemoteInvalidator(IMqttService mqttService, String topic) {
		super(mqttService, topic);
	}

	@Override
	protected byte[] toMessage(IManagedItemHandle key) {
		Location location = Location.itemLocation(key,null);
		URI resource = location.toRelativeUri();
		String uri = resource.toString();
		try {
			// Both directions use UTF-8, so toKey reads back exactly the string written here.
			return uri.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected IManagedItemHandle toKey(byte[] message) {
		try {
			String uri = new String(message, "UTF-8");
			URI resource = new URI(uri);
			Location location = Location.location(resource);
			// The handle is cast to IManagedItemHandle. On any of the three caught exceptions the
			// stack trace is printed and null is returned.
			return (IManagedItemHandle) location.getItemHandle();
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

}
