/*
 * Checks DocumentViewerServiceUtility.getPreviewImage against a "docs" database reached through
 * the same settings the code reads. Each test clears DOC_LINKS and DOC_CONTENTS, attaches
 * documents to ORDER records, asks for one record's preview with a signed token, and compares the
 * returned bytes.
 */
package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ibase.system.config.ConnDriver;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

class DocumentViewerServiceUtilityTest
{

	private final DocumentViewerServiceUtility viewer = new DocumentViewerServiceUtility();

	@BeforeEach
	void emptyTables() throws Exception {
		try (Connection conn = new ConnDriver().getConnectDB("docs")) {
			// Runs before each test so rows left by an earlier test cannot change which document,
			// if any, is found.
			conn.createStatement().execute("DELETE FROM DOC_LINKS; DELETE FROM DOC_CONTENTS");
		}
	}

	/**
	 * Links docId to refId under the object name ORDER and stores icon as that document's
	 * contents.
	 */
	private static void attach(String docId, String refId, byte[] icon) throws Exception {
		try (Connection conn = new ConnDriver().getConnectDB("docs");
				PreparedStatement links = conn.prepareStatement("INSERT INTO DOC_LINKS VALUES (?, 'ORDER', ?)");
				PreparedStatement contents = conn.prepareStatement("INSERT INTO DOC_CONTENTS VALUES (?, ?)")) {
			links.setString(1, docId);
			links.setString(2, refId);
			links.execute();
			contents.setString(1, docId);
			contents.setBytes(2, icon);
			contents.execute();
		}
	}

	/**
	 * The transDB claim "docs" makes the verified user connect to the database these tests fill.
	 */
	private static String token(String secret) {
		return JWT.create().withClaim("transDB", "docs").sign(Algorithm.HMAC256(secret));
	}

	private static String token() {
		// Signing with the configured jwt.secret gives a token that verifies, unlike the other
		// secret used in tokenThatDoesNotVerifyGivesNull.
		return token(ConnDriver.getSetting("jwt.secret"));
	}

	@Test
	void recordsDocumentGivesItsIcon() throws Exception {
		attach("D1", "R1", new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, viewer.getPreviewImage("ORDER", "R1", token()));
	}

	@Test
	void recordWithoutDocumentsGivesNull() throws Exception {
		attach("D1", "R1", new byte[] { 1 });
		assertNull(viewer.getPreviewImage("ORDER", "R2", token()));
	}

	@Test
	void nullIconGivesOneByte() throws Exception {
		attach("D1", "R1", null);
		assertArrayEquals(new byte[1], viewer.getPreviewImage("ORDER", "R1", token()));
	}

	@Test
	void tokenThatDoesNotVerifyGivesNull() throws Exception {
		attach("D1", "R1", new byte[] { 1 });
		assertNull(viewer.getPreviewImage("ORDER", "R1", token("another-secret")));
	}

	@Test
	void twoDocumentsGiveTheLastOnesIcon() throws Exception {
		attach("D2", "R1", new byte[] { 2 });
		attach("D1", "R1", new byte[] { 1 });
		// D2 is attached first, yet its icon is expected, so the choice follows DOC_ID order, not
		// insert order.
		assertArrayEquals(new byte[] { 2 }, viewer.getPreviewImage("ORDER", "R1", token()));
	}
}
