package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.jfs.app.distributed.IntegerValueSerializer;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.internal.util.UUIDValueSerializer;

/**
 * Implementation of remote Invalidator, which is in charge of sending invalidation
 * messages about IManagedItemHandle "owned" by a particular cache.
 */
public class ConfigurationAwareItemHandleRemoteInvalidator extends ItemHandleRemoteInvalidator
{

	/** Just to know we have a Configuration encoded in the message. Quite a hack :)*/
	private static final byte[] MAGIC = {'C','O','N','F'};

	/**
	 * Reading assumes each length field is exactly this many bytes, while writing uses whatever
	 * width the serializer returns, so the two must agree.
	 */
	private static final short SIZE_OF_INT = 4;

	private IntegerValueSerializer ivs = new IntegerValueSerializer();

	private UUIDValueSerializer uuidvs = new UUIDValueSerializer();
	
	private static final JazzLog jlog = JazzLog.getLog(ConfigurationAwareItemHandleRemoteInvalidator.class);

	
	/**
	 * Creates a new invalidator in charge of evicting (sending message about invalidation
	 * for the keys in this cache
	 *
	 */
	public ConfigurationAwareItemHandleRemoteInvalidator(IMqttService mqttService)
	{
		super(mqttService, ConfigurationAwareItemHandleRemoteInvalidator.class.getName());
	}

	
	/**
	 * Translates back the binary image of a key into the java key:
	 * <MAGIC>
	 * <size of key image on 4 B>
	 * <key image>
	 * <size of configuration ID on 4 B>
	 * <configuration ID (byte[])>
	 */
	@Override
	protected IManagedItemHandle toKey(byte[] message)
	{
		// Messages without the prefix are plain handle images and go straight to the base decoder.
		if(hasMagicPrefix(message))
		{
			UUID confId = null;
			byte[] sizeBuffer =  new byte[SIZE_OF_INT];
			System.arraycopy(message, MAGIC.length, sizeBuffer, 0, SIZE_OF_INT);
			int sizeHandle = ivs.deserialize(sizeBuffer);
			byte[] handleBytes = new byte[sizeHandle];
			System.arraycopy(message, MAGIC.length + SIZE_OF_INT, handleBytes, 0, sizeHandle);
			IManagedItemHandle handle =  super.toKey(handleBytes);
			//ok, this cache is configuration aware
			System.arraycopy(message, MAGIC.length + SIZE_OF_INT + sizeHandle, sizeBuffer, 0, SIZE_OF_INT);
			int sizeConfId = ivs.deserialize(sizeBuffer);
			// A zero length marks a wrapped handle whose configuration id was null; confId then
			// stays null.
			if(sizeConfId > 0) 
			{
				byte[] confa = new byte[sizeConfId];
				// Continuing the example, a 16 byte id is read from offset 32, giving a 48 byte
				// message in all.
				System.arraycopy(message, MAGIC.length + SIZE_OF_INT + sizeHandle + SIZE_OF_INT, confa, 0, sizeConfId);
				confId = deserializeConfiguration(confa);
				jlog.debug("Key {0} ({1}) has associated configuration ID (id={2})",  handle.getItemId(), handle.getItemType().getName(), confId);
			}
			else
			{
				jlog.debug("Key {0} ({1}) has not associated configuration ID",  handle.getItemId(), handle.getItemType().getName());
			}
			
			return WrappedHandleWithConfiguration.wrapHandleIfNecessary(handle, confId);
		}
		IManagedItemHandle h = super.toKey(message);
		//it is possible to have a misc message on the partition
		jlog.debug("Message did not contain Configuration prefix for handle {0}, {1}" , h.getItemId(), h.getItemType().getName());
		return h;
	}


	//helper method to check if this item handle has to do with configurations
	private boolean hasMagicPrefix(byte[] message) 
	{
		// A message shorter than the prefix cannot carry it, and this check keeps the loop from
		// indexing past its end.
		if(message.length < MAGIC.length) return false;
		for(int i = 0; i < MAGIC.length; i++)
		{
			if(message[i] != MAGIC[i]) return false;
		}
		
		return true;
	}

	
	private UUID deserializeConfiguration(byte[] confa) 
	{
		try
		{
			return (UUID)uuidvs.deserialize(confa);
		}
		catch (DistributedOperationException e)
		{
			// The checked serializer failure is rethrown unchecked, so a malformed configuration
			// id aborts decoding of the whole message.
			throw new IllegalArgumentException(e);
		}
	}
	

	@Override
	protected byte[] toMessage(IManagedItemHandle key)
	{
		UUID configurationId = null;
		byte[] confBytes = null;
		//check if our handle is properly configured aware and has a configuration associated
		//if so, we add the image handle*size of the handle*[UUID if present]
		if(key.isConfigurationAware()) 
		{
			// Only wrapped handles carry a configuration id. A configuration aware handle that is
			// not wrapped is sent in the plain format, so the receiver gets no configuration.
			if(key instanceof WrappedHandleWithConfiguration)
			{
				configurationId = ((WrappedHandleWithConfiguration)key).getConfigurationIetmId();
				jlog.debug("Item handle {0}, ({1}) is config-aware (id={2}).", key.getItemId(), key.getItemType().getName() , configurationId);
				// A null configuration id is sent as a zero length with no id bytes, which toKey
				// reads back as null.
				confBytes = (configurationId == null) ? new byte[0] :  serializeConfiguration(configurationId);
				byte[] handleBytes = super.toMessage(key);
				byte[] handleSize = ivs.serialize(Integer.valueOf(handleBytes.length));
				byte[] uuidSize = ivs.serialize(Integer.valueOf(confBytes.length));
				// Layout is MAGIC, handle length, handle image, id length, id bytes. For example,
				// 4 + 4 + 20 + 4 + 16 = 48 bytes.
				byte[] message = new byte[MAGIC.length + handleSize.length + handleBytes.length + uuidSize.length + confBytes.length];
				int offset = 0;
				//fill the message buffer in the following order:
				System.arraycopy(MAGIC, 0, message, offset, MAGIC.length);
				offset += MAGIC.length;
				//MAGIC, handleSize, handleBytes, UUIDSize, confBytes
				System.arraycopy(handleSize, 0, message, offset, handleSize.length);
				offset += handleSize.length;
				System.arraycopy( handleBytes, 0, message, offset, handleBytes.length);
				offset += handleBytes.length;
				System.arraycopy(uuidSize, 0, message, offset, uuidSize.length);
				// With an empty id the length field ends the buffer, so the offset does not need
				// to advance.
				if(confBytes.length > 0) 
				{
					offset += uuidSize.length;
					System.arraycopy(confBytes, 0, message, offset, confBytes.length);
				}
				return message;
			}

			jlog.warn("Item handle {0}, ({1}) is config-aware but is not wrapped, no config" , key.getItemId(), key.getItemType().getName());
			return super.toMessage(key);
		}

		jlog.debug("Item handle {0}, ({1}) is not config-aware but but should be", key.getItemId(), key.getItemType().getName());
		return super.toMessage(key); 
	}
	
	
	//Serialize a uuid used to identify a configuration to be encoded as part of the payload
	private byte[] serializeConfiguration(UUID confId)
	{
		try
		{
			return (byte[])uuidvs.serialize(confId);
		}
		catch (DistributedOperationException e)
		{
			// Serialization failure is rethrown unchecked, as in deserializeConfiguration.
			throw new IllegalArgumentException(e);
		}
	}

}
