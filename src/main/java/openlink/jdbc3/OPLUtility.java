package openlink.jdbc3;

import java.util.Properties;

/**
 * Reads the driver's URLs: jdbc:openlink://host[:port]/KEY=value/...
 */
public class OPLUtility
{
  static final String prefix = "jdbc:openlink://";

  public static boolean
  acceptsURL(String url)
  {
    return url != null && url.startsWith(prefix);
  }

  /**
   * @return info's entries, keys in upper case, then the URL's host, port and KEY=value pairs
   */
  public static Properties
  urlToInfo(String url, Properties info)
  {
    Properties parsed = new Properties();
    for (String key : info.stringPropertyNames())
      parsed.setProperty(key.toUpperCase(), info.getProperty(key));
    // What DriverManager.getConnection(url, user, password) hands in.
    if (info.getProperty("user") != null)
      parsed.setProperty("UID", info.getProperty("user"));
    if (info.getProperty("password") != null)
      parsed.setProperty("PWD", info.getProperty("password"));

    String[] parts = url.substring(prefix.length()).split("/");
    int colon = parts[0].indexOf(':');
    parsed.setProperty("_HOST", colon < 0 ? parts[0] : parts[0].substring(0, colon));
    if (colon >= 0)
      parsed.setProperty("_PORT", parts[0].substring(colon + 1));
    for (int i = 1; i < parts.length; i++) {
      int eq = parts[i].indexOf('=');
      if (eq > 0)
        parsed.setProperty(parts[i].substring(0, eq).toUpperCase(), parts[i].substring(eq + 1));
    }
    return parsed;
  }
}
