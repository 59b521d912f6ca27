package com.ibm.team.performance.rpp.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void turnsARecordedUseCaseIntoAnApiClassTasksAndASequence() throws Exception {
		File source = folder.newFolder("useCases");
		Files.write(new File(source, "UseCase1.java").toPath(), ("package com.example;\n"
				+ "\n"
				+ "import com.ibm.foo.ItemDTO;\n"
				+ "import com.ibm.foo.ItemParms;\n"
				+ "\n"
				+ "/**\n"
				+ " * Recorded use case\n"
				+ " */\n"
				+ "public class UseCase1 {\n"
				+ "\t@Test\n"
				+ "\tpublic void run() throws Exception {\n"
				+ "\t\t//Test com.ibm.foo.ItemService:\n"
				+ "\t\tItemService proxy_1 = serverProxy_1.proxy(ItemService.class);\n"
				+ "\t\tItemParms parms_1 = new ItemParms();\n"
				+ "\t\tparms_1.id = \"abc\";\n"
				+ "\t\tItemDTO items_1 = proxy_1.getItems(parms_1);\n"
				+ "\t\t //EndIf\n"
				+ "\t}\n"
				+ "}\n").getBytes(StandardCharsets.UTF_8));
		File signatures = folder.newFile("knownMethods.txt");
		Files.write(signatures.toPath(), "com.ibm.foo.ItemService.getItems(String id)\n".getBytes(StandardCharsets.UTF_8));
		File output = new File(folder.getRoot(), "output");

		PrintStream old = System.out;
		System.setOut(new PrintStream(new java.io.ByteArrayOutputStream(), true));
		try {
			ServiceParser parser = new ServiceParser(new String[] { "OUTPUT=" + output.getPath(),
					"SIGNATURES=" + signatures.getPath(), "SOURCE=" + source.getPath() });
			parser.processDir(ServiceParser.sourcePath);
		} finally {
			System.setOut(old);
		}

		assertEquals("Source\tClassName\tMethod\tArgs\tReturns\tCount\n"
				+ "RQMold\tcom.ibm.foo.ItemService\tget\titems\t(?)\tItemDTO\t\t1\n",
				read(new File(output, "CallSummaries.txt")));

		String api = read(new File(output, "com.ibm.rqm.server.proxy.test.performance/src/com/ibm/foo/ItemServiceAPI.java"));
		assertTrue(api, api.contains("package com.ibm.foo;\n"));
		assertTrue(api, api.contains("import com.ibm.foo.ItemDTO;\n"));
		assertTrue(api, api.contains("public class ItemServiceAPI {\n"));
		assertTrue(api, api.contains("\tpublic static ItemDTO getItems(IProxyTask proxyTask, String id) throws Exception {\n"));
		assertTrue(api, api.contains("proxyTask.start(\"com.ibm.foo.ItemServiceAPI.getItems\");\n"));
		assertTrue(api, api.contains("\t\tparms.id = id;\n"));

		String test = read(new File(output, "com.ibm.rqm.server.proxy.test.performance/src/"
				+ "com/ibm/rqm/server/proxy/test/performance/services/ItemService_getItems.java"));
		assertTrue(test, test.contains("ItemDTO items_1 = ItemServiceAPI.getItems(proxyTask_1, \"abc\");"));

		String task = read(new File(output, "com.ibm.team.performance.rqm.tasks/src/"
				+ "com/ibm/team/performance/rqm/tasks/services/ItemService_getItems_Task.java"));
		assertTrue(task, task.contains("public class ItemService_getItems_Task extends RQMBaseTask {"));

		String sequence = read(new File(output, "com.ibm.team.performance.rqm.tasks/src/"
				+ "com/ibm/team/performance/rqm/tasks/sequences/WebServiceSequence.java"));
		assertTrue(sequence, sequence.contains("import com.ibm.team.performance.rqm.tasks.services.ItemService_getItems_Task;\n//IMPORTS END"));
		assertTrue(sequence, sequence.contains("\t\t\ttask(ItemService_getItems_Task.class);\n\t\t\t//TASKS END"));

		String useCase = read(new File(output, "com.ibm.rqm.server.proxy.test.performance/src/"
				+ "com/ibm/rqm/server/proxy/test/performance/inDevJunit/UseCase1.java"));
		assertTrue(useCase, useCase.contains("package com.ibm.rqm.server.proxy.test.performance.inDevJunit;\n"));
		assertTrue(useCase, useCase.contains("import com.ibm.foo.ItemServiceAPI;\n"));
	}
}
