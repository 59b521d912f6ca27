/*
 * Builds and disposes of the TDB dataset that the pipeline tests write into, and generates
 * numbered RDF update batches for them. createTDB creates two fresh directories, records them in
 * static fields, and returns an opened provider. deleteTDB closes that provider, and
 * cleanupDirectory later removes the recorded directories. generateNamedModelUpdateBatch draws ids
 * from a caller-supplied counter, fills a template for each id, parses the result as RDF/XML, and
 * wraps each model in a whole-graph replace update.
 */
package com.ibm.team.jis.lqe.espresso.writer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.jis.lqe.acp.BasicAcpChallengePolicy;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.NamedModelReplace;
import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;
import com.ibm.team.jis.lqe.dataset.tdb.DatasetProviderFactory;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.openjena.riot.Lang;

public class WriterUtils {

	/**
	 * Each createTDB call overwrites these, so they hold only the most recent directories, which
	 * are the ones cleanupDirectory deletes.
	 */
	public static File tdbDir;
	public static File textDir;

	/**
	 * Both directories get random UUID names under the test temp directory, so repeated calls
	 * never share storage; the returned provider is already opened and must be closed with
	 * deleteTDB.
	 */
	public static IDatasetProvider createTDB() throws IOException, DatasetProviderException {
		File configDir = TestUtils.getTestTempDir();
		tdbDir = new File(configDir, UUID.randomUUID().toString());
		tdbDir.mkdirs();
		textDir = new File(configDir, UUID.randomUUID().toString());
		textDir.mkdirs();
		IDatasetProvider provider =
				DatasetProviderFactory.createTdbProvider(tdbDir.getCanonicalPath(), textDir.getCanonicalPath(),
						null, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		provider.open();
		return provider;
	}
	
	/**
	 * Recursively deletes both recorded directories; the tests reach it only after deleteTDB has
	 * closed the provider.
	 */
	public static void cleanupDirectory() throws IOException {
		FileUtils.deleteDirectory(tdbDir);
		FileUtils.deleteDirectory(textDir);
	}
	
	/**
	 * Only closes the provider; its files stay on disk until cleanupDirectory runs, and a null
	 * provider is skipped.
	 */
	public static void deleteTDB(IDatasetProvider provider) throws DatasetProviderException {
		if (provider != null)
			provider.close();
	}
	
	/**
	 * Ids continue from the counter, so with the counter at 0 and count 10 the ids are 1 to 10 and
	 * the counter ends at 10, letting callers compare counts against counter.get().
	 */
	public static List<NamedModelUpdate> generateNamedModelUpdateBatch(AtomicInteger counter, int count) {
		String uriPrefix = "http://example.com/resources/";
		
		List<NamedModelUpdate> updates = new ArrayList<NamedModelUpdate>();
		
		for (int i = 0; i < count; ++i) {
			int id = counter.incrementAndGet();
			String uri = uriPrefix + id;
			String resource = generateResource(uri, id);
			ByteArrayInputStream in = new ByteArrayInputStream(resource.getBytes());
			Model model = ModelFactory.createDefaultModel();
			// Parsed with a null base URI, which works because the generated document uses only
			// absolute URIs.
			model.read(in, null, Lang.RDFXML.getName());
			NamedModelUpdate update = new NamedModelReplace(uri, model, null);
			updates.add(update);
		}
		return updates;
		
	}
	
	public static String generateResource(String trsUri, int id) {
		String uri = trsUri + "/resources/" + id;
		return MessageFormat.format(RESOURCE_TEMPLATE, uri, id, id, id, id);
	}

	/**
	 * Placeholder {0} is filled with the subject URI and {1} to {4} with the id; the other triples
	 * are the same for every resource.
	 */
	public static String RESOURCE_TEMPLATE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
		"<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\r\n" +
		"   xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:oslc=\"http://open-services.net/ns/core#\"\r\n" +
		"   xmlns:oslc_cm=\"http://open-services.net/ns/cm#\" xmlns:ex=\"http://example.com/bugtracker\">\r\n" +
		"   <oslc_cm:ChangeRequest rdf:about=\"{0}\">\r\n" +
		"     <rdf:type rdf:resource=\"http://open-services.net/ns/cm#ChangeRequest\" />\r\n" +
		"      <dcterms:identifier>{1}</dcterms:identifier>\r\n" +
		"      <oslc:shortTitle>Bug {2}</oslc:shortTitle>\r\n" +
		"      <dcterms:title> Title for bug {3} </dcterms:title>\r\n" +
		"      <dcterms:description> Description for bug {4}.</dcterms:description>\r\n" +
		"      <dcterms:creator rdf:resource=\"http://myserver/mycmapp/users/joe\" />\r\n" +
		"      <dcterms:contributor rdf:resource=\"http://myserver/mycmapp/users/bob\" />\r\n" +
		"      <dcterms:modified> 2008-09-16T08:42:11.265Z </dcterms:modified>\r\n" +
		"      <dcterms:created> 2008-07-04T11:00:00.000Z </dcterms:created>\r\n" +
		"      <oslc_cm:status> InProgress </oslc_cm:status>\r\n" +
		"      <oslc_cm:relatedChangeRequest rdf:resource=\"http://remoteserver/mycmapp/defects/abc123\" />\r\n" +
		"   </oslc_cm:ChangeRequest>\r\n" +
		"</rdf:RDF>";

 
}
