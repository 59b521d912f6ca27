/*
 * Serves template resources to an integration service: it turns an artifactType/templateId
 * identifier into a repository template item, converts a template into a JAXB Template object, and
 * runs paged queries over templates. getItem looks the template up through the REST template
 * service and then fetches the full item. resolveIdentifierProperty rebuilds the same
 * artifactType/templateId form from the template's editor id, and marshal uses it for the
 * identifier field. marshal fills only the fields chosen by the IFields selection and appends
 * non-archived sections unless the output is abbreviated. runPagedQuery combines project area,
 * archived, modifiedSince and field filters into one predicate, collecting positional parameters
 * in the order their placeholders appear.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.template.common.IDynamicSection;
import com.ibm.rqm.template.common.ISection;
import com.ibm.rqm.template.common.ISectionHandle;
import com.ibm.rqm.template.common.ITemplate;
import com.ibm.rqm.template.common.model.Attribute;
import com.ibm.rqm.template.common.model.query.BaseTemplateQueryModel;
import com.ibm.rqm.template.common.service.ITemplateRestService;
import com.ibm.rqm.template.common.web.rest.dto.TemplateDTO;
import com.ibm.rqm.template.service.internal.rest.TemplateNameResolver;
import com.ibm.rqm.xml.bind.Sections;
import com.ibm.rqm.xml.bind.Template;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * TemplateGetHandler is the handler for Template requests issued to an
 * integration service.
 */
public class TemplateGetHandler
    extends AbstractGetHandler<Template>
{
  /**
   * Built lazily once per class and shared by every handler instance; volatile so a thread that
   * reads it outside the lock sees the reference assigned inside it.
   */
  private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

  @Override
  protected HashMap<String, IPredicateBinding> getPredicateBindingMap()
  {
    // The first check avoids taking the class lock once the map exists; the second check inside
    // the lock stops two threads that both saw null from building it twice.
    if (predicateBindingMap == null)
    {
      synchronized (TemplateGetHandler.class)
      {
    	  if (predicateBindingMap == null)
          {
            BaseTemplateQueryModel.TemplateQueryModel templateQueryModel = BaseTemplateQueryModel.TemplateQueryModel.ROOT;

            predicateBindingMap = new HashMap<String, IPredicateBinding>();

            // indicate the date properties -- modified
            predicateBindingMap.put("updated", new DateTimePredicateBinding(
                templateQueryModel.modified()));
          }
      }
    }

    return predicateBindingMap;
  }

  @Override
  public IItemHandle getItem(IIntegrationServiceURI iuri)
      throws TeamRepositoryException
  {
    // id has the form artifactType/templateId; the template is looked up
    // through the REST template service by its template id
    String externalId = iuri.getId();
    int index = externalId.indexOf("/");
    
    // Requires at least one character after the first slash: "testcase/T1" has the slash at 8 and
    // length 11, which is at least 10, so it passes; "testcase/" has length 9 and is rejected, as
    // is any id without a slash.
    if (index<0 || externalId.length()<index+2){
        log.warn("Identifier provided for template (\"" + externalId + "\") must have the form artifactType/templateId");
        return null;
    }
    
    ITemplateRestService templateRestService = (ITemplateRestService) getService(ITemplateRestService.class);
    // Everything after the first slash is the template id, so "testcase/a/b" yields "a/b"; the
    // artifact type prefix is not checked here.
    String templateId = externalId.substring(index+1);
    ITemplateRestService.GetTemplateParms getParams = new ITemplateRestService.GetTemplateParms();
    IProjectArea pa = iuri.getProjectArea();
    // The lookup is scoped to the request's project area, so the same template id in another
    // project area is not found.
    getParams.processAreaUUID = pa.getItemId().getUuidValue();
    getParams.templateId = templateId;
    TemplateDTO templateDTO = templateRestService.getTemplate(getParams);
    ITemplate result = null;
    // A null DTO means no such template, and the method returns null just as it does for a
    // malformed identifier.
    if (templateDTO != null){
      // The DTO only carries the item id, so a handle is built from it and the full template item
      // is fetched from the repository.
      IItemHandle tHandle = ITemplate.ITEM_TYPE.createItemHandle(UUID.valueOf(templateDTO.getItemId()), null);
      IRepositoryItemService ris = (IRepositoryItemService) getService(IRepositoryItemService.class);
      result = (ITemplate)RepositoryUtils.fetchItem(ris, tHandle, null);
    }
    return result;  
  }

  @Override
  public boolean isArchived(IItem item)
  {
    ITemplate t = (ITemplate) item;
    return t.isArchived();
  }

  @Override
  public String getSubactionURLPart(IItemHandle itemHandle)
      throws TeamRepositoryException
  {
    // Templates contribute no subaction segment to their URLs.
    return null;
  }
  
  @Override
  protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item)
      throws TeamRepositoryException
  {
      ITemplate template = (ITemplate)item;
      String editorId = template.getEditorId();
      String templateId = template.getId();
      // Maps the editor id to the artifact type prefix that getItem expects; for example, a
      // template "T1" with the test case editor becomes "testcase/T1".
      if ("com.ibm.rqm.planning.editor.testplan".equals(editorId)){
          templateId = "testplan/" + templateId;
      }
      else if ("com.ibm.rqm.planning.editor.testcase".equals(editorId)){
          templateId = "testcase/" + templateId;
      }
      else if ("com.ibm.rqm.planning.editor.testScript".equals(editorId)){
          templateId = "testscript/" + templateId;
      }
      else if ("com.ibm.rqm.planning.editor.testsuite".equals(editorId)){
          templateId = "testsuite/" + templateId;
      }
      else if ("com.ibm.rqm.keyword.editor.keyword".equals(editorId)){
          templateId = "keyword/" + templateId;          
      }
      else{
          // For an unknown editor the bare template id is kept, which getItem rejects unless the
          // id itself contains a slash.
          log.warn("Template type is unknown for editor: " + editorId);
      }
      // The identifier is resolved against the request URI using its resource type.
      return uri.resolve(uri.getResourceType(), templateId).toString(true);
  }
  
  /**
   * Takes a representation of the repository's <code>Template</code> item and
   * copies its field values into the output object we will return as JSON or
   * XML.
   */
  @Override
  protected Template marshal(IItemHandle item, IIntegrationServiceURI uri,
      boolean abbreviate, IFields fields)
      throws TeamRepositoryException
  {

    IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
    
    // Uses the state already carried by the handle when present and fetches the item only when it
    // is missing.
    ITemplate template = (ITemplate) item.getFullState();
    if (template == null)
    {
      template = (ITemplate) RepositoryUtils.fetchItem(itemService, item);
    }
    
    Template jaxbTemplate = new Template();
    // A null field selection means every field is written; otherwise each field is written only if
    // selected.
    if (fields == null || fields.select("title"))
    {
      jaxbTemplate.setTitle(TemplateNameResolver.getDisplayName(template));   
    }
    
    if (fields == null || fields.select("updated"))
    {
        jaxbTemplate.setUpdated(Util.getGregorianCalendar(template.modified(), uri.isEtlMode()));
    }
    
    if (fields == null || fields.select("identifier"))
    {
        jaxbTemplate.setIdentifier(resolveIdentifierProperty(uri, template));
    }
    
    if (fields == null || fields.select("description"))
    {
        jaxbTemplate.setDescription(TemplateNameResolver.getDisplayDescription(template));
    }
    // Abbreviated output, or a selection that excludes sections, returns after the scalar fields
    // and skips fetching every section.
    if (abbreviate || (fields!=null && !fields.select("sections")))
    {
        return jaxbTemplate;
    }
    List<ISectionHandle> sections = template.getSections();
    Iterator<ISectionHandle> sa = sections.iterator();
    while (sa.hasNext())
    {
        ISectionHandle sectionHandle = sa.next();
        // Each section is fetched separately from the repository; archived sections are left out
        // of the output.
        ISection section = (ISection) RepositoryUtils.fetchItem(itemService, sectionHandle);
        if (section.isArchived() == true){
            continue;
        }
        Sections.Section appendSection = new Sections.Section();
        appendSection.setId(section.getId());
        appendSection.setName(section.getName());
        appendSection.setDescription(section.getDescription());
        appendSection.setContent(fromIContent(section.getContent(), true));
        
        // The Sections container is created only when the first non-archived section is added, so
        // a template without any keeps sections null.
        if (jaxbTemplate.getSections() == null){
            jaxbTemplate.setSections(new Sections());
        }
        if (section instanceof IDynamicSection){
            List attrs = ((IDynamicSection)section).getAttributes();
            Iterator<Attribute> it = attrs.iterator();
            // The type is overwritten on each pass, so the section ends up with the type of the
            // last attribute in the list.
            while(it.hasNext()){
                Attribute attr = (Attribute)it.next();
                appendSection.setType(attr.getAttributeType().toString());
            }
            String configData = ((IDynamicSection)section).getConfigurationData();
            // Configuration data that is null or only whitespace is not written.
            if (configData!=null && configData.trim().length()>0){
                appendSection.setConfigurationData(configData);
            }
        }
        jaxbTemplate.getSections().getSection().add(appendSection);
    }
    return jaxbTemplate;
}
  
  @Override
  public IQueryPage runPagedQuery(IIntegrationServiceURI iuri,
      Map<String, String> requestHeaders, int maxPageSize,
      boolean includeArchived, boolean includeSnapshot, IFields fields)
      throws TeamRepositoryException
  {
	  BaseTemplateQueryModel.TemplateQueryModel templateQueryModel = BaseTemplateQueryModel.TemplateQueryModel.ROOT;

      IItemQuery query = (IItemQuery) IItemQuery.FACTORY
          .newInstance(templateQueryModel);
      List<Object> parameters = new ArrayList<Object>();
      // Adds the project area restriction and any parameters it needs; a null predicate ends the
      // method with an empty page, and no query is run.
      IPredicate p = resolveProjectAreasFilter(iuri, query, parameters,
          templateQueryModel.projectArea());
      
      
      
    if (p == null)
    {
      return IItemQueryPage.EMPTY_RESULT;
    }

    // Archived templates are excluded unless the caller asks for them.
    if (!includeArchived)
    {
      p = p._and(templateQueryModel.archived()._isFalse());
    }

    // Respect the modifiedSince header parameter
    String dateString = requestHeaders.get("modifiedSince");
    if (dateString != null){
      try
      {
        Timestamp modified = new Timestamp(Util.parseDate(dateString).getTime());
        // The date-time placeholder is filled by position, so the timestamp must be appended to
        // parameters right after this predicate is added.
        p = p._and(templateQueryModel.modified()._gt(query.newDateTimeArg()));
        parameters.add(modified);
      }
      catch (IllegalArgumentException e)
      {
        // A modifiedSince value that cannot be parsed is logged with the offending text and the
        // exception is rethrown to the caller.
        logger.warning(TemplateGetHandler.class, "runPagedQuery", e, Warning.API_MODIFIED_SINCE_PARSE_FAILURE.id(), dateString);
        throw e;
      }
    } 
    // Field filters may add their own predicates and parameters after the ones above, keeping
    // placeholder order intact.
    p = resolveFieldsFilter(iuri, fields, query, p, parameters);

    query.filter(p);

    sortQueryResults(iuri, query, templateQueryModel, templateQueryModel.projectArea());
    // Duplicate items that joins may produce are removed from the result.
    query.distinct();
    IQueryService qSvc = (IQueryService) getService(IQueryService.class);
    // Parameters are passed in the order they were collected, matching the placeholder order in
    // the predicate, and at most maxPageSize items are returned per page.
    IItemQueryPage queryPage = qSvc
        .queryItems(query, parameters.toArray(new Object[parameters.size()]),
            maxPageSize);
    return queryPage;
  }

  @Override
  public IItemType getItemType()
  {
    return ITemplate.ITEM_TYPE;
  }
  
  protected ISelectionElement[] getCreatorSelectionElements(IQueryModel queryModel)
  {    
    return super.getCreatorSelectionElements(queryModel);
  }
  
  protected ISelectionElement[] getOwnerSelectionElements(IQueryModel queryModel)
  {
    return super.getOwnerSelectionElements(queryModel);
  }
}
