/*
 * Renders view query results as an OSLC RDF/XML document. It plugs into
 * ViewQueryResultsWriterExecutor, which calls renderHeader, then render for each row, then
 * renderFooter. renderHeader opens rdf:RDF, writes an oslc:ResponseInfo block with an optional
 * next-page link, and leaves an rdf:Description open; each row becomes an rdfs:member inside it,
 * and renderFooter closes both elements. The namespace-to-prefix map is built during renderHeader
 * by scanning every result and is then read by render, so rows must be rendered after the header.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.results.oslc;

import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.Literal;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.common.views.ViewState;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.rrs.views.execution.results.ViewQueryResultsWriterExecutor;
import com.ibm.rdm.fronting.server.services.calm.internal.OSLC20ContentHandler;
import com.ibm.rdm.fronting.server.util.UriUtil;
import com.ibm.rdm.oslc.query.rql.OslcToRrsProperties;
import com.ibm.rdm.rql.expr.Params;
import com.ibm.rdm.rql.expr.value.Param;
import com.ibm.team.jfs.app.xml.util.XmlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Writes a view query to an OSLC compliant RDF/XML document
 */
public class OslcViewQueryResultsWriter extends ViewQueryResultsWriterExecutor.ViewQueryResultsWriter {

    /**
     * Variable name of R1's rdf:type path; render skips this column.
     */
    private final static String RDF_TYPE_FIELD = "R1.<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>"; 
    /**
     * mapArtifactFormatToOslcRdfType picks this or the collection type. render then splits the
     * chosen URL with UriUtil.dirname and basename to form a prefixed element name.
     */
    private final static String REQUIREMENT_TYPE = XmlNamespaces.OSLC_RM_20.getURL() + "Requirement";  // notice! no trailing slash!
    private final static String REQUIREMENT_COLLECTION_TYPE = XmlNamespaces.OSLC_RM_20.getURL() + "RequirementCollection";  // notice! no trailing slash!
    private final String requestUri;

    /**
     * Maps namespace URIs to XML prefixes. It holds every ViewNs prefix plus the generated "fN"
     * prefixes added by buildPrefixMap, and render reads it to build element names.
     */
    private Map<String,String> nsToPrefix = new HashMap<String,String>();
    /**
     * Only namespaces in this set get an xmlns declaration. A TreeSet writes them in sorted order
     * and keeps each one only once.
     */
    private Set<String> headerNs = new TreeSet<String>();
    /**
     * Counter for createPrefix, so the first generated prefix is "f1".
     */
    private int prefixNum = 1;
    /**
     * Column identifiers chosen for display; "*" selects every column (see isSelected).
     */
    private Set<String> selectedParams;
    

    /**
     * @param displayedColumns - list of URIs that should be displayed.
     * @param requestUri - the http request URI
     */
    public OslcViewQueryResultsWriter(List<String> displayedColumns, String requestUri) {
        // Copied into a HashSet for constant-time lookups by isSelected; duplicate columns
        // collapse.
        this.selectedParams = new HashSet<String>(displayedColumns);
        this.requestUri = requestUri;        
    }
    
    
    
    /**
     * Called once by the executor before any row, and only when shouldRenderHeader is true.
     */
    public void renderHeader(ViewQueryResults queryResults) throws IOException {
        
        String title = "Query Results";
        Long count = getCount();
        // The count is appended only when known and positive, e.g. a count of 25 gives "Query
        // Results: 25".
        if (count != null && count>0){
            title += ": " + count;
        }
                
        
        write("<rdf:RDF ");

        // Must run before the xmlns loop below, which reads headerNs, and before any render call,
        // which reads nsToPrefix.
        buildPrefixMap(queryResults);

        int i=0;
        for( String ns : headerNs ) {
            // The first declaration follows "<rdf:RDF " directly; each declaration ends with a
            // newline, so later ones are indented four spaces.
            if (i++ > 0){
                write("    ");                
            }
            write("xmlns:" + nsToPrefix.get(ns) + "=\"" + ns + "\"\n");
        }
        write(">\n");
        
        String about = XmlUtil.xmlSafe(requestUri);
        write("    <oslc:ResponseInfo rdf:about=\"" + about + "\">\n");
        write("        <dcterms:title>" + title + "</dcterms:title>\n");

        // render the next page link
        Map<String,String[]> params = RequestUtils.getQueryParameterMapFromUrl(requestUri);
        // Parsed request parameters are used both for the next-page URL and for rebuilding the
        // Description URI below.
        Params p = new Params(params);                
        
        // The executor enables paging only when the request's grid view state carried a page or a
        // size.
        if (getPagingEnabled()){
            ViewState state = new GridViewState(p);

            String baseUri = requestUri.split("\\?")[0];

            // Ceiling division: count 25 with size 10 gives 2 with remainder 5, so lastPage is 3.
            // An unknown count or a size of 0 leaves it null.
            Long lastPage = null;
            if (getCount() != null && getSize()>0){
                lastPage = getCount() / getSize();
                if ((getCount() % getSize()) != 0) {
                    lastPage = lastPage+1;
                }
            }

            // next
            Long nextPage=null;
            // With no known last page, a next link is always written. On page 3 of 3, page+1 is 4
            // > 3, so no link is written. Unlike the base class's static renderPagingLinks, only a
            // next link exists here and offset paging is not consulted.
            if (lastPage==null || ((getPage()+1) <= lastPage)){
                nextPage = new Long(getPage()+1);
            }

            if (nextPage != null){
                state.setPage(nextPage);
                // The state starts from the request's own parameters, so all of them are kept and
                // only the page is replaced.
                String nextPageUrl = baseUri + "?" + state.getParams();
                write("        <oslc:nextPage rdf:resource=\"" + XmlUtil.xmlSafe(nextPageUrl) + "\" />\n");
            }
        }
        write("    </oslc:ResponseInfo>\n");
        
        // render an <rdf:Description> for the queried URL: strip off the
        // query string, keeping only the 'oslc.query' and 'projectURL' params
        int idx = 0; 
        // idx stays 0 when the URI has no '?', and then the URI is used whole.
        if (about!=null){
            idx = about.indexOf("?");
        }
        if (idx>0){
            about = about.substring(0, idx);

            // The query string is dropped, then only oslc.query and projectURL are appended again,
            // encoded. For example ".../q?oslc.query=X&page=2&projectURL=Y" becomes
            // ".../q?oslc.query=X&projectURL=Y".
            Param paramQuery = p.get("oslc.query");
            if (paramQuery != null){
                about+="?oslc.query="+Param.safeEncode(paramQuery.getValueAsString());                
            }
            
            paramQuery = p.get("projectURL");
            if (paramQuery != null){
                // Uses '&' when oslc.query was already added, otherwise '?'.
                about+=(about.indexOf('?') < 0 ? "?" : "&")+"projectURL="+Param.safeEncode(paramQuery.getValueAsString());                
            }
        }
        // Left open on purpose: rows are written inside it and renderFooter closes it.
        write("    <rdf:Description rdf:about=\"" + XmlUtil.xmlSafe(about) + "\">\n");

    }
    
    
    
    /*
     * prefixes are generated and kept in a map
     * 
     * namespaces known to ViewNs keep their prefixes;
     * all other namespaces map to "f1", "f2", .. "fn".
     */
    
    private void buildPrefixMap(ViewQueryResults queryResults) {
        // These namespaces are declared in every header, whatever the results contain.
        headerNs.add(ViewNs.RDF_NAMESPACE);
        headerNs.add(ViewNs.RDFS_NAMESPACE);
        headerNs.add(ViewNs.DC_TERMS_NAMESPACE);
        headerNs.add(ViewNs.OSLC_NAMESPACE);
        headerNs.add(ViewNs.OSLC_RM_20_NAMESPACE);
        
        
        headerNs.add(ViewNs.JAZZ_RM_NAMESPACE);
        headerNs.add(ViewNs.JAZZ_NAV_NAMESPACE);

        // Every ViewNs prefix is registered, even if that namespace is never declared.
        for( String pref : ViewNs.getPrefixes() ) {
            nsToPrefix.put( ViewNs.getNamespace(pref), pref );
        }
        
        // Every solution is scanned here; the executor then iterates the results again to render
        // rows.
        for( Iterator<ViewQuerySolution> j = queryResults.iterator(); j.hasNext(); ) {
            ViewQuerySolution aSolution = j.next();
            
            for( Iterator<String> iter = aSolution.varNames(); iter.hasNext(); ) {
                String msg = iter.next();
                int dotIdx = msg.indexOf(".<"); 
                if (dotIdx >= 0){                    
                    String field = msg.substring(dotIdx+2, msg.length()-1);
                    if (!isSelected(field)){
                        continue;
                    }
                    
                    // Each path segment's namespace is declared, not only the leaf's, because
                    // render opens an element for every segment.
                    String[] parts = msg.split("\\.<");
                    if( parts.length > 1 ) {
                        for( int i=1; i<parts.length; i++ ) {
                            String s = parts[i];
                            if( s.endsWith(">") ) s = s.substring(0, s.length()-1);
                            String ns = UriUtil.dirname(s);
                            String existingPrefix = nsToPrefix.get(ns);

                            headerNs.add(ns);
                            
                            
                            // Known namespaces keep their prefix, so a namespace seen in many rows
                            // gets only one generated prefix.
                            if( existingPrefix == null ) nsToPrefix.put(ns, this.createPrefix());                        
                        }
                    }
                }
            }
            
        }
    }



    /**
     * Intentionally empty; for this format the only paging output is the oslc:nextPage link
     * written in renderHeader.
     */
    @Override
    public void renderPageLink(String kind, String url, boolean lastLink) throws IOException {
    }
    

    /**
     * Intentionally empty, so the executor's call after renderHeader writes nothing.
     */
    @Override
    public void renderPagingLinks() throws IOException {
    }


    /**
     * Builds the whole rdfs:member element in a buffer and writes it with one write call at the
     * end.
     */
    @Override
    public void render(long index, ViewQuerySolution solution, long row, boolean lastRow) throws IOException {
        
        StringBuilder buf = new StringBuilder();

        buf.append("        <rdfs:member>\n");
        
        String rdfTypeUrl = REQUIREMENT_TYPE;
        // When the row has no ArtifactFormat binding, a URI binding to RequirementCollection is
        // created and stored into the solution, so the type below becomes the collection type.
        Binding rdfTypeBinding = (Binding)solution.get("R1.<http://www.ibm.com/xmlns/rdm/types/ArtifactFormat>");
        if (rdfTypeBinding == null){
            rdfTypeBinding = new Binding();
            rdfTypeBinding.setBindingType(Binding.BINDING_TYPE.URI);
            rdfTypeBinding.setName("R1.<http://www.ibm.com/xmlns/rdm/types/ArtifactFormat>");
            rdfTypeBinding.setUri("http://open-services.net/ns/rm#RequirementCollection");
            solution.setValue(rdfTypeBinding.getName(), rdfTypeBinding);
        }
        
        String af = rdfTypeBinding.getUri();
        // A format ending in "#Module", "#Collection" or "#RequirementCollection" yields
        // RequirementCollection; any other yields Requirement.
        rdfTypeUrl = mapArtifactFormatToOslcRdfType(af);
        
        String rdfTypePrefix = nsToPrefix.get(UriUtil.dirname(rdfTypeUrl));
        String rdfTypeTagName = rdfTypePrefix + ":" + UriUtil.basename(rdfTypeUrl);
        
        buf.append("            <"+rdfTypeTagName);
        
        // write the about
        Binding URIBinding = (Binding)solution.get("R1");
        // Without an R1 binding the member element has no rdf:about.
        if (URIBinding != null){
            String aboutUri = URIBinding.getUri();
            String materializableUriString = OSLC20ContentHandler.convertViewURIToMaterializedViewURI(aboutUri).toString();
            buf.append(" rdf:about=\"" + XmlUtil.xmlSafe(materializableUriString) + "\"");
        }
        
        buf.append(">\n");

        for( Iterator<String> iter = solution.varNames(); iter.hasNext(); ) {
            String selectedField = iter.next();
            
            if (selectedField.equals(RDF_TYPE_FIELD)){
                continue; // skip; the type is expressed by the member element name
            }
            
            /**
             * A selected field is a path of property URIs, e.g.
             * R1.<http://purl.org/dc/terms/title>, possibly followed by a
             * count suffix after ">_".
             */
            int dotIdx = selectedField.indexOf(".<");
            if (dotIdx >= 0){
                
                // strip the count suffix, if any
                int idx2 = selectedField.lastIndexOf(">_");
                String selectedFieldUrl = null;
                if (idx2>=0){
                    selectedFieldUrl = selectedField.substring(dotIdx+2, idx2);                    
                }
                else{
                    selectedFieldUrl = selectedField.substring(dotIdx+2, selectedField.length()-1);
                }
                
                String[] parts = selectedField.split("\\.<");
                // A column is written if its URL is selected directly, or if it is a selected
                // property reached through a bound artifact.
                if( !isSelected(selectedFieldUrl) && !isSelectedNestedBoundArtifactParam(parts)) {
                    continue;
                }
                
                // indent grows four spaces per segment. toClose gathers closing tags at its front,
                // so after the leaf they close innermost first. For R1.<a>.<b> the output is an
                // opening a tag with parseType Resource, then the b leaf, then the closing a tag.
                StringBuilder indent = new StringBuilder("                ");
                StringBuilder toClose = new StringBuilder();

                for( int i=1; i<parts.length; i++ ) {
                    
                    String part = parts[i];
                    
                    // strip the count suffix or the closing '>'
                    idx2 = part.lastIndexOf(">_");
                    if (idx2>=0){
                        part = part.substring(0, idx2);
                    }else if( part.endsWith(">") ) part = part.substring(0, part.length()-1);
                    
                    // Each segment is converted to its OSLC property URL before being split into
                    // prefix and local name.
                    String part2 = OslcToRrsProperties.getOslcPropertyUrl(part);
                    
                    // skip the bound artifact segment of a nested path
                    if (parts.length > 1 && part2.equals(RRMModules.boundArtifact.getURI())){
                        // The bound-artifact segment produces no element and adds no indent, so
                        // its child appears at the parent's level.
                        continue;
                    }
                    
                    String ns = UriUtil.dirname(part2);
                    String basename = UriUtil.basename(part2);
                    
                    String nsPrefix = nsToPrefix.get(ns);
                    
                    String property = nsPrefix + ":" + basename;
                    
                    // If *this* part of the selectedField is not the last one
                    // in the path then it's a complex attribute.  Write <foo rdf:parseType="Resource">
                    
                    Binding value = (Binding)solution.get(selectedField);
                    Binding.BINDING_TYPE type = value.getBindingType();

                    boolean isLastMsgPath = i == (parts.length-1);
                    if (!isLastMsgPath){
                        buf.append(indent)
                            .append("<")
                            .append(property)
                            .append(" rdf:parseType=\"Resource\">");
                        
                        StringBuilder end = new StringBuilder(indent)
                            .append("</")
                            .append(property)
                            .append(">\n");
                        toClose.insert(0, end);
                    }
                    else {                        
                        if (type.equals(Binding.BINDING_TYPE.LITERAL)){
                            
                            buf = buf.append(indent)
                                .append("<")
                                .append(property);
                            
                            Literal literal = value.getLiteral();

                            // append the datatype unless it is xsd:string
                            String datatypeURI = literal.getDatatype();
                            // The datatype attribute is omitted when there is none or when it is
                            // xsd:string.
                            if (datatypeURI!=null && !datatypeURI.equals(XSD.xstring.getURI())){
                                buf.append(" rdf:datatype=\"")
                                   .append(XmlUtil.xmlSafe(datatypeURI))
                                   .append("\"");
                            }
                            
                            buf.append(">");
                            buf.append(XmlUtil.xmlSafe(literal.getContent()));
                            buf.append("</").append(property).append(">");
                            
                        }else if (type.equals(Binding.BINDING_TYPE.URI)){
                            // URI values become an empty element with rdf:resource.
                            String uri = value.getUri();
                            buf.append(indent)
                                .append("<")
                                .append(property)
                                .append(" rdf:resource=\"")
                                .append(uri == null ? null : XmlUtil.xmlSafe(uri))
                                .append("\"/>");
                        }else{
                            // Any other binding type is written as escaped text from its toString.
                            buf.append(indent)
                                .append("<")
                                .append(property);                            
                            String val = value.toString();
                            
                                buf.append(">");
                                buf.append(XmlUtil.xmlSafe(val));
                                buf.append("</").append(property).append(">");
                            
                        }
                    }
                    buf.append("\n");
                    indent.append("    ");
                }
                
                buf.append(toClose);
            }
        }

        buf.append("            </"+rdfTypeTagName+">\n");
        buf.append("        </rdfs:member>\n");
        
        write(buf.toString());
        
    }
    
    

    @Override
    public void renderFooter() throws IOException {       
        // Closes the Description and RDF elements opened in renderHeader. The executor gates
        // header and footer with the same check, so they are written as a pair.
        write("     </rdf:Description>\n");
        write("</rdf:RDF>\n");
    }
    

    private String createPrefix() {
        // Yields "f1", "f2", … in call order.
        return new StringBuilder("f").append(prefixNum++).toString();
    }
    
    

    private boolean isSelected(String param) {
        // Matches "*", the bare URL, or the URL in angle brackets.
        if( selectedParams.contains("*") || selectedParams.contains(param) || selectedParams.contains("<" + param + ">") ) return true;
        return false;
    }

    

    private boolean isSelectedNestedBoundArtifactParam(String parts[]){
        if (parts.length == 3 && parts[1].contains(RRMModules.boundArtifact.getURI()) && selectedParams.contains("<"+parts[2])){
            return true;
        }
        
        return false;
    }


     private String mapArtifactFormatToOslcRdfType(String artifactFormat) {
        // A null format yields the Requirement type.
        String rdfTypeUrl = REQUIREMENT_TYPE;
        if (artifactFormat != null &&
            (artifactFormat.endsWith("#Collection") ||
             artifactFormat.endsWith("#Module") ||
             artifactFormat.endsWith("#RequirementCollection"))){
            rdfTypeUrl = REQUIREMENT_COLLECTION_TYPE;
        }
        return rdfTypeUrl;
    }
}
