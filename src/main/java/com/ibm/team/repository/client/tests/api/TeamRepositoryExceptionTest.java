/*
 * Checks how TeamRepositoryException keeps its message, origin and cause, and how exceptions come
 * back through ILogService, which is reached through the current repository's client library
 * context. In the marshalling tests the service is asked to throw, and the caught exception is
 * compared with what was requested. Nested exception trees are described as ExceptionRequest items
 * built by the genEx and genChild helpers. The static assertEquals then walks the caught Throwable
 * against that request recursively, following getNextException for SQLException and getCause for
 * everything else.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.tools.ApiTestCase;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.internal.tests.ExceptionRequest;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestSuite;

/** 
 * The test case for com.ibm.team.repository.common.TeamRepositoryException.
 */
public class TeamRepositoryExceptionTest extends ApiTestCase {

	/**
	 * The cast assumes the repository object also implements IClientLibraryContext; if it does
	 * not, this throws ClassCastException before any service is looked up.
	 */
	private ILogService getLogService() {
		ITeamRepository repo = getCurrentRepository();
		IClientLibraryContext ctx = (IClientLibraryContext) repo;
		ILogService logService = (ILogService) ctx.getServiceInterface(ILogService.class);
		return logService;
	}

	/**
	 * Tests TeamRepositoryException.TeamRepositoryException(ITeamRepository, String).
	 */
	public void test_ConstructorLcom_ibm_team_core_client_ITeamRepositoryLjava_lang_String() throws Exception {
		ITeamRepository repository = getCurrentRepository();
		String msg = "my message";
		TeamRepositoryException e = new TeamRepositoryException(repository, msg);
		
		assertEquals(msg, e.getMessage());
	}

	/**
	 * Tests TeamRepositoryException.TeamRepositoryException(ITeamRepository, String, Throwable).
	 */
	public void test_ConstructorLcom_ibm_team_core_client_ITeamRepositoryLjava_lang_StringLjava_lang_Throwable()
			throws Exception {
		ITeamRepository repository = getCurrentRepository();
		String msg = "my message";

		// A null cause must come back as null from getCause, not as some placeholder Throwable.
		TeamRepositoryException e = new TeamRepositoryException(repository, msg, null);
		assertTrue(e.getOrigin().equals(repository));
		assertTrue(e.getMessage().equals(msg));
		assertTrue(e.getCause() == null);

		Throwable t = new Throwable();
		e = new TeamRepositoryException(repository, msg, t);

		assertTrue(e.getOrigin().equals(repository));
		assertTrue(e.getMessage().equals(msg));
		assertTrue(e.getCause().equals(t));
	}

	/**
	 * Tests TeamRepositoryException.TeamRepositoryException(ITeamRepository, Throwable).
	 */
	public void test_ConstructorLcom_ibm_team_core_client_ITeamRepositoryLjava_lang_Throwable() throws Exception {
		// TODO This test needs a real implementation
		warnUnimpl("Test test_ConstructorLcom_ibm_team_core_client_ITeamRepositoryLjava_lang_Throwable not written"); //$NON-NLS-1$
	}

	/**
	 * Tests TeamRepositoryException.TeamRepositoryException(String).
	 */
	public void test_ConstructorLjava_lang_String() throws Exception {
		// TODO This test needs a real implementation
		warnUnimpl("Test test_ConstructorLjava_lang_String not written"); //$NON-NLS-1$
	}

	/**
	 * Tests TeamRepositoryException.TeamRepositoryException(String, Throwable).
	 */
	public void test_ConstructorLjava_lang_StringLjava_lang_Throwable() throws Exception {
		ITeamRepository repository = getCurrentRepository();
		String msg = "my message";

		// Covers both cause cases: first null, then a real Throwable that must be returned as the
		// same cause.
		TeamRepositoryException e = new TeamRepositoryException(repository, msg, null);
		assertTrue(e.getCause() == null);

		Throwable t = new Throwable();
		e = new TeamRepositoryException(repository, msg, t);

		assertTrue(e.getCause().equals(t));
		assertTrue(e.getMessage().equals(msg));
	}

	/**
	 * Tests TeamRepositoryException.teamRepository().
	 */
	public void test_teamRepository() throws Exception {
		// TODO This test needs a real implementation
		warnUnimpl("Test test_teamRepository not written"); //$NON-NLS-1$
	}
	
	public void testDataMarshalling() {
		ILogService logService = getLogService();
		
		// A freshly generated UUID string makes the message unique, so a match cannot come from an
		// unrelated exception.
		String msg = UUID.generate().getUuidValue();
		ITeam team = (ITeam) ITeam.ITEM_TYPE.createItem();
		
		try {
			logService.throwExceptionWithData(msg, team);
			fail("Should have thrown an exception");
		} catch (TeamRepositoryException tre) {
			assertEquals(msg, tre.getMessage());
			Object data = tre.getData();
			assertNotNull(data);
			assertTrue(data instanceof ITeam);
			ITeam marshalledTeam = (ITeam) data;
			// Only item ids are compared, because the item that comes back is a separate object
			// from the one passed in.
			assertEquals(team.getItemId(), marshalledTeam.getItemId());
		}
	}
	
	/**
	 * No data is sent, so getData must be null. A null msg must come back as a null message, not
	 * as an empty string or the text "null".
	 */
	private void doTestMessageMarshalling(ILogService logService, String msg) {
		try {
			logService.throwExceptionWithData(msg, null);
			fail("Should have thrown an exception");
		} catch (TeamRepositoryException tre) {
			if (msg == null) {
				if (tre.getMessage() != null) {
					fail("Expected null message, instead got '" + tre.getMessage() + "'");
				}
			} else {
				assertEquals(msg, tre.getMessage());
			}
			Object data = tre.getData();
			assertNull(data);
		}
	}
	
	public void testMessageMarshalling() {
		ILogService logService = getLogService();
		
		doTestMessageMarshalling(logService, null);
		// The inputs cover the empty string and newlines at the start, middle and end, singly and
		// doubled, so line breaks must survive marshalling exactly.
		doTestMessageMarshalling(logService, "");
		doTestMessageMarshalling(logService, "a");
		doTestMessageMarshalling(logService, "\n");
		doTestMessageMarshalling(logService, "a\n");
		doTestMessageMarshalling(logService, "\nb");
		doTestMessageMarshalling(logService, "a\nb");
		doTestMessageMarshalling(logService, "\n\n");
		doTestMessageMarshalling(logService, "a\n\n");
		doTestMessageMarshalling(logService, "a\nb\n");
		doTestMessageMarshalling(logService, "a\nb\nc");
		doTestMessageMarshalling(logService, "a\n\nc");
		doTestMessageMarshalling(logService, "\n\nc");
	}

	public void testNestedMarshalling() {
		ILogService logService = getLogService();

		IItem data = TestsFactory.eINSTANCE.createLog();
		// Requests a TeamRepositoryException "Foo" carrying a Log item as data and caused by an
		// ItemNotFoundException "Bar". The data is not checked by the comparison below.
		ExceptionRequest inner = genEx(ItemNotFoundException.class, "Bar", null, null, null);
		ExceptionRequest m = genEx(TeamRepositoryException.class, "Foo", inner, null, data);

		try {
			logService.throwExceptions(m);
			fail("Should have thrown an exception");
		} catch (Throwable ex) {
			assertEquals(m, ex);
		}
	}
	
	public void testSQLExceptionMarshalling() {
		ILogService logService = getLogService();
		
		// Builds outer TeamRepositoryException subtype "outer", caused by c, an SQLException
		// subtype with no message. Through next, c chains to b and b chains to a. SQLException
		// links use next rather than cause, matching how the comparison walks them.
		ExceptionRequest a = genEx(SQLException.class, null, null, null, null);
		ExceptionRequest b = genEx(SQLException.class, null, null, a, null);
		ExceptionRequest c = genChild(SQLException.class, null, null, b, null);
		ExceptionRequest request = genChild(TeamRepositoryException.class, "outer", c, null, null);
		
		try {
			logService.throwExceptions(request);
			fail("Should have thrown an exception");
		} catch (Throwable ex) {
			assertEquals(request, ex);
		}
	}

	/**
	 * Turns the class into its name so both helpers share the string-based builder below.
	 */
	private static ExceptionRequest genEx(Class type, String message, ExceptionRequest cause, ExceptionRequest next, Object data) {
		String typeName = type.getName();
		ExceptionRequest er = genEx(typeName, message, cause, next, data);
		return er;
	}

	/**
	 * The "child of " prefix lets the thrown exception be any subclass of the type and its message
	 * carry extra leading text; assertInstanceOf strips the prefix again.
	 */
	private static ExceptionRequest genChild(Class type, String message, ExceptionRequest cause, ExceptionRequest next, Object data) {
		String typeName = type.getName();
		ExceptionRequest er = genEx("child of " + typeName, message, cause, next, data);
		return er;
	}
	
	/**
	 * Only non-null arguments are set, so unset features keep the defaults the factory gives a new
	 * request.
	 */
	private static ExceptionRequest genEx(String typeName, String message, ExceptionRequest cause, ExceptionRequest next, Object data) {
		ExceptionRequest er = TestsFactory.eINSTANCE.createExceptionRequest();
		er.setExceptionType(typeName);
		if (message != null) {
			er.setMessage(message);
		}
		if (cause != null) {
			er.setCause(cause);
		}
		if (next != null) {
			er.setNext(next);
		}
		if (data != null) {
			er.setData(data);
		}
		return er;
	}

	/**
	 * Recursion ends when the chain runs out: a null Throwable requires a null request at that
	 * position too.
	 */
	private static void assertEquals(ExceptionRequest m, Throwable ex) {
		if (ex == null) {
			assertNull(m);
			return;
		}
		
		assertNotNull(m);
		assertInstanceOf(m.getExceptionType(), ex);
		// For child types, a non-empty requested message must be a proper suffix of the actual
		// one. For example, requested "outer" matches "X: outer" but not "outer" alone. A null or
		// empty request message skips the check.
		if (m.getExceptionType().startsWith("child of ")) {
			String origmsg = m.getMessage();
			if (origmsg != null && origmsg.length() > 0) {
				String exmsg = ex.getMessage();
				assertTrue(exmsg.endsWith(origmsg));
				assertTrue(origmsg.length() < exmsg.length());
			}
		} else {
			assertEquals(m.getMessage(), ex.getMessage());
		}

		// For an SQLException only the next chain is compared and its cause is ignored; other
		// exceptions are compared by cause.
		if (ex instanceof SQLException) {
			assertEquals(m.getNext(), getNextException(ex));
		} else {
			assertEquals(m.getCause(), ex.getCause());
		}
		
		// exception data is not compared here
	}

	/**
	 * The check is by assignability, so a subclass of the named type passes.
	 */
	private static void assertInstanceOf(String type, Throwable ex) {
		assertNotNull(ex);
		String name = type;
		if (name.startsWith("child of ")) {
			// 9 is the length of "child of ", leaving the plain class name.
			name = name.substring(9);
		}
		Class c;
		try {
			c = Class.forName(name);
		} catch (ClassNotFoundException e) {
			fail("Bug in the test; unable to load class: " + name);
			// fail always throws, so this return only satisfies definite assignment of c.
			return;
		}
		if (!c.isInstance(ex)) {
			ex.printStackTrace();
			fail("Excepted a " + type + ", not " + ex.getClass().getName());
		}
	}

	/**
	 * Non-SQL exceptions yield null, which pairs with a request whose next is unset.
	 */
	private static SQLException getNextException(Throwable ex) {
		if (ex instanceof SQLException) {
			SQLException se = (SQLException) ex;
			return se.getNextException();
		}
		return null;
	}
	
	/**
	 * Returns a test suite containing the suite of tests for
	 * com.ibm.team.repository.common.TeamRepositoryException.
	 */
	public static Test suite() {
		// Collects every public test method of this class into a named suite.
		TestSuite suite = new TestSuite("TeamRepositoryExceptionTest"); //$NON-NLS-1$
		suite.addTestSuite(TeamRepositoryExceptionTest.class);
		return suite;
	}

}
