/*
 * Keeps the status of a task and its numbered subtasks as RDF statements in a Jena model, and
 * moves that model to and from storage resources, HTTP requests and HTTP responses. The first
 * constructor builds a fresh model and seeds the task node with default fields; the other
 * constructors read a model from incoming content and locate the task node by its URI. Subtasks
 * are blank nodes hung off the task through properties whose URIs end in "/subtask_N", numbered
 * from 1, and each keeps its fields in its own namespace ending in "#". The getters and setters
 * rebuild these property URIs to find existing statements and change them in place, so every field
 * must already exist before it is read or set. getStorageEntity serializes the whole model back to
 * RDF.
 */
package com.ibm.team.lpa.common.jfs.resources;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.lpa.automation.taskstorage.SubTaskStatus;
import com.ibm.team.lpa.common.internal.nls.Messages;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Resource class for tracking the status of a task and its subtasks
 */
public class TaskStatusResource extends AbstractResource  {
	
	/**
	 * Message key for the IOException thrown when no model can be built from the incoming content.
	 */
	private static final String NLS_MISSING_RDF = "TaskStatusResource.MissingRdfContent";
	
	public static final String NAME = "name";
	public static final String START = "start";
	public static final String DURATION = "duration";
	public static final String RESULT = "result";
	public static final String RESULT_MESSAGE = "resultMessage";
	public static final String STATE = "state";
	public static final String RESOLUTION = "resolution";
	/**
	 * Local-name prefix of the properties linking the task to its subtasks; numberOfSubtasks and
	 * displayTaskDataOn treat any predicate whose local name starts with it as a subtask link.
	 */
	public static final String SUBTASK = "subtask_";
	/**
	 * Placeholder literal written for fields that have no value yet; toNull turns it back into
	 * null in the getters, so a real value equal to this text also reads back as null.
	 */
	public static final String NOT_SET = "<not set>";
	
	public static String SUBTASKS = "subtasks";
	/**
	 * Prefix names registered on the model so serialized RDF can use short prefixes; SUBPROPS gets
	 * the subtask number appended, for example "subprops_2".
	 */
	public static String BASEPROPS = "baseprops";
	public static String SUBS = "subs";
	public static String SUBPROPS = "subprops_";
	
	protected static final String NS = "http://galbenia.net/xmlns/foundation/lpa/1.0/";
	/**
	 * Base of every task URI: the task node is SB_NS followed by the resource name, for example
	 * SB_NS + "t1".
	 */
	protected static final String SB_NS = "http://galbenia.net/xmlns/foundation/lpa/1.0/tasks/";
	
	/**
	 * The model holds every statement of the task and its subtasks; resource is the task node
	 * within it. bareInit sets both.
	 */
	protected Model model;
	protected Resource resource;
	
	public TaskStatusResource(String id, String aName, Calendar start) {
		
        super(id);
        
		// bareInit must run before initialBaseTask, which writes the default fields onto the
		// resource it creates.
		bareInit(null);
		initialBaseTask(aName, start);
	}
	
	/**
	 * Uses the given model, or a new empty one when null, then derives the task node from SB_NS
	 * plus the resource name. With a model read from content, createResource returns the node
	 * already carrying that URI, so the statements read in stay reachable through resource.
	 */
	private void bareInit(Model aModel) {
        if(aModel == null) {
            model = ModelFactory.createDefaultModel();
        } else  {
        	model = aModel;
        }
		model.setNsPrefix("lpa", NS);
		Resource tasks = model.createResource(SB_NS);
		resource = model.createResource(tasks.getURI() + getResourceName());
    }

	
    public TaskStatusResource(IResource storageResource) throws IOException, JfsException, HttpException {
        super(storageResource);
        initFrom(storageResource);
    } 

    public TaskStatusResource(String resourceName, HttpRequest request) throws HttpException, IOException {
        super(resourceName, request);
        initFrom(request);
    }

    public TaskStatusResource(String resourceName, String about, HttpRequest request) throws HttpException, IOException  {
        super(resourceName,request);
        initFrom(request);
    }

    public TaskStatusResource(String resourceName, HttpResponse response) throws HttpException, IOException {
        super(resourceName, response);
        initFrom(response);
    }
    
    /**
     * Parses stored content only when there is some; a parse failure is swallowed, so whatever was
     * read before it is kept. Because bareInit gets a non-null model here, the IOException below
     * is thrown only when there was no content.
     */
    private void initFrom(IResource storageResource) throws HttpException, IOException {
    	Model aModel = null;
        if(hasContent()) {
        	try {
        		aModel = ModelFactory.createDefaultModel();
        		aModel.read(storageResource.getContent(), null);
        	} catch (Exception ex) {
        		//keep whatever could be read
        	}
           
        	bareInit(aModel);
        }
        if(model == null) {
            throw new IOException(Messages.getServerString(NLS_MISSING_RDF));
        }
    }

    /**
     * Tries RDF first and falls back to JSON when RDF parsing fails or yields no model. If JSON
     * also yields null, bareInit substitutes an empty model, so again only missing content leads
     * to the IOException.
     */
    private void initFrom(HttpRequest request) throws HttpException, IOException {
        Model aModel = null;
        if(hasContent()) {
        	try {
        		aModel = RDFEntity.getModel(request);
        	}catch(Exception e) {
        	}
        	if (aModel == null) {
        		aModel =JSONEntity.getModel(request);
        	}
            bareInit(aModel);
        }
        if(model == null) {
            throw new IOException(Messages.getServerString(NLS_MISSING_RDF));
        }
    }

    /**
     * With content, reads RDF only, with no JSON fallback. Without content, a status other than
     * 200 is an error, while an empty 200 response returns without building any model.
     */
    private void initFrom(HttpResponse response) throws HttpException, IOException {
        Model aModel = null;
        if(hasContent()) {
            aModel = RDFEntity.getModel(response);
            bareInit(aModel);
            if(model == null) {
                throw new IOException(Messages.getServerString(NLS_MISSING_RDF));
            }
        } else if (response.getStatusLine().getStatusCode() != 200) {
        	 throw new IOException(Messages.getServerString(NLS_MISSING_RDF));
        }
    }

    public TaskStatusResource(String resourceName, String about, HttpResponse response) throws HttpException, IOException {
        super(resourceName, response);
        initFrom(response);
    }


	@Override
	public HttpEntity getStorageEntity(final String baseUri) throws IOException {
		return RDFEntity.createRDFEntity( model, baseUri );
	}
	
	

	
	/**
	 * Changes the existing value in place when the property is present, otherwise adds it; when
	 * the property has several values only the one returned by getProperty is changed.
	 */
	public void setStringProperty(Property property, String value) {
		Statement statement = resource.getProperty( property );
		if( statement == null ) {
			resource.addProperty( property, value );
		} else {
			statement.changeObject( value );
		}
	}
	
	public String getStringProperty(Property property) {
		Statement statement = resource.getProperty( property );
		// Returns the lexical text of the literal; getLiteral throws if the object is a resource
		// rather than a literal.
		return statement == null ? null : statement.getLiteral().getLexicalForm();
	}
	
	public void setUriProperty(Property property, String value) {
		Statement statement = resource.getProperty( property );
		Resource object = model.createResource( value );
		if( statement == null ) {
			resource.addProperty( property, object );
		} else {
			statement.changeObject( object );
		}
	}
	
	public String getUriProperty(Property property) {
		Statement statement = resource.getProperty( property );
		// Casts the object to a resource; a blank node has no URI, so getURI gives null for it.
		return statement == null ? null : ((Resource) statement.getObject()).getURI();
	}
	
	/**
	 * Adds without replacing, so a property can collect several URIs, which getUriProperties
	 * lists.
	 */
	public void addUriProperty(Property property, String value) {
		Resource object = model.createResource( value );
		resource.addProperty( property, object );
	}
	
	public List<String> getUriProperties(Property property) {
		List<String> values = new ArrayList<String>();
		StmtIterator iterator = resource.listProperties( property );
		while( iterator.hasNext() ) {
			Statement statement = (Statement) iterator.next();
			values.add( ( (Resource) statement.getObject() ).getURI() );
		}
		return values;
	}
	
	
	/**
	 * Stores a typed dateTime literal built from the Calendar; getDateProperty returns its lexical
	 * form. The START field uses a plain string from toGMTString instead.
	 */
	public void setDateProperty(Property property, Calendar calendar) {
		Literal date = ResourceFactory.createTypedLiteral( calendar );
		Statement statement = resource.getProperty( property );
		if( statement == null ) {
			resource.addProperty( property, date );
		} else {
			statement.changeObject( date );
		}
	}
	
	public static String getBaseUri() {
		return SB_NS;
	}
	
	public String getDateProperty(Property property) {
		Statement statement = resource.getProperty( property );
		return statement == null ? null : statement.getLiteral().getLexicalForm();
	}

	private Model getModel() {
		return model;
	}
	
	private Resource getResource() {
		return resource;
	}

	/**
	 * Seeds the default fields in namespace ns; duration -1 marks a task as not yet finished,
	 * which getCurrentRunningSubTask relies on. RESULT is added twice with the same value, and
	 * since a model is a set of triples the identical statement is stored once. The setters depend
	 * on these statements: a missing field makes the lookup return null and the call fail with a
	 * NullPointerException.
	 */
	private void addInitialJobFields(Resource r, String ns, String aName, String start) {
		r.addLiteral( ResourceFactory.createProperty(ns, NAME ), aName == null ? NOT_SET : aName)
			.addLiteral(ResourceFactory.createProperty(ns, START), start == null ? NOT_SET: start)
			.addLiteral(ResourceFactory.createProperty(ns, DURATION), -1L )
			.addLiteral(ResourceFactory.createProperty(ns, RESULT), NOT_SET)
			.addLiteral(ResourceFactory.createProperty(ns, STATE), SubTaskStatus.State.NOTSTARTED.toString())
			.addLiteral(ResourceFactory.createProperty(ns, RESOLUTION), SubTaskStatus.Resolution.UNRESOLVED.toString())
			.addLiteral(ResourceFactory.createProperty(ns, RESULT), NOT_SET)
			.addLiteral(ResourceFactory.createProperty(ns, RESULT_MESSAGE), NOT_SET);
	}

	/**
	 * aURI equals the task node's URI, and fields live under aURI + "#", for example
	 * ".../tasks/t1#name". aStart must not be null, because toGMTString reads its time directly.
	 */
	private String initialBaseTask(String aName, Calendar aStart) {
		String aURI =  path(getBaseUri(), getResourceName());
		String ns = aURI + "#";
		
		addInitialJobFields(getResource(), ns, aName, toGMTString(aStart));
		
		model.setNsPrefix(BASEPROPS,ns);
		model.setNsPrefix(SUBS, aURI + "/");
		
		return aURI;
	}

	/**
	 * add a subtask with the given name
	 * 
	 * @param aName
	 */
	public void addSubtask(String aName) {
		// New subtasks get count + 1; the i == 0 branch gives the same result. For example, with
		// two subtasks present the next one is subtask_3.
		int i = numberOfSubtasks();
		int n = i == 0 ? 1 : i+1;
		
		Resource myTask = getResource();
		String subtaskId = SUBTASK + n;
		// For subtask 3 of task t1 the link property is ".../tasks/t1/subtask_3" and its fields
		// live under ".../tasks/t1/subtask_3#".
		Property p = ResourceFactory.createProperty(myTask.getURI(), '/' +subtaskId);
		String ns = p.getURI() + "#";
		// A blank node, so the subtask can be reached only through the task's link property.
		Resource r = model.createResource();
		
		//add the initial subtask fields...
		addInitialJobFields(r, ns, aName, null);
		
		myTask.addProperty(p, r);

		model.setNsPrefix(SUBPROPS + n, ns);
	}

	/**
	 * Concatenates with no separator, so a path is well formed only because SB_NS ends with "/";
	 * for example path(SB_NS, "t1") gives SB_NS + "t1".
	 */
	private String path(String... args) {
		if (args.length == 1) {
			return args[0];
		} else {
			StringBuilder b = new StringBuilder();
			for(String each:args) {
				b.append(each);
			}
			return b.toString();
		}
	}

	/**
	 * Counts link statements, not distinct numbers, so the result matches the highest subtask
	 * number only while each subtask has exactly one link.
	 */
	public int numberOfSubtasks() {
		StmtIterator it = getResource().listProperties();
		int i = 0;
		while(it.hasNext()) {
			Statement each = it.next();
			String aName = each.getPredicate().getLocalName();
			if (aName.indexOf(SUBTASK) == 0) {
				i ++;
			}
		}
		return i;
	}
		
	private void setSubtaskPropertyTo(int i, String aName, String aValue) {
		getSubtaskStmt(i, aName).changeObject(aValue);
	}

	/**
	 * taskNumber is 1-based. A number with no link makes getProperty return null, so getResource
	 * throws; a missing field returns a null statement to the caller.
	 */
	private Statement getSubtaskStmt(int i, String aName) {
		String subtaskId = SUBTASK + i;
		Property p = ResourceFactory.createProperty(getResource().getURI(), '/' +subtaskId);
		Resource r = getResource().getProperty(p).getResource();
		String ns = p.getURI() + "#";
		Property p1 = ResourceFactory.createProperty(ns, aName);
		
		return r.getProperty(p1);
	}
	
	private Statement getBaseStmt(String aName) {
		String ns = getResource().getURI() + "#";
		Property p = ResourceFactory.createProperty(ns, aName);
			
		return getResource().getProperty(p);
			
	}

	private String getSubtaskStringProperty(int i, String aName) {
		return getSubtaskStmt(i,aName).getString();
	}
	
	private long getSubtaskLongProperty(int i, String aName) {
		return getSubtaskStmt(i,aName).getLong();
	}

	private void setSubtaskPropertyTo(int i, String aName, long aValue) {
		// changeLiteralObject stores a typed long literal, which getLong reads back.
		getSubtaskStmt(i, aName).changeLiteralObject(aValue);
	}

	private void setBasePropertyTo(String aName, String aValue) {
		getBaseStmt(aName).changeObject(aValue);
	}

	private String getBaseStringProperty(String aName) {
		return getBaseStmt(aName).getString();
	}
	
	private long getBaseLongProperty(String aName) {
		return getBaseStmt(aName).getLong();
	}

	private void setBasePropertyTo(String aName, long aValue) {
		getBaseStmt(aName).changeLiteralObject(aValue);
	}
	
	//base setters
	
	public void setResult(String aResult){
		setBasePropertyTo(RESULT, aResult);
	}
	
	public void setResultMessage(String aMsg) {
		setBasePropertyTo(RESULT_MESSAGE, aMsg);
	}
	
	public void setStatusToFinished(){
		setBasePropertyTo(STATE, SubTaskStatus.State.FINISHED.toString());
	}
	
	public void setStatusRunning(){
		setBasePropertyTo(STATE, SubTaskStatus.State.RUNNING.toString());
	}
	
	public void setStatusRunning(int taskNumber){
		setSubtaskPropertyTo(taskNumber, STATE, SubTaskStatus.State.RUNNING.toString());
	}
	
	public void setToError(){
		setBasePropertyTo(RESOLUTION, SubTaskStatus.Resolution.ERROR.toString());
	}
	
	public void setToSuccess(){
		setBasePropertyTo( RESOLUTION, SubTaskStatus.Resolution.SUCCESS.toString());
	}
	
	public void setToCanceled(){
		setBasePropertyTo(RESOLUTION, SubTaskStatus.Resolution.CANCELED.toString());
	}
	
	/**
	 * Any value other than -1 stops getCurrentRunningSubTask from reporting this subtask.
	 */
	public void setDuration(int taskNumber, long aTime){
		setSubtaskPropertyTo(taskNumber, DURATION, aTime);
	}
	
	public long getDuration(int taskNumber){
		return getSubtaskLongProperty(taskNumber, DURATION);
	}
	
	public void setResult(int taskNumber, String aResult){
		setSubtaskPropertyTo(taskNumber, RESULT, aResult);
	}
	
	public void setStart(int taskNumber, Calendar time) {
		setSubtaskPropertyTo(taskNumber, START, toGMTString(time));
	}
	
	public void setResultMessage(int taskNumber, String aMsg) {
		setSubtaskPropertyTo(taskNumber, RESULT_MESSAGE, aMsg);
	}
	
	public void setName(int taskNumber, String name) {
		setSubtaskPropertyTo(taskNumber, NAME, name);
	}
		
	public void setStatusToFinished(int taskNumber){
		setSubtaskPropertyTo(taskNumber, STATE, SubTaskStatus.State.FINISHED.toString());
	}
	
	public void setToError(int taskNumber){
		setSubtaskPropertyTo(taskNumber, RESOLUTION, SubTaskStatus.Resolution.ERROR.toString());
	}
	
	public void setToSuccess(int taskNumber){
		setSubtaskPropertyTo(taskNumber, RESOLUTION, SubTaskStatus.Resolution.SUCCESS.toString());
	}
	
	public void setToCanceled(int taskNumber){
		setSubtaskPropertyTo(taskNumber, RESOLUTION, SubTaskStatus.Resolution.CANCELED.toString());
	}

	/*
	 * by name method(s)
	 */
	public Long getDuration(String aName) {
		// Linear scan over subtasks 1..n; returns the first subtask whose name matches, or null
		// when none does.
		int n = numberOfSubtasks();
		for (int i=0; i < n; i++) {
			if (getName(i+1).equals(aName)) {
				return  getDuration(i+1);
			}
		}
		return null;
	}
	
	/*
	 * Getters
	 */
	
	public String getName(int taskNumber){
		return toNull( getSubtaskStringProperty(taskNumber, NAME));
	}
	
	public String getName(){
		return toNull( getBaseStringProperty(NAME));
	}
	
	public SubTaskStatus.Resolution getResolution(){
		return SubTaskStatus.Resolution.fromString(getBaseStringProperty(RESOLUTION));
	}
	
	public SubTaskStatus.Resolution getResolution(int taskNumber){
		return SubTaskStatus.Resolution.fromString(getSubtaskStringProperty(taskNumber, RESOLUTION));
	}
	
	public long getDuration(){
		// Returns -1 until setDuration(long) is called for the task.
		return getBaseLongProperty(DURATION);
	}
			
	public Calendar getStart(){
		// An unparseable stored value, including the placeholder, makes toCalendar return null.
		return toCalendar(getBaseStringProperty(START));
	}
	
	public Calendar getStart(int taskNumber) {
		return toCalendar(toNull( getSubtaskStringProperty(taskNumber, START)));
	}
	
	public String getResult() {
		return toNull( getBaseStringProperty(RESULT));
	}
	
	public String getResult(int taskNumber){
		return toNull( getSubtaskStringProperty(taskNumber, RESULT));
	}
	
	public String getResultMessage() {
		return toNull(getBaseStringProperty(RESULT_MESSAGE));	
	}
	
	public String getResultMessage(int taskNumber){
		return toNull( getSubtaskStringProperty(taskNumber, RESULT_MESSAGE));
		
	}
	
	public SubTaskStatus.State getState(){
		return SubTaskStatus.State.fromString(getBaseStringProperty(STATE));
	}
	
	public SubTaskStatus.State getState(int taskNumber){
		return SubTaskStatus.State.fromString( getSubtaskStringProperty(taskNumber, STATE));
	}
	
	public void setDuration(long aTime){
		setBasePropertyTo(DURATION,aTime);
	}
	
	/**
	 * Returns the resource name, not the full task URI built from SB_NS.
	 */
	public String getUri(){
		return getResourceName();
	}

	/**
	 * Maps only the placeholder to null; every other value, including null, passes through
	 * unchanged.
	 */
	private String toNull(String arg) {
		if (NOT_SET.equals(arg)) {
			return null;
		} else {
			return arg;
		}
	}

	@Override
	public void validate() throws IOException {
		//nothing to do currently for validation
	}

	
	/**
	 * returns the name of the first subtask whose duration is not yet set,
	 * or NULL if there is no such subtask
	 */
	public String getCurrentRunningSubTask() {
		// Returns the name of the first subtask, in number order, whose duration is still -1. For
		// example, with durations 1200, -1 and -1 it returns the name of subtask 2.
		int n = numberOfSubtasks();
		for (int i = 0; i < n; i++) {
			long t = getDuration(i+1);
			if (t == -1) {
				return getName(i+1);
			}
		}
		return null;
	}
	
	/*
	 * readable dump of the task and its subtask properties
	 */
	public String toDisplayString() {
		StringBuilder b = new StringBuilder();
		displayTaskDataOn(getResource().getURI(),b);
		return b.toString();
	}

	/**
	 * Formats with the pattern from dateFormat; toCalendar parses with the same pattern, so a
	 * value reads back as the same instant when written and read under the same default time zone.
	 */
	private String toGMTString(Calendar c) {
		Date d = new Date(c.getTimeInMillis());
		SimpleDateFormat f = dateFormat();
		return f.format(d);
	}

	private SimpleDateFormat dateFormat() {
		// SimpleDateFormat is not thread-safe, so a new instance is made on each call rather than
		// shared.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	}
	
	private Calendar toCalendar(String s) {
		if (s == null) {
			return null;
		} else {
			try {
				SimpleDateFormat f = dateFormat();
				Calendar c = Calendar.getInstance();
				Date d = f.parse(s);
				c.setTime(d);
				return c;
			} catch (ParseException e) {
				return null;
			}
		}
	}

	/**
	 * Writes one "name => value" line per task field. A subtask link writes its local name
	 * followed by one tab-indented line per subtask field, so the first field shares the header's
	 * line, for example "subtask_1\tname => build". A task value that is not a string prints
	 * "****unknown****".
	 */
	private void displayTaskDataOn(String aURI, StringBuilder b) {
		Resource myTask = getModel().getResource(aURI);
		strOn(b, "task uri => ", aURI, "\n");
		StmtIterator it = myTask.listProperties();
		while(it.hasNext()) {
			Statement each = it.next();
			String aName = each.getPredicate().getLocalName();
			if (aName.indexOf(SUBTASK) == 0) {
				strOn(b, aName);
				Resource r = each.getResource();
				StmtIterator it2 = r.listProperties();
				while(it2.hasNext()) {
					Statement each2 = it2.next();
					strOn(b, "\t", each2.getPredicate().getLocalName(), " => ", each2.getString(), "\n");
				}
			} else {
				strOn(b, aName, " => ");
				try {
					String s = each.getString();
					strOn(b, s);
				} catch (Throwable e) {
					strOn(b, "****unknown****");
				}
				strOn(b, "\n");
			}
		}
	}

	/**
	 * Appends each argument's string form in order; a null argument appends "null".
	 */
	private void strOn(StringBuilder b, Object...objects) {
		for (int i=0; i < objects.length; i++) {
			b.append(objects[i]);
		}
	}
}
