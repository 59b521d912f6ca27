package com.ibm.team.jfs.sdk.baseline;

import com.ibm.team.jfs.sdk.common.JfsException;

import java.util.Date;
import java.util.List;

/**
 * Used to manage baselines.
 */
public interface IBaselineService {

    /**
     * Creates a new baseline from the given document. The baseline will be created within the
     * current context's resource. If the given name already exists it will be replaced.
     * 
     * <p>
     * The logged-in user must have some special permission for this operation. By default, an administrator will have
     * those permissions.
     * </p>
     * 
     * @param document The document describing the baseline to be created.
     * 
     * @return The {@link Date} object representing the time the baseline was created.
     * 
     * @throws UnauthorizedException if the logged-in user does not have the capability to add a baseline to the current
     *             context resource.
     * @throws NotFoundException if the current context is a non-existent resource.
     * @throws JfsException in case of other errors.
     */
    Date createBaselineFromDocument(BaselineCreationDocument document) throws JfsException;

    /**
     * Creates a new baseline from the given request. The baseline is created within the
     * current context's resource. If the given name already exists it will be replaced.
     * 
     * <p>
     * The logged-in user must have some special permission for this operation. By default, an administrator will have
     * those permissions.
     * </p>
     * 
     * @param request The request describing the baseline to be created.
     * 
     * @return The {@link Date} object representing the time the baseline was created.
     * 
     * @throws UnauthorizedException if the logged-in user does not have the capability to add a baseline to the current
     *             context resource.
     * @throws NotFoundException if the current context is a non-existent resource.
     * @throws JfsException in case of other errors.
     */
    Date createBaselineFromRequest(BaselineRequest request) throws JfsException;

    /**
     * Deletes a baseline.
     * 
     * <p>
     * The logged-in user must have some special permission for this operation. By default, an administrator will have
     * those permissions.
     * </p>
     * 
     * @param name The name of the baseline to be deleted.
     * 
     * @return The timestamp of the deletion.
     * 
     * @throws UnauthorizedException if the logged-in user does have not the capability to delete a baseline in the
     *             current context.
     * @throws NotFoundException if the baseline does not exist.
     * @throws JfsException in case of other errors.
     */
    Date deleteBaseline(String name) throws JfsException;

    /**
     * Creates a document that can be used to create a new baseline. Can only be used from
     * a server-side resource.
     * 
     * <p>
     * The logged-in user must have some special permission for this operation. By default, an administrator will have
     * those permissions.
     * </p>
     * 
     * @param request The request describing the baseline to be created.
     * 
     * @return A {@link BaselineCreationDocument} that can be used to create a new baseline
     * 
     * @throws UnauthorizedException if the logged-in user does not have the capability to add a baseline to the current
     *             context resource.
     * @throws NotFoundException if the current context is a non-existent resource.
     * @throws JfsException in case of other errors.
     */
    BaselineCreationDocument getBaselineCreationDocument(BaselineRequest request) throws JfsException;

    /**
     * Lists all baseline activities. Can only be used from server-side resources.
     * 
     * @return The list of activities.
     */
    List<BaselineActivity> getBaselineActivities();

    /**
     * Gets the baseline with the given name.
     * 
     * @param baselineName The name of the baseline to retrieve.
     * 
     * @return The baseline object corresponding to the given name, <code>null</code> if the baseline not found.
     * @throws JfsException in case of other errors.
     */
    IBaseline fetchBaseline(String baselineName) throws JfsException;

    /**
     * Retrieves baselines for testing their state.
     * 
     * @param filter A {@link BaselineFilter}. In the case of a <code>null</code> filter, any baseline is retrieved. By
     *            default, live baselines are retrieved and archived baselines are not.
     * @param collector An {@link IBaselineCollector} called for each {@link IBaseline} intercepted.
     * 
     * @throws JfsException in case of other errors.
     */
    void findBaselines(BaselineFilter filter, IBaselineCollector collector) throws JfsException;

}
