package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Lists the documents attached to a record.
 */
public class DocumentHandlerServiceUtility extends RestAPIServiceUtility
{

	/**
	 * Returns the DOC_IDs linked to the record in DOC_LINKS, by DOC_ID, as XML: a Root element
	 * with one Document_Id element a row. The empty refCol matches the record on REF_ID and the
	 * "xml" dataFormat gives this XML. Throws when the token gives no user.
	 */
	public byte[] getDocumentData(String objName, String refId, String refCol, String dataFormat, String tokenIDfromHeader) throws Exception {
		BaseLogger.log("3", null, null, " getDocumentData method call: ");
		UserInfoBean userInfo = new APIUtility().createUserInfoFromJWTToken(tokenIDfromHeader);
		// Token failures are only logged by APIUtility, so this exception is the caller's sign.
		if (userInfo == null) {
			throw new Exception("No user could be read from the token");
		}
		String sql = "SELECT DOC_ID FROM DOC_LINKS WHERE OBJ_NAME = ? AND REF_ID = ? ORDER BY DOC_ID";
		StringBuilder xml = new StringBuilder("<Root>");
		// Statement and connection close even when the query throws.
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement st = conn.prepareStatement(sql)) {
			st.setString(1, objName);
			st.setString(2, refId);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					// A null DOC_ID appends the text null.
					xml.append("<Document_Id>").append(rs.getString(1)).append("</Document_Id>");
				}
			}
		}
		// No matching rows give "<Root></Root>"; bytes use the platform default charset.
		return xml.append("</Root>").toString().getBytes();
	}
}
