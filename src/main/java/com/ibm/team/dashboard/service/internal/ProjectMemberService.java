/*
 * Serves two GET endpoints chosen by URI prefix. "members" returns JSON holding the total member
 * count of a project or team area plus a random sample of up to count members. "photos" returns
 * one PNG strip of square contributor photos, one per requested user id, and falls back to a
 * bundled default image when a user has no usable photo. A TeamRepositoryException from either
 * handler becomes a 500 response with the exception message.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.service.IProjectMemberService;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ProjectMemberService extends TeamRawService implements IProjectMemberService {

  /**
   * Used as both the tile edge and the strip height. For 3 users the strip is 78 by 26 pixels.
   */
  private static final int IMG_SIZE = 26;

  public ProjectMemberService() {
  }

  @Override
  public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
    try {
      // Matching is by prefix, so for example "members/extra" is also handled as a members
      // request.
      if (uri.startsWith("members")) {
        handleMembersRequest(request, response);
      } else if (uri.startsWith("photos")) {
        handlePhotosRequest(request, response);
      } else {
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
      }
    } catch (TeamRepositoryException e) {
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  private void handleMembersRequest(HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, IOException {
    String accept = request.getHeader("Accept");
    if (!accept.contains("text/json") && !accept.contains("text/*")) {
      response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "This service can only respond with text/json.");
      return;
    }
    int count = Integer.parseInt(request.getParameter("count"));
    String projectItemId = request.getParameter("projectItemId");
    String teamItemId = request.getParameter("teamItemId");

    List<IContributorHandle> contributors;
    // When both ids are given, the project area wins and teamItemId is ignored.
    if (projectItemId != null) {
      IProjectAreaHandle handle = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectItemId), null);
      IProjectArea projectArea;
      try {
        projectArea = (IProjectArea)getService(IRepositoryItemService.class).fetchItem(handle, IRepositoryItemService.COMPLETE);
      } catch (ItemNotFoundException e) {
        throw new IllegalArgumentException("The 'projectItemId' parameter does not reference a valid project area");
      }
      // The member array is copied into an ArrayList because the sampling loop removes elements,
      // and a list from Arrays.asList is fixed-size.
      contributors = new ArrayList<IContributorHandle>(Arrays.asList(projectArea.getMembers()));
    } else if (teamItemId != null){
      ITeamAreaHandle handle = (ITeamAreaHandle)ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(teamItemId), null);
      ITeamArea teamArea;
      try {
        teamArea = (ITeamArea)getService(IRepositoryItemService.class).fetchItem(handle, IRepositoryItemService.COMPLETE);
      } catch (ItemNotFoundException e) {
        throw new IllegalArgumentException("The 'teamItemId' parameter does not reference a valid team area");
      }
      contributors = new ArrayList<IContributorHandle>(Arrays.asList(teamArea.getMembers()));
    } else {
      throw new IllegalArgumentException("Must specify one of 'teamItemId' or 'projectItemId'.");
    }

    int total = contributors.size();
    JSONObject result = new JSONObject();
    result.put("total", total);
    JSONArray members = new JSONArray();
    // Samples without replacement: each pass removes a random index in [0, size). With total 5 and
    // count 3, three distinct members are picked while "total" still reports 5. A count of zero or
    // less yields an empty members array.
    for (int i = 0; i < count && i < total; i++) {
      IContributorHandle contributor = contributors.remove((int)Math.floor(Math.random() * contributors.size()));
      members.add(createJSONContributor(contributor));
    }
    result.put("members", members);

    response.setContentType("text/json; charset=UTF-8");
    PrintWriter w = response.getWriter();
    result.serialize(w);
    w.flush();
    w.close();

    response.setStatus(HttpServletResponse.SC_OK);
  }

  private JSONObject createJSONContributor(IContributorHandle h) throws TeamRepositoryException {
    // Only the name and user id properties are requested, which is all the JSON below reads.
    IContributor contributor = (IContributor)getService(IRepositoryItemService.class).fetchItem(h,
        new String[] {
            IContributor.NAME_PROPERTY,
            IContributor.USERID_PROPERTY
        }
    );
    JSONObject result = new JSONObject();
    result.put("name", contributor.getName());
    result.put("userId", contributor.getUserId());
    result.put("itemId", contributor.getItemId().getUuidValue());
    return result;
  }

  private void handlePhotosRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
    // Repeated userItemId parameters define the strip order, and the contributor at index i is
    // drawn at x = IMG_SIZE * i.
    String[] userItemIds = request.getParameterValues("userItemId");
    IContributorHandle[] handles = new IContributorHandle[userItemIds.length];
    for (int i = 0; i < userItemIds.length; i++) {
      handles[i] = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(userItemIds[i]), null);
    }
    IItem[] contributors = getService(IRepositoryItemService.class).fetchItems(handles, IRepositoryItemService.COMPLETE);

    // An ARGB image keeps any area left undrawn transparent in the PNG output.
    BufferedImage image = new BufferedImage(IMG_SIZE * contributors.length, IMG_SIZE, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = (Graphics2D)image.getGraphics();

    // Loaded at most once per request, and only when some contributor lacks a usable photo.
    Image defaultImage = null;
    for (int i = 0; i < contributors.length; i++) {
      IContributorDetailsHandle dHandle = ((IContributor)contributors[i]).getDetails();

      Image output = null;
      if (dHandle != null) {
        IContributorDetails details = (IContributorDetails)getService(IRepositoryItemService.class).fetchItem(dHandle, IRepositoryItemService.COMPLETE);
        IContent content = details.getPhoto();
        // Photos of 128 KiB (131072 bytes) or more are skipped and get the default image instead.
        if (content != null && content.getRawLength() < 128*1024) {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          try {
            getService(IContentService.class).retrieveContent(content, out);
            ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
            try {
              BufferedImage photo = ImageIO.read(in);
              // unreadable image data falls back to the default photo
              if (photo != null) {
                // Scaled to an exact 26 by 26 square, so photos that are not square are stretched.
                output = photo.getScaledInstance(IMG_SIZE, IMG_SIZE, Image.SCALE_SMOOTH);
              }
            } finally {
              in.close();
            }
          } finally {
            out.close();
          }
        }
      }

      if (output == null) {
        if (defaultImage == null) {
          defaultImage = readDefaultImage();
        }
        output = defaultImage;
      }
      // Each tile is placed one IMG_SIZE step to the right of the previous one, along the top
      // edge.
      graphics.drawImage(output, IMG_SIZE * i, 0, null);
    }

    response.setContentType("image/png");
    OutputStream respOut = response.getOutputStream();
    ImageIO.write(image, "png", respOut);
    respOut.flush();
    respOut.close();
    response.setStatus(HttpServletResponse.SC_OK);
  }

  /**
   * Reads the default photo from the dashboard service bundle's graphics folder each time it is
   * called. The caller caches the result for the rest of the request.
   */
  private Image readDefaultImage() throws IOException {
    Bundle bundle = Platform.getBundle("com.ibm.team.dashboard.service");
    URL url = bundle.getEntry("/graphics/misc/images/default-photo.png");
    InputStream in = url.openStream();
    try {
      return ImageIO.read(in);
    } finally {
      in.close();
    }
  }
}
