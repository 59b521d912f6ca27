/*
 * Imports RDF data from a file into the VVC model services as a one-shot job, tracked by a random
 * id in a static registry. create registers a job, getStatus starts it on the caller's thread, and
 * getProgress reads a status string that run keeps updating. run reads the vvcImport:Data sequence
 * into model objects. It saves each non-mapping object, recording the alias it had in the file
 * against its newly assigned URI, and rewrites aliased references in later objects. Mappings are
 * then created in one batch, the post-import updater runs, and the sorted alias-to-URI pairs are
 * written to the output file.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationManager;
import com.ibm.team.vvc.server.core.services.indexer.PostImportUpdater;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentProperties;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

public class ImportJob {
	/**
	 * Concurrent map, so jobs can be registered and looked up from different request threads.
	 */
	private static Map<String, ImportJob> jobs = Maps.newConcurrentMap();
	
	private RequestContext context;
	/**
	 * Checked and set only while holding the job's monitor in getStatus, so at most one caller
	 * gets to run the job.
	 */
	private boolean started = false;
	private String inputFile;
	private String outputFile;
	
	public static String create(RequestContext context, String inputFile, String outputFile) {
		String id = UUID.randomUUID().toString();
		ImportJob job = new ImportJob(context, inputFile, outputFile);
		jobs.put(id, job);
		return id;
	}
	
	/**
	 * This call starts the import and runs it to completion before returning. An unknown id or a
	 * second call for the same id fails with 400 Bad Request.
	 */
	public static void getStatus(String id) {
		ImportJob job = jobs.get(id);
		
		if (job == null)
			throw new ServerRuntimeException(HttpServletResponse.SC_BAD_REQUEST, "Job does not exist.");
		
		synchronized (job) {
			if (job.started)
				throw new ServerRuntimeException(HttpServletResponse.SC_BAD_REQUEST, "Job is already started.");
			
			job.started = true;
		}
		
		job.run();
	}
	
	/**
	 * An unknown id returns a message instead of throwing, so polling never fails.
	 */
	public static String getProgress(String id) {
		ImportJob job = jobs.get(id);
		
		if (job == null)
			return Messages.ImportJob_Job_does_not_exist;
		
		return job.getProgress();
	}
	
	public ImportJob(RequestContext context, String inputFile, String outputFile) {
		this.context = context;
		this.inputFile = inputFile;
		this.outputFile = outputFile;
	}

	/**
	 * Mappings are held back during the per-resource pass and created in one call afterwards. They
	 * are also handed to PostImportUpdater.
	 */
	private final List<Mapping> createdMappings = Lists.newArrayList();
	/**
	 * Looked up by the model's exact runtime class, so a subclass of these types has no entry.
	 */
	private Map<Class<? extends AbstractModel>, Class<? extends AbstractModelCrudService<? extends AbstractModel>>> services = ImmutableMap
			.of(ConfigurationSpace.class, ConfigurationSpaceService.class, Point.class, PointService.class,
					ConfigurationResource.class, ConfigurationResourceService.class, Mapping.class, MappingService.class,
					EnumerationValue.class, EnumerationValueService.class);
	/**
	 * Alias from the input file mapped to the URI assigned on creation. It is used to rewrite
	 * references, and it is written out as the mapping file.
	 */
	private Map<String, String> uris = Maps.newHashMap();
	/**
	 * Types built by reflection in instantiate; enumeration types are recognised separately there.
	 */
	private static final Map<String, Class<? extends AbstractModel>> types = ImmutableMap
			.of("http://galbenia.net/ns/vvc#ConfigurationSpace", ConfigurationSpace.class, "http://galbenia.net/ns/vvc#Point", Point.class,//$NON-NLS-1$ //$NON-NLS-2$
					"http://galbenia.net/ns/vvc#Configuration", ConfigurationResource.class, "http://galbenia.net/ns/vvc#Mapping", Mapping.class); //$NON-NLS-1$ //$NON-NLS-2$

	private Property typeProp;

	/**
	 * Read by polling callers through getProgress while run and its helpers overwrite it.
	 */
	protected String progress = Messages.ImportJob_Not_started;
	
	private void run() {
		try {
			// A non-null value puts ConfigurationManager into import mode. The finally block
			// resets it, so a failed import does not leave the flag set.
			ConfigurationManager.ignoreUpdateRequests = "VVC is in import mode";
			context.getProperties().put("IMPORT_IN_PROGRESS", Boolean.TRUE);

			List<AbstractModel> data = readData();
			save(data);
			
			progress = Messages.ImportJob_Updating_configurations;

			PostImportUpdater.update(context, createdMappings);
			
			progress = Messages.ImportJob_Saving_mapping_file;
			
			PrintWriter writer = new PrintWriter(outputFile);
			// Sorting gives a stable file order. Each line is the alias, a space, then the new
			// URI. Only non-mapping resources have entries.
			List<String> aliases = new ArrayList<String>(uris.keySet());
			Collections.sort(aliases);
			for (String alias : aliases) {
				String uri = uris.get(alias);
				writer.println(alias + " " + uri); //$NON-NLS-1$
			}
			writer.close();
			
			// Reached only if every step succeeded. After a failure, progress keeps the last
			// message set.
			progress = "Done"; //$NON-NLS-1$

		} catch (Exception e) {
			ServerRuntimeException.propagate(e);
		} finally {
			ConfigurationManager.ignoreUpdateRequests = null;
			context.getProperties().remove("IMPORT_IN_PROGRESS"); //$NON-NLS-1$
		}
	}

	private List<AbstractModel> readData() throws Exception {
		List<AbstractModel> data = Lists.newArrayList();
		final BufferedInputStream stream = new BufferedInputStream(new FileInputStream(new File(inputFile)));
		Model model = ModelFactory.createDefaultModel();
		model.read(stream, null);
		int count = 0;

		// Jena sequences are 1-based, hence the loop from 1 to size inclusive.
		Seq seq = model.getSeq("vvcImport:Data"); //$NON-NLS-1$
		for (int i = 1; i <= seq.size(); i++) {
			Resource item = seq.getResource(i);
			// The string form of the item's rdf:type object selects the Java class.
			String type = item.getProperty(getTypeProp(model)).getObject().toString();

			AbstractModel vvcResource = instantiate(type);

			RdfSerializer.loadObject(vvcResource, model, item);

			// Only these three built-in enumeration types get a fixed dimension. Other types whose
			// name contains "dimensions" keep whatever loadObject set.
			if ("http://galbenia.net/ns/vvc/ootb#Purpose".equals(type)) //$NON-NLS-1$
				((EnumerationValue) vvcResource).setDimension("http://galbenia.net/ns/vvc/ootb#purpose"); //$NON-NLS-1$
			else if ("http://galbenia.net/ns/vvc/ootb#ChangeSet".equals(type)) //$NON-NLS-1$
				((EnumerationValue) vvcResource).setDimension("http://galbenia.net/ns/vvc/ootb#changeSet"); //$NON-NLS-1$
			else if ("http://galbenia.net/ns/vvc#TimeOrder".equals(type)) //$NON-NLS-1$
				((EnumerationValue) vvcResource).setDimension("http://galbenia.net/ns/vvc#timeOrder"); //$NON-NLS-1$

			data.add(vvcResource);

			count++;
			progress = String.format(
					"%s: %d", Messages.ImportJob_Number_of_loaded_resources, count); //$NON-NLS-1$
		}

		// A missing or empty sequence yields an empty list and is rejected as a bad request.
		if (data.isEmpty()) {
			throw new ServerRuntimeException(HttpServletResponse.SC_BAD_REQUEST, "No vvcImport:Data element found in input file."); //$NON-NLS-1$
		}
		return data;
	}

	private void save(List<? extends AbstractModel> data) throws Exception {
		// A one-element array so the anonymous listener can increment the same counter. The
		// displayed total is data.size() + 1.
		final int[] count = new int[1];
		for (AbstractModel model : data) {
			// The URI from the file serves as the alias. Clearing it lets create assign a fresh
			// URI.
			String alias = model.getUri();
			model.setUri(null);
			// Only aliases of resources saved earlier are known here, so order matters. If item 1
			// refers to alias "a" and "a" is item 3, the reference stays "a".
			handleAliases(model);

			if (model instanceof Mapping)
				createdMappings.add((Mapping) model);
			else {
				save(model);
				String uri = model.getUri();
				// If two resources share an alias, the later one replaces the earlier entry.
				uris.put(alias, uri);
				
				count[0]++;
				progress = String.format(
						"%s: %d/%d", Messages.ImportJob_Number_of_created_resources, count[0], data.size() + 1); //$NON-NLS-1$
			}
		}
		try {
			// Each CREATE completion reported while the mappings are created advances the counter.
			// The listener is removed in finally even if create fails.
			RdbService.instance.setProgressListener(new RdbService.ProgressListener() {

				@Override
				public void done(Object object) {
					count[0]++;
					progress = String.format(
							"%s: %d/%d", Messages.ImportJob_Number_of_created_resources, count[0], data.size() + 1); //$NON-NLS-1$
				}

				@Override
				public KIND getKind() {
					return KIND.CREATE;
				}
			});
			((MappingService) context.getService(MappingService.class)).create(null, createdMappings);
		} finally {
			RdbService.instance.removeProgressListener();
		}
	}

	private void handleAliases(AbstractModel model) throws Exception {
		// Includes inherited fields, so annotated fields declared in base model classes are
		// rewritten too.
		List<Field> fields = getAllFields(model.getClass());
		for (Field field : fields) {
			RdfPersistentUri uriAnn = field.getAnnotation(RdfPersistentUri.class);
			if (uriAnn != null) {
				// A single URI field holds a String. It is replaced only when the alias is known;
				// otherwise it is left as it is.
				String value = (String) field.get(model);
				if (value == null)
					continue;
				String replacement = uris.get(value);
				if (replacement != null)
					field.set(model, replacement);
			}

			RdfPersistentUriCollection collectionAnn = field.getAnnotation(RdfPersistentUriCollection.class);
			if (collectionAnn != null) {
				// The list is changed in place, element by element.
				List<String> values = (List<String>) field.get(model);
				if (values == null)
					continue;

				for (int i = 0; i < values.size(); i++) {
					String value = values.get(i);
					String replacement = uris.get(value);
					if (replacement != null)
						values.set(i, replacement);
				}
			}

			RdfPersistentProperties propertiesAnn = field.getAnnotation(RdfPersistentProperties.class);
			if (propertiesAnn != null) {
				Map<String, Object> values = (Map<String, Object>) field.get(model);
				if (values == null)
					continue;

				// A new map is built because keys can change. Keys and URI-typed values are both
				// translated, and other values are copied as they are. Example: {"p1" -> URI "v1"}
				// becomes {uris["p1"] -> URI(uris["v1"])} when both aliases are known.
				Map<String, Object> newValues = Maps.newHashMap();

				Set<Entry<String, Object>> entrySet = values.entrySet();
				for (Entry<String, Object> entry : entrySet) {
					String key = entry.getKey();
					Object value = entry.getValue();

					String newKey = uris.get(key);
					if (newKey == null)
						newKey = key;
					Object newValue = value;
					if (value instanceof URI) {
						String newUri = uris.get(value.toString());
						if (newUri != null) {
							newValue = new URI(newUri);
						}
					}

					newValues.put(newKey, newValue);
				}

				field.set(model, newValues);
			}

		}
	}

	/**
	 * Walks up the superclass chain until Object. setAccessible lets get and set reach private
	 * fields.
	 */
	private static List<Field> getAllFields(Class<?> clazz) {
		ArrayList<Field> fields = new ArrayList<Field>();
		Class<?> currentClass = clazz;
		while (currentClass != null && !Object.class.equals(currentClass)) {
			fields.addAll(Arrays.asList(currentClass.getDeclaredFields()));
			currentClass = currentClass.getSuperclass();
		}
		for (Field f : fields)
			f.setAccessible(true);
		return fields;
	}

	/**
	 * The CRUD service class is chosen from the services map by the resource's exact class.
	 */
	private void save(AbstractModel vvcResource) {
		AbstractModelCrudService service = (AbstractModelCrudService) context.getService(services.get(vvcResource
				.getClass()));
		service.create(null, vvcResource);
	}

	private AbstractModel instantiate(String type) throws Exception {
		// A known type is built with its no-arg constructor. The three listed types, or any type
		// containing "dimensions", become an EnumerationValue. Anything else is rejected.
		Class clazz = types.get(type);
		if (clazz != null)
			return (AbstractModel) clazz.newInstance();
		if (type.equals("http://galbenia.net/ns/vvc/ootb#Purpose") //$NON-NLS-1$
				|| type.equals("http://galbenia.net/ns/vvc/ootb#ChangeSet") //$NON-NLS-1$
				|| type.equals("http://galbenia.net/ns/vvc#TimeOrder") || type.contains("dimensions")) //$NON-NLS-1$ //$NON-NLS-2$
			return new EnumerationValue();
		throw new ServerRuntimeException("Unsupported RDF type: " + type); //$NON-NLS-1$
	}

	/**
	 * Created once from the first model and then reused. The property is identified only by its
	 * URI, so it also matches in other models.
	 */
	private Property getTypeProp(Model model) {
		if (typeProp == null)
			typeProp = model.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"); //$NON-NLS-1$

		return typeProp;
	}

	private String getProgress() {
		return progress;
	}
}
