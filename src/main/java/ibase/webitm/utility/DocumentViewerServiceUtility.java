/*
 * Builds a preview image for a referenced document in three steps. getPreviewImage builds the user
 * info from the JWT token, asks DocumentHandlerServiceUtility for the referenced data as XML, and
 * collects the text of every Document_Id element. Each id goes to getPreviewImageAgainstDocId,
 * which puts a one-byte array in place of a blank id and otherwise calls getVideoFrame.
 * getVideoFrame reads the ICON column for that DOC_ID from the transaction database named in the
 * user info.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentViewerServiceUtility extends RestAPIServiceUtility
{

	/**
	 * Returns the image of the last Document_Id in the response. Each id overwrites the earlier
	 * result, so one whose ICON cannot be read gives null. Returns null when no Document_Id is
	 * found or parsing fails.
	 */
	public byte[] getPreviewImage(String objName, String refId, String tokenIDfromHeader) {
		BaseLogger.log("3", null, null, " getPreviewImage method call: ");
		UserInfoBean userInfo = null;
		//get user info
		if (userInfo == null) {
			APIUtility apiUtility = new APIUtility();
			// The user info built here carries the transaction database name that getVideoFrame
			// later connects to.
			userInfo = apiUtility.createUserInfoFromJWTToken(tokenIDfromHeader);
			BaseLogger.log("3", null, null, "USER_INFO created from TOKEN: [" + userInfo + "]");
		}
		DocumentHandlerServiceUtility documentHandlerServiceUtility = new DocumentHandlerServiceUtility();
		String responseData = null;
		String refCol = "";
		String dataFormat = "xml";
		byte[] byteArray = null;

		try
		{

			// The reference column is passed empty and the format fixed to xml; a null byte array
			// from the handler makes the String constructor throw, which the outer catch turns
			// into a null result.
			responseData = new String(documentHandlerServiceUtility.getDocumentData(objName, refId, refCol, dataFormat, tokenIDfromHeader));
			BaseLogger.log("3", null, null, "responseData ==> " + responseData);

			List<String> docIds = new ArrayList<String>();

			
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// External entities and DTDs are not resolved
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(responseData));
				Document doc = builder.parse(is);


				// Matches Document_Id elements at any depth, in document order, so nested or
				// repeated ids are all collected.
				NodeList docIdNodes = doc.getElementsByTagName("Document_Id");

				
				for (int i = 0; i < docIdNodes.getLength(); i++) {
					Node docIdNode = docIdNodes.item(i);
					
					if (docIdNode.getNodeType() == Node.ELEMENT_NODE) {
						// The text is kept untrimmed; an element holding only whitespace yields an
						// id that getPreviewImageAgainstDocId later treats as blank.
						String docId = docIdNode.getTextContent();
						docIds.add(docId);
						BaseLogger.log("3", null, null, "DocumentViewerServlet docIDs : [" + docIds + "]");
					}
				}
			} catch (ParserConfigurationException | SAXException | IOException e) {
				// Parsing fails before any id is added, so docIds stays empty and the method
				// returns null.
				BaseLogger.log("3", null, null, "Error parsing XML response: " + e.getMessage());
				e.printStackTrace();
			}

			
			for (String docId : docIds) {
				try {
					BaseLogger.log("3", null, null, "DocumentViewerServlet :: docID [" + docId + "]");

					// getPreviewImageAgainstDocId catches its own exceptions and returns null for
					// them, so an id whose lookup throws leaves null rather than keeping the
					// previous id's image.
					byteArray=getPreviewImageAgainstDocId(docId,userInfo);
				} catch (Exception ex) {
					BaseLogger.log("3", null, null, "Exception in DocumentViewerServlet :: handleDocument() : " + ex);
					ex.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			BaseLogger.log("3", null, null, "Exception :: " + e);
			e.printStackTrace();
		}

		return byteArray;
	
	}
	
	private byte[] getPreviewImageAgainstDocId(String docId, UserInfoBean userInfo) {
		BaseLogger.log("3", null, null, "getPreviewImageAgainstDocId Service Called");
		byte[] byteArray = null;

		try {
						
			BaseLogger.log("3", null, null, "DocumentViewerServlet :: handleDocument() : GET_VIDEO_FRAME : docID [" + docId + "]");
			// A null, empty or whitespace-only id skips the database and yields the one-byte
			// placeholder.
			if (docId != null && !"".equals(docId.trim())) {
				byteArray = getVideoFrame(docId, userInfo);//call the service to get the video frame
				byteArray = byteArray == null ? new byte[1] : byteArray;
			}else
				byteArray=new byte[1]; 

		} catch (Exception ex) {
			BaseLogger.log("3", null, null, "Exception in DocumentViewerServlet :: handleDocument() : " + ex);
			ex.printStackTrace();
		}
		// Concatenation logs the array's type and identity hash, not its contents.
		BaseLogger.log("3", null, null, "byteArray:: " + byteArray);
		return byteArray;
	}

	// Reads the ICON content of the given document from DOC_CONTENTS
	private byte[] getVideoFrame(String docId, UserInfoBean userInfo) throws Exception {
		BaseLogger.log("3", null, null, "getVideoFrame() Called");
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		String sql = "";
		InputStream inputStream = null;		
		// Stays as a one-byte placeholder when no row matches or the ICON value is SQL NULL; a row
		// with empty content gives a zero-length array instead.
		byte[] iconByteArray = new byte[1];
		BaseLogger.log("3", null, null, " getVideoFrame method call: ");

		try {
			sql = "SELECT ICON FROM DOC_CONTENTS WHERE DOC_ID = ?";
			BaseLogger.log("3", userInfo, null, "DocumentViewerServlet :: getVideoFrame() : sql [" + sql + "] docID [" + docId + "]");

			// A null userInfo throws here, and the exception is logged and rethrown to the caller.
			String transDB = userInfo.getTransDB();
			conn = new ConnDriver().getConnectDB(transDB);
			st = conn.prepareStatement(sql);
			st.setString(1, docId);
			rs = st.executeQuery();
			// Only the first matching row is read; any further rows for the same DOC_ID are
			// ignored.
			if (rs.next()) {
				
				inputStream = rs.getBinaryStream(1);
				if (inputStream != null) {
					
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					int i = 0;
					// read() returns one byte as 0 to 255 and -1 only at the end of the stream, so
					// the loop copies the whole value byte by byte.
					while ((i = inputStream.read()) != -1)
					{
						byteArrayOutputStream.write(i);
					}
					
					iconByteArray = byteArrayOutputStream.toByteArray();
					
				}
			}
		} catch (Exception ex) {
			BaseLogger.log("3", userInfo, null, "Exception in DocumentViewerServlet :: getVideoFrame() : " + ex);
			// Rethrowing lets getPreviewImageAgainstDocId log it and return null for this id.
			throw ex;
		}finally {	
			// Close failures are swallowed so they cannot replace the returned bytes or the
			// rethrown exception.
			try {
				if (conn != null)
					conn.close();
				
				if (st != null)
					st.close();
				
				if (rs != null)
					rs.close();
			}catch (Exception innerEx) {
				
			}
		}

		return iconByteArray;
	}
}
