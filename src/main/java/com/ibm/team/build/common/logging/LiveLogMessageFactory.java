package com.ibm.team.build.common.logging;

import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.UUID;

/**
 * Creates live log messages, names the broker topic of a build's live log, and holds the
 * transport that encodes the messages as JSON. A message's build travels in its topic, not in
 * its payload.
 */
public class LiveLogMessageFactory {

	/**
	 * The start of every live log topic; the build result's UUID follows it.
	 */
	public static final String TOPIC_PREFIX = "com.ibm.team.build/livelog/"; //$NON-NLS-1$

	private static final String MESSAGE_ID = "messageId"; //$NON-NLS-1$

	private static final String MESSAGE = "message"; //$NON-NLS-1$

	private static final String LEVEL = "level"; //$NON-NLS-1$

	private static final String TIMESTAMP = "timestamp"; //$NON-NLS-1$

	private static final LiveLogMessageFactory INSTANCE = new LiveLogMessageFactory();

	private final LiveLogTransportInterface fTransportInterface = new JsonTransport();

	public static LiveLogMessageFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @return a new INFO message of <code>buildResult</code>, stamped with the current time
	 */
	public ILiveLogMessage createLiveLogMessage(IBuildResultHandle buildResult) {
		return new LiveLogMessage(buildResult);
	}

	public String generateTopicFromBuild(IBuildResultHandle buildResult) {
		return TOPIC_PREFIX + buildResult.getItemId().getUuidValue();
	}

	/**
	 * @return the UUID of the build whose topic <code>topic</code> is, or <code>null</code> if it
	 *         is no live log topic
	 */
	public UUID extractBuildUuidFromTopic(String topic) {
		if (topic == null || !topic.startsWith(TOPIC_PREFIX)) {
			return null;
		}
		return UUID.valueOf(topic.substring(TOPIC_PREFIX.length()));
	}

	public LiveLogTransportInterface getTransportInterface() {
		return fTransportInterface;
	}

	private static class LiveLogMessage implements ILiveLogMessage {

		private final IBuildResultHandle fBuildResult;

		private String fMessageId;

		private String fMessage;

		private Level fLevel = Level.INFO;

		private long fTimestamp = System.currentTimeMillis();

		LiveLogMessage(IBuildResultHandle buildResult) {
			fBuildResult = buildResult;
		}

		public IBuildResultHandle getBuildResult() {
			return fBuildResult;
		}

		public String getMessageId() {
			return fMessageId;
		}

		public void setMessageId(String messageId) {
			fMessageId = messageId;
		}

		public String getMessage() {
			return fMessage;
		}

		public void setMessage(String message) {
			fMessage = message;
		}

		public Level getLevel() {
			return fLevel;
		}

		public void setLevel(Level level) {
			fLevel = level;
		}

		public long getTimestamp() {
			return fTimestamp;
		}

		public void setTimestamp(long timestamp) {
			fTimestamp = timestamp;
		}
	}

	private static class JsonTransport implements LiveLogTransportInterface {

		public byte[] marshal(ILiveLogMessage message) {
			JsonObject json = new JsonObject();
			json.addProperty(MESSAGE_ID, message.getMessageId());
			json.addProperty(MESSAGE, message.getMessage());
			json.addProperty(LEVEL, message.getLevel() == null ? null : message.getLevel().name());
			json.addProperty(TIMESTAMP, message.getTimestamp());
			return json.toString().getBytes(StandardCharsets.UTF_8);
		}

		public ILiveLogMessage demarshal(byte[] payload) {
			if (payload == null) {
				return null;
			}
			JsonObject json;
			try {
				JsonElement element = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8));
				if (!element.isJsonObject()) {
					return null;
				}
				json = element.getAsJsonObject();
			} catch (JsonParseException e) {
				return null;
			}
			LiveLogMessage message = new LiveLogMessage(null);
			message.setMessageId(string(json, MESSAGE_ID));
			message.setMessage(string(json, MESSAGE));
			String level = string(json, LEVEL);
			message.setLevel(level == null ? null : ILiveLogMessage.Level.fromString(level));
			if (json.has(TIMESTAMP) && !json.get(TIMESTAMP).isJsonNull()) {
				message.setTimestamp(json.get(TIMESTAMP).getAsLong());
			}
			return message;
		}

		private static String string(JsonObject json, String name) {
			JsonElement value = json.get(name);
			return value == null || value.isJsonNull() ? null : value.getAsString();
		}
	}
}
