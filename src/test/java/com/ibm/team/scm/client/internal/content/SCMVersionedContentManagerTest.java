/*
 * Checks how the content manager asks the repository server for the status of contents and reads
 * the answer. A local HTTP server answers the contentStatus service path with whatever JSON the
 * test put in answer, and keeps the request body in asked. A test can then check both what was
 * sent and how each reply entry becomes a ContentStatusResponse, including a status number the
 * client refuses.
 */
package com.ibm.team.scm.client.internal.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.ContentStatusResponse;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContentService.ContentStatus;
import com.sun.net.httpserver.HttpServer;

/**
 * The content manager's status of contents: the manager asks the repository's server, on this
 * machine, and reads each status, with who deleted the content and when.
 */
public class SCMVersionedContentManagerTest {

	private HttpServer server;
	/**
	 * The JSON the next request is answered with; each test sets it before calling the manager.
	 */
	private String answer;
	/**
	 * The last request body, read as UTF-8, so a test can look for the state ids and hashes it
	 * sent.
	 */
	private String asked;
	private TeamRepository repository;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0); //$NON-NLS-1$
		// The path under the repository's /ccm/ root that the manager is expected to post its
		// status question to.
		server.createContext("/ccm/service/com.ibm.team.scm.common.IVersionedContentService/contentStatus", exchange -> { //$NON-NLS-1$
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				for (int b = in.read(); b != -1; b = in.read()) {
					bytes.write(b);
				}
			}
			asked = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		repository = new TeamRepository("http://localhost:" + server.getAddress().getPort() + "/ccm/", 60); //$NON-NLS-1$ //$NON-NLS-2$
		// The login reads the server's description; this server gives none, so the repository is
		// put in the state a login leaves.
		Field state = TeamRepository.class.getDeclaredField("state"); //$NON-NLS-1$
		state.setAccessible(true);
		// The field is private, so it is written through reflection after setAccessible.
		state.setInt(repository, TeamRepository.STATE_LOGGED_IN);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Each call makes a new file handle with fresh item and state ids, so the handles in one
	 * request all differ.
	 */
	private static IVersionableHandle file() {
		IItemType type = mock(IItemType.class);
		when(type.getNamespaceURI()).thenReturn("com.ibm.team.filesystem"); //$NON-NLS-1$
		when(type.getName()).thenReturn("FileItem"); //$NON-NLS-1$
		IVersionableHandle handle = mock(IVersionableHandle.class);
		when(handle.getItemType()).thenReturn(type);
		when(handle.getItemId()).thenReturn(UUID.generate());
		when(handle.getStateId()).thenReturn(UUID.generate());
		return handle;
	}

	@Test
	public void eachStatusIsReadWithWhoDeletedTheContentAndWhen() throws Exception {
		UUID deleter = UUID.generate();
		// Four entries in the order of the handles sent. Numbers 0 to 3 are expected to read as
		// present, deleted, not found and permission denied, and only the deleted one carries who
		// and when.
		answer = "[{\"contentStatus\":0},{\"contentStatus\":1,\"deletedBy\":\"" + deleter.getUuidValue() //$NON-NLS-1$
				+ "\",\"deletedDate\":1700000000000},{\"contentStatus\":2},{\"contentStatus\":3}]"; //$NON-NLS-1$
		IVersionableHandle present = file();
		// All four handles share one hash; the test only checks that its text appears in the
		// request.
		ContentHash hash = ContentHash.valueOf(new byte[] { 1, 2, 3 });
		ContentStatusResponse[] statuses = new SCMVersionedContentManager(repository).getContentStatus(
				new IVersionableHandle[] { present, file(), file(), file() }, new ContentHash[] { hash, hash, hash, hash }, null);

		assertEquals(4, statuses.length);
		assertEquals(ContentStatus.PRESENT, statuses[0].getContentStatus());
		assertNull(statuses[0].getDeletedBy());
		assertEquals(ContentStatus.DELETED, statuses[1].getContentStatus());
		// deletedBy is the bare UUID text in the JSON and comes back as a handle with that item
		// id.
		assertEquals(deleter, statuses[1].getDeletedBy().getItemId());
		assertEquals(1700000000000L, statuses[1].getDeletedDate().getTime());
		assertEquals(ContentStatus.NOT_FOUND, statuses[2].getContentStatus());
		assertEquals(ContentStatus.PERMISSION_DENIED, statuses[3].getContentStatus());
		assertTrue(asked, asked.contains(present.getStateId().getUuidValue()));
		assertTrue(asked, asked.contains(hash.toString()));
	}

	@Test
	public void aStatusTheClientDoesNotKnowIsRefused() throws Exception {
		// 4 is one past the highest status the first test uses.
		answer = "[{\"contentStatus\":4}]"; //$NON-NLS-1$
		try {
			new SCMVersionedContentManager(repository).getContentStatus(new IVersionableHandle[] { file() },
					new ContentHash[] { ContentHash.valueOf(new byte[] { 1 }) }, null);
			fail("an unknown status was taken"); //$NON-NLS-1$
		} catch (TeamRepositoryException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("4")); //$NON-NLS-1$
		}
	}
}
