package com.ibm.team.jfs.baseline.service.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.jfs.app.query.QueryHelper;
import com.ibm.team.jfs.app.query.ast.Node;
import com.ibm.team.jfs.app.query.ast.OperatorKind;
import com.ibm.team.jfs.app.query.ast.Query;
import com.ibm.team.jfs.app.query.ast.Term;
import com.ibm.team.jfs.app.query.ast.Union;
import com.ibm.team.jfs.baseline.service.internal.nls.Messages;
import com.ibm.team.jfs.resource.internal.query.BaseResourceQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents a baseline request.
 * <p>
 * A baseline request has the following properties:
 *	<ul>
 * 	<li>dc:issued - optional, defaults to the central time
 * 	<li>dc:isPartOf - optional
 * 	<li>dc:format - optional
 * 	<li>jazz:resourceContext - optional
 * </ul>
 * <ul>
 *	<li>The dc:issued is a DateTime value
 *	<li>A dc:isPartOf is a storage based URL
 *  <li>The dc:format is a content type
 * 	<li>The jazz:resourceContext is a context URL
 * </ul>
 */
public class HttpBaselineRequest
{
	private String requestParameter;

	// dc:issued:DateTime
	private Timestamp dcIssued;

	// dc:isPartOf: operator and list of URLs
	private OperatorKind dcIsPartOfOperator;
	private List<String> dcIsPartOfs;

	// dc:format: operator and list of content types
	private OperatorKind dcFormatOperator;
	private List<String> dcFormats;

	// jazz:resourceContext: operator and list of contexts
	private OperatorKind jazzResourceContextOperator;
	private List<String> jazzResourceContexts;

	/**
	 * Creates a baseline from the specified request parameter.
	 * @param requestParam
	 * @param repositoryURL
	 * @param centralTime
	 */
	public HttpBaselineRequest(String requestParam, String repositoryURL, long centralTime)
			throws JfsHttpException
	{
		/* Supported terms are dc:issued, dc:isPartOf, dc:format and jazz:resourceContext.
		 * dc:issued only supports the operator = and the date MUST be an XSD dateTime.
		 * dc:isPartOf and jazz:resourceContext values are fully qualified URLs enclosed in '<' and '>',
		 * 	e.g. '<http://<some-server>:<some-port>/<some-context>/foo/bar>'; the repository URL
		 * 	prefix is removed before the value is stored.
		 */
		this.requestParameter = requestParam;
		QueryHelper qhelper = new QueryHelper();
		Query query = null;
		try
		{
			query = qhelper.parseInputQueryUnencoded(requestParam);
		}
		catch (InvalidQuerySyntax e)
		{
			throw new HttpBadRequestException(e.getMessage());
		}
		// Only top-level Term nodes are read, so the request must be a plain conjunction of terms;
		// anything that is neither a Union nor a Term is skipped.
		for (Node node : query)
		{
			// Alternatives are rejected because every term is merged into one AND-ed filter in
			// query().
			if (node instanceof Union)
			{
				throw new HttpBadRequestException(Messages
						.getClientString("BaselineRequest.parseErrorNodeIsUnion")); //$NON-NLS-1$				
			}
			if (node instanceof Term)
			{
				Term term = (Term) node;

				String propertyName = term.getPropertyName();

				if (propertyName.equals("dc:issued")) //$NON-NLS-1$
				{
					try
					{
						String dateString = term.getValue();
						// The first and last characters of the value are dropped before XSD
						// parsing, so the date must arrive wrapped in a one-character delimiter on
						// each side.
						Date timestamp = new Date(DateFormatterUtil.parseTimeXSD(dateString.substring(
								1, dateString.length() - 1)).getTime());

						long time = timestamp.getTime();
						// A baseline may not be issued after the server's central time; equal to
						// it is accepted.
						if (time > centralTime)
							throw new HttpBadRequestException(NLS.bind(Messages
									.getClientString("BaselineRequest.CannotBeIssuedInFuture"), //$NON-NLS-1$
									term));

						setDcIssued(new Timestamp(time));

						// The operator is checked only after the timestamp is stored, but the
						// exception discards the half-built request, so the stored value is never
						// seen.
						if (term.getOperatorKind() != OperatorKind.Equal)
							throw new HttpBadRequestException(NLS.bind(Messages
									.getClientString("BaselineRequest.OnlyEqualOperatorIsSupported"), //$NON-NLS-1$
									term));
					}
					catch (ParseException e)
					{
						throw new HttpBadRequestException(e.getMessage());
					}
				}
				else if (propertyName.equals("dc:isPartOf")) //$NON-NLS-1$
				{
					// Only dc:isPartOf == fully-qualified storage URL and dc:isPartOf in ( URL, URL , URL ) is supported
					setDcIsPartOfOperator(term.getOperatorKind());
					// Each dc:isPartOf term overwrites the operator, while the values from
					// repeated terms keep adding to the same list.
					switch (term.getOperatorKind())
					{
						case Equal:
						case NotEqual:
							String storageAreaName = term.getValue();
							if (storageAreaName.startsWith("<") && storageAreaName.endsWith(">")) //$NON-NLS-1$ //$NON-NLS-2$
								;
							else
								throw new HttpBadRequestException(NLS.bind(Messages
										.getClientString("BaselineRequest.InvalidStorageBasedURL1"), //$NON-NLS-1$
										storageAreaName));
							// This turns '<' + repositoryURL + path + '>' into the bare path,
							// which queryArguments() later matches as a prefix and as an exact
							// URI.
							storageAreaName = dequalifyURI(storageAreaName, repositoryURL);
							addDcIsPartOf(storageAreaName);
							break;
						case In:
							// value(s) are 'fully-qualified URL', e.g. '<URL>' for single value or
							// '<URL>,<URL>,...' for multiple values all of which must be storage 
							// based path
							for (String storageAreaName2 : term.getValues())
							{
								if (storageAreaName2.endsWith(">")) //$NON-NLS-1$
									;
								else
									throw new HttpBadRequestException(
											NLS
													.bind(
															Messages
																	.getClientString("BaselineRequest.InvalidStorageBasedURL3"), //$NON-NLS-1$
															storageAreaName2));
								storageAreaName2 = dequalifyURI(storageAreaName2, repositoryURL);
								addDcIsPartOf(storageAreaName2);
							}
							break;
						default:
							throw new HttpBadRequestException(
									NLS.bind(Messages.getClientString("BaselineRequest.UnsupportedOperatorForIsPartOf1"), term.getOperator())); //$NON-NLS-1$
					}
				}
				else if (propertyName.equals("dc:format")) //$NON-NLS-1$
				{
					setDcFormatOperator(term.getOperatorKind());
					switch (term.getOperatorKind())
					{
						case Equal:
						case NotEqual:
							String format = term.getValue();
							// remove the '"' quotes
							addDcFormat(format.substring(1, format.length() - 1));
							break;
						case In:
							for (String format2 : term.getValues())
							{
								// remove the '"' quotes
								addDcFormat(format2.substring(1, format2.length() - 1));
							}
							break;
						default:
							throw new HttpBadRequestException(NLS.bind(Messages
									.getClientString("BaselineRequest.UnsupportedOperatorForFormat1"), //$NON-NLS-1$
									term.getOperator()));
					}
				}
				else if (propertyName.equals("jazz:resourceContext")) //$NON-NLS-1$
				{
					// jazz:resourceContext
					setJazzResourceContextOperator(term.getOperatorKind());
					switch (term.getOperatorKind())
					{
						case Equal:
						case NotEqual:
							String context = term.getValue();
							if (context.startsWith("<") && context.endsWith(">")) //$NON-NLS-1$ //$NON-NLS-2$
								;
							else
								throw new HttpBadRequestException(NLS.bind(Messages
										.getClientString("BaselineRequest.InvalidContextURL1"), //$NON-NLS-1$
										context));
							context = dequalifyContextURI(context, repositoryURL);
							addJazzResourceContext(context);
							break;
						case In:
							for (String context2 : term.getValues())
							{
								if (context2.startsWith("<") && context2.endsWith(">")) //$NON-NLS-1$ //$NON-NLS-2$
									;
								else
									throw new HttpBadRequestException(NLS.bind(Messages
											.getClientString("BaselineRequest.InvalidContextURL2"), //$NON-NLS-1$
											context2));
								context2 = dequalifyContextURI(context2, repositoryURL);
								addJazzResourceContext(context2);
							}
							break;
						default:
							throw new HttpBadRequestException(NLS.bind(Messages
									.getClientString("BaselineRequest.UnsupportedOperator3"), //$NON-NLS-1$
									term.getOperator()));
					}
				}
				else
				{
					// if not one of the above then don't support, reject query
					throw new HttpBadRequestException(Messages
							.getClientString("BaselineRequest.UnsupportedRequestParameter")); //$NON-NLS-1$
				}
			}
		}
		// This guarantees dcIssued is non-null after construction, so queryArguments() always puts
		// the timestamp in the first slot.
		if ( getDcIssued() == null )
			setDcIssued(new Timestamp(centralTime));
	}

	/**
	 * @param dcFormat
	 */
	public void addDcFormat (String dcFormat)
	{
		// The list stays null until the first value, and query() and queryArguments() read null as
		// "property absent".
		if (dcFormats == null)
			dcFormats = new ArrayList<String>(3);
		dcFormats.add(dcFormat);
	}

	/**
	 * @param dcIsPartOf
	 */
	public void addDcIsPartOf (String dcIsPartOf)
	{
		if (dcIsPartOfs == null)
			dcIsPartOfs = new ArrayList<String>(3);
		dcIsPartOfs.add(dcIsPartOf);
	}

	/**
	 * Add a jazz:resourceContext.
	 * @param jazzResourceContext
	 */
	public void addJazzResourceContext (String jazzResourceContext)
	{
		if (jazzResourceContexts == null)
			jazzResourceContexts = new ArrayList<String>(3);
		jazzResourceContexts.add(jazzResourceContext);
	}

	/**
	 * Converts a local context URI into a repository-relative URI.
	 */
	private String dequalifyContextURI (String completeContextURL, String repositoryURL)
			throws JfsHttpException
	{
		// The offset of 1 skips the leading '<', so the repository URL must follow it directly.
		if (completeContextURL.startsWith(repositoryURL, 1))
			; // found a match
		else
			throw new HttpBadRequestException(NLS.bind(Messages
					.getServerString("BaselineRequest.ContextURLMustBePrefixedByRepoURL"), //$NON-NLS-1$
					completeContextURL, repositoryURL));
		int repoURLlength = repositoryURL.length();
		// The length test means the value is exactly '<' + repositoryURL + "_PUBLIC_CONTEXT" +
		// '>', and it maps to the bare token.
		if (completeContextURL.length() == repoURLlength + 2
				+ "_PUBLIC_CONTEXT".length() //$NON-NLS-1$
				&& completeContextURL.startsWith("_PUBLIC_CONTEXT", //$NON-NLS-1$
						repoURLlength + 1))
			return "_PUBLIC_CONTEXT"; //$NON-NLS-1$
		// The result starts at index repoURLlength, so it keeps the last character of the
		// repository URL and drops only the closing '>'.
		return completeContextURL.substring(repoURLlength, completeContextURL.length() - 1);
	}

	/**
	 * Converts a local URI into a repository-relative URI.
	 */
	private String dequalifyURI (String completeURL, String repositoryURL)
			throws JfsHttpException
	{
		if (completeURL.startsWith(repositoryURL, 1))
			; // found a match
		else
			throw new HttpBadRequestException(NLS.bind(Messages
					.getServerString("BaselineRequest.URLMustBePrefixedByRepoURL"), //$NON-NLS-1$
					completeURL, repositoryURL));
		int repoURLlength = repositoryURL.length();
		return completeURL.substring(repoURLlength + 1, completeURL.length() - 1);
	}

	/**
	 * Getter
	 */
	public OperatorKind getDcFormatOperator ()
	{
		return dcFormatOperator;
	}

	/**
	 * Getter
	 */
	public List<String> getDcFormats ()
	{
		return dcFormats;
	}

	/**
	 * Getter
	 */
	public OperatorKind getDcIsPartOfOperator ()
	{
		return dcIsPartOfOperator;
	}

	/**
	 * Getter
	 */
	public List<String> getDcIsPartOfs ()
	{
		return dcIsPartOfs;
	}

	/**
	 * Getter
	 */
	public Timestamp getDcIssued ()
	{
		return dcIssued;
	}

	/**
	 * Getter
	 */
	public OperatorKind getJazzReferenceContextOperator ()
	{
		return jazzResourceContextOperator;
	}

	/**
	 * Getter
	 */
	public List<String> getJazzReferenceContexts ()
	{
		return jazzResourceContexts;
	}

	/**
	 * Creates a new query based on the properties in this object.
	 */
	public IItemQuery query () throws JfsHttpException
	{
		BaseResourceQueryModel.ResourceQueryModel resourceQueryModel = BaseResourceQueryModel.ResourceQueryModel.ROOT;
		IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(resourceQueryModel);

		// dc:issued
		IPredicate filter = resourceQueryModel.created()._ltOrEq(itemQuery.newDateTimeArg());

		// dc:isPartOf
		if (dcIsPartOfs != null)
		{
			IPredicate predicateDcIsPartOfs = null;
			switch (dcIsPartOfOperator)
			{
				case Equal:
					// The LIKE argument is created before the EQ one. queryArguments() relies on
					// this and supplies "path/%" and then "path", so the predicate matches both
					// the item and everything below it.
					predicateDcIsPartOfs = resourceQueryModel.uri()._like(
							itemQuery.newStringArg())._or(
							resourceQueryModel.uri()._eq(itemQuery.newStringArg()));
					break;
				case NotEqual:
					predicateDcIsPartOfs = resourceQueryModel.uri()._like(
							itemQuery.newStringArg())._or(
							resourceQueryModel.uri()._eq(itemQuery.newStringArg()))._not();
					break;
				case In:
					// Each entry adds one LIKE/EQ pair, in list order, to an OR chain; this
					// mirrors the loop in queryArguments().
					int max = dcIsPartOfs.size();
					for (int i = 0; i < max; i++)
					{
						IPredicate predicate2 = resourceQueryModel.uri()._like(
								itemQuery.newStringArg())._or(
								resourceQueryModel.uri()._eq(itemQuery.newStringArg()));
						predicateDcIsPartOfs = predicateDcIsPartOfs == null ? predicate2
								: predicateDcIsPartOfs._or(predicate2);
					}
					break;
				default:
					throw new HttpBadRequestException(NLS.bind(Messages
							.getServerString("BaselineRequest.UnsupportedOperatorForFormat2"), //$NON-NLS-1$
							dcFormatOperator));
			}
			filter = filter == null ? predicateDcIsPartOfs : filter._and(predicateDcIsPartOfs);
		}
		else
		{
			// without dc:isPartOf, restrict to storage based resources
			IPredicate predicateDcIsPartOf = resourceQueryModel.uri()._like("storage/%"); //$NON-NLS-1$
			filter = filter == null ? predicateDcIsPartOf : filter._and(predicateDcIsPartOf);
		}

		// dc:format
		if (dcFormats != null)
		{
			IPredicate predicateDcFormats = null;
			switch (dcFormatOperator)
			{
				case Equal:
					predicateDcFormats = resourceQueryModel.contentType()._eq(
							itemQuery.newStringArg());
					break;
				case NotEqual:
					predicateDcFormats = resourceQueryModel.contentType()._notEq(
							itemQuery.newStringArg());
					break;
				case In:
					// One EQ argument per format, OR-ed in list order.
					int max = dcFormats.size();
					for (int i = 0; i < max; i++)
					{
						IPredicate predicate2 = resourceQueryModel.contentType()._eq(
								itemQuery.newStringArg());
						predicateDcFormats = predicateDcFormats == null ? predicate2
								: predicateDcFormats._or(predicate2);
					}
					break;
				default:
					throw new HttpBadRequestException(NLS.bind(Messages
							.getServerString("BaselineRequest.UnsupportedOperatorForFormat3"), //$NON-NLS-1$
							dcFormatOperator));
			}
			filter = filter == null ? predicateDcFormats : filter._and(predicateDcFormats);
		}

		// jazz:resourceContext
		if (jazzResourceContexts != null)
		{
			IPredicate predicateJazzResourceContexts = null;
			switch (jazzResourceContextOperator)
			{
				case Equal:
					predicateJazzResourceContexts = resourceQueryModel.contextUri()._eq(
							itemQuery.newStringArg());
					break;
				case NotEqual:
					predicateJazzResourceContexts = resourceQueryModel.contextUri()._notEq(
							itemQuery.newStringArg());
					break;
				case In:
					int max = jazzResourceContexts.size();
					for (int i = 0; i < max; i++)
					{
						IPredicate predicate2 = resourceQueryModel.contextUri()._eq(
								itemQuery.newStringArg());
						predicateJazzResourceContexts = predicateJazzResourceContexts == null ? predicate2
								: predicateJazzResourceContexts._or(predicate2);
					}
					break;
				default:
					throw new HttpBadRequestException(NLS.bind(Messages
							.getServerString("BaselineRequest.UnsupportedOperator1"), //$NON-NLS-1$
							jazzResourceContextOperator));
			}
			filter = filter == null ? predicateJazzResourceContexts : filter
					._and(predicateJazzResourceContexts);
		}

		itemQuery.filter(filter);
		// Ordering by modification time keeps the result order stable for a given set of
		// arguments.
		itemQuery.orderByAsc(resourceQueryModel.modified());
		return itemQuery;
	}

	/**
	 * Returns an array of query arguments for use in query.
	 */
	public Object[] queryArguments ()
	{
		// The length must equal the number of arguments query() creates: 1 for dc:issued, 2 per
		// isPartOf, and 1 per format and per context. For example, 2 isPartOfs, 1 format and no
		// contexts give 1 + 4 + 1 = 6.
		int length = (dcIssued == null ? 0 : 1) + (dcIsPartOfs == null ? 0 : 2 * dcIsPartOfs.size())
				+ (dcFormats == null ? 0 : dcFormats.size())
				+ (jazzResourceContexts == null ? 0 : jazzResourceContexts.size());

		// Slots are filled in the same order query() creates its arguments. Reordering either
		// method misaligns the bound values.
		int i = 0;
		Object[] arguments = new Object[length];

		// dc:issued
		if (dcIssued != null)
			arguments[i++] = dcIssued;

		// dc:isPartOf
		// Always place the like predicate before the eq predicate.
		if (dcIsPartOfs != null)
		{
			for (String dcIsPartOf : dcIsPartOfs)
			{
				// With "storage/a", this slot holds "storage/a/%" for the LIKE and the next holds
				// "storage/a" for the EQ.
				arguments[i++] = dcIsPartOf + "/%"; //$NON-NLS-1$
				arguments[i++] = dcIsPartOf;
			}
		}

		// dc:format
		if (dcFormats != null)
		{
			for (String dcFormat : dcFormats)
			{
				arguments[i++] = dcFormat;
			}
		}

		// jazz:resourceContext
		if (jazzResourceContexts != null)
		{
			for (String jazzReferenceContext : jazzResourceContexts)
			{
				arguments[i++] = jazzReferenceContext;
			}
		}

		return arguments;
	}

	/**
	 * Returns a key for this object. The key is independent of the query parameter (URI)
	 * values. If two cache keys of baselines are the same, then the cached baseline
	 * can be used for either.
	 */
	public String queryCacheKey () throws JfsHttpException
	{
		// The key records which properties are present, each operator, and the value count for In,
		// but never the values. Two requests with the same key build the same query shape and
		// differ only in their arguments.
		StringBuilder buffer = new StringBuilder("BaselineRequest"); //$NON-NLS-1$

		// dc:issued
		if (dcIssued != null)
			buffer.append("[dcIssued:Equal]"); //$NON-NLS-1$

		// dc:isPartOf
		if (dcIsPartOfs != null)
		{
			switch (dcIsPartOfOperator)
			{
				case Equal:
				case NotEqual:
					buffer.append("[dcIsPartOf:").append(dcIsPartOfOperator).append(']'); //$NON-NLS-1$
					break;
				case In:
					// The count is needed because the number of OR-ed predicates for In depends on
					// the list size.
					buffer.append("[dcIsPartOf:").append(dcIsPartOfOperator).append(dcIsPartOfs.size()).append(']'); //$NON-NLS-1$
					break;
				default:
					throw new HttpBadRequestException(NLS.bind(Messages
							.getServerString("BaselineRequest.UnsupportedOperatorForIsPartOf2"), //$NON-NLS-1$
							dcIsPartOfOperator));
			}
		}

		// dc:format
		if (dcFormats != null)
		{
			switch (dcFormatOperator)
			{
				case Equal:
				case NotEqual:
					buffer.append("[dcFormat:").append(dcFormatOperator).append(']'); //$NON-NLS-1$
					break;
				case In:
					buffer.append("[dcFormat:").append(dcFormatOperator).append(dcFormats.size()).append(']'); //$NON-NLS-1$
					break;
				default:
					throw new HttpBadRequestException(NLS.bind(Messages
							.getServerString("BaselineRequest.UnsupportedOperatorForFormat4"), //$NON-NLS-1$
							dcFormatOperator));
			}
		}

		// jazz:resourceContext
		if (jazzResourceContexts != null)
		{
			switch (jazzResourceContextOperator)
			{
				case Equal:
				case NotEqual:
					buffer.append("[jazzResourceContext:").append(jazzResourceContextOperator) //$NON-NLS-1$
							.append(']');
					break;
				case In:
					buffer.append("[jazzResourceContext:").append(jazzResourceContextOperator) //$NON-NLS-1$
							.append(jazzResourceContexts.size())
							.append(']');
					break;
				default:
					throw new HttpBadRequestException(NLS.bind(Messages
							.getServerString("BaselineRequest.UnsupportedOperator2"), //$NON-NLS-1$
							jazzResourceContextOperator));
			}
		}

		return buffer.toString();
	}

	/**
	 * Returns the original request parameter.
	 */
	public String requestParameter ()
	{
		return requestParameter;
	}

	/**
	 * Setter
	 */
	public void setDcFormatOperator (OperatorKind dcFormatOperator)
	{
		this.dcFormatOperator = dcFormatOperator;
	}

	/**
	 * Setter
	 */
	public void setDcIsPartOfOperator (OperatorKind dcIsPartOfOperator)
	{
		this.dcIsPartOfOperator = dcIsPartOfOperator;
	}

	/**
	 * Setter
	 * @param issued
	 */
	public void setDcIssued (Timestamp issued)
	{
		this.dcIssued = issued;
	}

	/**
	 * Setter
	 */
	public void setJazzResourceContextOperator (OperatorKind jazzResourceContextOperator)
	{
		this.jazzResourceContextOperator = jazzResourceContextOperator;
	}

	/**
	 * Setter
	 */
	public void setJazzResourceContexts (List<String> jazzResourceContexts)
	{
		// This replaces the list and leaves the operator unchanged, so the caller must keep both
		// consistent for query().
		this.jazzResourceContexts = jazzResourceContexts;
	}

	/**
	 * Returns this object as a string.
	 */
	@Override
	public String toString ()
	{
		StringBuilder buffer = new StringBuilder(40);
		buffer.append("BaselineRequest: request=").append(requestParameter); //$NON-NLS-1$
		buffer.append("\n-dc:issued-Equal").append(":[").append(dcIssued).append("]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buffer.append("\n-dc:isPartOf-").append(dcIsPartOfOperator).append(":[").append( //$NON-NLS-1$ //$NON-NLS-2$
				dcIsPartOfs).append("]"); //$NON-NLS-1$
		buffer.append("\n-dc:format-").append(dcFormatOperator).append(":[").append(dcFormats).append( //$NON-NLS-1$ //$NON-NLS-2$
				"]"); //$NON-NLS-1$
		buffer.append("\n-jazz:resourceContext-").append(jazzResourceContextOperator).append(":[").append( //$NON-NLS-1$ //$NON-NLS-2$
				jazzResourceContexts).append("]"); //$NON-NLS-1$
		return buffer.toString();
	}
}
