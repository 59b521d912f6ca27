/*
 * Parses a query string of property terms into per-property value lists and operators, then turns
 * those into a repository item query, the positional argument array for it, and a cache key
 * describing the query's shape. The constructor does all the parsing. query(), queryArguments()
 * and queryCacheKey() then read the same fields. query() creates its placeholders in the order
 * queryArguments() fills its array: the issued timestamp first, then the pairs for dc:isPartOf,
 * then the formats, then the contexts. Bad input is reported as IllegalArgumentException, and
 * setters called after construction change what all three produce.
 */
package com.ibm.team.jfs.sdk.baseline.internal;

import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.jfs.app.query.QueryHelper;
import com.ibm.team.jfs.app.query.ast.Node;
import com.ibm.team.jfs.app.query.ast.OperatorKind;
import com.ibm.team.jfs.app.query.ast.Query;
import com.ibm.team.jfs.app.query.ast.Term;
import com.ibm.team.jfs.app.query.ast.Union;
import com.ibm.team.jfs.resource.internal.query.BaseResourceQueryModel;
import com.ibm.team.jfs.sdk.baseline.internal.nls.Messages;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Decodes the SCQL into internal variables
 */

public class BaselineRequestDecoder {

    /**
     * Parses requestParameter and fills the fields. Only dc:issued, dc:isPartOf, dc:format and
     * jazz:resourceContext terms are accepted, and any other property name rejects the whole
     * request. repositoryURL is the prefix stripped from URI values, and centralTime is both the
     * latest allowed issue time and the default one.
     */
    public BaselineRequestDecoder(String requestParameter, String repositoryURL, long centralTime) {
        this.requestParameter = requestParameter;
        
        QueryHelper qhelper = new QueryHelper();
        Query query = null;
        try {
            // Syntax errors from the parser are rethrown as IllegalArgumentException, so callers
            // handle a single exception type for any rejected request.
            query = qhelper.parseInputQueryUnencoded(requestParameter);
        } catch (InvalidQuerySyntax io) {
            throw new IllegalArgumentException(io.getMessage());
        }
        // A Union node is rejected, so the accepted terms can only be combined by conjunction.
        // Nodes that are neither Union nor Term are passed over without effect.
        for (Node node: query) {
            if (node instanceof Union) {
                throw new IllegalArgumentException(Messages.getClientString("BaselineRequest.parseErrorNodeIsUnion"));
            }
            
            if (node instanceof Term) {
                Term term = (Term)node;
                String propertyName = term.getPropertyName();
                
                if (propertyName.equals("dc:issued")) {
                    try {
                        String dateString = term.getValue();
                        // The first and last characters of the value, the delimiters around the
                        // literal, are dropped before the rest is parsed as an XSD date-time. A
                        // parse failure becomes an IllegalArgumentException carrying the parser's
                        // message.
                        Date timestamp = new Date(DateFormatterUtil.parseTimeXSD(dateString.substring(1, dateString.length()-1)).getTime());
                        long time = timestamp.getTime();
                        // A time later than centralTime is rejected, but a time exactly equal to
                        // it is accepted.
                        if (time > centralTime)
                            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("BaselineRequest.CannotBeIssuedInFuture"), term));
                        // The value is stored before the operator is checked. A non-Equal operator
                        // still throws, which abandons the whole object, so the stored value is
                        // never seen.
                        setDcIssued(new Timestamp(time));
                        if (term.getOperatorKind() != OperatorKind.Equal)
                            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("BaselineRequest.OnlyEqualOperatorIsSupported"), term));
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e.getMessage());
                    }
                    continue;
                }
                
                if (propertyName.equals("dc:isPartOf")) {
                    // The operator of the latest dc:isPartOf term is kept, while values from
                    // repeated terms accumulate in one list.
                    setDcIsPartOfOperator(term.getOperatorKind());
                    switch (term.getOperatorKind()) {
                      case Equal:
                      case NotEqual: {
                        String storageAreaName = term.getValue();
                        // For Equal and NotEqual the value must be wrapped in angle brackets.
                        // dequalifyURI then also requires the repository URL right after the
                        // opening bracket.
                        if (storageAreaName.startsWith("<") && storageAreaName.endsWith(">")) {
                            storageAreaName = dequalifyURI(storageAreaName, repositoryURL);
                            addDcIsPartOf(storageAreaName);
                        } else
                            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("BaselineRequest.InvalidStorageBasedURL1"), storageAreaName));
                      } break;
                      case In: {
                          List<String> values = term.getValues();
                          for (String storageAreaName : values) {
                              // The In branch checks only the closing bracket here. The opening
                              // position is then checked indirectly, because dequalifyURI looks
                              // for the repository URL starting at index 1.
                              if (!storageAreaName.endsWith(">"))
                                  throw new IllegalArgumentException(NLS.bind(Messages.getClientString("BaselineRequest.InvalidStorageBasedURL3"), storageAreaName));
                              storageAreaName = dequalifyURI(storageAreaName, repositoryURL);
                              addDcIsPartOf(storageAreaName);
                          }
                      } break;
                      default:
                          throw new IllegalArgumentException(NLS.bind(Messages.getClientString("BaselineRequest.UnsupportedOperatorForIsPartOf1"), term.getOperator()));
                    }
                    continue;
                }
                
                if (propertyName.equals("dc:format")) {
                    setDcFormatOperator(term.getOperatorKind());
                    switch (term.getOperatorKind()) {
                      case Equal:
                      case NotEqual: {
                        // Jazz Format
                        String format = term.getValue();
                        // The first and last characters are removed with no check of what they
                        // are. A value shorter than two characters makes substring throw
                        // StringIndexOutOfBoundsException rather than the usual
                        // IllegalArgumentException.
                        addDcFormat(format.substring(1, format.length()-1));
                      } break;
                      case In: {
                          List<String> values = term.getValues();
                          for (String format : values) {
                              addDcFormat(format.substring(1, format.length()-1));
                          }
                      } break;
                      default:
                          throw new IllegalArgumentException(NLS.bind(Messages.getClientString("BaselineRequest.UnsupportedOperatorForFormat1"), term.getOperator()));
                    }
                    continue;
                }
                
                // Follows the same pattern as dc:isPartOf, but dequalifyContextURI keeps one extra
                // leading character and maps the public context to its bare id.
                if (propertyName.equals("jazz:resourceContext")) {
                    setJazzResourceContextOperator(term.getOperatorKind());
                    switch (term.getOperatorKind()) {
                      case Equal:
                      case NotEqual: {
                        String context = term.getValue();
                        if (context.startsWith("<") && context.endsWith(">")) {
                            context = dequalifyContextURI(context, repositoryURL);
                            addJazzResourceContext(context);
                        } else
                            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("BaselineRequest.InvalidContextURL1"), context));
                      } break;
                      case In: {
                          List<String> values = term.getValues();
                          for (String context : values) {
                              // Unlike the dc:isPartOf In branch, both brackets are checked on
                              // every listed value.
                              if (!context.startsWith("<") || !context.endsWith(">"))
                                  throw new IllegalArgumentException(NLS.bind(Messages.getClientString("BaselineRequest.InvalidContextURL2"), context));
                              context = dequalifyContextURI(context, repositoryURL);
                              addJazzResourceContext(context);
                          }
                      } break;
                      default:
                          throw new IllegalArgumentException(NLS.bind(Messages.getClientString("BaselineRequest.UnsupportedOperator3"), term.getOperator()));
                    }
                    continue;
                }
                throw new IllegalArgumentException(Messages.getClientString("BaselineRequest.UnsupportedRequestParameter"));

            }
        }
                
       // If dcIssued is not specified, default to the central time.
        if (getDcIssued() == null) {
            // After construction dcIssued is never null. The first slot of queryArguments() is
            // therefore filled, matching the created-date placeholder that query() always adds.
            setDcIssued(new Timestamp(centralTime));
        }
    }
    
    /**
     * The list is created lazily. A null list means the property was absent, which query(),
     * queryArguments() and queryCacheKey() test for.
     */
    public void addDcFormat(String dcFormat) {
        if (dcFormats == null)
            dcFormats = new ArrayList<String>(3);
        dcFormats.add(dcFormat);
    }

    public void addDcIsPartOf(String dcIsPartOf) {
        if (dcIsPartOfs == null)
            dcIsPartOfs = new ArrayList<String>(3);
        dcIsPartOfs.add(dcIsPartOf);
    }

    public void addJazzResourceContext(String jazzResourceContext) {
        if (jazzResourceContexts == null)
            jazzResourceContexts = new ArrayList<String>(3);
        jazzResourceContexts.add(jazzResourceContext);
    }
    
    /**
     * Given a complete context URL, returns the part following the repository URL,
     * or the public context id.
     * @param completeContextURL - the complete context url, enclosed in &lt; and &gt;
     * @param repositoryURL - the absolute url of the server 
     *
     * @return the dequalified context
     */
    private String dequalifyContextURI(String completeContextURL, String repositoryURL) {
        // startsWith at offset 1 skips the opening '<' so the repository URL is compared right
        // after it. A mismatch throws with both URLs in the message.
        if (!completeContextURL.startsWith(repositoryURL, 1)) {
            throw new IllegalArgumentException(NLS.bind(Messages.getServerString("BaselineRequest.ContextURLMustBePrefixedByRepoURL"), completeContextURL, repositoryURL)); //$NON-NLS-1$
        }
        int repoURLlength = repositoryURL.length();
        // The public context is recognised by total length ('<' + repository URL + id + '>') and
        // by the id starting right after the repository URL. With repository "abc/",
        // "<abc/_PUBLIC_CONTEXT>" is 21 characters and yields "_PUBLIC_CONTEXT".
        if (completeContextURL.length() == repoURLlength + 2 + "_PUBLIC_CONTEXT".length() && //the length fits the public context
                completeContextURL.startsWith("_PUBLIC_CONTEXT", repoURLlength+1))  //and the id matches the public context
            return "_PUBLIC_CONTEXT";               
        // The substring starts at repoURLlength, not repoURLlength+1, so the repository URL's last
        // character is kept. With repository "abc/", "<abc/ctx>" gives substring(4, 8) = "/ctx",
        // and the closing '>' is dropped.
        return completeContextURL.substring(repoURLlength, completeContextURL.length()-1);
    }
    
    /**
     * Same prefix check as dequalifyContextURI, but it strips the whole '<' + repository URL. With
     * repository "abc/", "<abc/ctx>" gives substring(5, 8) = "ctx".
     */
    private String dequalifyURI(String completeURL, String repositoryURL) {
        if (!completeURL.startsWith(repositoryURL, 1)) {
            throw new IllegalArgumentException(NLS.bind(Messages.getServerString("BaselineRequest.URLMustBePrefixedByRepoURL"), completeURL, repositoryURL)); //$NON-NLS-1$
        }
        int repoURLlength = repositoryURL.length();
        // 1 for the < 
        return completeURL.substring(repoURLlength+1, completeURL.length()-1);
    }
    
    public OperatorKind getDcFormatOperator() {
        return dcFormatOperator;
    }
    public List<String> getDcFormats() {
        return dcFormats;
    }
    public OperatorKind getDcIsPartOfOperator() {
        return dcIsPartOfOperator;
    }
    public List<String> getDcIsPartOfs() {
        return dcIsPartOfs;
    }
    public Date getDcIssued() {
        return dcIssued;
    }
    
    public OperatorKind getJazzReferenceContextOperator() {
        return jazzResourceContextOperator;
    }

    public List<String> getJazzReferenceContexts() {
        return jazzResourceContexts;
    }

    /**
     * Builds the filter with placeholder arguments only, and the values themselves come from
     * queryArguments(). Each newStringArg/newDateTimeArg call takes the next positional slot, so
     * the order of the calls below must match the order in which that array is filled.
     */
    public IItemQuery query() {
        BaseResourceQueryModel.ResourceQueryModel resourceQueryModel = BaseResourceQueryModel.ResourceQueryModel.ROOT;        
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(resourceQueryModel);
        
        // filter is non-null from here on, so each later "filter == null" test takes the _and
        // branch.
        IPredicate filter = resourceQueryModel.created()._ltOrEq(itemQuery.newDateTimeArg());
                
        if (dcIsPartOfs != null) {
            IPredicate predicate2 = null;
            switch (dcIsPartOfOperator) {
              case Equal: {
                // The like/eq pair matches locations below the value (argument value + "/%") and
                // the location itself. Its order, like first and then eq, matches the two entries
                // queryArguments() adds per value.
                predicate2 = resourceQueryModel.uri()._like(itemQuery.newStringArg()).
                    _or(resourceQueryModel.uri()._eq(itemQuery.newStringArg()));
              } break;
              case NotEqual: {
                  predicate2 = resourceQueryModel.uri()._like(itemQuery.newStringArg()).
                      _or(resourceQueryModel.uri()._eq(itemQuery.newStringArg()))._not();
              } break;
              case In: {
                  int max = dcIsPartOfs.size();
                  // Adds one like/eq pair per listed value, ORed together. For two values this
                  // creates four string placeholders, which is 2 * size as counted in
                  // queryArguments().
                  for (int i = 0; i < max; i++) {
                      IPredicate part = resourceQueryModel.uri()._like(itemQuery.newStringArg()).
                          _or(resourceQueryModel.uri()._eq(itemQuery.newStringArg()));
                      predicate2 = (predicate2 == null) ? part : predicate2._or(part);
                  }
              } break;
              default:
                  throw new IllegalArgumentException(NLS.bind(Messages.getServerString("BaselineRequest.UnsupportedOperatorForFormat2"), dcFormatOperator));
            }
            filter = (filter == null) ? predicate2 : filter._and(predicate2);
        } else {
            // Without dc:isPartOf, restrict to storage resources
            filter = filter._and(resourceQueryModel.uri()._like("storage/%"));
        }
        if (dcFormats != null) {
            IPredicate predicate1 = null;
            switch (dcFormatOperator) {
            case Equal: {
                // Equal and NotEqual create one placeholder, which is filled from the first entry
                // of dcFormats.
                predicate1 =  resourceQueryModel.contentType()._eq(itemQuery.newStringArg());
            } break;
            case NotEqual: {
                predicate1 =  resourceQueryModel.contentType()._notEq(itemQuery.newStringArg());
            } break;
            case In: {
                  int max = dcFormats.size();
                  // In ORs one equality per format, giving one placeholder per list entry.
                  for (int i = 0; i < max; i++) {
                      IPredicate part = resourceQueryModel.contentType()._eq(itemQuery.newStringArg());
                      predicate1 = (predicate1 == null) ? part : predicate1._or(part);
                  }
            } break;
            default:
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("BaselineRequest.UnsupportedOperatorForFormat3"), dcFormatOperator));
            }
            filter = (filter == null) ? predicate1 : filter._and(predicate1);
        }
        
        if (jazzResourceContexts != null) {
            IPredicate predicate0 = null;
           // Context predicates follow the same shape as the format ones but test contextUri, and
           // they come last in the placeholder order.
           switch (jazzResourceContextOperator) {
                case Equal: {
                    predicate0 =resourceQueryModel.contextUri()._eq(itemQuery.newStringArg());
                } break;
                case NotEqual: {
                    predicate0 =resourceQueryModel.contextUri()._notEq(itemQuery.newStringArg());
                } break;
                case In: {
                      int max = jazzResourceContexts.size();
                      for (int i = 0; i < max; i++) {
                          IPredicate part = resourceQueryModel.contextUri()._eq(itemQuery.newStringArg());
                          predicate0 = (predicate0 == null) ? part : predicate0._or(part);
                      }
                } break;
                default:
                    throw new IllegalArgumentException(NLS.bind(Messages.getServerString("BaselineRequest.UnsupportedOperator1"), jazzResourceContextOperator));
            }
            filter = (filter == null) ? predicate0 : filter._and(predicate0);
        } 
        
        itemQuery.filter(filter);
        // Results are sorted by URI ascending, so callers get a stable order.
        itemQuery.orderByAsc(resourceQueryModel.uri());
        return itemQuery;
    }
    /**
     * The array length is computed up front from the same null checks and sizes that decide the
     * placeholders. For example, issued plus dc:isPartOf In with two values plus one format gives
     * 1 + 4 + 1 = 6 slots.
     */
    public Object[] queryArguments() {
        Object[] arreturn = new Object[(dcIssued == null ? 0 : 1) +
                                       ((dcIsPartOfs == null )? 0 : (2 * dcIsPartOfs.size())) +
                                       ((dcFormats == null) ? 0 : dcFormats.size()) +
                                       ((jazzResourceContexts == null) ? 0 : jazzResourceContexts.size())];
        int counter = 0;
        if (dcIssued != null) {
            arreturn[counter++] = dcIssued;
        }
        
        if (dcIsPartOfs != null) {
            for (String str :dcIsPartOfs) {
                // The child pattern goes before the exact value, matching the like-then-eq order
                // in query().
                arreturn[counter++] =  str + "/%";  //Include children locations
                arreturn[counter++] = str; //Include the top level location itself
            }
        }
        if (dcFormats != null) {
            for (String  dcFormat: dcFormats)
                arreturn[counter++] = dcFormat; 
        }
        
        if (jazzResourceContexts != null) {
            for (String str: jazzResourceContexts) 
                arreturn[counter++] = str; 
        }
        return arreturn;      
    }
    
    /**
     * The key records which properties are present, their operators, and the list size for In, but
     * never the values. Requests that differ only in values therefore share a key, since the
     * values travel in queryArguments(). Two dc:isPartOf In values append "[dcIsPartOf:" +
     * operator + "2]".
     */
    public String queryCacheKey() {
        StringBuilder buffer = new StringBuilder("BaselineRequest");
        if (dcIssued != null)
            buffer.append("[dcIssued:Equal]");
        if (dcIsPartOfs != null)
            switch (dcIsPartOfOperator) {
                case Equal:
                case NotEqual:
                    // Equal and NotEqual omit the size, because query() makes a fixed number of
                    // placeholders for them.
                    buffer.append("[dcIsPartOf:").append(dcIsPartOfOperator).append(']');
                        break;
                case In:
                    buffer.append("[dcIsPartOf:").append(dcIsPartOfOperator).append(dcIsPartOfs.size()).append(']');
                        break;
                default:
                    throw new IllegalArgumentException(NLS.bind(Messages.getServerString("BaselineRequest.UnsupportedOperatorForIsPartOf2"), dcIsPartOfOperator));
            }
        if (dcFormats != null) {
            switch (dcFormatOperator) {
                case Equal:
                case NotEqual:
                    buffer.append("[dcFormat:").append(dcFormatOperator).append(']');
                    break;
                case In:
                    buffer.append("[dcFormat:").append(dcFormatOperator).append(dcFormats.size()).append(']');
                    break;
                default:
                    throw new IllegalArgumentException(NLS.bind(Messages.getServerString("BaselineRequest.UnsupportedOperatorForFormat4"), dcFormatOperator));
            }
        }
        if (jazzResourceContexts != null) {
            switch (jazzResourceContextOperator) {
                case Equal:
                case NotEqual:
                    buffer.append("[jazzResourceContext:").append(jazzResourceContextOperator).append(']');
                    break;
                case In:
                    buffer.append("[jazzResourceContext:").append(jazzResourceContextOperator).append(jazzResourceContexts.size()).append(']');
                    break;
                default:
                    throw new IllegalArgumentException(NLS.bind(Messages.getServerString("BaselineRequest.UnsupportedOperator2"), jazzResourceContextOperator));
            }
        }        
        return buffer.toString();
    }
    
    /**
     * Returns the unparsed string given to the constructor.
     */
    public String requestParameter() {
        return requestParameter;
    }

    public void setDcFormatOperator(OperatorKind dcFormatOperator) {
        this.dcFormatOperator = dcFormatOperator;
    }

    public void setDcIsPartOfOperator(OperatorKind dcIsPartOfOperator) {
        this.dcIsPartOfOperator = dcIsPartOfOperator;
    }

    public void setDcIssued(Date issued) {
        this.dcIssued = issued;
    }

    public void setJazzResourceContextOperator(
            OperatorKind jazzResourceContextOperator) {
        this.jazzResourceContextOperator = jazzResourceContextOperator;
    }
    
    /**
     * Replaces the whole context list but leaves its operator unchanged, so both affect the next
     * calls to query(), queryArguments() and queryCacheKey().
     */
    public void setJazzResourceContexts(List<String> jazzResourceContexts) {
        this.jazzResourceContexts = jazzResourceContexts;
    }
    
    /**
     * Absent properties appear here as "null" for both the operator and the list.
     */
    public String toString () {
        StringBuilder buffer = new StringBuilder(40);
        buffer.append("BaselineRequest: request=").append(requestParameter); //$NON-NLS-1$
        buffer.append("\n-dc:issued-Equal").append(":[").append(dcIssued).append("]");     //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("\n-dc:isPartOf-").append(dcIsPartOfOperator).append(":[").append(dcIsPartOfs).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("\n-dc:format-").append(dcFormatOperator).append(":[").append(dcFormats).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("\n-jazz:resourceContext-").append(jazzResourceContextOperator).append(":[").append(jazzResourceContexts).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
        return buffer.toString();
    }
    /**
     * A null list means the property was not in the request. The query, argument and cache-key
     * methods all branch on this.
     */
    private List<String> dcIsPartOfs;
    /**
     * Holds the operator of the last dc:isPartOf term parsed. It is read only when dcIsPartOfs is
     * non-null.
     */
    private OperatorKind dcIsPartOfOperator;
    private List<String> dcFormats;
    private OperatorKind dcFormatOperator;
    private List<String> jazzResourceContexts;
    private OperatorKind jazzResourceContextOperator;
    /**
     * Set by the constructor either from a dc:issued term or from centralTime. It fills the first
     * query argument.
     */
    private Date dcIssued;


    /**
     * Kept only for requestParameter() and toString(), and never re-read by the query methods.
     */
    private String requestParameter;
}
