/*
 * Command-line sample that exercises the server message REST resource end to end. It deletes every
 * existing message, creates four sample messages, lists them, reads one field of the first listed
 * message and then replaces that message. Two clients target the same server, one exchanging JSON
 * with ISO 8601 date parsing and the other XML, so the create call is tried in both formats. Each
 * step prints its response to standard error, and any exception stops the run and prints its stack
 * trace.
 */
package com.ibm.team.repository.service.servermsg;

import com.ibm.juno.client.RestClient;
import com.ibm.juno.client.jazz.JazzRestClient;
import com.ibm.juno.core.filters.DateFilter;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.xml.XmlParser;
import com.ibm.juno.core.xml.XmlSerializer;
import com.ibm.team.repository.service.servermsg.dto.CreateServerMessage;
import com.ibm.team.repository.service.servermsg.dto.ServerMessage;

import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddSamples {

	public static void main(String[] args) {
		try {

			System.err.println("Adding sample messages");

			// Define a formatter for dates in ISO8601 format.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

			String url = "https://localhost:9443/jazz";
			String sms = url + "/serverMessages";

			// Used only to render response beans back to JSON text for printing.
			JsonSerializer serializer = JsonSerializer.DEFAULT;
			// The date filter lets JSON responses carrying ISO 8601 timestamps be parsed into Date
			// values, which the single startDate read below relies on.
			RestClient jsonClient = new JazzRestClient(url, "ADMIN", "ADMIN").setSerializer(JsonSerializer.class)
							.setParser(new JsonParser().addFilters(DateFilter.ISO8601DTZ.class));
			JazzRestClient client = new JazzRestClient(url, "ADMIN", "ADMIN", XmlSerializer.class, XmlParser.class);
			String responseText;

			// Remove all existing messages
			ServerMessage[] messages = jsonClient.doGet(sms).getResponse(ServerMessage[].class);
			// Clearing first means the later listing starts from only the messages this run
			// creates.
			for(ServerMessage message: messages) {
				// Only the HTTP status code of each delete is printed.
				int rc = jsonClient.doDelete(message.getUri()).execute();
				System.err.println(rc);
			}

			// Create a message using a CreateMessage bean. Response read as a string.
			CreateServerMessage m = new CreateServerMessage(ServerMessageLevel.INFO, "Test message #1", "subTypeFoo", df.parse("2012-01-01T12:34:56EST"), df.parse("2013-01-01T12:34:56EST"));
			responseText = jsonClient.doPost(sms, m).getResponseAsString();

			System.err.println("TEST1: response=" + responseText);

			// Create a message using a CreateMessage bean. Response bean uses JSON.
			m = new CreateServerMessage(ServerMessageLevel.INFO, "Test message #2", "subTypeFoo", df.parse("2012-01-01T12:34:56EST"), df.parse("2013-01-01T12:34:56EST"));
			ServerMessage createdMessage = jsonClient.doPost(sms, m).getResponse(ServerMessage.class);
			System.err.println("TEST2: response=" + serializer.serialize(createdMessage));

			// Same as above, with later dates.
			m = new CreateServerMessage(ServerMessageLevel.INFO, "Test message #3", "subTypeFoo",
							df.parse("2013-01-01T12:34:56EST"), df
											.parse("2014-01-01T12:34:56EST"));
			createdMessage = jsonClient.doPost(sms, m).getResponse(ServerMessage.class);
			System.err.println("TEST3: response=" + serializer.serialize(createdMessage));
			// Prints the created bean's item id as its raw UUID value.
			System.err.println("TEST3: id=" + createdMessage.getItemId().getUuidValue());

			// Create a message using a CreateMessage bean. Request uses XML.			
			m = new CreateServerMessage(ServerMessageLevel.INFO, "Test message #4", "subTypeFoo", df.parse("2013-01-01T12:34:56EST"), df.parse("2014-01-01T12:34:56EST"));
			// Sends the same kind of bean as the JSON posts, but through the XML client, to
			// exercise the XML request path.
			responseText = client.doPost(sms, m).getResponseAsString();
			System.err.println("TEST4: response=" + responseText);

			// Multi-message response.
			messages = jsonClient.doGet(sms).getResponse(ServerMessage[].class);
			System.err.println("TEST5: response=" + serializer.serialize(messages));

			// Get URL of a single message.
			URI firstMessageUrl = messages[0].getUri();
			System.err.println("firstMessageUrl=[" + firstMessageUrl + "]");

			// Fetch a single message field.
			Date startDate = jsonClient.doGet(firstMessageUrl + "/startDate").getResponse(Date.class);
			System.err.println("TEST5: response.startDate=" + startDate);

			// Overwrite an existing message.
			m = new CreateServerMessage(ServerMessageLevel.INFO, "Test message #3 overwritten", "subTypeFooBar", df
							.parse("2023-01-01T12:34:56EST"), df
											.parse("2024-01-01T12:34:56EST"));
			// The PUT replaces the message at that URI with new text, subtype and dates, and the
			// raw response text is kept for printing.
			responseText = jsonClient.doPut(firstMessageUrl, m).getResponseAsString();

			System.err.println("TEST6: response=" + responseText);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
