/*
 * Turns the view definition held by an export context into a query-ready View for an export.
 * buildView runs a fixed sequence. It adds paging parameters taken from the request URL, widens
 * the grid's select with fields the export needs, and restricts R1 to the chosen artifacts. It
 * then sets view-state flags that depend on the final select. Column handling differs by scope.
 * Module-scope exports add binding, module and heading fields and resolve locks through the bound
 * artifact. Other exports get page and size defaults.
 */
package com.ibm.rdm.fronting.server.rrs.importer.view;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMViews;
import com.ibm.rdm.fronting.server.common.jena.core.Suspect;
import com.ibm.rdm.fronting.server.common.locks.Lock;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.common.views.ViewState;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.rrs.importer.ExportContext;
import com.ibm.rdm.fronting.server.rrs.importer.ExportOptions;
import com.ibm.rdm.fronting.server.rrs.importer.IField;
import com.ibm.rdm.fronting.server.rrs.importer.MandatoryExportFields;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.rql.expr.Params;
import com.ibm.rdm.rql.expr.RqlQuery;
import com.ibm.rdm.rql.expr.SelectExpr;
import com.ibm.rdm.rql.expr.WhereExpr;
import com.ibm.rdm.rql.expr.op.InOp;
import com.ibm.rdm.rql.expr.op.Op;
import com.ibm.rdm.rql.expr.value.FieldValue;
import com.ibm.rdm.rql.obj.Prop;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExportViewBuilder {
	
	/**
	 * Page size used when a non-module export request carries no size parameter.
	 */
	private final static String DEFAULT_PAGE_SIZE = Integer.toString(100);
	
	/**
	 * Field paths are written as the object R1 followed by one or more angle-bracketed property
	 * URIs joined by dots, each step following a property of the previous resource; toFieldValue
	 * compares column names against these strings.
	 */
	private final static String TAG_FIELD = new StringBuilder("R1.<").append(XmlNamespaces.RRMNavigation.getURL()).append("tag").append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final static String TAG_TITLE_FIELD = new StringBuilder(TAG_FIELD).append(".<").append(DCTerms.title).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final static String PARENT_BINDING_FIELD = new StringBuilder("R1.<").append(RRMModules.getURI()).append(RRMModules.parentBinding.getLocalName()).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final static String HEADING_FIELD = new StringBuilder("R1.<").append(RRMModules.getURI()).append(RRMModules.isHeading.getLocalName()).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$	
	/**
	 * Reaches through the parent binding to its bound identifier, so a parent binding column
	 * exports an identifier rather than a resource.
	 */
	private final static String PARENT_BINDING_ID_FIELD = new StringBuilder(PARENT_BINDING_FIELD).append(".<").append(RRMModules.boundIdentifier).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final static String MODULE_FIELD = new StringBuilder("R1.<").append(RRMModules.module.getURI()).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	private final static String MODULE_ID_FIELD = new StringBuilder(MODULE_FIELD).append(".<").append(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI()).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The bracketed URI without the R1 prefix is kept separately because setField takes only the
	 * property part while SUSPECT_FIELD is matched against a full name.
	 */
	private final static String SUSPECT_FIELD_URL = new StringBuilder("<").append(Suspect.suspectEntry.getURI()).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	private final static String SUSPECT_FIELD = new StringBuilder("R1.").append(SUSPECT_FIELD_URL).toString(); //$NON-NLS-1$
	
	/**
	 * Lock creator and creation time, read from the lock of the artifact itself; used outside
	 * module scope.
	 */
	private final static String LOCKED_BY_URL = new StringBuilder("<").append(Lock.LOCK).append(">").append(".<").append(DCTerms.creator).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final static String LOCKED_ON_URL = new StringBuilder("<").append(Lock.LOCK).append(">").append(".<").append(DCTerms.created).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Same lock data reached through the bound artifact first, used in module scope where rows are
	 * bindings rather than the artifacts holding the lock.
	 */
	private final static String BOUND_LOCKED_ON_URL = new StringBuilder("<").append(RRMModules.boundArtifact).append(">").append(".<").append(Lock.LOCK).append(">").append(".<").append(DCTerms.created).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private final static String BOUND_LOCKED_BY_URL = new StringBuilder("<").append(RRMModules.boundArtifact).append(">").append(".<").append(Lock.LOCK).append(">").append(".<").append(DCTerms.creator).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private InternalHttpExecutionContext httpContext;
	private ExportContext exportContext;
	private IProjectTypeSystem projectTypeSystem;
	
	/**
	 * Resolves the project's type system once, from the request's project context through the
	 * Activator service registry, so isPrimaryTextSelected can look up the project-specific
	 * primary text attribute later.
	 */
	public ExportViewBuilder(InternalHttpExecutionContext httpContext, ExportContext exportContext){
		this.httpContext = httpContext;
		this.exportContext = exportContext;
		IProjectTypeSystemProvider projectTypeSystemProvider = (IProjectTypeSystemProvider)Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		String projectContext = httpContext.getProjectContext();
		this.projectTypeSystem = projectTypeSystemProvider.getProjectTypesystem(projectContext);
	}
	
	/**
	 * Create a view for a export.
	 * @return the view.
	 */
	public View buildView() {
		// Order matters: parameters come first. addExtraWhereConditions then relies on
		// addExtraColumnsToSelect having created any missing row query for a grid view.
		// initViewState reads the select only after the extra columns are in it.
		View view = View.create(exportContext.getViewDefinitionModel());
		Params params = buildParams(view);
		view.addParams(params);
		addExtraColumnsToSelect(view);
		addExtraWhereConditions(view);
		initViewState(view);
		return view;
	}

	/**
	 * Initialize view state
	 * @param view
	 */
	private void initViewState(View view) {
		ViewState state = view.getViewState();
		state.setFullObjectEnabled(false);
		// Large values are fetched only when a primary text column is selected, so exports without
		// that column avoid the extra load.
		state.setFetchLargeEnabled(isPrimaryTextSelected(view));
		// reuse is enabled only for module export
		state.setReuseEnabled(exportContext.isModuleScope());
		// Totals are turned off, and full objects are not loaded because the select already names
		// every needed field.
		state.setCountEnabled(false);
	}
	
	/**
	 * Looks for the primary text column under two URIs. The first is the well-known attribute URI.
	 * If that is absent, the project type system's own URI for that attribute is tried. Any
	 * failure of that lookup is rethrown unchecked.
	 */
	private boolean isPrimaryTextSelected(View view) {
		Set<FieldValue> selectedFields = getSelectedFields(view);
		
		// A probe value with object R1 and the bracketed URI as field, matched by set membership
		// against the selected fields.
		FieldValue primaryTextField = new FieldValue();
		primaryTextField.setObject("R1"); //$NON-NLS-1$
		primaryTextField.setField(new StringBuilder("<").append(RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getURI()).append(">").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		if(selectedFields.contains(primaryTextField)){
			return true;
		}
		else{
			try {
				String primaryTextUrl = this.projectTypeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText).getURI();
				// The same probe is reused with only its field swapped, so the object stays R1.
				primaryTextField.setField(new StringBuilder("<").append(primaryTextUrl).append(">").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
				return selectedFields.contains(primaryTextField);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Constructs the set of fields selected by the given view. 
	 * 
	 * @param view the view
	 * 
	 * @return the fields
	 */
	private Set<FieldValue> getSelectedFields(View view) {
		// Expects a GridView whose row query and select are already present; buildView guarantees
		// this by running addExtraColumnsToSelect first.
		GridView gridView = (GridView) view;
		RqlQuery rowQuery = gridView.getRowQuery();
		SelectExpr select = rowQuery.getSelect();
		Set<FieldValue> fields  = new HashSet<FieldValue>(select.getFields());
		return fields;
	}

	/**
	 *  Add some extra fields to <code>select</code> that the export needs.
	 *  
	 *  @param view the view for which fields are to be added
	 * 
	 */
	private void addExtraColumnsToSelect(View view) {
		
		// Only grid views carry a row query with a select; other views are returned unchanged.
		if (!(view instanceof GridView)) {
			// for other type of views, no need of adding columns to select
			return; 
		}
		
		GridView gridView = (GridView) view;
		Model model = gridView.getModel();
		RqlQuery rowQuery = gridView.getRowQuery();
		// Missing row query, select and field list are created and attached here, so later steps
		// and addExtraWhereConditions never meet nulls on a grid view.
		if (rowQuery == null) {
			rowQuery = new RqlQuery(model);
			gridView.setRowQuery(rowQuery);
		}
		
		SelectExpr select = rowQuery.getSelect();
		if (select == null) {
			select = new SelectExpr(model);
			rowQuery.setSelect(select);
		}
		
		List<FieldValue> selectFields = select.getFields();
		if (selectFields == null) {
			selectFields = new ArrayList<FieldValue>();
			select.setFields(selectFields);
		}
				
		// an empty select gets an explicit R1 field
		if (selectFields.size() == 0) {
			FieldValue r1 = new FieldValue(model);
			r1.setObject("R1"); //$NON-NLS-1$
			selectFields.add(r1);
			select.setFields(selectFields);
		}
		
		// A set drops duplicates, so a column already present in the view is not selected twice;
		// the order of the final list is lost.
		Set<FieldValue> fields  = new HashSet<FieldValue>(selectFields);
		
		// The object for every added field comes from whichever field the set yields first, never
		// empty because of the step above.
		FieldValue firstField = fields.iterator().next();
		String object = firstField.getObject();
		
		List<ExportOptions.ExportColumnVO> columns = exportContext.getColumns();
		MandatoryExportFields mf = new MandatoryExportFields(exportContext);
		
		// Adds the mandatory fields returned by getRemainingFields for the chosen columns, each
		// bracketed and attached to the same object.
		for (IField mandatoryField : mf.getRemainingFields(columns)) {
			FieldValue mandatoryFieldValue = new FieldValue(model); 
			mandatoryFieldValue.setObject(object);
			mandatoryFieldValue.setField(new StringBuilder("<").append(mandatoryField.getUrl()).append(">").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fields.add(mandatoryFieldValue);
		}
		
		// A select of one field with no property part means the view returns just the artifact
		// URL, so every export column must be added explicitly.
		boolean isLinkExport = isQueryRetrievingUrl(rowQuery);
		
		if (isLinkExport) {
			for (ExportOptions.ExportColumnVO column : columns) {
				if(ExportOptions.ExportColumnType.Link == column.getType()) { 
					// Link columns expand to four fields, OSLC links to two and derived links to
					// five; any other column becomes one field through toFieldValue.
					fields.addAll(toLinkFieldValues(model, object, column.getUrl()));
				} else if(ExportOptions.ExportColumnType.OSLCLink == column.getType()){
					fields.addAll(toOSLCLinkFieldValues(model, object, column.getUrl()));
				} else if(ExportOptions.ExportColumnType.DerivedLink == column.getType()){
					fields.addAll(toDerivedLinkFieldValues(model, object, column.getUrl()));
				} else {
					fields.addAll(toFieldValue(model, object, column.getUrl()));
				}
			}
		} else {
			for (ExportOptions.ExportColumnVO column : columns) {
				// Here the view already carries its own attribute columns, so only OSLC and
				// derived link columns are expanded; plain Link and attribute columns are not
				// added.
				if(ExportOptions.ExportColumnType.OSLCLink == column.getType()){
					fields.addAll(toOSLCLinkFieldValues(model, object, column.getUrl()));
				} else if(ExportOptions.ExportColumnType.DerivedLink == column.getType()){
					fields.addAll(toDerivedLinkFieldValues(model, object, column.getUrl()));
				}
				// other column types are left to the view's own fields
			}
			// Module exports need parent binding, module and heading data for each row. Each is
			// added only if containsField does not already find it on the object.
			if (exportContext.isModuleScope()) {
				if (!FieldValue.containsField(fields, object, "<"+PARENT_BINDING_ID_FIELD+">")) {  //$NON-NLS-1$//$NON-NLS-2$
					FieldValue parentIdField = new FieldValue(model);
					parentIdField.setObject(object);
					parentIdField.setName(PARENT_BINDING_ID_FIELD);
					fields.add(parentIdField);
				}
				if (!FieldValue.containsField(fields, object, "<"+MODULE_ID_FIELD+">")) {  //$NON-NLS-1$//$NON-NLS-2$
					FieldValue moduleIdField = new FieldValue(model);
					moduleIdField.setObject(object);
					moduleIdField.setName(MODULE_ID_FIELD);
					fields.add(moduleIdField);
				}
				if (!FieldValue.containsField(fields, object, "<"+HEADING_FIELD+">")) {  //$NON-NLS-1$//$NON-NLS-2$
					FieldValue parentIdField = new FieldValue(model);
					parentIdField.setObject(object);
					parentIdField.setName(HEADING_FIELD);
					fields.add(parentIdField);
				}
			}
		}
		
		// In module scope the bound artifact is always selected on R1, in both branches above.
		if (exportContext.isModuleScope()) {
			FieldValue boundArtifact = new FieldValue(model);
			boundArtifact.setObject("R1"); //$NON-NLS-1$
			boundArtifact.setField(new StringBuilder("<").append(RRMModules.boundArtifact.getURI()).append(">").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fields.add(boundArtifact);
		}
		
		// The select is replaced with a new list built from the set, since fields were collected
		// there rather than in selectFields.
		select.setFields(new ArrayList<FieldValue>(fields));
	}
	
	/**
	 *  Add some extra where conditions to <code>where</code> for export scoped artifacts.
	 *  
	 *  @param view the view for which fields are to be added
	 * 
	 */
	private void addExtraWhereConditions(View view) {
		
		if (!(view instanceof GridView)) {
			// for other type of views, no need of adding where conditions
			return; 
		}
		
		// An empty array leaves the where clause unchanged, so the export covers every row the
		// view query returns.
		String[] artifactUrls = exportContext.getArtifactUrls();
		if (artifactUrls.length > 0) {

			GridView gridView = (GridView) view;
			RqlQuery rowQuery = gridView.getRowQuery();
			WhereExpr where = rowQuery.getWhere();
			// Runs after addExtraColumnsToSelect, which ensures a grid view has a row query here.
			if (where == null) {
				where = new WhereExpr(view.getModel());
				rowQuery.setWhere(where);
			}
			
			// restrict R1 to the given artifacts
			
			List<Op> ops = where.getOps();
			// Builds "R1 in (artifacts)" as an RDF Seq of resources created from the given URLs;
			// for URLs a and b the Seq holds a then b.
			InOp inOp = new InOp(where.getModel());
			FieldValue r1 = new FieldValue(where.getModel());
			r1.setObject("R1"); //$NON-NLS-1$
			inOp.setE1(r1);
			Seq artifactUrlSeq = view.getModel().createSeq();
			for (String artifactUrl : artifactUrls) {
				Resource artifactUrlResource = view.getModel().getResource(artifactUrl);
				artifactUrlSeq.add(artifactUrlResource);
			}
			inOp.setE2(artifactUrlSeq);
			
			// Inserted at index 0 so the artifact restriction is the first condition, ahead of the
			// view's existing ones.
			ops.add(0, inOp);
			where.setOps(ops);
		}
	}
	
	private Params buildParams(View view) {
		// Starts from the parameters in the request URI, so explicit page and size values from the
		// caller win over the defaults.
		Map<String, String[]> paramsMap = RequestUtils.getQueryParameterMapFromUrl(RequestUtils.getRequestURI(httpContext.getRequest()));	
		// Module exports get no paging defaults, so only parameters present in the request apply
		// to them.
		if(!exportContext.isModuleScope()) {
			if (paramsMap.get("page") == null) { //$NON-NLS-1$
				paramsMap.put("page", new String[] { "1" }); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (paramsMap.get("size") == null) { //$NON-NLS-1$
				paramsMap.put("size", new String[] { DEFAULT_PAGE_SIZE }); //$NON-NLS-1$
			}
		}
		Params params = new Params(view.getModel(), paramsMap);
		return params;
	}
	
	
	/**
	 * True only for a select of exactly one field whose property part is null, such as the bare R1
	 * field added for an empty select; a missing query or select gives false.
	 */
	private boolean isQueryRetrievingUrl(RqlQuery query) {
		if (query != null) {
			SelectExpr select = query.getSelect();
			if (select != null) {
				List<FieldValue> fields = select.getFields();
				if (fields.size() == 1 && fields.get(0).getField() == null) {
					return true;
				}
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Maps an export column to the fields that actually carry its data. Special columns are
	 * replaced by one substitute field, for example a lockedBy column becomes the lock creator
	 * path. Any other column is kept as is.
	 */
	private List<FieldValue> toFieldValue(Model model, String object, String f) {
		boolean moduleView = exportContext.isModuleScope();
		List<FieldValue> fvs = new ArrayList<FieldValue>();
		FieldValue fv = new FieldValue(model);
		fv.setObject(object);
		fv.setField(transformField(f));
		// These checks match the whole name of fv, object plus field, against the R1-prefixed
		// constants.
		if (PARENT_BINDING_FIELD.equals(fv.getName())) {
			FieldValue parentIdField = new FieldValue(model);
			parentIdField.setObject(object);
			parentIdField.setName(PARENT_BINDING_ID_FIELD);
			fvs.add(parentIdField);
			return fvs;
		} else if (MODULE_FIELD.equals(fv.getName())) {
			FieldValue moduleIdField = new FieldValue(model);
			moduleIdField.setObject(object);
			moduleIdField.setName(MODULE_ID_FIELD);
			fvs.add(moduleIdField);
			return fvs;
		} else if (SUSPECT_FIELD.equals(fv.getName())) {
			FieldValue suspectField = new FieldValue(model);
			suspectField.setObject(object);
			suspectField.setField(SUSPECT_FIELD_URL);
			fvs.add(suspectField);
			return fvs;
		} else if (new StringBuilder("R1.<").append(RRMViews.lockedOn.getURI()).append(">").toString().equals(fv.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
			FieldValue field = new FieldValue(model);
			field.setObject(object);
			// Module scope reads the lock through the bound artifact, otherwise from the
			// artifact's own lock.
			field.setField(moduleView ? BOUND_LOCKED_ON_URL : LOCKED_ON_URL);
			fvs.add(field);
			return fvs;
		} else if (new StringBuilder("R1.<").append(RRMViews.lockedBy.getURI()).append(">").toString().equals(fv.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
			FieldValue field = new FieldValue(model);
			field.setObject(object);
			field.setField(moduleView ? BOUND_LOCKED_BY_URL : LOCKED_BY_URL);
			fvs.add(field);
			return fvs;
		}
		
		fvs.add(fv);
		
		// for the tag column also export the tag title
		if (fv.getName().equals(TAG_FIELD)) {
			FieldValue tagTitleField = new FieldValue(model);
			tagTitleField.setObject(object);
			tagTitleField.setName(TAG_TITLE_FIELD);
			fvs.add(tagTitleField);
		}
		return fvs;
	}

	/**
	 * Returns two fields: the OSLC link target and the title reached through the link object.
	 */
	private List<FieldValue> toOSLCLinkFieldValues(Model model, String object, String f){
		List<FieldValue> fields = new ArrayList<FieldValue>();
		String linkField = transformLinkField(f);
		//FieldValue 1 for link
		FieldValue linkTargetField = new FieldValue(model);
		linkTargetField.setObject(object);
		linkTargetField.setField(linkField);
		fields.add(linkTargetField);
		
		//FieldValue 2 for object title
		FieldValue linkTargetTitleField = new FieldValue(model);
		linkTargetTitleField.setObject(object);
		linkTargetTitleField.setField(linkField + ".<http://www.ibm.com/xmlns/rdm/rdf/linkObject>.<" + DCTerms.title.getURI() + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		fields.add(linkTargetTitleField);	
		
		return fields;
	}
	
	/**
	 * Returns five fields for a derived link: target, direction, identifier, title and link-object
	 * title, all built on the same transformed link property.
	 */
	private List<FieldValue> toDerivedLinkFieldValues(Model model, String object, String f) {
		List<FieldValue> fields = new ArrayList<FieldValue>();
		String linkField = transformLinkField(f);
		
		//FieldValue 1 for link
		FieldValue linkTargetField = new FieldValue(model);
		linkTargetField.setObject(object);
		linkTargetField.setField(linkField);
		fields.add(linkTargetField);
		
		//FieldValue 2 for link dir
		FieldValue linkDirField = new FieldValue(model);
		linkDirField.setObject(object);
		linkDirField.setField(linkField + ".<" + "http://www.ibm.com/xmlns/rdm/rql/" + Prop.DIR + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fields.add(linkDirField);	
		
		//FieldValue 3 for identifier
		FieldValue linkTargetIdentifierField = new FieldValue(model);
		linkTargetIdentifierField.setObject(object);
		linkTargetIdentifierField.setField(linkField + ".<" +DCTerms.identifier.getURI() + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fields.add(linkTargetIdentifierField);	
		
		//FieldValue 4 for title
		FieldValue linkTargetTitleField = new FieldValue(model);
		linkTargetTitleField.setObject(object);
		linkTargetTitleField.setField(linkField + ".<" + DCTerms.title.getURI() + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fields.add(linkTargetTitleField);	
		
		//FieldValue 5 for object title
		FieldValue linkObjectTargetTitleField = new FieldValue(model);
		linkObjectTargetTitleField.setObject(object);
		linkObjectTargetTitleField.setField(linkField + ".<http://www.ibm.com/xmlns/rdm/rdf/linkObject>.<" + DCTerms.title.getURI() + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		fields.add(linkObjectTargetTitleField);	
		
		return fields;
	}
	
	/**
	 * Same first four fields as a derived link, without the link-object title.
	 */
	private List<FieldValue> toLinkFieldValues(Model model, String object, String f) {
		List<FieldValue> fields = new ArrayList<FieldValue>();
		String linkField = transformLinkField(f);
		
		//FieldValue 1 for link
		FieldValue linkTargetField = new FieldValue(model);
		linkTargetField.setObject(object);
		linkTargetField.setField(linkField);
		fields.add(linkTargetField);
		
		//FieldValue 2 for link dir
		FieldValue linkDirField = new FieldValue(model);
		linkDirField.setObject(object);
		linkDirField.setField(linkField + ".<" + "http://www.ibm.com/xmlns/rdm/rql/" + Prop.DIR + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fields.add(linkDirField);	
		
		//FieldValue 3 for identifier
		FieldValue linkTargetIdentifierField = new FieldValue(model);
		linkTargetIdentifierField.setObject(object);
		linkTargetIdentifierField.setField(linkField + ".<" + DCTerms.identifier.getURI() + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fields.add(linkTargetIdentifierField);	
		
		//FieldValue 4 for title
		FieldValue linkTargetTitleField = new FieldValue(model);
		linkTargetTitleField.setObject(object);
		linkTargetTitleField.setField(linkField + ".<" + DCTerms.title.getURI() + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fields.add(linkTargetTitleField);	
		
		return fields;
	}	
	
	/**
	 * Normalises a field to a single pair of angle brackets. Both "<u>" and "u" become "<u>". A
	 * leading bracket drops the first and last characters, so a closing bracket is assumed.
	 */
	private String transformField(String field) {
		if (field.startsWith("<")) { //$NON-NLS-1$
			field = field.substring(1, field.length() - 1);
		}
		field = new StringBuilder("<").append(field).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		return field;
	}
	
	private String transformLinkField(String field) {
		if (field.startsWith("<")) { //$NON-NLS-1$
			field = field.substring(1, field.length() - 1);
		}
		int suffixIdx = field.lastIndexOf("_");
		if (suffixIdx >= 0) {
			String suffix = field.substring(suffixIdx + 1, field.length());
			String subField = field.substring(0, suffixIdx);
			field = new StringBuilder(subField).append(mapSuffix(suffix)).toString();
		}
		
		field = new StringBuilder("<").append(field).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		return field;
	}
	
	/**
	 * SUB maps to the outgoing fragment, OBJ to the incoming one, and any other suffix to an empty
	 * string.
	 */
	private String mapSuffix(String exportSuffix) {
		if (exportSuffix.equals("SUB")) {
			return "#out";
		} else if (exportSuffix.equals("OBJ")) {
			return "#in";
		}
		return "";
	}
}
