package ibase.webitm.utility;

/**
 * Base class of the REST API service utilities.
 */
public class RestAPIServiceUtility
{
}
