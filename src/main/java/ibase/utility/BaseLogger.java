package ibase.utility;

/**
 * Writes log lines, with their level, to standard output.
 */
public class BaseLogger
{

	/**
	 * userInfo and context are ignored; log("3", null, null, "x") prints "[3] x".
	 */
	public static void log(String level, UserInfoBean userInfo, Object context, String message) {
		System.out.println("[" + level + "] " + message);
	}
}
