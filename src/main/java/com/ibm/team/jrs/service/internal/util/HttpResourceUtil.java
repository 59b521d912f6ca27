/*
 * Builds and checks HTTP conditional-request metadata for repository items. It writes ETag and
 * Last-Modified response headers and validates the If-Match, If-None-Match, If-Modified-Since and
 * If-Unmodified-Since request headers. getETag wraps the item's state id in double quotes, and
 * splitETagHeader keeps the quotes on each tag it extracts, so list membership checks compare
 * strings of the same form. Each validator comes in a pair: one returns a ValidationResponse
 * describing a failure, and the "2" variant throws a JfsHttpException subclass carrying the same
 * message. No state is kept between calls.
 */
package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.internal.http.Http.Method;
import com.ibm.team.jfs.internal.http.Http.ValidationResponse;
import com.ibm.team.jrs.IResource;
import com.ibm.team.repository.common.IItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Has only static members and no fields, so concurrent callers share nothing through this class.
 */
public final class HttpResourceUtil {

    /**
     * A null item yields the empty string. A list from splitETagHeader never contains that string,
     * because every extracted tag has at least one character between its quotes, so an empty ETag
     * can only be matched through the wildcard.
     */
    public static String getETag(IItem object) {
        //TODO: Review whether other metadata needs to be encorporated into the etag
        if (object != null) {
            // the etag is the quoted state id of the item
            return new StringBuilder().append("\"").append(object.getStateId().getUuidValue()).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Sets the ETag and Last-Modified response headers for the resource.
     * 
     * @param response
     * @param resource
     */
    public static void setStandardHeaders(HttpServletResponse response, IResource resource) {
        // The resource must not be null: setETag would tolerate null and write an empty header,
        // but setLastModified then calls modified() on it.
        setETag(response, resource);
        setLastModified(response, resource);
    }

    public static void setETag(HttpServletResponse response, IItem object) {
        // setHeader replaces any ETag value already on the response instead of adding a second
        // header.
        response.setHeader(JRSConstants.HEADER_ETAG, getETag(object));
    }

    public static void setLastModified(HttpServletResponse response, IItem object) {
        // Date formatting is delegated to Http.setLastModified; the object must be non-null
        // because modified() is called on it.
        Http.setLastModified(response, object.modified());
    }

    /**
     * Turns a raw ETag header into a list of quoted tags, or returns null when the header is
     * absent. A lone "*" becomes a one-element wildcard list. Any other value must pass the format
     * check, or IllegalArgumentException is thrown, which every caller maps to a bad-request
     * outcome.
     */
    private static List<String> splitETagHeader(String etagHeaderValue) throws IllegalArgumentException {
        List<String> results = new ArrayList<String>();
        if (etagHeaderValue != null) {
            if (etagHeaderValue.equals(JRSConstants.ETAG_WILDCARD)) {
                results.add(JRSConstants.ETAG_WILDCARD);
            } else {
                // ensure the correct format...
                if (!etagHeaderValue.matches("(\\\"[^\\\"]+\\\",?\\s*)+")) { //$NON-NLS-1$
                    // Reached when the value is not solely a run of quoted tags, each optionally
                    // followed by a comma and whitespace. For example "a", "b" passes, while an
                    // unquoted a, a weak W/"a" or "a", * fails, so the wildcard is accepted only
                    // when it stands alone.
                    throw new IllegalArgumentException(new StringBuilder().append("Invalid value specified for etag, value: ").append(etagHeaderValue).toString());//$NON-NLS-1$
                }
                // ... and if so, split
                Pattern pattern = Pattern.compile("(\\\"[^\\\"]+\\\")"); //$NON-NLS-1$
                // find() walks each quoted run in turn, and group() keeps the quotes. For example
                // "a", "b" becomes the two tags "a" and "b", still quoted, which matches the form
                // getETag produces.
                Matcher matcher = pattern.matcher(etagHeaderValue);
                while (matcher.find()) {
                    results.add(matcher.group());
                }
            }
        }
        // Only a null header can leave the list empty here, since a value that passed the check
        // yields at least one tag. Callers read null as "header absent".
        return results.size() > 0 ? results : null;
    }

    /**
     * Checks only that the conditional headers are well formed and consistent with each other; no
     * resource is consulted. The checks run in this order: malformed ETags, no header present when
     * one is required, identical ETag lists, identical raw date strings, unparseable dates, and
     * If-Modified-Since later than If-Unmodified-Since. The first failure returns BadRequest;
     * otherwise the result is Valid.
     */
    public static ValidationResponse validateConditionalHeaders(javax.servlet.http.HttpServletRequest request, boolean oneRequired) {
        String last_modified_date = request.getHeader(JRSConstants.HEADER_IF_MODIFIED_SINCE);
        String unmodified_since_date = request.getHeader(JRSConstants.HEADER_IF_UNMODIFIED_SINCE);
        List<String> if_match_list = null;
        List<String> if_none_match_list = null;
        try {
            if_match_list = splitETagHeader(request.getHeader(JRSConstants.HEADER_IF_MATCH));
        } catch (IllegalArgumentException e) {
            return ValidationResponse.BadRequest("The ETag specified for If-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html)."); //$NON-NLS-1$
        }
        try {
            if_none_match_list = splitETagHeader(request.getHeader(JRSConstants.HEADER_IF_NONE_MATCH));
        } catch (IllegalArgumentException e) {
            return ValidationResponse.BadRequest("The ETag specified for If-None-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html)."); //$NON-NLS-1$
        }
        // With oneRequired false, a request carrying none of the four headers falls through every
        // later check and gets Valid.
        if (oneRequired && if_match_list == null && if_none_match_list == null && last_modified_date == null && unmodified_since_date == null) {
            // no conditional headers case
            return ValidationResponse.BadRequest("No conditional headers were supplied, at least one is required."); //$NON-NLS-1$
        }

        //make sure etag lists are valid (not the same)
        if (if_match_list != null && if_none_match_list != null && if_match_list.equals(if_none_match_list)) {
            // List.equals is order-sensitive, so If-Match "a", "b" with If-None-Match "b", "a" is
            // not rejected here. Two wildcard headers compare equal and are rejected.
            return ValidationResponse.BadRequest("The ETags specified for If-Match and If-None-Match may not be equal."); //$NON-NLS-1$
        }

        // make sure dates are valid
        if (last_modified_date != null && unmodified_since_date != null && last_modified_date.equals(unmodified_since_date)) {
            // This compares the raw strings before parsing, so the same instant written in two
            // formats passes this check. It also passes the ordering check below, because equal
            // dates are not "after" one another.
            return ValidationResponse.BadRequest("The dates specified for If-Modified-Since and If-Unmodified-Since may not be equal."); //$NON-NLS-1$
        }
        Date last_modified_date_parsed = null;
        if (last_modified_date != null) {
            try {
                // A date the Formatter cannot parse ends the check with BadRequest, quoting the
                // raw header value.
                last_modified_date_parsed = Formatter.parseInternetString(last_modified_date);
            } catch (ParseException e) {
                return ValidationResponse.BadRequest(new StringBuilder().append("If-Modified-Since (").append(last_modified_date).append(") contained an invalid date value.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        Date unmodified_since_date_parsed = null;
        if (unmodified_since_date != null) {
            try {
                unmodified_since_date_parsed = Formatter.parseInternetString(unmodified_since_date);
            } catch (ParseException e) {
                return ValidationResponse.BadRequest(new StringBuilder().append("If-Unmodified-Since (").append(unmodified_since_date).append(") contained an invalid date value.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        //make sure the order of the dates can be honored
        if (last_modified_date_parsed != null && unmodified_since_date_parsed != null && last_modified_date_parsed.after(unmodified_since_date_parsed)) {
            // For example, an If-Modified-Since one hour later than If-Unmodified-Since is
            // rejected, while equal instants pass.
            return ValidationResponse.BadRequest("If-Modified-Since may not specify a date greater than If-Unmodified-Since."); //$NON-NLS-1$
        }
        // Valid is returned only when every check above passed, including the case where no
        // conditional header was sent and oneRequired was false.
        return ValidationResponse.Valid();
    }

    /**
     * Runs the same checks in the same order with the same messages, but throws
     * HttpBadRequestException on the first failure and returns normally when all pass.
     */
    public static void validateConditionalHeaders2(javax.servlet.http.HttpServletRequest request, boolean oneRequired) throws HttpBadRequestException {
        String last_modified_date = request.getHeader(JRSConstants.HEADER_IF_MODIFIED_SINCE);
        String unmodified_since_date = request.getHeader(JRSConstants.HEADER_IF_UNMODIFIED_SINCE);
        List<String> if_match_list = null;
        List<String> if_none_match_list = null;
        try {
            if_match_list = splitETagHeader(request.getHeader(JRSConstants.HEADER_IF_MATCH));
        } catch (IllegalArgumentException e) {
            throw new HttpBadRequestException("The ETag specified for If-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html)."); //$NON-NLS-1$
        }
        try {
            if_none_match_list = splitETagHeader(request.getHeader(JRSConstants.HEADER_IF_NONE_MATCH));
        } catch (IllegalArgumentException e) {
            throw new HttpBadRequestException("The ETag specified for If-None-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html)."); //$NON-NLS-1$
        }
        if (oneRequired && if_match_list == null && if_none_match_list == null && last_modified_date == null && unmodified_since_date == null) {
            // no conditional headers case
            throw new HttpBadRequestException("No conditional headers were supplied, at least one is required."); //$NON-NLS-1$
        }

        //make sure etag lists are valid (not the same)
        if (if_match_list != null && if_none_match_list != null && if_match_list.equals(if_none_match_list)) {
            throw new HttpBadRequestException("The ETags specified for If-Match and If-None-Match may not be equal."); //$NON-NLS-1$
        }

        // make sure dates are valid
        if (last_modified_date != null && unmodified_since_date != null && last_modified_date.equals(unmodified_since_date)) {
            throw new HttpBadRequestException("The dates specified for If-Modified-Since and If-Unmodified-Since may not be equal."); //$NON-NLS-1$
        }
        Date last_modified_date_parsed = null;
        if (last_modified_date != null) {
            try {
                last_modified_date_parsed = Formatter.parseInternetString(last_modified_date);
            } catch (ParseException e) {
                throw new HttpBadRequestException(new StringBuilder().append("If-Modified-Since (").append(last_modified_date).append(") contained an invalid date value.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        Date unmodified_since_date_parsed = null;
        if (unmodified_since_date != null) {
            try {
                unmodified_since_date_parsed = Formatter.parseInternetString(unmodified_since_date);
            } catch (ParseException e) {
                throw new HttpBadRequestException(new StringBuilder().append("If-Unmodified-Since (").append(unmodified_since_date).append(") contained an invalid date value.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        //make sure the order of the dates can be honored
        if (last_modified_date_parsed != null && unmodified_since_date_parsed != null && last_modified_date_parsed.after(unmodified_since_date_parsed)) {
            throw new HttpBadRequestException("If-Modified-Since may not specify a date greater than If-Unmodified-Since."); //$NON-NLS-1$
        }
    }

    /**
     * Use this when you have already generated the ETag from the object So you don't need to pay the cost again of making a new ETag when calling validateConditionalMatch
     * 
     * @param request
     * @param resource
     * @param oneRequired
     * @param etagValue
     * @return
     */
    public static ValidationResponse validateConditionalMatch(javax.servlet.http.HttpServletRequest request, IItem resource, boolean oneRequired, String etagValue) {
        // Compares the conditional headers against the given resource and its precomputed
        // etagValue. Malformed ETag headers give BadRequest first. With a resource, the date
        // headers set or fail the result, then If-Match is evaluated, and If-None-Match is
        // consulted only when If-Match is absent. A null resource is accepted only for a request
        // whose sole ETag condition is If-None-Match with the wildcard.
        String last_modified_since_date = request.getHeader(JRSConstants.HEADER_IF_MODIFIED_SINCE);
        String unmodified_since_date = request.getHeader(JRSConstants.HEADER_IF_UNMODIFIED_SINCE);
        List<String> if_match_list = null;
        List<String> if_none_match_list = null;
        try {
            if_match_list = splitETagHeader(request.getHeader(JRSConstants.HEADER_IF_MATCH));
        } catch (IllegalArgumentException e) {
            return ValidationResponse.BadRequest("The ETag specified for If-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html)."); //$NON-NLS-1$
        }
        try {
            if_none_match_list = splitETagHeader(request.getHeader(JRSConstants.HEADER_IF_NONE_MATCH));
        } catch (IllegalArgumentException e) {
            return ValidationResponse.BadRequest("The ETag specified for If-None-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html)."); //$NON-NLS-1$
        }
        ValidationResponse s = ValidationResponse.Valid();
        if (resource != null) {
            Date last_modified_date = null;
            try {
                // The modified date is formatted and parsed back, so it passes through the same
                // Formatter as the request dates it is compared with.
                last_modified_date = Formatter.parseInternetString(Formatter.toInternetString(resource.modified()));
            } catch (ParseException pe) {
                String errorMessage = "An error occurred while trying to get the modified date of a resource!"; //$NON-NLS-1$
                if (resource.modified() == null) {
                    errorMessage = errorMessage + " " + "resource.modified() was null!!"; //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    errorMessage = errorMessage + " " + "resource.modified() = " + resource.modified(); //$NON-NLS-1$//$NON-NLS-2$
                }
                errorMessage = errorMessage + " " + "ParserException.getMessage() = " + pe.getMessage(); //$NON-NLS-1$//$NON-NLS-2$
                // After this report the method continues with last_modified_date still null.
                System.err.println(errorMessage);
            }
            // The empty catch below means a request date that fails to parse skips the remaining
            // date checks in this block, but the ETag checks still run. For example, a bad
            // If-Modified-Since also skips If-Unmodified-Since.
            try {
                //If-Modified-Since
                if (last_modified_since_date != null) {
                    Date last_modified_since_date_parsed = Formatter.parseInternetString(last_modified_since_date);
                    // If-Modified-Since at or before the modification time sets NotModified and
                    // continues; a later one returns PreconditionFailed at once. For example, with
                    // the resource modified at 10:05, a header of 10:00 gives NotModified and
                    // 10:10 fails.
                    if (last_modified_since_date_parsed.before(last_modified_date) || last_modified_since_date_parsed.equals(last_modified_date)) {
                        s = ValidationResponse.NotModified();
                    } else {
                        return ValidationResponse
                                .PreconditionFailed("If-Modified-Since was greater than the resource modification date."); //$NON-NLS-1$
                    }
                }

                //If-Unmodified-Since
                if (unmodified_since_date != null) {
                    Date unmodified_since_date_parsed = Formatter.parseInternetString(unmodified_since_date);
                    // If-Unmodified-Since at or after the modification time sets NotModified; an
                    // earlier one returns PreconditionFailed. For example, with the resource
                    // modified at 10:05, a header of 10:10 passes and 10:00 fails.
                    if (unmodified_since_date_parsed.after(last_modified_date) || unmodified_since_date_parsed.equals(last_modified_date)) {
                        s = ValidationResponse.NotModified();
                    } else {
                        return ValidationResponse
                                .PreconditionFailed(new StringBuilder().append("If-Unmodified-Since was less than to the resource modification date. If-Unmodified-Since: ").append(unmodified_since_date_parsed).append(" Resource-Modified: ").append(last_modified_date).toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            } catch (ParseException e) {
            }
            //If-Match
            if (if_match_list != null) {
                //Etag for this resource needs to match one of the ones in the if-match list
                //otherwise we cannot perform the operation
                if (if_match_list.contains(etagValue) || if_match_list.contains(JRSConstants.ETAG_WILDCARD)) {
                    // A matching tag or the wildcard returns NotModified directly, replacing
                    // whatever the date checks put in s.
                    return ValidationResponse.NotModified();
                } else {
                    // For get and head we use a Precondition Failed response
                    // For other methods a Conflict response will be used
                    if (Method.valueOf(request.getMethod()) == Method.GET || Method.valueOf(request.getMethod()) == Method.HEAD) {
                        return ValidationResponse
                                .PreconditionFailed(new StringBuilder().append("If-Match (").append(if_match_list).append(") was not equal to the resource ETag (").append(etagValue).append(") and was not a wildcard.").toString());//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                    return ValidationResponse
                            .Conflict(new StringBuilder().append("If-Match (").append(if_match_list).append(") was not equal to the resource ETag (").append(etagValue).append(") and was not a wildcard.").toString());//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            } else if (if_none_match_list != null) {
                //a matching etag in the if-none-match list means the resource is unchanged
                if (if_none_match_list.contains(etagValue)) {
                    // A listed tag equal to etagValue returns NotModified. The wildcard without a
                    // match returns PreconditionFailed. Any other list falls through and returns
                    // s.
                    return ValidationResponse.NotModified();
                } else if (if_none_match_list.contains(JRSConstants.ETAG_WILDCARD)) {
                    return ValidationResponse
                            .PreconditionFailed("If-None-Match was specified as a wildcard, this will match nothing."); //$NON-NLS-1$
                }
            }
        } else if (if_match_list != null || if_none_match_list == null || !if_none_match_list.contains(JRSConstants.ETAG_WILDCARD)) {
            // With no resource, the only request that gets past this is one without If-Match whose
            // If-None-Match contains the wildcard; that request returns Valid. For example, no
            // ETag headers at all, or If-Match "a", both give BadRequest.
            return ValidationResponse.BadRequest("No ETag was specified (set If-None-Match: *)."); //$NON-NLS-1$
        }
        // s is Valid when no date header applied, or NotModified when at least one date header
        // passed.
        return s;
    }

    /**
     * Use this when you have already generated the ETag from the object So you don't need to pay the cost again of making a new ETag when calling validateConditionalMatch
     * 
     * @param request
     * @param resource
     * @param oneRequired
     * @param etagValue
     * @return
     * @throws JfsHttpException
     */
    public static ValidationResponse validateConditionalMatch2(javax.servlet.http.HttpServletRequest request, IItem resource, boolean oneRequired, String etagValue)
            throws JfsHttpException {
        // Follows the same path as validateConditionalMatch. Each failure is thrown as
        // HttpBadRequestException, HttpPreconditionFailedException or HttpConflictException
        // instead of being returned, while NotModified and Valid are still returned.
        String last_modified_since_date = request.getHeader(JRSConstants.HEADER_IF_MODIFIED_SINCE);
        String unmodified_since_date = request.getHeader(JRSConstants.HEADER_IF_UNMODIFIED_SINCE);
        List<String> if_match_list = null;
        List<String> if_none_match_list = null;
        try {
            if_match_list = splitETagHeader(request.getHeader(JRSConstants.HEADER_IF_MATCH));
        } catch (IllegalArgumentException e) {
            throw new HttpBadRequestException("The ETag specified for If-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html)."); //$NON-NLS-1$
        }
        try {
            if_none_match_list = splitETagHeader(request.getHeader(JRSConstants.HEADER_IF_NONE_MATCH));
        } catch (IllegalArgumentException e) {
            throw new HttpBadRequestException("The ETag specified for If-None-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html)."); //$NON-NLS-1$
        }
        ValidationResponse s = ValidationResponse.Valid();
        if (resource != null) {
            Date last_modified_date = null;
            try {
                last_modified_date = Formatter.parseInternetString(Formatter.toInternetString(resource.modified()));
            } catch (ParseException pe) {
                String errorMessage = "An error occurred while trying to get the modified date of a resource!"; //$NON-NLS-1$
                if (resource.modified() == null) {
                    errorMessage = errorMessage + " " + "resource.modified() was null!!"; //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    errorMessage = errorMessage + " " + "resource.modified() = " + resource.modified(); //$NON-NLS-1$//$NON-NLS-2$
                }
                errorMessage = errorMessage + " " + "ParserException.getMessage() = " + pe.getMessage(); //$NON-NLS-1$//$NON-NLS-2$
                System.err.println(errorMessage);
            }
            try {
                //If-Modified-Since
                if (last_modified_since_date != null) {
                    Date last_modified_since_date_parsed = Formatter.parseInternetString(last_modified_since_date);
                    if (last_modified_since_date_parsed.before(last_modified_date) || last_modified_since_date_parsed.equals(last_modified_date)) {
                        s = ValidationResponse.NotModified();
                    } else {
                        // A failing date check throws out of the method here; the empty catch
                        // further down only takes ParseException from parsing.
                        throw new HttpPreconditionFailedException(
                                "If-Modified-Since was greater than the resource modification date."); //$NON-NLS-1$
                    }
                }

                //If-Unmodified-Since
                if (unmodified_since_date != null) {
                    Date unmodified_since_date_parsed = Formatter.parseInternetString(unmodified_since_date);
                    if (unmodified_since_date_parsed.after(last_modified_date) || unmodified_since_date_parsed.equals(last_modified_date)) {
                        s = ValidationResponse.NotModified();
                    } else {
                        throw new HttpPreconditionFailedException(
                                new StringBuilder().append("If-Unmodified-Since was less than to the resource modification date. If-Unmodified-Since: ").append(unmodified_since_date_parsed).append(" Resource-Modified: ").append(last_modified_date).toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            } catch (ParseException e) {
            }
            //If-Match
            if (if_match_list != null) {
                //Etag for this resource needs to match one of the ones in the if-match list
                //otherwise we cannot perform the operation
                if (if_match_list.contains(etagValue) || if_match_list.contains(JRSConstants.ETAG_WILDCARD)) {
                    return ValidationResponse.NotModified();
                } else {
                    // For get and head we use a Precondition Failed response
                    // For other methods a Conflict response will be used
                    if (Method.valueOf(request.getMethod()) == Method.GET || Method.valueOf(request.getMethod()) == Method.HEAD) {
                        throw new HttpPreconditionFailedException(
                                new StringBuilder().append("If-Match (").append(if_match_list).append(") was not equal to the resource ETag (").append(etagValue).append(") and was not a wildcard.").toString());//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                    throw new HttpConflictException(
                            new StringBuilder().append("If-Match (").append(if_match_list).append(") was not equal to the resource ETag (").append(etagValue).append(") and was not a wildcard.").toString());//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            } else if (if_none_match_list != null) {
                //a matching etag in the if-none-match list means the resource is unchanged
                if (if_none_match_list.contains(etagValue)) {
                    return ValidationResponse.NotModified();
                } else if (if_none_match_list.contains(JRSConstants.ETAG_WILDCARD)) {
                    throw new HttpPreconditionFailedException(
                            "If-None-Match was specified as a wildcard, this will match nothing."); //$NON-NLS-1$
                }
            }
        } else if (if_match_list != null || if_none_match_list == null || !if_none_match_list.contains(JRSConstants.ETAG_WILDCARD)) {
            // Uses the same null-resource rule as validateConditionalMatch; only a lone
            // If-None-Match wildcard gets past it.
            throw new HttpBadRequestException("No ETag was specified (set If-None-Match: *)."); //$NON-NLS-1$
        }
        return s;
    }

    public static void setError(HttpServletResponse response,
                                JfsHttpException httpException) throws IOException {
        // The content type is set before Http.setError writes the status and body, because the
        // servlet API ignores setContentType once the response is committed.
        response.setContentType(httpException.getResponseContentType());
        Http.setError(response, httpException.getStatusCode(), httpException.getResponseContent());
    }
}
