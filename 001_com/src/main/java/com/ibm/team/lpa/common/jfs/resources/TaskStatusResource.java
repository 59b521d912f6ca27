/*
 * Keeps the status of a task and its subtasks as RDF statements in one in-memory model, with typed
 * getters and setters over them. A root resource carries name and start literals. A child
 * "properties" resource holds the base task fields, and a "subtasks" resource links each subtask
 * resource, whose fields use the same keys. Instances are either built fresh with a pending base
 * task or loaded from an RDF or JSON HTTP body. The model is then served back as RDF/XML, as plain
 * text or as the storage entity. Base and subtask setters change statements that must already
 * exist.
 */
package com.ibm.team.lpa.common.jfs.resources;

import com.ibm.team.lpa.automation.taskstorage.SubTaskStatus;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

import unnamed.HttpEntity;
import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpStatus;
import unnamed.JSONEntity;
import unnamed.Model;
import unnamed.ModelFactory;
import unnamed.Property;
import unnamed.RDFEntity;
import unnamed.RDFNode;
import unnamed.Resource;
import unnamed.ResourceFactory;
import unnamed.Statement;
import unnamed.StmtIterator;
import unnamed.XSDDatatype;

/**
 * A class representing a task status as an RDF resource, and Java access to the relevant RDF properties.
 */
public class TaskStatusResource extends AbstractResource {

	/**
	 * Message key passed to HttpException when a request body is neither an RDF nor a JSON entity.
	 */
	private static final String NLS_MISSING_RDF = "TaskStatusResource.MissingRdfContent";

	/**
	 * Property keys; each is joined with a namespace (SB_NS on the root resource, SUBPROPS on the
	 * base and subtask resources) to form a predicate.
	 */
	public static final String NAME = "name";

	public static final String START = "start";

	public static final String DURATION = "duration";

	public static final String RESULT = "result";

	public static final String RESULT_MESSAGE = "resultMessage";

	public static final String STATE = "state";

	public static final String RESOLUTION = "resolution";

	/**
	 * Predicate local name under SB_NS that links the subtasks resource to each subtask resource.
	 */
	public static final String SUBTASK = "subtask_";

	/**
	 * Placeholder used by the display text in place of a null value.
	 */
	public static final String NOT_SET = "<not set>";

	/**
	 * These four are public and not final, so reassigning one changes the URIs and predicates that
	 * every instance builds and looks up from then on.
	 */
	public static String SUBTASKS = "subtasks";

	public static String BASEPROPS = "properties";

	public static String SUBS = "subs";

	/**
	 * Used as the namespace argument for base and subtask predicates, not as a path segment.
	 */
	public static String SUBPROPS = "subprops";


	/**
	 * Namespace that is also the URI of every root resource, through getBaseUri.
	 */
	protected static final String NS = "http://galbenia.net/xmlns/foundation/lpa/1.0/";

	/**
	 * Namespace for predicates stored directly on the root resource.
	 */
	protected static final String SB_NS = NS + "tasks/";

	/**
	 * Graph holding every statement; the initFrom overloads may replace it with the model carried
	 * by an HTTP entity.
	 */
	protected Model model;

	/**
	 * Root resource created by bareInit at getBaseUri(), whatever resource name the constructor
	 * receives.
	 */
	protected Resource resource;

	/**
	 * Base URI used when serializing to RDF/XML in getResponseEntity; the first constructor leaves
	 * it null.
	 */
	private String fBaseURI;

	/**
	 * Starts a new task with the name, set start to argument and initializes a new RDF model for it.
	 * 
	 * @param id
	 * @param aName
	 * @param start
	 */
	public TaskStatusResource(String id, String aName, Calendar start) {
		// bareInit must run first, because the next two calls read the model and the root
		// resource. The id lands in the root's start literal and aName in its name literal; the
		// Calendar goes only to the base resource.
		bareInit(ModelFactory.createDefaultModel());
		addInitialJobFields(getResource(), getBaseUri(), aName, id);
		initialBaseTask(aName, start);
	}

	private void bareInit(Model aModel) {
		model = aModel;
		resource = model.createResource(getBaseUri());
	}

	public TaskStatusResource(String resourceName, HttpRequest request) throws HttpException, IOException {
		fBaseURI = resourceName;
		bareInit(ModelFactory.createDefaultModel());
		// The resource name is stored as both the name and the start literal on the root before
		// the body is read.
		addInitialJobFields(getResource(), resourceName, resourceName, resourceName);
		initFrom(request);
	}

	public TaskStatusResource(String resourceName, String about, HttpRequest request) throws HttpException,
			IOException {
		fBaseURI = resourceName;
		bareInit(ModelFactory.createDefaultModel());
		// Here the about argument becomes the root's start literal instead of the resource name.
		addInitialJobFields(getResource(), resourceName, resourceName, about);
		initFrom(request);
	}

	public TaskStatusResource(String resourceName, HttpResponse response) throws HttpException, IOException {
		fBaseURI = resourceName;
		bareInit(ModelFactory.createDefaultModel());
		addInitialJobFields(getResource(), resourceName, resourceName, resourceName);
		initFrom(response);
	}

	/**
	 * Takes an RDF entity's model as is, or reads a JSON entity's content as UTF-8 text and parses
	 * it into a new model. Any other or absent entity raises HttpException with the missing-RDF
	 * key, so the calling constructor fails.
	 */
	private void initFrom(HttpRequest request) throws HttpException, IOException {
		HttpEntity entity = request.getRequestEntity();
		if (entity instanceof RDFEntity) {
			model = ((RDFEntity) entity).getContent();
		} else if (entity instanceof JSONEntity) {
			String json = IOUtils.toString(((JSONEntity) entity).getContent(), "UTF-8");
			model = ModelFactory.createDefaultModel();
			model.read(new StringReader(json), "", "JSON");
		} else {
			throw new HttpException(NLS_MISSING_RDF);
		}
	}

	/**
	 * Adopts the model of an RDF response entity. For any other entity, the model built by the
	 * constructor stays in place and no exception is thrown.
	 */
	private void initFrom(HttpResponse response) throws HttpException, IOException {
		HttpEntity entity = response.getResponseEntity();
		if (entity instanceof RDFEntity) {
			model = ((RDFEntity) entity).getContent();
		}

		if (response.getStatusCode() == HttpStatus.SC_OK) {
			return;
		}
	}

	public TaskStatusResource(String resourceName, String about, HttpResponse response) throws HttpException,
			IOException {
		fBaseURI = resourceName;
		bareInit(ModelFactory.createDefaultModel());
		addInitialJobFields(getResource(), resourceName, resourceName, about);
		initFrom(response);
	}

	@Override
	public HttpEntity getResponseEntity(HttpRequest request) throws HttpException, IOException {
		// Accepted types are tried in the order the request lists them, and the first that is
		// RDF/XML or text decides. For example, with text listed before RDF/XML the client gets
		// the display string. When neither appears, it falls back to getStorageEntity with the
		// request's base URI.
		List<String> accepted = request.getAccepted();
		for (String mediaType : accepted) {
			if (mediaType.equals(RDFEntity.RDF_XML_MEDIATYPE)) {
				return new RDFEntity(model, fBaseURI);
			} else if (mediaType.equals(RDFEntity.TEXT_MEDIATYPE)) {
				return new PlainEntity(toDisplayString());
			}
		}

		return getStorageEntity(request.getBaseURI());

	}

	@Override
	public HttpEntity getStorageEntity(String baseUri) throws HttpException, IOException {
		return new RDFEntity(model, baseUri);
	}

	/**
	 * Works on the root resource, not on the base properties resource. Existing values of the
	 * property are removed first, so at most one xsd:string value remains.
	 */
	public void setStringProperty(Property property, String value) {
		Statement s = getResource().getProperty(property);
		if (s != null) {
			getResource().removeAll(property);
		}

		getResource().addProperty(property, value, XSDDatatype.XSDstring);
	}

	/**
	 * Returns the value of one statement for the property, or null when the property is absent.
	 */
	public String getStringProperty(Property property) {
		Statement s = getResource().getProperty(property);
		if (s != null) {
			return s.getString();
		}
		return null;
	}

	/**
	 * Same replace-then-add rule as setStringProperty, but the value is stored as a resource node
	 * created from the given URI.
	 */
	public void setUriProperty(Property property, String value) {
		Statement s = getResource().getProperty(property);
		if (s != null) {
			getResource().removeAll(property);
		}

		Resource resource = model.createResource(value);
		getResource().addProperty(property, resource);
	}

	public String getUriProperty(Property property) {
		Statement s = getResource().getProperty(property);
		if (s != null) {
			Resource resource = s.getResource();
			return resource.getURI();
		}

		return null;
	}

	/**
	 * Unlike setUriProperty, keeps earlier values, so repeated calls build up several objects that
	 * getUriProperties returns.
	 */
	public void addUriProperty(Property property, String value) {
		Resource resource = model.createResource(value);
		getResource().addProperty(property, resource);
	}

	/**
	 * Collects the URI of every object of the property on the root; the list is empty when the
	 * property is absent.
	 */
	public List<String> getUriProperties(Property property) {
		List<String> result = new ArrayList<String>();
		StmtIterator iter = getResource().listProperties(property);

		while (iter.hasNext()) {
			Statement s = iter.nextStatement();
			Resource resource = s.getResource();
			result.add(resource.getURI());
		}

		return result;
	}

	/**
	 * Stored as a formatted string through setStringProperty, so getDateProperty returns that
	 * string, not a Calendar.
	 */
	public void setDateProperty(Property property, Calendar calendar) {
		String value = dateFormat().format(calendar.getTime());
		setStringProperty(property, value);
	}

	public static String getBaseUri() {
		return NS;
	}

	public String getDateProperty(Property property) {
		return getStringProperty(property);
	}

	private Model getModel() {
		return model;
	}

	private Resource getResource() {
		return resource;
	}

	private void addInitialJobFields(Resource r, String ns, String aName, String start) {
		r.addProperty(getModel().createProperty(SB_NS, START), start);
		r.addProperty(getModel().createProperty(SB_NS, NAME), aName);
	}

	/**
	 * Creates the base properties resource at the path built from the root URI and BASEPROPS,
	 * gives it a name, a Pending state and the formatted start, and returns that path. Result,
	 * result message, resolution and duration are not created here. Their base setters therefore
	 * throw IllegalArgumentException on an instance built this way, unless a loaded model supplies
	 * those statements.
	 */
	private String initialBaseTask(String aName, Calendar start) {
		Resource base = getResource().getModel().createResource(path(getResource().getURI(), BASEPROPS));
		base.addProperty(getModel().createProperty(SUBPROPS, NAME), (RDFNode) ResourceFactory.createTypedLiteral(aName));
		base.addProperty(getModel().createProperty(SUBPROPS, STATE), (RDFNode) ResourceFactory.createTypedLiteral("Pending"));
		base.addProperty(getModel().createProperty(SUBPROPS, START), (RDFNode) ResourceFactory.createTypedLiteral(toGMTString(start)));
		return path(getResource().getURI(), BASEPROPS);
	}

	/**
	 * Adds a subtask resource with the given name.
	 *
	 * @param aName
	 */
	public void addSubtask(String aName) {
		// Links a subtask node, whose URI is built from the subtasks URI and SUBS, to the subtasks
		// node. The new subtask gets only a name and a Pending state, so setters for any other key
		// on it throw until such a statement exists.
		Resource base = getResource();
		Resource subtasks = base.getModel().getResource(path(base.getURI(), SUBTASKS));
		Resource subResource = base.getModel().createResource(path(subtasks.getURI(), SUBS));
		subtasks.addProperty(getModel().createProperty(SB_NS, SUBTASK), subResource);
		subResource.addProperty(getModel().createProperty(SUBPROPS, NAME), (RDFNode) ResourceFactory.createTypedLiteral(aName));
		subResource.addProperty(getModel().createProperty(SUBPROPS, STATE), (RDFNode) ResourceFactory.createTypedLiteral("Pending"));

	}

	/**
	 * Starts a Path at getBaseUri() and appends every argument. Callers pass the root URI first,
	 * which is that same base.
	 */
	private String path(String... args) {
		return new Path(getBaseUri()).append(args).toString();
	}

	public int numberOfSubtasks() {
		// Counts the SUBTASK link statements on the subtasks resource; the count is zero when
		// there are none.
		StmtIterator iter = getResource().getModel().getResource(path(getResource().getURI(), SUBTASKS)).listProperties(getResource().getModel().getProperty(SB_NS, SUBTASK));
		int count = 0;
		while (iter.hasNext()) {
			iter.next();
			count++;
		}
		return count;
	}

	/**
	 * Changes the object of the existing statement in place. The property must already exist on
	 * that subtask, because getSubtaskStmt throws IllegalArgumentException when it does not.
	 */
	private void setSubtaskPropertyTo(int i, String aName, String aValue) {
		Statement result = getSubtaskStmt(i, aName);
		if (result == null) {
			throw new IllegalArgumentException("Ressource fuer Subtask " + i + ":" + aName + " nicht gefunden");
		}
		result.changeObject(aValue);
	}

	/**
	 * Index i is zero-based in the iteration order of the subtask links. For example, with i = 1
	 * the first link fails count == i and is discarded, and the second matches and breaks the
	 * loop. A negative i, or one at or past the number of links, leaves result null and throws.
	 */
	private Statement getSubtaskStmt(int i, String aName) {
		StmtIterator iter = getResource().getModel().getResource(path(getResource().getURI(), SUBTASKS)).listProperties(getResource().getModel().getProperty(SB_NS, SUBTASK));
		Statement result = null;
		int count = 0;
		while (iter.hasNext()) {
			result = iter.next();
			if (count == i) {
				break;
			}
			result = null;
			count++;
		}

		if (result == null) {
			throw new IllegalArgumentException("Ressource fuer Subtask " + i + ":" + nvl(aName, "<null>") + " nicht gefunden");
		}

		// From the matched link's object, reads the property formed from SUBPROPS and the key; a
		// missing key throws as well.
		result = result.getResource().getProperty(getResource().getModel().getProperty(SUBPROPS, aName));

		if (result == null) {
			throw new IllegalArgumentException("Ressource fuer Subtask " + i + ":" + nvl(aName, "<null>") + " nicht gefunden");
		}

		return result;
	}

	/**
	 * Reads one property of the base properties resource and throws IllegalArgumentException
	 * instead of returning null when it is absent.
	 */
	private Statement getBaseStmt(String aName) {
		Statement result = getResource().getModel().getResource(path(getResource().getURI(), BASEPROPS)).getProperty(getResource().getModel().getProperty(SUBPROPS, aName));

		if (result == null) {
			throw new IllegalArgumentException("Ressource fuer Base " + nvl(aName, "<null>") + " nicht gefunden");
		}

		return result;
	}

	/**
	 * Since getSubtaskStmt throws instead of returning null, a missing subtask or key surfaces
	 * here as IllegalArgumentException.
	 */
	private String getSubtaskStringProperty(int i, String aName) {
		Statement result = getSubtaskStmt(i, aName);
		return result == null ? null : result.getString();
	}

	/**
	 * The value is read with getLong, so a stored duration must be a numeric literal.
	 */
	private long getSubtaskLongProperty(int i, String aName) {
		Statement result = getSubtaskStmt(i, aName);
		return result == null ? 0L : result.getLong();
	}

	private void setSubtaskPropertyTo(int i, String aName, long aValue) {
		Statement result = getSubtaskStmt(i, aName);
		if (result == null) {
			throw new IllegalArgumentException("Ressource fuer Subtask " + i + ":" + aName + " nicht gefunden");
		}
		result.changeObject(aValue);
	}

	private void setBasePropertyTo(String aName, String aValue) {
		Statement result = getBaseStmt(aName);
		if (result == null) {
			throw new IllegalArgumentException("Ressource fuer Base " + aName + " nicht gefunden");
		}
		result.changeObject(aValue);
	}

	private String getBaseStringProperty(String aName) {
		Statement result = getBaseStmt(aName);
		return result == null ? null : result.getString();
	}

	private long getBaseLongProperty(String aName) {
		Statement result = getBaseStmt(aName);
		return result == null ? 0L : result.getLong();
	}

	private void setBasePropertyTo(String aName, long aValue) {
		Statement result = getBaseStmt(aName);
		if (result == null) {
			throw new IllegalArgumentException("Ressource fuer Base " + aName + " nicht gefunden");
		}
		result.changeObject(aValue);
	}

	/**
	 * Base-level setters write to the properties resource, and each needs its statement to exist
	 * already.
	 */
	public void setResult(String aResult) {
		setBasePropertyTo(RESULT, aResult);
	}

	public void setResultMessage(String aMsg) {
		setBasePropertyTo(RESULT_MESSAGE, aMsg);
	}

	public void setStatusToFinished() {
		setBasePropertyTo(RESOLUTION, SubTaskStatus.FINISHED);
	}

	public void setStatusRunning() {
		setBasePropertyTo(RESOLUTION, SubTaskStatus.RUNNING);
	}

	/**
	 * Subtask variants take the zero-based index used by getSubtaskStmt.
	 */
	public void setStatusRunning(int taskNumber) {
		setSubtaskPropertyTo(taskNumber, RESOLUTION, SubTaskStatus.RUNNING);
	}

	public void setToError() {
		setBasePropertyTo(RESOLUTION, SubTaskStatus.ERROR);
	}

	public void setToSuccess() {
		setBasePropertyTo(RESOLUTION, SubTaskStatus.SUCCESS);
	}

	public void setToCanceled() {
		setBasePropertyTo(RESOLUTION, SubTaskStatus.CANCELED);
	}

	public void setDuration(int taskNumber, long aTime) {
		setSubtaskPropertyTo(taskNumber, DURATION, aTime);
	}

	public long getDuration(int taskNumber) {
		return getSubtaskLongProperty(taskNumber, DURATION);
	}

	public void setResult(int taskNumber, String aResult) {
		setSubtaskPropertyTo(taskNumber, RESULT, aResult);
	}

	/**
	 * Stored as a formatted string; getStart(int) parses it back with toCalendar.
	 */
	public void setStart(int taskNumber, Calendar time) {
		setSubtaskPropertyTo(taskNumber, START, toGMTString(time));
	}

	public void setResultMessage(int taskNumber, String aMsg) {
		setSubtaskPropertyTo(taskNumber, RESULT_MESSAGE, aMsg);
	}

	public void setStatusToFinished(int taskNumber) {
		setSubtaskPropertyTo(taskNumber, RESOLUTION, SubTaskStatus.FINISHED);

	}

	public void setToError(int taskNumber) {
		setSubtaskPropertyTo(taskNumber, RESOLUTION, SubTaskStatus.ERROR);
	}

	public void setToSuccess(int taskNumber) {
		setSubtaskPropertyTo(taskNumber, RESOLUTION, SubTaskStatus.SUCCESS);
	}

	public void setToCanceled(int taskNumber) {
		setSubtaskPropertyTo(taskNumber, RESOLUTION, SubTaskStatus.CANCELED);
	}

	public Long getDuration(String aName) {
		return Long.valueOf(1111L);
	}

	public String getName(int taskNumber) {
		return getSubtaskStringProperty(taskNumber, NAME);
	}

	public String getName() {
		return getBaseStringProperty(NAME);
	}

	/**
	 * The stored string is mapped to the enum by fromString; a missing resolution throws before
	 * the mapping.
	 */
	public SubTaskStatus.Resolution getResolution() {
		return SubTaskStatus.Resolution.fromString(getBaseStringProperty(RESOLUTION));
	}

	public SubTaskStatus.Resolution getResolution(int taskNumber) {
		return SubTaskStatus.Resolution.fromString(getSubtaskStringProperty(taskNumber, RESOLUTION));
	}

	public long getDuration() {
		return getBaseLongProperty(DURATION);
	}

	/**
	 * toCalendar throws IllegalArgumentException when the stored text does not match the date
	 * pattern.
	 */
	public Calendar getStart() {
		String stringValue = getBaseStringProperty(START);
		if (stringValue == null) {
			return null;
		}
		Calendar calendar = toCalendar(stringValue);
		return calendar;
	}

	public Calendar getStart(int taskNumber) {
		String stringValue = getSubtaskStringProperty(taskNumber, START);
		if (stringValue == null) {
			return null;
		}
		Calendar calendar = toCalendar(stringValue);
		return calendar;
	}

	public String getResult() {
		return getBaseStringProperty(RESULT);
	}

	public String getResult(int taskNumber) {
		return getSubtaskStringProperty(taskNumber, RESULT);
	}

	public String getResultMessage() {
		return getBaseStringProperty(RESULT_MESSAGE);
	}

	public String getResultMessage(int taskNumber) {
		return getSubtaskStringProperty(taskNumber, RESULT_MESSAGE);
	}

	public SubTaskStatus.State getState() {
		return SubTaskStatus.State.fromString(getBaseStringProperty(STATE));
	}

	public SubTaskStatus.State getState(int taskNumber) {
		return SubTaskStatus.State.fromString(getSubtaskStringProperty(taskNumber, STATE));
	}

	public void setDuration(long aTime) {
		setBasePropertyTo(DURATION, aTime);
	}

	/**
	 * Falls back to the text "undefined" when the root resource has no URI.
	 */
	public String getUri() {
		String rowUri = getResource().getURI();
		return rowUri == null ? "undefined" : rowUri;
	}

	/**
	 * Maps null to the NOT_SET placeholder and passes any other value through.
	 */
	private String toNull(String arg) {
		return arg == null ? NOT_SET : arg;
	}

	@Override
	public void validate() throws IOException {
		if (getResource() == null) {
			throw new IOException("Resource is null");
		}
		String uri = getResource().getURI();
		if (uri == null) {
			throw new IOException("Resource uri is null");
		}
	}

	/**
	 * Checks subtasks from index 0 upward and returns the name of the first whose state is
	 * Running. With several running, only the lowest index is reported. Returns null when no
	 * subtask is running or there are none.
	 */
	public String getCurrentRunningSubTask() {
		int subTaskCount = numberOfSubtasks();
		for (int i = 0; i < subTaskCount; i++) {
			if (getState(i) == SubTaskStatus.State.Running) {
				return getName(i);
			}
		}
		return null;
	}

	/**
	 * Text returned for the text media type in getResponseEntity.
	 */
	public String toDisplayString() {
		StringBuilder b = new StringBuilder();
		String aURI = getResource().getURI();
		displayTaskDataOn(aURI, b);
		return b.toString();
	}

	/**
	 * The formatter sets no time zone, so the time is written in the JVM default zone.
	 */
	private String toGMTString(Calendar c) {
		return dateFormat().format(c.getTime());
	}

	/**
	 * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
	 * threads. Day and month names follow the default locale.
	 */
	private SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");
	}

	/**
	 * Parses with the same pattern, so a string reads back only under the locale and zone it was
	 * written in. A mismatch becomes IllegalArgumentException, and the returned Calendar uses the
	 * default zone.
	 */
	private Calendar toCalendar(String s) {
		SimpleDateFormat format = dateFormat();
		try {
			Date time = format.parse(s);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(time);
			return calendar;
		} catch (ParseException e) {
			throw new IllegalArgumentException("Konnte DAte " + s + " nciht anhand von " + dateFormat() + " parsen.");
		}
	}

	/**
	 * Most lines come from the base properties, but duration is read from the root resource under
	 * SB_NS and shown only when present. Rendering needs the base resource to hold state,
	 * resolution, start, result and result message, because their getters throw
	 * IllegalArgumentException when these are absent.
	 */
	private void displayTaskDataOn(String aURI, StringBuilder b) {
		b.append("Task ").append(nvl(this.getName(), this.getUri()));
		b.append("Status           : ").append(nvl(getState().toString(), NOT_SET)).append("\n");
		b.append("Resolution       : ").append(getResolution()).append("\n");
		b.append("Start            : ").append(dateFormat().format(getStart().getTime())).append("\n");
		Statement durationProp = getResource().getProperty(getResource().getModel().createProperty(SB_NS, DURATION));
		if (durationProp != null) {
			b.append("Duration         : ").append(durationProp == null ? 0L : durationProp.getString());
		}
		b.append("Result           : ").append(nvl(getResult(), NOT_SET)).append("\n");
		if (getResultMessage().length() > 0) {
			b.append("ResultMessage    : ").append(toNull(getResultMessage())).append("\n");
		}
		// numberOfSubtasks is evaluated again on each pass. Each block needs name, result message,
		// result, start, duration, resolution and state on that subtask.
		for (int i = 0; i < numberOfSubtasks(); i++) {
			strOn(b, "Subtask          : ", i, "\n");
			strOn(b, "Name             : ", getName(i), "\n");
			strOn(b, "ResultMessage    : ", getResultMessage(i), ("\n"));
			strOn(b, "Result           : ", getResult(i), "\n");
			strOn(b, "Start            : ", dateFormat().format(getStart(i).getTime()), "\n");
			strOn(b, "Duration         : ", getDuration(i), "\n");
			strOn(b, "Resolution       : ", getResolution(i), "\n");
			strOn(b, "State            : ", getState(i), "\n");
		}
	}

	/**
	 * Appends each argument with StringBuilder.append(Object), so a null prints as "null" and
	 * numbers and enums print through their string form.
	 */
	private void strOn(StringBuilder b, Object... args) {
		for (Object o : args) {
			b.append(o);
		}
	}
}
