/*
 * Abstract base for building a server-side test model: a subclass's genModel creates projects,
 * types, attribute definitions, artifacts, modules, links and other resources through the
 * IModelCreator mc. The helpers here record each result in the IRRMTestModel m (location to id,
 * content, numeric identifiers, attribute values), so tests can later look resources up by test
 * id. generate either loads m from a cache file or builds it from scratch, timing each phase that
 * genModel announces through phase, and then hands m to mc. Every helper that writes into m needs
 * it set first, so genModel must run only inside generateFromScratch. Artifact locations also go
 * into a static set shared by all generators.
 */
package com.ibm.rdm.client.api.tests.model;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.TestProperties;
import com.ibm.rdm.client.api.tests.model.jazz.TestDataBuilder;
import com.ibm.rdm.client.api.tests.views.model.ViewTestModel;
import com.ibm.rdm.client.api.tests.views.util.IExecution;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.ArtifactFormats;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.locks.Lock;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.modules.parsing.BindingParser;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.requirements.Attribute.Type;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestModel;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestModelGenerator;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.AdFlag;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.ArtifactProperty;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.AttributeType;
import com.ibm.rdm.fronting.server.common.test.model.SuspectEntry;
import com.ibm.rdm.fronting.server.common.test.model.SuspectProfile;
import com.ibm.rdm.fronting.server.common.types.PreferredModuleContent;
import com.ibm.rdm.fronting.server.common.util.CreatedModule;
import com.ibm.rdm.fronting.server.common.util.CreatedResource;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.views.ArtifactData;
import com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails;
import com.ibm.rdm.fronting.server.common.xml.jfs.LinksDocument;
import com.ibm.rdm.fronting.server.util.Formatter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class RRMTestModelGenerator implements IRRMTestModelGenerator {
	/**
	 * Constant false, so phase headers and the timing summary are always printed.
	 */
	protected static final boolean readableMode = false;
	
	/**
	 * Null until generate or generateFromScratch assigns it; getTestModel returns null before
	 * then.
	 */
	protected IRRMTestModel m;
	/**
	 * Static, so locations collected by any generator instance in the same JVM accumulate in one
	 * sorted set.
	 */
	protected static Set<String> trackAndDelete = new TreeSet<String>();
	protected IExecution execution;
	protected IModelCreator mc;
	/**
	 * One line per finished phase, as "name: Nms", printed after generation.
	 */
	private StringBuffer stats = new StringBuffer();
	/**
	 * Start time of the phase named in the phase field.
	 */
	private long timer;
	private String phase;
	
	protected RRMTestModelGenerator(IModelCreator mc, IExecution execution) {
		this.mc = mc;
		this.execution = execution;
	}
	
	public IRRMTestModel getTestModel() {
		return m;
	}
	
	/**
	 * Overridable hook, but teardown reads the property directly and ignores any override.
	 */
	protected boolean isTestModelCacheEnabled() {
		return TestProperties.getInstance().isTestModelCacheEnabled();
	}
	
	/**
	 * Both paths end with m set and passed to mc, so mc works on whichever model tests will use.
	 * When the cache is disabled, the cache file is expired before a fresh model is built.
	 */
	public IRRMTestModel generate() {
		IRRMTestModel cacheModel = null;
		RRMTestModelCache cache = new RRMTestModelCache(getTestModelCacheFilename());
		if (isTestModelCacheEnabled()) {
			System.out.println("The test model cache is enabled");
			System.out.println("Attempting to load test model from cache file " + cache.getFile().getAbsolutePath());
			// A null result means no usable cache file, which sends control to generateFromScratch
			// below.
			cacheModel = cache.loadTestModelFromCache();
			if (cacheModel != null) {
				m = cacheModel;
			}
		} else {
			System.out.println("The test model cache is NOT enabled.");
			System.out.println("You can enable the cache by setting testModelCacheEnabled=true in test.properties");
			cache.expireCache();
		}

		if (cacheModel == null) {
			System.out.println("Not using cached test model!");
			m = generateFromScratch();
		}
		
		mc.setRRMTestModel(m);
		
		return m;
	}

	private IRRMTestModel generateFromScratch() {
		RRMTestModelCache cache = new RRMTestModelCache(getTestModelCacheFilename());
		if (isTestModelCacheEnabled()) {
			System.out.println("A new test model will be generated and stored in " + cache.getFile().getAbsolutePath());
		} else {
			System.out.println("A new test model will be generated but not cached");
		}
		
		// A fresh model starts from the creator's user, display name, server and Jena model, which
		// later helpers such as getPlaceHolderUrl and m.getUser rely on.
		m = new ViewTestModel();
		m.setTestModelCreationTime(new Date());
		m.setUser(mc.getUser());
		m.setUserDisplayName(mc.getUserDisplayName());
		m.setServer(mc.getServer());
		m.setModel(mc.getModel());
		
		long t1 = System.currentTimeMillis();
		try {
			genModel();
		} catch (Exception e) {
			// Rethrows as unchecked, so a failing genModel aborts generation before anything is
			// cached.
			convertException(e);
		}
		long latency = System.currentTimeMillis() - t1;
		// Passing null closes the last phase opened by genModel, so its time lands in stats before
		// they are printed.
		phase(null);

		if (isTestModelCacheEnabled()) {
			System.out.println("==== Caching Model to " + cache.getFile().getAbsolutePath() + " ====");
			cache.cacheTestModel(m);
		}
		
		
		if (!readableMode) {
			System.out.println("==== Timings ====");
			System.out.println(stats);
			System.out.println("Model created in " + latency + " ms");
		}
		
		// A longer final pause than the per-artifact one, so everything created is indexed before
		// tests query it.
		waitForIndexing(5000);
		
		return m;
	}
	

	
	/**
	 * Subclasses create all resources here, in the order their dependencies need, and may call
	 * phase to split the timing report.
	 */
	public abstract void genModel() throws Exception;
	
	/**
	 * Closes the running phase, if any, by appending its elapsed time to stats, then starts timing
	 * the new one; null ends timing without opening a new phase.
	 */
	protected void phase(String phase) {
		if (phase != null && !readableMode) {
			System.out.println("=== " + phase + " ===");
		}
		long now = System.currentTimeMillis();
		if (this.phase != null) {
			// if a phase ended, then report timing stats of that phase
			long latency = now - timer;
			stats.append(this.phase + ": " + latency + "ms" + "\n");
		}
		this.phase = phase;
		timer = System.currentTimeMillis();
	}
	
	/**
	 * Creates an artifact, or, when parentBinding is given, a binding whose bound artifact the
	 * server creates, then records both in m under id and boundId. The server must answer 201, and
	 * the new location is returned.
	 */
	protected String createBinding(String id,
			String boundId,
			String parentBinding,
			String objectType,
			String title,
			String description,
			String primaryText,
			int daysWork,
			String priority,
			String[] multiValueEnum,
			String[] multiValueUser,
			boolean externallyTestable,
			final IRRMTestProjectTypeModel ptm,
			final String project,
			boolean isHeading,
			String universalPriority,
			String universalText) {

		// buildBinding ignores its first argument's role here: a null url makes the server choose
		// the location.
		Artifact artifact = buildBinding(null, id, objectType, title, description, primaryText, daysWork, priority, multiValueEnum, multiValueUser, externallyTestable, ptm, project, isHeading, universalPriority, universalText);
		
		CreatedResource created = mc.createArtifact(project, parentBinding, id, artifact, 201);
		// Queued in the shared set so the location can be collected for deletion.
		trackAndDelete(created.location);
		m.mapLocationToContent(created.location, new ArtifactData(created.content));
		m.mapLocationToId(created.location, id);
		// Attribute values were recorded under the title by addAttrVal; this moves them under the
		// real location.
		m.renameArtifactInValueMapping(title, created.location);
		// The identifier read below comes from the server's stored copy, so the server gets time
		// to finish first.
		waitForIndexing();
		
		int identifier = getIdentifier(created.location, ptm.getProject());
		m.mapIdentifier(created.location, identifier);
		
		// boundId is only used for logging and for naming the bound artifact.
		System.out.println((boundId == null ? "req " : "binding ") + id + " is " + created.location);
		if (parentBinding != null) {
			// The create response is not enough here: the stored binding is fetched again to learn
			// which artifact the server bound to it.
			InputStream is = mc.getResource(created.location);

			BindingParser bp = new BindingParser();

			try {
				// The bytes are decoded as UTF-8 once, so the same text serves both the parser and
				// the content stored for the bound artifact.
				String boundArtifactContent = new String(StreamUtil.toBytes(is), "UTF8");
				Binding binding = (Binding) bp.parse(created.location, new ByteArrayInputStream(boundArtifactContent.getBytes()));
				
				String boundArtifact = binding.getBoundArtifact();
				if (boundArtifact != null) {
					System.out.println("boundArtifact " + boundId + " is " + boundArtifact);
					// The bound artifact shares the binding's content, value mapping and numeric
					// identifier, so tests can query either location.
					m.mapLocationToContent(boundArtifact, new ArtifactData(boundArtifactContent));
					m.mapLocationToId(boundArtifact, boundId);
					
					m.copyArtifactValueMapping(created.location, boundArtifact);
					m.mapIdentifier(boundArtifact, identifier);
				}
			
			} catch (Exception e) {
				// Parsing and I/O failures become unchecked so this helper keeps a simple
				// signature.
				throw new RuntimeException(e);
			}
		}
		
		return created.location;
	}
	
	/**
	 * Creates a binding that only points at an existing artifact; unlike the longer overload, it
	 * maps no bound artifact into m.
	 */
	protected String createBinding(String id, String parentBinding, String title, String boundArtifact, final IRRMTestProjectTypeModel ptm, final String project) {
		Binding binding = buildBinding(boundArtifact);
		
		CreatedResource created = mc.createArtifact(project, parentBinding, id, binding, 201);
		trackAndDelete(created.location);

		m.mapLocationToContent(created.location, new ArtifactData(created.content));
		m.mapLocationToId(created.location, id);
		m.renameArtifactInValueMapping(title, created.location);
		waitForIndexing();
		
		m.mapIdentifier(created.location, getIdentifier(created.location, ptm.getProject()));
		System.out.println("binding " + id + " is " + created.location);
		
		return created.location;
	}
	
	public Binding buildBinding(String boundArtifact) {
		Binding binding = new Binding();
		// An empty URL lets the server assign the binding's location.
		binding.setUrl("");
		binding.setBoundArtifact(boundArtifact);
		
		return binding;
	}
	
	/**
	 * Derives every typed attribute value from daysWork, so each test artifact gets distinct,
	 * predictable values that tests can compare against m.
	 */
	public 	Binding buildBinding(String url,
			String id,
			String objectType,
			String title,
			String description,
			String primaryText,
			int daysWork,
			String priority,
			String[] multiValueEnum,
			String[] multiValueUser,
			boolean externallyTestable,
			final IRRMTestProjectTypeModel ptm,
			final String project,
			boolean isHeading,
			String universalPriority,
			String universalText) {

		// Starts at the epoch in the default time zone and adds daysWork to every field; for
		// daysWork 2 that is the epoch plus 2 days, months, years, hours, minutes and seconds and
		// 102 ms.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.add(Calendar.DAY_OF_MONTH, daysWork);
		cal.add(Calendar.MONTH, daysWork);
		cal.add(Calendar.YEAR, daysWork);
		cal.add(Calendar.HOUR, daysWork);
		cal.add(Calendar.MINUTE, daysWork);
		cal.add(Calendar.SECOND, daysWork);
		// The extra 100 ms keeps the millisecond part non-zero even when daysWork is 0.
		cal.add(Calendar.MILLISECOND, 100 + daysWork);
	
		String expectedCompletionDate = TestDataBuilder.toXsdDateTimeString(cal.getTime());
		String discussionTime = TestDataBuilder.toXsdTimeString(cal.getTime());
		
		String estimatedDuration;
		// Small values map to years with more digits: 1 gives 4, 2 gives 33, 3 gives 222, 4 gives
		// 1111, and any other value is used as is, so daysWork 2 yields P33Y2M10D.
		int years = daysWork == 1 ? 4
					: daysWork == 2 ? 33
					: daysWork == 3 ? 222
					: daysWork == 4 ? 1111
					: daysWork;
		estimatedDuration = String.valueOf("P" + years + "Y2M10D");
					
		// daysWork 2 gives "2.123", which is stored as an xsd:float.
		String hoursWork = String.valueOf(daysWork + ".123");
		// "true" for even daysWork, "false" for odd.
		String started = String.valueOf((daysWork % 2) == 0);
	
		String artifactFormat = ptm.getArtifactFormat(ArtifactFormats.Text);
		// The tester index is capped at 3, so daysWork 5 still picks user 3; artifacts that are
		// not externally testable get no tester value.
		String externalTester = externallyTestable ? m.getUser(daysWork > 3 ? 3 : daysWork) : null;

		Binding binding = buildBinding(ptm, objectType, title, artifactFormat, description, primaryText, priority, multiValueEnum, multiValueUser, String
				.valueOf(daysWork), started, expectedCompletionDate, discussionTime, estimatedDuration, hoursWork, externalTester, isHeading, universalPriority, universalText);
	
		// A null url is allowed; createBinding passes null.
		binding.setUrl(url);
		
		return binding;
	}

	/**
	 * Adds each value under the attribute definition that ptm maps for its property, and records
	 * it in m under the title through addAttrVal.
	 */
	protected Binding buildBinding(IRRMTestProjectTypeModel ptm,
			String objectType,
			String title,
			String artifactFormat,
			String description,
			String primaryText,
			String priority,
			String[] multiValueEnum,
			String[] multiValueUser,
			String daysWork,
			String started,
			String expectedCompletionDate,
			String discussionTime,
			String estimatedDuration,
			String hoursWork,
			String externalTester,
			boolean isHeading, 
			String universalPriority,
			String universalText) {
		
		Binding artifact = new Binding();
		
		// The object type is added first; the attributes below all refer to the project's
		// attribute definitions.
		artifact.addOfType(objectType);
		
		addAttrVal(title, ptm, artifact, ArtifactProperty.Title, title, null, Type.NONE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.ArtifactFormat, artifactFormat, null, Type.RESOURCE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.Description, description, null, Type.NONE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.PrimaryText, primaryText, null, Type.LITERAL);
		
		addAttrVal(title, ptm, artifact, ArtifactProperty.Priority, priority, null, Type.RESOURCE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.MultiValueEnum, multiValueEnum, null, Type.RESOURCE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.MultiValueUser, multiValueUser, null, Type.RESOURCE);
		
		addAttrVal(title, ptm, artifact, ArtifactProperty.DaysWork, daysWork, XSDDatatype.XSDint, Type.NONE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.Started, started, XSDDatatype.XSDboolean, Type.NONE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.ExpectedCompletionDate, expectedCompletionDate, XSDDatatype.XSDdateTime, Type.NONE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.DiscussionTime, discussionTime, XSDDatatype.XSDtime, Type.NONE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.EstimatedDuration, estimatedDuration, XSDDatatype.XSDduration, Type.NONE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.HoursWork, hoursWork, XSDDatatype.XSDfloat, Type.NONE);
		
		addAttrVal(title, ptm, artifact, ArtifactProperty.ExternalTester, externalTester, null, Type.RESOURCE);
		
		// The heading flag is set only when true, so non-headings carry no heading setting at all.
		if (isHeading) {
			artifact.setHeading(isHeading);
		}
	
		addAttrVal(title, ptm, artifact, ArtifactProperty.UniversalPriority, universalPriority, null, Type.RESOURCE);
		addAttrVal(title, ptm, artifact, ArtifactProperty.UniversalText, universalText, null, Type.NONE);
		return artifact;
	}
	
	/**
	 * Wraps a single value, so a null value adds nothing to the artifact but is still recorded in
	 * m as a one-element list holding null.
	 */
	protected void addAttrVal(String title, IRRMTestProjectTypeModel ptm, Artifact artifact, ArtifactProperty attribute, String value, XSDDatatype datatype, Type type) {
		addAttrVal(title, ptm, artifact, attribute, new String[] { value }, datatype, type);
	}	
	
	/**
	 * Each non-null value becomes one attribute with the same definition URL, datatype and type;
	 * the full list, nulls included, goes to m under the title, and createBinding later moves it
	 * to the artifact's location.
	 */
	protected void addAttrVal(String title, IRRMTestProjectTypeModel ptm, Artifact artifact, ArtifactProperty attribute, String[] values, XSDDatatype datatype, Type type) {
		String url = ptm.getAttrDef(attribute);
		
		for (String value : values) {
			if (value != null)
				artifact.addAttrVal(new Attribute(url, value, datatype, type));
		}
		m.setArtifactValue(title, attribute, Arrays.asList(values));		
	}
	
	/**
	 * Synchronized on this instance, while the set itself is static.
	 */
	protected synchronized void trackAndDelete(String location) {
		trackAndDelete.add(location);
	}
	
	/**
	 * Returns a sorted snapshot, so callers may modify it without touching the tracked set.
	 */
	protected List<String> getTrackAndDelete() {
		List<String> tad = new ArrayList<String>(trackAndDelete);
		return tad;
	}
	
	/**
	 * Reads the artifact as RDF/XML-ABBREV into a fresh Jena model and returns the first attribute
	 * whose definition matches; a missing definition throws rather than returning null.
	 */
	protected String getArtifactAttributeValue(String url, String attributeDef) {
		Model model = ModelFactory.createDefaultModel();
		InputStream is= mc.getResource(url);
		model.read(is, url, "RDF/XML-ABBREV");
		Artifact artifact = Artifact.fromModel(model, url);
		List<Attribute> avs = artifact.getAttrValList();
		for (Attribute av: avs) {
			if (av.getAttrDef().equals(attributeDef)) {
				return av.getAttrValue();
			}
		}
		throw new RuntimeException("Could not find attribute value '" + attributeDef + "' for: " + url);
	}
	
	/**
	 * Creates an attribute definition in the project, then records details for it in m: type from
	 * the server's range type, physical, multi-valued and enum flags from adFlags, and well-known
	 * status when sameAs is given.
	 */
	protected String createAttDef(RRMTestProjectTypeModel ptm, ArtifactProperty attribute, String sameAs, AttributeType rangeAt, AdFlag... adFlags) {
		
		List<AdFlag> flags = Arrays.asList(adFlags);
		
		String range = ptm.getAttrType(rangeAt);
		String location = mc.createAttDef(ptm.getProject(), attribute, sameAs, range, adFlags);

		// The range type is read back from the server rather than taken from the requested range.
		String rangeType = getAttributeDefinitionRangeType(location);
		
		// Range types unknown to m leave the definition without a mapped type, so ad.setType below
		// gets whatever m returns for it.
		String attributeType = m.getAttributeType(rangeType);
		if (attributeType != null) {
			m.mapAttributeDefinitionType(location, attributeType);
		}
		
		boolean physical = flags.contains(AdFlag.Physical);
		boolean multiValued = flags.contains(AdFlag.MultiValued);
		boolean isEnum = flags.contains(AdFlag.Enum);
		// Only a sameAs URL containing "identifier" becomes the alternative well-known URL.
		String altWellKnownUrl = (sameAs != null && sameAs.contains("identifier")) ? sameAs : null;
		
		AttributeDefinitionDetails ad = new AttributeDefinitionDetails();
		ad.setUrl(location);
		ad.setAltWellKnownUrl(altWellKnownUrl);
		ad.setPhysicalAttributeDefinition(physical);
		ad.setType(m.getAttributeDefinitionType(location));
		ad.setWellKnown(sameAs != null);
		ad.setSameAs(sameAs);
		ad.setMultiValuedAttribute(multiValued);
		ad.setEnumType(isEnum);
		m.mapAttributeDefinitionDetails(location, ad);
		
		// For project 1 only, the well-known URL itself is also registered, with the requested
		// range as its type and this project's definition as its internal URL.
		if (sameAs != null && ptm.getProject().equals(m.getProject(1))) {
			AttributeDefinitionDetails wkAdd = new AttributeDefinitionDetails();
			wkAdd.setUrl(sameAs);
			wkAdd.setWellKnown(true);
			wkAdd.setType(range);
			wkAdd.setEnumType(isEnum);
			wkAdd.setPhysicalAttributeDefinition(physical);
			wkAdd.setInternalUrl(location);
			m.mapAttributeDefinitionDetails(sameAs, wkAdd);
			m.mapWellKnownToProjectLevel(sameAs, wkAdd.getInternalUrl());
		}
		return location;
	}

	
	/**
	 * Collections are recorded in m but, unlike artifacts, are not queued in the shared deletion
	 * set.
	 */
	protected String createCollection(String id, String tag, String folder, IRRMTestProjectTypeModel ptm, String objectType, String... resources) {
		CreatedResource created = mc.createCollection(id, tag, folder, ptm, ptm.getProject(), objectType, resources);
		m.mapLocationToContent(created.location, new ArtifactData(created.content));
		m.mapLocationToId(created.location, id);
		
		return created.location;
	}	


   /**
    * The module starts with a placeholder URL under the server's resources path, which the server
    * replaces on creation.
    */
   public Module createModuleObject() {
		Module module = new Module();
		String url = getPlaceHolderUrl();
		module.setUrl(url);
		return module;
	}
   
   /**
    * The binding's URL is set to the last path segment of the bound artifact's URL.
    */
   protected Binding createBindingObject(String boundArtifact) {
	   String url = getSlug(boundArtifact);
	   Binding binding = new Binding(url, boundArtifact);
	   return binding;
   }
   
   /**
    * Returns the text after the last "/"; a string with no slash comes back whole, since
    * lastIndexOf gives -1 and the substring starts at 0.
    */
   protected String getSlug(String url) {
	   String slug = url.substring(url.lastIndexOf("/")+1);
	   return slug;
   }

   protected String getPlaceHolderUrl() {
	   return getPlaceHolderUrl("placeholder");
   }
   
   /**
    * Adds a "/" only when missing, so a server "S" or "S/" both give "S/resources/id".
    */
   public String getPlaceHolderUrl(String id) {
		String url = mc.getServer();
		if (!url.endsWith("/")) {
			url += "/";
		}
		String placeHolderUrl = url + "resources/" + id;
		return placeHolderUrl;
	}
	
	/**
	 * Creates a link of the ChildOf type defined for the given project number, with no suspect
	 * flags.
	 */
	public String createLink(String from, String to, int project) {
		String linkType = m.getLinkType(project, ArtifactProperty.ChildOf);
		String newLinkUrl = mc.createLink(from, null, to, linkType, false, false, m.getProject(project));
		return newLinkUrl;
	}
	
	public String createView(String id, String project, Module module,  Scope scope,  String title, String rowQuery) {
		String location = mc.createView(project, module, scope, title, rowQuery);	
		m.mapLocationToId(location, id);
		return location;
	}
   
	/**
	 * Builds a fresh placeholder module and creates it from that.
	 */
	public Module createModule(int projectNumber, int moduleNumber, String id, String targetFolder) {
		return createModule(projectNumber, moduleNumber, id, createModuleObject(), targetFolder);
	}
	protected Module createModule(int projectNumber, int moduleNumber, String id, Module module) {
		return createModule(projectNumber, moduleNumber, id, module, null);
	}
	/**
	 * Uses object types 4 and 5 of the project's type model as module and composite types. The
	 * server's module is copied into the caller's object, which is then stored in m under
	 * moduleNumber; null means the creator made no module.
	 */
	public Module createModule(int projectNumber, int moduleNumber, String id, Module module, String targetFolder) {
		CreatedModule created = createModule(id, null, null, m.getProjectTypes(projectNumber),
				m.getProjectTypes(projectNumber).getObjectType(4),
				m.getProjectTypes(projectNumber).getObjectType(5),module, targetFolder);
		if (created == null) {
			return null;
		}
		Module newModule = created.getModule();
		newModule.setId(id);
		module.copyFrom(newModule);
		m.addModule(moduleNumber, module);
		return module;
	}

	/**
	 * Maps the module's location and numeric identifier, then names all of its bindings through
	 * mapCreatedModuleBindings before returning.
	 */
	protected CreatedModule createModule(String id, String tag, String folder, IRRMTestProjectTypeModel ptm, 
			String objectType, String compositeObjectType, Module module, String targetFolder) {
		CreatedModule createdModule = mc.createModule(id, tag, folder, ptm, ptm.getProject(), objectType, compositeObjectType, module, false, targetFolder);
		if (createdModule == null) {
			return null;
		}
		String moduleLocation = createdModule.getCreatedModule().getLocation();
		m.mapLocationToId(moduleLocation, id);

		m.mapIdentifier(moduleLocation, getIdentifier(moduleLocation, ptm.getProject()));
		
		mapCreatedModuleBindings(id, module, createdModule.getModule());
		
		return createdModule;
	}
	
	/**
	 * Updating the binding of a module changes its bindings,
	 * so the test model's ids for the module's bindings are removed and mapped again.
	 */
	protected Module updateModuleBinding(int projectNum, int moduleNum, Binding binding) {
		String project = m.getProject(projectNum);
		// The module comes from m by its module number alone; projectNum only selects the project
		// URL.
		Module module = m.getModule(moduleNum);
		String moduleUrl = module.getUrl();
		CreatedModule createdModule = mc.updateModuleBinding(project, moduleUrl, binding);
		String id = m.getIdFromLocation(moduleUrl);
		// Clears every mapping whose id starts with the module id and "_", which covers all
		// binding ids built by mapCreatedModuleBindings.
		removeAllMappedModuleBindings(id);
		// Runs before copyFrom below, so the walk pairs the module's structure as it stood before
		// this update with the server's new structure.
		mapCreatedModuleBindings(id, module, createdModule.getModule());

		Module newModule = createdModule.getModule();
		module.copyFrom(newModule);
		return  module;		
	}

	/**
	 * @param moduleId
	 * @param module - a module on the test harness 
	 * @param createdModule - server returned module 
	 */
	private void mapCreatedModuleBindings(String moduleId, Module module, Module createdModule) {
		Binding structure = module.getStructure();
		Binding createdStructure = createdModule.getStructure();
		// A fresh counter map per module, so repeated binding ids are numbered within one module
		// only.
		mapCreatedModuleBindings(moduleId, structure, createdStructure, new HashMap<String, Integer>());
	}

	/**
	 * Maps the server returned bindings and their bound artifacts to test ids, recursing into the children.
	 */
	private void mapCreatedModuleBindings(String moduleId, Binding moduleBinding, Binding createdBinding,
			Map<String, Integer> instanceNums) {
		String moduleBindingUrl = moduleBinding.getUrl();
		String moduleBoundArtifactUrl = moduleBinding.getBoundArtifact();
		
		String createdBindingUrl = createdBinding.getUrl();
		String createdBoundArtifactUrl = createdBinding.getBoundArtifact();
		
		String bindingId, boundArtifactId = null;
		
		// the root is a placeholder on the client side
		// map its id to the module's (with a C replacing the first character for the bound artifact's id)
	
		if (moduleBinding.isRootPlaceholder()) {
			// For module "M1" the root's bound artifact id is "C1" and its binding id "M1_C1"; the
			// root skips the instance numbering below.
			boundArtifactId = getCompositeId(moduleId);
			bindingId = (moduleId + "_" + boundArtifactId);
		}		
		else {
			// all other bindings are based on the bound artifact's id
			// so foo_US are unique and foo_US copy is foo_US_2, also important for us to use this id
			// instead of looking at the server's generated id (which often does not follow this scheme)
			// note that often we get null for the bound artifact id, because the bound artifact is not in the binding
			// but rather we are picking it up from moduleBindingUrl
			if (moduleBoundArtifactUrl != null) {
				// we always get here for bindings with contents
				boundArtifactId = m.getIdFromLocation(moduleBoundArtifactUrl);
				bindingId = (moduleId + "_" + boundArtifactId);
			} else if (moduleBindingUrl != null) {
				// we get here for a placeholder child in composite
				bindingId = moduleBindingUrl.substring(moduleBindingUrl.lastIndexOf("/") + 1);
				// For a placeholder URL ending in "M1_US1", the bound artifact id is "US1", the
				// second "_"-separated part; a segment without "_" gives null, so no bound
				// artifact is mapped.
				boundArtifactId = bindingId.contains("_") ? bindingId.split("_")[1] : null;
			} else  {
				// we have nothing to go on, take it from the server
				boundArtifactId = createdBindingUrl.substring(createdBindingUrl.lastIndexOf("/") + 1);
				bindingId = (moduleId + "_" + boundArtifactId);				
			}
			// The first "M1_US1" keeps its id and stores 1; the second finds 1 and becomes
			// "M1_US1_2", which is then stored under the new id with 2.
			Integer instanceNum = instanceNums.get(bindingId);
			if (instanceNum == null) {
				instanceNum = 1;
			} else {
				bindingId = bindingId + "_" + ++instanceNum;
			}
			instanceNums.put(bindingId, instanceNum);
		}
		// Server-assigned URLs are mapped to test ids so tests can find the bindings without
		// knowing the server's naming.
		m.mapLocationToId(createdBindingUrl, bindingId);
		if (boundArtifactId != null) {
			m.mapLocationToId(createdBoundArtifactUrl, boundArtifactId);
		}
		
		List<Binding> moduleBindingChildren = moduleBinding.getChildren();
		List<Binding> createdBindingChildren = createdBinding.getChildren();
		if (moduleBindingChildren != null) {
			for (int i = 0; i < moduleBindingChildren.size(); i++) {
				mapCreatedModuleBindings(moduleId, moduleBindingChildren.get(i), createdBindingChildren.get(i), instanceNums);
			}
		}
		
		// Only bindings whose client side carries a title get their recorded values moved to the
		// created binding and copied to its bound artifact.
		Attribute title = moduleBinding.getAttributeIfExists(m.getAttrDef(ArtifactProperty.Title)); 
		if (title != null) {
			m.renameArtifactInValueMapping(title.getAttrValue(), createdBindingUrl);
			if (createdBoundArtifactUrl != null) {
				m.copyArtifactValueMapping(createdBindingUrl, createdBoundArtifactUrl);
			}
		}
	}


	private void removeAllMappedModuleBindings(String moduleId) {
		m.removeLocationToIdMapForIdsStartingWith(moduleId + "_");
	}
	

	/**
	 * Replaces the first character of the module id with "C"; the id must not be empty.
	 */
	private String getCompositeId(String moduleId) {
		return "C" + moduleId.substring(1);
	}	
		
	
	/**
	 * Uses each created resource's last path segment as its id; a null set is ignored.
	 */
	private void mapCreated(Set<CreatedResource> createdList) {
		if (createdList == null) {
			return;
		}
		for (CreatedResource created : createdList) {
			String cid = created.location.substring(created.location.lastIndexOf("/")+1); 
			m.mapLocationToContent(created.location, new ArtifactData(created.content));
			m.mapLocationToId(created.location, cid);
		}
	}
	

	/**
	 * Always creates the resource in project 1 of the model, whatever project ptm describes.
	 */
	protected String createWrappedResource(IRRMTestProjectTypeModel ptm, String folder,  String id, String contentType, byte[] byteArray) {	
		CreatedResource created = mc.createWrappedResource(ptm, folder, m.getProject(1), id, contentType, byteArray);
		m.mapLocationToContent(created.location, new ArtifactData(created.content));
		m.mapLocationToId(created.location, id);
		System.out.println("rr1 is " + created.location);
		
		return created.location;
	}
	
	/**
	 * Reuses the range type already attached to the well-known definition named by sameAs; a new
	 * enum type is created only when none is found.
	 */
	protected String createEnumAttType(IRRMTestProjectTypeModel ptm, AttributeType at, String sameAs, String... vs) {
		String location = getExistingAttType(ptm, at, sameAs);
		if (location == null) {
			location = mc.createEnumAttType(ptm.getProject(), at.toString(), sameAs, vs);
		} 
		return location;
	}
	
	/**
	 * Same reuse rule, also passing sameAs values for the enum literals.
	 */
	protected String createEnumAttTypeWithSameAsValues(IRRMTestProjectTypeModel ptm, AttributeType at, String sameAs, List<String> sameAsV, String... vs) {
		String location = getExistingAttType(ptm, at, sameAs);
		if (location == null) {
			location = mc.createEnumAttTypeWithSameAsValues(ptm.getProject(), at.toString(), sameAs, sameAsV, vs);
		} 
		return location;
	}
	
	
	/**
	 * Same reuse rule, with separate arrays of literal names and values.
	 */
	protected String createEnumAttType(IRRMTestProjectTypeModel ptm, AttributeType at, String sameAs, String[] vs, String[] values) {
		String location = getExistingAttType(ptm, at, sameAs);
		if (location == null) {
			location = mc.createEnumAttType(ptm.getProject(), at.toString(), sameAs, vs, values);
		} 
		return location;
	}

	
	/**
	 * Looks up the range type of the project's well known attribute definition named by sameAs,
	 * so that no duplicate type is created. Returns null if there is none.
	 */
	private String getExistingAttType(IRRMTestProjectTypeModel ptm, AttributeType at, String sameAs) {
		String location = null;
		if (sameAs != null) {
			WellKnownAttributeDefinition wad = null;
			try {
				wad = WellKnownAttributeDefinition.findWellKnownAttributeDefinition(sameAs);
				String adUrl = mc.getWellKnownDefinitionUrl(wad, ptm.getProject());
				// Any failure in these steps, including an unknown sameAs, falls through to null,
				// so the caller creates a new type instead.
				location = mc.getAttributeDefinitionRangeType(adUrl);
			} catch (Exception e) {
				
			}
		}

		return location;
	}	
	
	protected String addUserToProjectWithRole(ServerSetupTestCase.User user, String project, String role, String license) {
		return mc.addUserToProjectWithRole(user, project, role, license);
	}
	
	protected String createProjectArea(String title) {
		return mc.createProjectArea(title);		
	}
	
	protected void setDefaultProject(String projectUrl) {
		mc.setDefaultProject(projectUrl);
	}

	protected String createFolder(String title, String projectUrl) {	
		return mc.createFolder(title, projectUrl);
	}
	
	protected void addToFolder(String resourceUrl, String folderUrl, String projectUrl) {
		mc.addToFolder(resourceUrl, folderUrl, projectUrl);
	}
	
	protected String createLink(String from, String link, String to, String linkType,
			boolean suspectFrom, boolean suspectTo, String project) {
		return mc.createLink(from, link, to, linkType, suspectFrom, suspectTo, project);
	}
	
	protected String createOslcLink(String from, String link, String to, String linkType,
			boolean suspectFrom, boolean suspectTo, String project, String titleAd) {
		return mc.createOslcLink(from, link, to, linkType, suspectFrom, suspectTo, project, titleAd);
	}
	
	/**
	 * Every entry uses the same fixed source URL; entries are named id_entry1, id_entry2 and so on
	 * in argument order.
	 */
	protected SuspectProfile createSuspectProfile(String id, String serviceProviderUrl, String title, String... suspectArtifacts) {			
		String source = "https://example/suspectSource";
		
		String suspectProfileUrl = this.createSuspectProfile(id, serviceProviderUrl, title);
		SuspectProfile suspectProfile = new SuspectProfile(suspectProfileUrl);
		
		int n = 0;
		for (String target: suspectArtifacts) {
			String suspectEntry = createSuspectEntry(id, suspectProfileUrl, source, target);
			
			SuspectEntry entry = new SuspectEntry(suspectEntry, id + "_entry" + ++n, suspectProfileUrl, source, target);
			suspectProfile.addSuspectEntry(entry);
		}
		
		return suspectProfile;
	}

	/**
	 * The lock URI assigned by the server is stored back on the returned object.
	 */
	protected Lock createLock(String url, boolean persistent) {
		Lock lock = new Lock();
		lock.setPersistent(persistent);
		lock.setResourceURI(url);
		
		String lockURI = mc.createLock(lock);
		
		lock.setLockURI(lockURI);
		
		return lock;
		
	}
		
	protected String createSuspectProfile(String id, String serviceProviderUrl, String title) {	
		return mc.createSuspectProfile(id, serviceProviderUrl, title);
	}

	protected String createSuspectEntry(String id, String suspectProfileUrl, String source, String target) {	
		return mc.createSuspectEntry(id, suspectProfileUrl, source, target);
	}		
	
	/**
	 * Reuses the project's link type that already maps to the (possibly remapped) sameAs, else
	 * creates one; either way it records the well-known to project mapping and a test id for the
	 * link type.
	 */
	protected String createLinkType(RRMTestProjectTypeModel ptm, String title, String sameAs) {	
		String project = ptm.getProject();
		
        String linkType = null;
		ProjectLinkTypes projectLinkTypes = mc.getProjectLinkTypes(project);

		if (sameAs != null) {
			// Subclasses can rewrite the well-known link type before the lookup; this class
			// returns it unchanged.
			sameAs = mapWellKnownLinkType(ptm, sameAs);
			linkType = projectLinkTypes.sameAsToProject(sameAs);
		}

		if (linkType == null) {
			linkType = mc.createLinkType(project, title, sameAs);
		}
        // Runs even when sameAs is null, recording a null key.
        m.mapWellKnownToProjectLevel(sameAs, linkType);

		m.mapLocationToId(linkType, getLinkIdName(ptm, title));
		return linkType;
	}
	
	protected String mapWellKnownLinkType(RRMTestProjectTypeModel ptm, String linkType) {		
		return linkType;
	}

	protected String getLinkIdName(RRMTestProjectTypeModel ptm, String title) {
		int proj = ptm.getProjectNum();
		// Project 1 gets no suffix; project 2 gets "_p2" after the title.
		return TestDataBuilder.TYPES_NAMESPACE + title + (proj > 1 ? "_p" + proj : "");
	}
 

	protected void switchToUser(String username) {	
		// The same string is passed for both creator arguments.
		mc.switchToUser(username, username);
	}
	
	protected void switchToDefaultUser() {
		mc.switchToDefaultUser();
	}

	protected String createTag(String project, String id, Scope scope, String[] locations) {
		return mc.createTag(project, id, scope, locations);
	}
	
	
	public String createComment(String projectUrl, String resourceUrl, String commentTitle,
			String text, String[] directedToUsers, String locationId, String priority, String isResolved, String reviewId) {
		return mc.createComment(projectUrl, resourceUrl, commentTitle, text, directedToUsers, locationId, priority, isResolved, reviewId);
	}
	
	protected String createBaseline(String projectUrl) {
		return mc.createBaseline(projectUrl);
	}
	
	/**
	 * The new type's location is mapped to the URI of the given Jena resource, which createAttDef
	 * later uses to resolve a definition's type.
	 */
	protected String createAttType(IRRMTestProjectTypeModel ptm, AttributeType at, Resource type) {		
		String title = at.toString();
		String location = mc.createAttType(ptm.getProject(), title, type);
		m.mapAttributeType(location, type.getURI());
		return location;
	}
	
	/**
	 * Each property is resolved to ptm's attribute definition URL before the object type is
	 * created.
	 */
	protected String createObjectType(IRRMTestProjectTypeModel ptm, String name, String defaultFormat, PreferredModuleContent pmc, ArtifactProperty... attributes) {		
		List<String> ads = new ArrayList<String>();
		
		for (ArtifactProperty artifactProperty: attributes) {
			ads.add(ptm.getAttrDef(artifactProperty));
		}
		
		String project = ptm.getProject();
		return mc.createObjectType(project, name, defaultFormat, pmc,  ads.toArray(new String[0]));
	}  	 
	
	public String createProjectLink(String projectUrl, LinksDocument.Link link) {
		return mc.createProjectLink(projectUrl, link);
	}
	
	public String getServiceProvider(String project) {
		return mc.getServiceProvider(project);
	}
	
	protected void deleteResource(String resourceUrl, String projectUrl) {
		mc.deleteResource(resourceUrl, projectUrl);
	}
	
	protected void deleteResource(String resourceUrl) {
		mc.deleteResource(resourceUrl);
	}


	protected void deleteProject(String projectUrl) {
		mc.deleteProject(projectUrl);		
	}
	
	protected String getAttributeDefinitionRangeType(String adUrl) {
		return mc.getAttributeDefinitionRangeType(adUrl);
	}
	
	/**
	 * Reads the project's Identifier attribute from the stored artifact, strips its datatype with
	 * Formatter.removeDataType and parses the rest as an int; a value that does not parse throws.
	 */
	public int getIdentifier(String artifactUrl, String project) {
		int projectNum = m.getProjectNum(project);
		String identifierAd = m.getProjectTypes(projectNum).getAttrDef(ArtifactProperty.Identifier);
		
		String id = getArtifactAttributeValue(artifactUrl, identifierAd);
		
		// Only a present attribute whose value is null reaches this check, since a missing
		// attribute already threw.
		if (id == null) {
			throw new RuntimeException("Could not find identifier for: " + artifactUrl + ", " + project);
		}
		
		try {
			return new Integer(Formatter.removeDataType(id));
		} catch (Exception e) {
			throw new RuntimeException("Error parsing identifier: " + id);
		}		
	}
	
	protected String getUserUrl(String userLastPart) {
		return mc.getUserUrl(userLastPart);
	}
	
	// gives the server time to index new resources, unless the model is in memory
	protected void waitForIndexing() {
		waitForIndexing(1000);
	}
	
	/**
	 * Negative waits are clamped to 0; an interrupt ends the wait early and is swallowed.
	 */
	protected void waitForIndexing(int ms) {
		if (!isInMemory()) {
			try {
				Thread.sleep(Math.max(0, ms));
			} catch (InterruptedException e) {
			}
		}
	}
	
	protected IModelCreator getModelCreator() {
		return mc;
	}

	/**
	 * Reads the property directly rather than through isTestModelCacheEnabled, so overriding that
	 * method does not change cleanup.
	 */
	public void teardown() {
		if (!TestProperties.getInstance().isTestModelCacheEnabled()) {
			// delete what we created unless the cache is used
			mc.teardown();
		}
	}
	
	/**
	 * Each subclass names its own cache file, so different generators do not share cached models.
	 */
	protected abstract String getTestModelCacheFilename();
	
	/**
	 * Never returns normally: it prints the stack trace, rethrows unchecked exceptions as they are
	 * and wraps checked ones.
	 */
	private void convertException(Exception e) {
		e.printStackTrace();
		if (e instanceof RuntimeException) {
			throw (RuntimeException)e;
		} else {
			throw new RuntimeException(e);
		}
	}
	
	
}
