/*
 * Writes a full SPARQL select result set into the repository as rendered pages and can reopen it
 * later by token. The list-taking constructor renders the bindings page by page through cached
 * content, saving an info resource at caches/<token> and one resource per page at
 * caches/<token>/<n> linked to that storage area; from() reads the info record back to rebuild an
 * instance without the rows. fetchPage hands out page objects that read the stored resources, and
 * close deletes them only for the instance that wrote them. The field order written in saveInfo
 * must stay in step with the reads in from.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.service.internal.IHttpResourceServiceInternal;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * A complete result set that has been saved as a collection of pages in the database.
 * The results are saved as an application storage area holding the result set info,
 * plus one resource/content block per page.  Pages are first written into
 * CachedContent and then saved as resources.
 *
 */
public class InDatabaseQueryResults extends JenaQueryResults {

  private IHttpResourceServiceInternal resourceService;

  private Log               log;

  /**
   * Total number of result rows; drives both page splitting and how many page resources close
   * deletes.
   */
  private int               length;

  /**
   * Set only by the constructor that writes the pages; instances rebuilt by from leave it false,
   * so closing them keeps the stored data.
   */
  private boolean           shouldClose;

  /**
   * Restores state without touching storage; used by from and as the first step of the writing
   * constructor.
   */
  public InDatabaseQueryResults(int pageSize, String query, String uuid, String user, String consumer, int length, String token, IHttpResourceServiceInternal resourceService, Log log) {
    super(pageSize, query);
    this.setUUID(uuid);
    this.setUser(user);
    this.setConsumerKey(consumer);
    this.length = length;
    this.token = token;
    this.resourceService = resourceService;
    this.log = log;
  }

  /**
   * Takes the row count from the binding list, then renders and saves every page before marking
   * this instance as owner of the stored data.
   */
  public InDatabaseQueryResults(List<Binding> jenaResults, int pageSize, String query, String uuid, String user, String consumer, String token, ICallbackService service) throws IOException, TeamRepositoryException {
    this(pageSize, query, uuid, user, consumer, jenaResults.size(), token, service.getResourceServiceInternal(), service.getServiceLog());
    this.initialize(jenaResults, service.getCachedContentService());
    this.shouldClose = true;
  }

  /**
   * Reads fields in the exact order saveInfo writes them: page size, query label as
   * length-prefixed chars, UUID, user and consumer as modified UTF-8, then row count. A missing
   * resource, a repository error or a short read becomes an HTTP not-found.
   */
  public static JenaQueryResults from(String token, IHttpResourceServiceInternal resourceService, Log log) throws IOException {
    String cacheURI = "caches/" + token;
    try {
      IResource info = resourceService.basicGetResourceByUri(cacheURI);
      if (info == null) {
        throw new HttpNotFoundException();
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      resourceService.basicRetrieveContent(info.getContent(), baos);
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));

      try {
        InDatabaseQueryResults results = null;
        int pageSize = dis.readInt();
        String query = readString(dis);
        String uuid = dis.readUTF();
        String user = dis.readUTF();
        String consumer = dis.readUTF();
        int length = dis.readInt();
        results = new InDatabaseQueryResults(pageSize, query, uuid, user, consumer, length, token, resourceService, log);
        return results;
      } finally {
        dis.close();
      }
    } catch (TeamRepositoryException e) {
      throw new HttpNotFoundException(e.getMessage(), e);
    } catch (IOException e) {
      throw new HttpNotFoundException(e.getMessage(), e);
    }
  }

  @Override
  public void close() {
    super.close();
    
    // don't delete if this was opened
    if(! shouldClose) {
      return;
    }

    IResource info = null;
    try {
      TeamServiceContext context = TeamServiceContext.getCurrent();
      // Deletes run with the ADMIN user id set on the current service context.
      context.setUserid("ADMIN");
      String cacheURI = "caches/" + this.getToken();
      // Ceiling of length over page size, e.g. 25 rows at 10 per page gives 24/10+1 = 3 pages,
      // numbered 0 to 2.
      int pageCount = (this.length - 1) / this.getPageSize() + 1;
      for (int i = 0; i < pageCount; i++) {
        info = resourceService.basicGetResourceByUri(cacheURI + "/" + i);
        if (info != null) {
          resourceService.basicDeleteResource(info);
        }
      }
      // The info resource is removed after its pages.
      info = resourceService.basicGetResourceByUri(cacheURI);
      if (info != null) {
        resourceService.basicDeleteResource(info);
      }
    } catch (TeamRepositoryException e) {
      // Repository failures are logged rather than rethrown to the caller.
      log.error("", e);
    }
  }

  /**
   * Takes a page index and turns it into a row offset, e.g. page 2 at size 10 gives offset 20.
   */
  public InDatabaseQueryPage fetchPage(int offset) throws TeamRepositoryException {
    int pageSize = this.getPageSize();
    return new InDatabaseQueryPage(getToken(), offset * pageSize, pageSize, this.length, resourceService);
  }

  /**
   * Splits rows into pages, e.g. 25 rows at size 10 become pages 0, 1 and 2 holding 10, 10 and 5
   * rows. The info resource is saved first so each page can be attached to its storage area.
   */
  private void initialize(List<Binding> jenaResults, ICachedContentService cachedContentService) throws IOException, TeamRepositoryException {
    IApplicationStorageArea info = saveInfo();
    CachedContent content = null;
    OutputStream output = null;
    SelectResultFeedWriter writer = null;
    int pageNum = 0, rowNum = 0, i = 0;
    try {
      for (i = 0; i < this.length; i++) {
        // Starts a fresh cached-content buffer and writer at the first row of each page.
        if (rowNum == 0) {
          content = cachedContentService.createCachedContent(-1L);
          output = new BufferedOutputStream(content.getOutputStream());
          writer = new SelectResultFeedWriter(output, null, null);
        }
        // Each row gets its overall index and an id made of the result UUID plus that index.
        writer.render(jenaResults.get(i), i, uuid() + i);
        rowNum++;
        // A page is flushed when full or at the last row, so the final page may be short.
        if (rowNum == this.getPageSize() || i == this.length - 1) {
          // Closing before reading the content back pushes the buffered bytes into the cached
          // content.
          output.close();
          output = null;
          writer = null;
          InputStream input = content.getInputStream();
          try {
            savePage(pageNum, input, content.getLength(), info);
          } finally {
            input.close();
            // The cached copy is expired once the page is saved, whether or not the save
            // succeeded.
            content.expired();
            content = null;
          }
          pageNum++;
          rowNum = 0;
        }
      }
    } finally {
      // Still set only if an error interrupted a page mid-write.
      if (output != null) {
        output.close();
      }
    }
  }

  public Iterator<?> iterator() {
    throw new RuntimeException("Unsupported operation, please use fetchPage()");
  }

  public int length() {
    return this.length;
  }

  /**
   * Reads an int char count followed by that many UTF-16 chars; the counterpart of writeString.
   */
  private static String readString(DataInputStream dis) throws IOException {
    int length = dis.readInt();
    StringBuilder result = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      result.append(dis.readChar());
    }
    return result.toString();
  }

  private IContent saveContent(String contentType, String encoding, long capacity, InputStream input) throws TeamRepositoryException, JfsHttpException {
    IContent content = resourceService.basicSaveContent(contentType, encoding, capacity, input);
    return content;
  }

  private IApplicationStorageArea saveInfo() throws TeamRepositoryException, IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    dos.writeInt(this.getPageSize());
    writeString(this.getQueryDisplayLabel(), dos);
    dos.writeUTF(uuid());
    dos.writeUTF(getUser());
    dos.writeUTF(getConsumerKey());
    dos.writeInt(this.length);
    dos.close();
    byte[] bytes = baos.toByteArray();
    IContent content = this.saveContent(ContentTypes.CT_TEXT_PLAIN, "UTF-8", bytes.length, new ByteArrayInputStream(bytes));

    // The info record is stored as a public application storage area at caches/<token>.
    IApplicationStorageArea info = resourceService.createApplicationStorageArea(false);
    info.setContextUri("_PUBLIC_CONTEXT");
    info.setContextId(IContext.PUBLIC);
    String cacheURI = "caches/" + this.getToken();
    info.setUri(cacheURI);
    info.setContent(content);
    info.setContentType(ContentTypes.CT_APP_RDF_XML);
    info.setArchived(false);
    info = (IApplicationStorageArea) resourceService.basicSaveResource(info);
    return info;
  }

  private IResource savePage(int pageNum, InputStream input, long contentLength, IApplicationStorageArea info) throws TeamRepositoryException, IOException {
    IContent content = this.saveContent(ContentTypes.CT_TEXT_PLAIN, "UTF-8", contentLength, input);
    IResource resource = resourceService.createResource();
    resource.setContextUri("_PUBLIC_CONTEXT");
    resource.setContextId(IContext.PUBLIC);
    String cacheURI = "caches/" + this.getToken() + "/" + pageNum;
    resource.setUri(cacheURI);
    resource.setContent(content);
    resource.setContentType(ContentTypes.CT_APP_RDF_XML);
    resource.setArchived(false);
    ((Resource) resource).setStorageArea(info);
    resource = resourceService.basicSaveResource(resource);
    return resource;
  }

  /**
   * Length-prefixed char encoding, used for the query label instead of writeUTF.
   */
  private void writeString(String string, DataOutputStream dos) throws IOException {
    dos.writeInt(string.length());
    dos.writeChars(string);
  }

}
