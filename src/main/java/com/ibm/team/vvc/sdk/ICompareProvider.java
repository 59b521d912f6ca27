package com.ibm.team.vvc.sdk;

/**
 * Represents the meta-data about a Compare Provider.
 */
public interface ICompareProvider
{
    /**
     * Gets the URI for this compare provider.
     *
     * @return Returns the URI.
     */
    public String getUri();

    /**
     * Sets the URI for this compare provider.
     *
     * @param uri The URI value.
     */
    public void setUri(String uri);

    /**
     * Gets the mnemonic or user friendly description for this compare provider.
     *
     * @return Returns the title.
     */
    public String getTitle();

    /**
     * Sets the mnemonic or user friendly description for this compare provider.
     *
     * @param title The mnemonic.
     */
    public void setTitle(String title);

    /**
     * Returns true if this compare provider is also capable of providing the web compare and merge functionality.
     *
     * @return True or false.
     */
    public boolean canProvideWebFunctionality();

    /**
     * Sets the flag that indicates if this compare provider is also capable of providing the web compare and merge functionality.
     *
     * @param value The flag value.
     */
    public void setCanProvideWebFunctionality(boolean value);

    /**
     * Gets the URI of the end-point that the currently used web compare provider can respond to compare HTTP requests.
     *
     * <p/>
     * These requests will be of the form: <br/>
     * GET<baseUri><jfsuri><compareArguments>
     * <ul>
     * <li>baseUri - The server URL in the form http://<host:port>/vvc-app.war for the currently active VVC server.
     * <li>jfsuri - The full JFS URI for the diff API, in the form /diff/{service}/{conflict service URI} where {service} is the service id for
     * the VVC server and conflict service URI is the full URI of the service.
     * <li>compareArguments - Any query parameters that are used for compare operation.
     * </ul>
     *
     * @return Returns the compare URI.
     */
    public String getProviderCompareWebUri();

    /**
     * Sets the the URI of the end-point that the currently used web compare provider can respond to compare HTTP requests.
     *
     * @param uri The compare URI.
     */
    public void setProviderCompareWebUri(String uri);

    /**
     * Gets the URI of the end-point that the currently used web compare provider can respond to merge HTTP requests.
     *
     * <p/>
     * These requests will typically be sent as either a GET or POST to the following:<br/>
     * <ul>
     * <li>GET: <baseUri><jfsuri><mergeArguments> or
     * <li>POST: <baseUri><jfsuri> with the POST data including the necessary merge arguments.
     * </ul>
     * Where:
     * <ul>
     * <li>baseUri - The server URL in the form http://<host:port>/vvc-app.war for the currently active VVC server.
     * <li>jfsuri - The full JFS URI for the merge API, in the form /mergedeclarations/{service}/{conflict service URI} where {service} is the
     * service id for the VVC server and conflict service URI is the full URI of the service.
     * <li>mergeArguments - Any query parameters that are used for merge operation.
     * </ul>
     *
     * @return Returns the URI.
     */
    public String getProviderMergeWebUri();

    /**
     * Sets the the URI of the end-point that the currently used web compare provider can respond to merge HTTP requests.
     *
     * @param uri The merge URI.
     */
    public void setProviderMergeWebUri(String uri);

    /**
     * Returns a flag indicating if a separate merge provider should be used to merge in the compare UI in place of this provider.
     *
     * @return True or false.
     */
    public boolean hasSeparateMergeProvider();

    /**
     * Sets the flag that indicates if a separate merge provider should be used to merge in the compare UI in place of this provider.
     *
     * @param value The flag value.
     */
    public void setHasSeparateMergeProvider(boolean value);
}
