package ibase.webitm.utility;

import ibase.system.config.ConnDriver;

import java.nio.file.Files;
import java.nio.file.Paths;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

/**
 * Example caller. Arguments: objName refId transDB outputFile. Signs a token for transDB with the
 * configured secret, in place of the sign-in service, and writes the record's preview image.
 */
public class PreviewImageExample
{

	public static void main(String[] args) throws Exception {
		// Needs four arguments; args[2] must name a database with settings, else connecting fails.
		String token = JWT.create().withClaim("transDB", args[2]).sign(Algorithm.HMAC256(ConnDriver.getSetting("jwt.secret")));
		byte[] image = new DocumentViewerServiceUtility().getPreviewImage(args[0], args[1], token);
		// Null covers both a token that does not verify and a record without documents.
		if (image == null) {
			System.out.println("No image came back");
		} else {
			// Creates or overwrites the output file.
			Files.write(Paths.get(args[3]), image);
			System.out.println("Wrote " + image.length + " bytes to " + args[3]);
		}
	}
}
