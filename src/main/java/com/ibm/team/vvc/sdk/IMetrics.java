package com.ibm.team.vvc.sdk;

/**
 * The VVC SDK collects various metrics about the operations it performs.
 *
 * <p/>
 * Presently, it collects metrics for several types of operations:
 * <ul>
 * <li>HTTP requests made to the VVC service:
 * <ul>
 * <li>Names of the requests are categorized by request method and resource name, for example "GET gitCommit*". <br/>
 * The actual path following the resource name is ignored for this purpose.</li>
 * <li>Times are for complete request round-trip, i.e. from when the request is sent until when the response stream is closed (or a response code
 * is sent)</li>
 * <li>One operation per HTTP request</li>
 * </ul>
 * </li>
 * <li>Event handlers received from the VVC event stream:
 * <ul>
 * <li>Names of the handlers are categorized by method name, for example "handleChangeSetAdded*".</li>
 * <li>Times are for complete event handler execution on the event listener thread, i.e. from when the handler method starts until the handler
 * method terminates.</li>
 * <li>One operation per event handler invocation</li>
 * </ul>
 * </li>
 * </ul>
 * </p>
 */
public interface IMetrics
{
    /**
     * Returns the total number of times that the operation was measured.
     *
     * @return the total number of times that the operation was timed
     */
    public long getCount();

    /**
     * Returns the total time measured in milliseconds.
     *
     * <p/>
     * Has caveats as to scope of measurement depending on operation:
     * <ul>
     * <li>For HTTP requests, measured from when a request is sent to the service until and response content stream is closed (or a response code is
     * read).</li>
     * <li>For event handler execution, measured on the event listener thread, i.e. from when the handler method starts until the handler method
     * terminates.</li>
     * </ul>
     *
     * @return the total milliseconds spent on the operation
     */
    public long getTotalTime();

    /**
     * Returns the result of calling {@link #getTotalTime()} as a formatted string including the units.
     *
     * <p/>
     * In other words result is in format "HH:mm:ss.SSS" where HH is the hours, mm the minutes, ss is the seconds, and SSS is the milliseconds.
     *
     * @return the formatted string
     */
    public String getFormattedTime();
}
