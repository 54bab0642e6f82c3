package ibase.utility;

/**
 * The user a request runs for.
 */
public class UserInfoBean
{

	// Name of the user's transaction database, as the settings file names it.
	private String transDB;

	/**
	 * Null until set; from a token it may stay null.
	 */
	public String getTransDB() {
		return transDB;
	}

	public void setTransDB(String transDB) {
		this.transDB = transDB;
	}
}
