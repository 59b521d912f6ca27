package com.ibm.team.integration.reporting.ui.image;

import com.ibm.team.integration.reporting.common.cache.CacheManager;
import com.ibm.team.integration.reporting.common.cache.ILayeredCache;
import com.ibm.team.integration.reporting.data.utils.StreamUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.dom.svg.SVGOMDocument;
import org.apache.batik.svggen.SVGColor;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGPaintDescriptor;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGSVGElement;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 *  local loader...suitable for use in a thin client, loads images and translates svg often through batik
 */
public class ImageLoader {

	private static final  Logger LOG = Logger.getLogger(ConsoleWrapper.class.getName());

	/**
	 * transitional method - the image source is necessarily made up of the loader client and will require constructing
	 * @param imageSource
	 * @return
	 */
	public static URL getImageURL(String imageSource) {
    	
       	// split into directory parts (if there are any)
    	String [] paths = imageSource.split("/");
    	int pathIndex = 0;
    	
    	// the resulting [0] index will be an "" entry if the path starts with /
    	if (paths[pathIndex].equals("")) {
    		// skip the /
    		pathIndex++;
    	}
    	
		try {
			return new URL(imageSource);
		}
		catch (MalformedURLException e) {
			return null;
		}
    	
    }    
	
	public static byte[] loadImageBytes(String imageSource) {

      byte[] byteDataArray = null;
      URL imageURL = ImageLoader.getImageURL(imageSource);
      
      try {
         byteDataArray = getImageBinary(imageURL.openStream());
      }
      catch (IOException e) {
         LOG.error("Failed to load image: " + imageSource + " due to: " + e.getMessage(),e);
         return null;
      }
      
      return byteDataArray;
   }
	
	public static BufferedImage load(String imageSource) {

      byte [] imageBytes = loadImageBytes(imageSource);
     
      return getImageData(new ByteArrayInputStream(imageBytes));
   }
	
	private static byte[] getImageBinary(InputStream imageStream) {
	
	   try {
	      ByteArrayOutputStream bos = new ByteArrayOutputStream();
	      
	      for(int line; (line = imageStream.read()) != -1; ) {
	         bos.write(line);
	      }
	      
	      bos.flush();
	      
	      return bos.toByteArray();
	   } catch (IOException e) {
	      LOG.error("Failed to load from input stream due to: " + e.getMessage(),e);
	      return null;
	   }
	}
	
	public static BufferedImage getImageData(InputStream imageStream) {
		try {
			return ImageIO.read(imageStream);
		}
		catch (IOException e) {
			LOG.error("Failed to load from input stream due to: " + e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * retrieves the image data at the given imageSource location
	 * 
	 * @param imageSource
	 * @return
	 */
	public static BufferedImage getImageData(String imageSource) {

		BufferedImage imageDataArray = null;

		ImageInfo imageInfo = getImageInfo(imageSource);

		imageDataArray = getImageData(new  ByteArrayInputStream(imageInfo.imageData));

		if (imageDataArray != null) {
			return imageDataArray;
		}
		else {
			return null;
		}

	}
	
	 private static ILayeredCache imageInfoMap = CacheManager.getManager().getCache("ImageInfoCache");

      public static final String SEMICOLON                     = ";";
      public static final String COLON                         = ":";

	/**
   * Cache entry for image and its metadata.
   */
   public static class ImageInfo {

      /**
       * json metadata describing the content of the image
       */
      public String  jsonInfo;
      
      /**
       * Binary data for the image (perhaps unwise to load all image data into memory during parsing)
       */
      public byte[]  imageData;
      
      /**
       * calculated content type May be null if unspecified, useful for determining whether this is a special (image/svg+xml)
       */
      public String  contentType;
   }

   static ImageInfo getImageInfo(String rawSource) {

      return getImageInfo(rawSource, -1, -1, true, "", "",false);
   }
   
   /**
    * 
    * @param rawSource
    * @param width
    * @param height
    * @param maintainAspectRatio
    * @param fillColor
    * @param lineColor
    * @param returnNativeSVG
    * @return
    * @throws RhinoD3Exception
    */
   public static ImageInfo getImageInfo(String rawSource, int width, int height, boolean maintainAspectRatio,
               String fillColor, String lineColor, boolean returnNativeSVG) {

      URL imageURL = ImageLoader.getImageURL(rawSource);
      
      String imageSource = imageURL.toString();
      
      // normalize the key after creating the URL from the rawSource
      String cacheKey = imageSource + width + height + fillColor + lineColor + maintainAspectRatio + returnNativeSVG;

      ImageInfo imageInfo = (ImageInfo)imageInfoMap.get(cacheKey);

      if (imageInfo == null) {

         imageInfo = new ImageInfo();
         // need to throw an exception if url not valid
         
         try {
        	 
        	 if (imageSource.endsWith("svg")) {
        		 // image info will directly contain SVG/XML data..
                 imageInfo.contentType = "image/svg+xml";
                 
                 // svg data as string data
                 String svgString = StreamUtil.INSTANCE.toString(imageURL.openStream());
                 imageInfo.imageData = svgString.getBytes();
        		 
        	 }
        	 else {
        		// here, the image info will translate to an image/png content type
        		 
        		 BufferedImage imageData = getImageData(imageURL.openStream());
        		 
        		 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        		 ImageIO.write(imageData, "png", outputStream);
        		 
        		 imageInfo.contentType = "image/png";
        		 imageInfo.imageData = outputStream.toByteArray();
        		 
        	 }
        	 
         }
         catch (IOException e) {
            String errorMsg = "Failed to load image: " + imageSource + " due to: " + e.getMessage();
            LOG.error(errorMsg,e);
            throw new RhinoD3Exception(errorMsg);
         }
         
         // in the case of a svg content type, we may need to resize (using transcoder) or color replace
         if (imageInfo.contentType.contains("image/svg+xml")) { 

            // replace colors in the svg image
            // detect any colors to replace
            Color fillColorObj = null;
            if (fillColor != null && !fillColor.isEmpty()) {
            	
               fillColorObj = new Color(Integer.parseInt(fillColor.substring(1, 3), 16), Integer.parseInt(
                           fillColor.substring(3, 5), 16), Integer.parseInt(fillColor.substring(5, 7), 16));
               
            }

            Color lineColorObj = null;
            if (lineColor != null && !lineColor.isEmpty()) {
               lineColorObj = new Color(Integer.parseInt(lineColor.substring(1, 3), 16), Integer.parseInt(
                           lineColor.substring(3, 5), 16), Integer.parseInt(lineColor.substring(5, 7), 16));
            }

            // perform conversion
            try {
           		// wrap byte array in a new input stream
               if(fillColorObj != null && lineColorObj != null) {
            		String parser = XMLResourceDescriptor.getXMLParserClassName(); // sax parser name

                    SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
                    SVGOMDocument doc = (SVGOMDocument)f.createDocument(imageSource, new ByteArrayInputStream(imageInfo.imageData));
                    
                    // iterate through each element in the svg .... and replace colors for the given elements
                    replaceDocumentColors(doc, fillColorObj, lineColorObj);
                    
                    SVGTranscoder transcoder = new SVGTranscoder();
                    TranscoderInput input = new TranscoderInput(doc);

                    // write back to inputstream
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    TranscoderOutput transcodeOutput = new TranscoderOutput(new OutputStreamWriter(baos, "UTF-8"));
                    transcoder.transcode(input, transcodeOutput);
            		
                    imageInfo.imageData = baos.toByteArray(); 
               }
            }
            catch (TranscoderException e) {
               // we can simply ignore and use the original
               LOG.info("Unable to convert SVG Colors: " + imageSource);
            }
            catch (UnsupportedEncodingException e) {
               // we can simply ignore and use the original
               LOG.info("Unable to convert SVG Colors: " + imageSource);
            }
			catch (IOException e) {
	             // we can simply ignore and use the original
	             LOG.info("Unable to convert SVG Colors: " + imageSource);
			}

            // only transcode to a different format 
            if (!returnNativeSVG) {
               ImageTranscoder transcoder = new PNGTranscoder();
               if (width > 0) {
                  transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH, new Float(width));
               }
               if (height > 0) {
                  transcoder.addTranscodingHint(ImageTranscoder.KEY_HEIGHT, new Float(height));
               }
               TranscoderInput input = null;
               
              	// wrap byte array in a new input stream
              	InputStream inputStream = new ByteArrayInputStream(imageInfo.imageData);
               	input = new TranscoderInput(inputStream);
            
                 ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                 TranscoderOutput transcodeOutput = new TranscoderOutput(ostream);

                  try {
                     transcoder.transcode(input, transcodeOutput);
                  }
                  catch (TranscoderException e) {
                     throw new RhinoD3Exception("Unable to convert SVG to PNG: " + imageSource);
                  }

                  imageInfo.contentType = "image/png";
                  imageInfo.imageData = ostream.toByteArray();
               }
            }

         imageInfoMap.set(cacheKey, imageInfo);
         
      }

      return imageInfo;
   }   
   
	public static void replaceDocumentColors(SVGOMDocument svgDoc, Color fillColor, Color outlineColor) {
	    // Get root element of the scalable vector graphic file
	    SVGSVGElement svgRoot = svgDoc.getRootElement();

	    /*
	     * Iterate through all elements in the SVG to set the color
	     */
	    NodeIterator ni = svgDoc.createNodeIterator(svgRoot,
	            NodeFilter.SHOW_ALL, null, true);

	    for (Node node = ni.nextNode(); node != null; node = ni.nextNode()) {
	        if (node.getNodeType() == Node.ELEMENT_NODE) {
	            Element element = (Element) node;
	            if (fillColor != null) {
	                setColorAttribute(svgDoc, element, "fill", false, fillColor);
	                setColorAttribute(svgDoc, element, "stop-color", false, fillColor);
	                
	            }
	            if (outlineColor != null) {
	                setColorAttribute(svgDoc, element, "stroke", true, outlineColor);
	                setColorAttribute(svgDoc, element, "stop-color", true, outlineColor);
	                setColorAttribute(svgDoc, element, "fill", true, outlineColor);
	            }
	        }//if Node
	    }//for Node
	}
	
	private static boolean isBlack(String color) {
	    String cleanColorStr = cleanFromSpaces(color);

	    if (!cleanColorStr.equals("#000000") &&
	        !cleanColorStr.equalsIgnoreCase("BLACK") &&
	        !cleanColorStr.equalsIgnoreCase("rgb(0,0,0)") ) {

	            return false;
	    }
	    return true;
	}

	private static boolean isWhite(String color) {
	    String cleanColorStr = cleanFromSpaces(color);

	    if (!cleanColorStr.equalsIgnoreCase("#FFFFFF") &&
	        !cleanColorStr.equalsIgnoreCase("WHITE") &&
	        !cleanColorStr.equalsIgnoreCase("rgb(255,255,255)") ) {

	            return false;
	    }
	    return true;
	}

	private static String cleanFromSpaces(String s) {
	    char[] chars = new char[s.length()];
	    int index = 0;
    
	    for (int i = 0; i < s.length(); i++) {
	        if (s.charAt(i) != ' ') {
	            chars[index++] = s.charAt(i);
	        }
	    }
	    return new String(chars, 0, index);
	}	
	 
	 protected static void setColorAttribute(SVGOMDocument svgDoc, 
             Element element, 
             String attributeName, 
             boolean black, 
             Color color) {
       
       SVGPaintDescriptor svgPD = SVGColor.toSVG(color, SVGGeneratorContext.createDefault(svgDoc));
       // Check if element has an attribute, and if so, set it to fixedColor
       if (element.hasAttribute(attributeName)) {
           String value = element.getAttribute(attributeName);
           if ((attributeName.equals("stroke") || attributeName.equals("fill")) && 
               ((black && isBlack(value)) ||
               (black == false && isWhite(value)))) {
              element.setAttribute(attributeName, svgPD.getPaintValue());
           }
       } else if (element.hasAttribute("style")) { // If element has a style attribute which needs to be set
           String style = element.getAttribute("style");
           String preColor = "";
           int nStart = style.indexOf(attributeName + COLON);
           if (nStart != -1) {
                   if (nStart > 0) {
                           preColor = style.substring(0, nStart);
                   }
                   String postColor = "";
                   int nEnd = style.indexOf(SEMICOLON, nStart);
                   if (nEnd == -1) {
                           nEnd = style.length();
                   }
                   if (nEnd < style.length() - 1) {
                           postColor = style.substring(nEnd + 1, style.length());
                   }
                   String currentColor = style.substring(nStart + attributeName.length() + 1, nEnd);
                   if ((black && isBlack(currentColor) ||
                                   !black && isWhite(currentColor))
                                   && !(currentColor.equals("none"))) {
                       StringBuffer styleBuffer = new StringBuffer(style.length() + 5);
                           styleBuffer.append(preColor);
                           styleBuffer.append(" ");
                           styleBuffer.append(attributeName);
                           styleBuffer.append(":");
                           styleBuffer.append(svgPD.getPaintValue());
                           if (!postColor.equals("")) {
                               styleBuffer.append(SEMICOLON);
                               styleBuffer.append(postColor);
                           }
                           String styleNew = styleBuffer.toString();
               element.setAttribute("style", styleNew);
                   }
           }
       }
	 }

}
