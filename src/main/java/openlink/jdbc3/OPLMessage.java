package openlink.jdbc3;

import java.sql.SQLException;
import java.util.ResourceBundle;

/**
 * The driver's texts, from Messages.properties beside this class.
 */
public class OPLMessage
{
  static final ResourceBundle texts = ResourceBundle.getBundle("openlink.jdbc3.Messages");

  /**
   * @return the text for key
   */
  public static String
  getResourceString(String key)
  {
    return texts.getString(key);
  }

  /**
   * @param msg the number of the message, also the vendor code
   * @param cause the failure, attached and its message appended
   */
  public static SQLException
  makeException(int msg, Exception cause)
  {
    return new SQLException(getResourceString("msg." + msg) + ": " + cause.getMessage(), null, msg, cause);
  }
}
