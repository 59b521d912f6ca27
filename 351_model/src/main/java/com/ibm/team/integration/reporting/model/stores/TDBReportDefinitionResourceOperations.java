/*
 * Creates, reads, lists, replaces and deletes report definitions kept in a Jena TDB dataset, with
 * all methods static. Most methods cast the given ITDBResourceStore to TDBResourceStore and build
 * an SR_SPARQLQueryStore from the web application's WEB-INF/queryStoreSparqlreports path, which
 * supplies the SPARQL queries and update requests that are then run against the store's dataset.
 * Creation holds the dataset's write lock while it reads the next identifier, creates the
 * definition list on first use and inserts the definition. Listing holds the read lock while it
 * merges several result rows per definition into one bean, choosing title, description and tags by
 * language.
 */
package com.ibm.team.integration.reporting.model.stores;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateAction;
import com.hp.hpl.jena.update.UpdateRequest;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionListBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionReferenceBean;
import com.ibm.team.integration.reporting.model.constants.SR_ServletConstants;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.ReportDefinitionIOException;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

public class TDBReportDefinitionResourceOperations {

  /**
   * Returns the identifier given to the new definition. If the identifier query yields no row,
   * identifier stays -1, the list resource is created and the definition gets 1. If the query
   * yields several rows, the last row's value is used.
   */
  public static int createReportDefinition(ITDBResourceStore store, ServletContext sc,
      ReportDefinitionBean repDefBean)throws ModelHandleException {

    String userDBPath = sc.getRealPath("WEB-INF/queryStoreSparqlreports");
    SR_SPARQLQueryStore queryStore = new SR_SPARQLQueryStore(userDBPath);
    Dataset tdbDataset = ((TDBResourceStore) store).getDataset();
    int identifier = -1;
    
    // Passing false asks Jena for a write lock rather than a read lock. The lock spans both
    // reading the next identifier and inserting the definition, so no other writer on this lock
    // can take the same identifier in between.
    tdbDataset.getLock().enterCriticalSection(false);
    try {
      
      // The identifier query is keyed on the list URL, which is the configured application URL
      // followed by "reportdefinition".
      Query indexQuery = ((TDBResourceStore) store).getQueryStore().getNextIdentifier(
          new StringBuilder(String.valueOf(AppConfiguration.getInstance().getAppURL())).append("reportdefinition").toString());
      
      QueryExecution indexQueryExec = QueryExecutionFactory.create(indexQuery, tdbDataset);
      ResultSet indexRS = indexQueryExec.execSelect();
  
      try {
        while (indexRS.hasNext()) {
          QuerySolution indexQS = indexRS.nextSolution(); 
          identifier = indexQS.getLiteral("identifier").getInt();
        } 
      } finally {
        indexQueryExec.close();
      }                                                                                                            
  
      if (identifier == -1) {
        // this is the first report definition to be added, so assign it identifier 1
  
        // create the report definition list
        Calendar created = Calendar.getInstance();
        // The same xsd:dateTime string is used for both the created and modified stamps of the new
        // list.
        String dateTimeCreated = DatatypeConverter.printDateTime(created); 
   
        ListBean reportDefinitionList = new ListBean("Report Definition List", 
                                                      "The list of all Report Definitions stored in a gateway instance.", 
                                                      1, 
                                                      ServletConstants.APPLICATION_OWNERSHIP);
        reportDefinitionList.setCreated(dateTimeCreated);
        reportDefinitionList.setModified(dateTimeCreated);
        reportDefinitionList.setModifiedBy(SR_ServletConstants.APPLICATION_OWNERSHIP);
  
        // The list insert is built by the local query store but is also given the resource store's
        // own query store.
        UpdateRequest addListAction = queryStore.addReportDefinitionList(reportDefinitionList, ((TDBResourceStore) store).getQueryStore());
  
        Iterator<Update> addListUpdates = addListAction.iterator();
        while (addListUpdates.hasNext()) {
          Update addListUpdate = addListUpdates.next();
          // TDB.sync runs after each single update rather than once at the end, so every applied
          // step is flushed to disk before the next one.
          UpdateAction.execute(addListUpdate, tdbDataset);
          // Make changes durable
          TDB.sync(tdbDataset);
        }
        identifier =1;
      }
  
 
      // The bean's URL is rewritten to the URL for this identifier before the insert is built. A
      // false result throws inside the try block, so the finally block still releases the lock.
      if (repDefBean.replaceReportDefinitionURL(SR_Utils.indexToReportDefinitionUrl(identifier))) {

    	  UpdateRequest addRepDefAction = queryStore.addReportDefinition(repDefBean);

        Iterator<Update> addRepDefUpdates = addRepDefAction.iterator();
        while (addRepDefUpdates.hasNext()) {
          Update addRepDefUpdate = addRepDefUpdates.next();
          UpdateAction.execute(addRepDefUpdate, tdbDataset);
                      
          // Make changes durable
          TDB.sync(tdbDataset);          
        }
      } else {
        // replaceReportDefinitionURL() returned false, which means we need to abort
        ModelHandleException e = new ModelHandleException("AppConfiguration_AppURLNotFound");
        throw e;
      }      
                 
    } finally {
      // Runs on every path, including the abort exception and any failure from the query or
      // updates.
      tdbDataset.getLock().leaveCriticalSection();
    }

    return identifier;    
  }
  
  /**
   * Lists all definitions with no owner restriction and no tag filter.
   */
  public static ReportDefinitionListBean getReportDefinitionList(ITDBResourceStore store, ServletContext sc, String language)throws ModelHandleException {
    return getReportDefinitionList(store, sc, language, null, null);
  }

  /**
   * The query can return several rows for one definition, one per combination of title,
   * description and tag values. The first row for an index creates the bean, and later rows only
   * refine its title, description and tags. Beans keep the order of their first row, and the tag
   * filter is applied after the lock is released.
   */
  public static ReportDefinitionListBean getReportDefinitionList(ITDBResourceStore store, ServletContext sc, String language, String owner, String tagFilter)throws ModelHandleException {

    String userDBPath = sc.getRealPath("WEB-INF/queryStoreSparqlreports");
    SR_SPARQLQueryStore queryStore = new SR_SPARQLQueryStore(userDBPath);
    Query query = queryStore.getReportDefinitionList(owner, null, language);
    Dataset dataset = ((TDBResourceStore) store).getDataset();    
    QueryExecution exec = null;

    Vector<ReportDefinitionReferenceBean> reportDefinitionList = new Vector<ReportDefinitionReferenceBean>();
    Map<Integer, ReportDefinitionReferenceBean> indexBeanMap = new HashMap<Integer, ReportDefinitionReferenceBean>();
    // titleSet and descSet hold indexes whose value already matches the requested language
    // exactly; such values are final. titleSet1 and descSet1 hold indexes whose value came from a
    // language-prefix match, so a later untagged value cannot replace it.
    Set<Integer> titleSet = new HashSet<Integer>();
    Set<Integer> descSet = new HashSet<Integer>();
    Set<Integer> titleSet1 = new HashSet<Integer>();
    Set<Integer> descSet1 = new HashSet<Integer>();
    // tags are not required, but we need this map to check that they add up to the correct language
    Map<Integer, String> existingTagLangMap = new HashMap<Integer, String>();
    
    // Passing true requests a read lock, so concurrent listings can proceed while writers wait.
    dataset.getLock().enterCriticalSection(true);
    try {
      exec = ((TDBResourceStore) store).executeQuery(query, null);

      ResultSet rs = exec.execSelect();
      try {
        while (rs.hasNext()) {
              
          QuerySolution qs = rs.nextSolution(); 

          Literal title = qs.getLiteral("title");
          Literal description = qs.getLiteral("description");
          Literal tag = qs.getLiteral("tag");

          RDFNode node = qs.get("rep");
          // Rows without a resource bound to rep are skipped entirely.
          if (!(node == null) && node.isResource()) {

            Integer index = Utils.urlToIndex(qs.getResource("rep").getURI());

            ReportDefinitionReferenceBean oldBean = indexBeanMap.get(index);  
            
            String existingTagLang = existingTagLangMap.get(index);
            // A missing literal is given the empty language, which is treated the same as an
            // untagged value.
            String tagLang = tag != null ? tag.getLanguage() : "";
            String titleLang = title != null ? title.getLanguage(): "";
            String descriptionLang = description != null ? description.getLanguage(): "";
            
            if (oldBean != null) {
              // Precedence example for language "en-US" with title rows tagged "en", "", "en-us"
              // in that order: "en" is a prefix match, so it is set and recorded in titleSet1; the
              // untagged row is then skipped; "en-us" matches exactly, ignoring case, so it
              // replaces the title and locks it. The exact match ignores case, but the prefix test
              // with startsWith does not.
              if (title != null && !titleSet.contains(index)) {
                if (language.toLowerCase(Locale.ENGLISH).equals(titleLang.toLowerCase(Locale.ENGLISH))) {
                  // this is the currently preferred language, so use this title and replace any previously set
                  oldBean.setTitle(title.getString());
                  titleSet.add(index);
                } else if (titleLang.length() == 0 && !titleSet1.contains(index)) {
                  // if it's the universal default, use it, but don't take it as the preferred title
                  oldBean.setTitle(title.getString());
                } else if (!titleLang.isEmpty() && language.startsWith(titleLang)) {
                  titleSet1.add(index);
                  oldBean.setTitle(title.getString());
                }
              }
              // Descriptions follow the same precedence as titles, using descSet and descSet1.
              if (description != null && !descSet.contains(index)) {
                if (language.toLowerCase(Locale.ENGLISH).equals(descriptionLang.toLowerCase(Locale.ENGLISH))) {
                  oldBean.setDescription(description.getString());
                  descSet.add(index);
                } else if (descriptionLang.length() == 0 && !descSet1.contains(index)) {
                  oldBean.setDescription(description.getString());
                } else if (!descriptionLang.isEmpty() && language.startsWith(descriptionLang)){
                  oldBean.setDescription(description.getString());
                  descSet1.add(index);
                }
              }
              // existingTagLang is the language of the tags collected so far. Example for language
              // "en-US" with tag rows ""→a, "en"→b, "en-US"→c, "en"→d on later rows: a is added; b
              // is a prefix match over untagged tags, so it replaces them; c is exact, so it
              // replaces b; d is skipped because exact-language tags are already held. The result
              // is [c].
              if (tag != null) {
                // Tags in the exact language win; otherwise default-language or prefix-matching tags are kept
                boolean langMatching = existingTagLang != null && existingTagLang.equals(language);
                boolean add = false;
                boolean removeBeforeAdd = false;
                
                if (language.equals(tagLang)) {
                  add = true;
                  if (existingTagLang != null && !langMatching) {
                    removeBeforeAdd = true;
                  }
                } else if (tagLang.length() == 0 
                    && (existingTagLang == null || existingTagLang.length() == 0)) {
                  add = true;
                } else if (!tagLang.isEmpty() && language.startsWith(tagLang)) {
                  if (!langMatching) {
                    add = true;
                    if (existingTagLang != null && existingTagLang.length() == 0) {
                      removeBeforeAdd = true;
                    }
                  }
                }  
                if (add) {
                  // Replacing rather than appending discards the tags collected in the weaker
                  // language, leaving only this one.
                  if (removeBeforeAdd) {
                    List<String> tags = new ArrayList<String>();
                    tags.add(tag.getString());
                    oldBean.setTags(tags);
                  } else {
                    oldBean.addTag(tag.getString());
                  }
                  // The map is updated so that later rows for this index compare against the
                  // language just accepted.
                  existingTagLang = tagLang;
                  existingTagLangMap.put(index, existingTagLang);
                }
              }
           
              // Skips bean creation because this index already has a bean.
              continue;              
            }
            
            // The first row supplies the fixed fields. Any field missing from the row becomes an
            // empty string, and creator and category use the node's toString form.
            ReportDefinitionReferenceBean newBean =  
            new ReportDefinitionReferenceBean(index, 
                title != null? title.getString() : "", 
                description != null? description.getString() : "", 
                qs.get("creator") != null? qs.get("creator").toString() : "", 
                qs.get("category") != null? qs.get("category").toString() : "", 
                    ""); 
                      
            Literal visibility = qs.getLiteral("visibility");
            if (visibility != null) {                    
              // Uses the literal's toString form rather than getString.
              newBean.setVisibility(visibility.toString());   
            }                      
 
            indexBeanMap.put(index, newBean);         
            reportDefinitionList.add(newBean);
            // A title or description from the first row is locked only on an exact,
            // case-insensitive language match; other first-row values stay replaceable by later
            // rows.
            if (title != null && language.toLowerCase(Locale.ENGLISH).equals(titleLang.toLowerCase(Locale.ENGLISH))) {
              titleSet.add(index);
            } 
            if (description != null && language.toLowerCase(Locale.ENGLISH).equals(descriptionLang.toLowerCase(Locale.ENGLISH))) {
              descSet.add(index);
            }
            // Every string starts with the empty string, so an untagged first-row tag is always
            // accepted, as is a tag whose language is a case-insensitive prefix of the requested
            // one.
            if (tag != null && language.toLowerCase(Locale.ENGLISH).startsWith(tagLang.toLowerCase(Locale.ENGLISH))) {
                newBean.addTag(tag.getString()); 
                existingTagLang = tagLang;
                existingTagLangMap.put(index, existingTagLang);
            }
          }
        }
      } finally {
        // The execution is closed before the read lock is released in the outer finally block.
        exec.close();
      }

    } finally {
      dataset.getLock().leaveCriticalSection();
    }

    ReportDefinitionListBean reportDefinitionListBean = new ReportDefinitionListBean();
    
    // Keeps beans that have at least one tag equal to the filter, compared case-sensitively. The
    // break ensures each bean is added once even if it holds the tag twice.
    if (tagFilter != null) {
      Vector<ReportDefinitionReferenceBean> filteredList = new Vector<ReportDefinitionReferenceBean>();
      for (ReportDefinitionReferenceBean refBean: reportDefinitionList) {
        for (String tag: refBean.getTags()) {
          if (tagFilter.equals(tag)) {
            filteredList.add(refBean);
            break;
          }
        }
      }
      reportDefinitionList = filteredList;
    }
    reportDefinitionListBean.setMembers(reportDefinitionList.toArray(new ResourceBean[reportDefinitionList.size()]));

    return reportDefinitionListBean;
  }
  
  /**
   * Maps the index to its URL and fetches that resource's RDF in dataFormat. An empty result is
   * taken to mean no such definition, and null is returned.
   */
  public static ReportDefinitionBean getReportDefinition(ITDBResourceStore store, int index, String dataFormat)throws ModelHandleException {
    
    String reportDefinitionUrl = SR_Utils.indexToReportDefinitionUrl(index);  
    String result = ((TDBResourceStore) store).getResourceRDF(reportDefinitionUrl, dataFormat).toString();
    
    ReportDefinitionBean repDefBean = null;
    
    if (result.length() != 0) {
      repDefBean = new ReportDefinitionBean(result, reportDefinitionUrl, dataFormat);
    } 

    return repDefBean;
  }

  /**
   * Only the first URL returned for the name ID is used if several match. Returns null when none
   * match.
   */
  public static ReportDefinitionBean getReportDefinitionByNameID(ITDBResourceStore store, String reportNameID, String dataFormat)throws ModelHandleException {

    List<String> results = ((TDBResourceStore) store).getReportURLByNameID(reportNameID);
    ReportDefinitionBean report = null;
    if (results.size() > 0) {
      report = getReportDefinition(store, Utils.urlToIndex(results.get(0)), dataFormat);
    }
    return report;
  }

  public static ReportDefinitionBean getReportDefinitionByOwner(ITDBResourceStore store, int index, String ownerURL)throws ModelHandleException {

    return null;
  }


  /**
   * Builds the update from the bean's content and runs it through the store's executeUpdate; no
   * lock is taken here.
   */
  public static void replaceReportDefinition(ITDBResourceStore store, ServletContext sc,
                                          ReportDefinitionBean repDefBean) throws ReportDefinitionIOException, InfoInsufficientException, ModelHandleException {

    String userDBPath = sc.getRealPath("WEB-INF/queryStoreSparqlreports");        
    SR_SPARQLQueryStore queryStore = new SR_SPARQLQueryStore(userDBPath);
    UpdateRequest action = queryStore.updateReportDefinition(repDefBean);
    ((TDBResourceStore) store).executeUpdate(action, null);
  }



  /**
   * canRemoveReport is called before the delete is built, so an exception from it stops the
   * deletion.
   */
  public static void deleteReportDefinition(ITDBResourceStore store, HttpServletRequest request, int reportDefinitionIndex, Set<String> resourceUrlsBeingRemoved) throws SGGeneralException {

    // getSession() with no argument creates a session if the request has none.
    ServletContext sc = request.getSession().getServletContext();
    String userDBPath = sc.getRealPath("WEB-INF/queryStoreSparqlreports");
    SR_SPARQLQueryStore queryStore = new SR_SPARQLQueryStore(userDBPath);
    store.canRemoveReport(reportDefinitionIndex, request, resourceUrlsBeingRemoved);
    UpdateRequest action = queryStore.deleteReportDefinition(reportDefinitionIndex);
    ((TDBResourceStore) store).executeUpdate(action, null);
  }
  

   /**
    * Lists with an empty language. Then only untagged titles, descriptions and tags count as exact
    * matches, because no non-empty tag is a prefix of "". The list resource's own stored
    * attributes are copied onto the bean, which is then serialized under the list URL as a
    * ReportDefinitionList and rendered in dataFormat.
    */
   public static String getReportDefinitionListRDF(ITDBResourceStore store, ServletContext sc, String ownerURL, String dataFormat) throws ModelHandleException {

    ReportDefinitionListBean reportDefinitionList = null;

    reportDefinitionList = getReportDefinitionList(store, sc, "");

   
    Map<String, Object> attributes = ((TDBResourceStore) store).getResource(new
        StringBuilder(String.valueOf(AppConfiguration.getInstance().getAppURL())).append("reportdefinition").toString());
    reportDefinitionList.populateFromMap(attributes);


    Model model = null;

    model = reportDefinitionList.serializeToRDF(
        new StringBuilder(String.valueOf(AppConfiguration.getInstance().getAppURL())).append("reportdefinition").toString(),
        SparqlReporting.ReportDefinitionList);

    return ReportDefinitionBean.getRDF(model, dataFormat);
  }


  
}
