package com.ibm.team.opaque.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * A service for performing raw HTTP calls of Opaque items through a REST interface.
 * <h2>GET</h2>
 * Retrieve opaque content.
 * 
 * @param identifier the rest of the url that uniquely identifies the Opaque item
 * @return the Opaque content, status 200
 *         <p>
 *         <b>Status Codes:</b>
 *         <table border="none" cellpadding="0" cellspacing="0">
 *         <colgroup>
 *         <col width="15%">
 *         <col width="10%">
 *         <col width="75%">
 *         </colgroup> <thead>
 *         <tr>
 *         <th align="left">Status
 *         <th align="left">Requested content is available
 *         <th align="left">Description
 *         <tbody>
 *         <tr>
 *         <td>200
 *         <td>OK <td>The requested content if available
 *         <tr>
 *         <td>404
 *         <td>Not Found <td>The requested content was not found
 *         <tr>
 *         <td>500
 *         <td>Internal Service Error <td>An error occurred while retrieving the Opaque item
 *         </table>
 *         <p>
 *         <h2>POST</h2>
 *         Create a new opaque item, returns status 201
 * @param uri the rest of the url that uniquely identifies the Opaque item
 *            <p>
 *            <b>Request Headers:</b>
 *            <table border="none" cellpadding="0" cellspacing="0">
 *            <colgroup>
 *            <col width="15%">
 *            <col width="10%">
 *            <col width="75%">
 *            </colgroup> <thead>
 *            <tr>
 *            <th align="left">Header
 *            <th align="left">Required
 *            <th align="left">Description
 *            <tbody>
 *            <tr>
 *            <td>Content-Type
 *            <td>Required <td>Specify the media type
 *            <tr>
 *            <td>Content-Length
 *            <td>Optional <td>Specify the size of the content
 *            </table>
 *            <p>
 *            <b>Response Headers:</b>
 *            <table border="none" cellpadding="0" cellspacing="0">
 *            <colgroup>
 *            <col width="25%">
 *            <col width="10%">
 *            <col width="75%">
 *            </colgroup> <thead>
 *            <tr>
 *            <th align="left">Header
 *            <th align="left">Always Returned
 *            <th align="left">Description
 *            <tbody>
 *            <tr>
 *            <td>Location
 *            <td>Yes <td>The URL of the newly created resource
 *            <tr>
 *            <td>X-com-ibm-team-Item-Location
 *            <td>Yes <td>The item location of the newly created resource
 *            <tr>
 *            <td>X-com-ibm-team-State-Location
 *            <td>Yes <td>The state location of the newly created resource
 *            </table>
 *            <p>
 *            <b>Status Codes:</b>
 *            <table border="none" cellpadding="0" cellspacing="0">
 *            <colgroup>
 *            <col width="15%">
 *            <col width="10%">
 *            <col width="75%">
 *            </colgroup> <thead>
 *            <tr>
 *            <th align="left">Status
 *            <th align="left">Requested content is available
 *            <th align="left">Description
 *            <tbody>
 *            <tr>
 *            <td>201
 *            <td>Created <td>The Opaque item was created
 *            <tr>
 *            <td>500
 *            <td>Internal Service Error <td>An error occurred while creating the Opaque item
 *            </table>
 *            <p>
 *            <h2>PUT</h2>
 *            Update the opaque item, returns status 200
 * @param uri the rest of the url that uniquely identifies the Opaque item
 *            <p>
 *            <b>Request Headers:</b>
 *            <table border="none" cellpadding="0" cellspacing="0">
 *            <colgroup>
 *            <col width="15%">
 *            <col width="10%">
 *            <col width="75%">
 *            </colgroup> <thead>
 *            <tr>
 *            <th align="left">Header
 *            <th align="left">Required
 *            <th align="left">Description
 *            <tbody>
 *            <tr>
 *            <td>Content-Type
 *            <td>Required <td>Specify the media type
 *            <tr>
 *            <td>Content-Length
 *            <td>Optional <td>Specify the size of the content
 *            </table>
 *            <p>
 *            <b>Response Headers:</b>
 *            <table border="none" cellpadding="0" cellspacing="0">
 *            <colgroup>
 *            <col width="25%">
 *            <col width="10%">
 *            <col width="75%">
 *            </colgroup> <thead>
 *            <tr>
 *            <th align="left">Header
 *            <th align="left">Always Returned
 *            <th align="left">Description
 *            <tbody>
 *            <tr>
 *            <td>X-com-ibm-team-State-Location
 *            <td>Yes <td>The state location of the updated resource
 *            </table>
 *            <p>
 *            <b>Status Codes:</b>
 *            <table border="none" cellpadding="0" cellspacing="0">
 *            <colgroup>
 *            <col width="15%">
 *            <col width="10%">
 *            <col width="75%">
 *            </colgroup> <thead>
 *            <tr>
 *            <th align="left">Status
 *            <th align="left">Requested content is available
 *            <th align="left">Description
 *            <tbody>
 *            <tr>
 *            <td>200
 *            <td>OK <td>The Opaque item was updated
 *            <tr>
 *            <td>404
 *            <td>Not Found <td>The requested content was not found
 *            <tr>
 *            <td>500
 *            <td>Internal Service Error <td>An error occurred while updating the Opaque item
 *            </table>
 *            <p>
 *            <h2>DELETE</h2>
 *            delete the opaque item returns status 200
 * @param uri the rest of the url that uniquely identifies the opaque item
 *            <p>
 *            <b>Status Codes:</b>
 *            <table border="none" cellpadding="0" cellspacing="0">
 *            <colgroup>
 *            <col width="15%">
 *            <col width="10%">
 *            <col width="75%">
 *            </colgroup> <thead>
 *            <tr>
 *            <th align="left">Status
 *            <th align="left">Requested content is available
 *            <th align="left">Description
 *            <tbody>
 *            <tr>
 *            <td>200
 *            <td>OK <td>The Opaque item was deleted
 *            <tr>
 *            <td>404
 *            <td>Not Found <td>The requested content was not found
 *            <tr>
 *            <td>500
 *            <td>Internal Service Error <td>An error occurred while deleting the opaque item
 *            </table>
 * @noimplement clients should not implement this interface directly
 */
public interface IOpaqueRestService extends ITeamRestService {

}
