/*
 * Acts as the JDBC entry point: loading the class registers one instance with DriverManager, and
 * connect turns an accepted URL into an OPLConnection. The URL and caller properties are merged by
 * OPLUtility.urlToInfo, and host and port are read back from that merged set. getPropertyInfo
 * picks its property descriptors from the URL prefix, and the version methods report fixed
 * constants.
 */
package openlink.jdbc3;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/** Main Driver Entry point
*/
public class Driver implements java.sql.Driver
{
  static final int majorVersion = 4;
  static final int minorVersion = 20;
  static final String versionString = "04.20 (Release 5.1)";
  static final String driverName = "openlink.jdbc3.Driver";

  /**
   * defaultFetchBufferSize is the value getPropertyInfo reports for FBS when the caller's
   * properties leave it unset, giving "100".
   */
  static final int defaultFetchBufferSize = 100;
  static final int defaultCursorFetchBufferSize = 10;
  static final int jdbcVersion = 200;
  static final int defaultDelayFetchSize = 100;

  static {
    try {
      // Any failure here is printed rather than rethrown, so the class still loads but the driver
      // may then be missing from DriverManager.
      DriverManager.registerDriver(new Driver());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * Attempt to connect to a database using a specific database Url
   * @param url the url
   * @param info initial properties
   */
  public Connection
  connect(String url, Properties info) throws SQLException
  {
    Properties parsed_info;

    // An unaccepted URL returns null instead of throwing, as JDBC requires, so DriverManager can
    // offer the URL to other drivers.
    if (OPLUtility.acceptsURL(url)) {
      Connection conn = null;
      try {
        parsed_info = OPLUtility.urlToInfo(url, info);

        int port = 5000;
        try {
          // Integer.parseInt throws NumberFormatException for a null or non-numeric "_PORT", so a
          // missing or bad port keeps the default 5000.
          port = Integer.parseInt(parsed_info.getProperty("_PORT"));
        } catch (NumberFormatException ex) {
        }
        String hostname = parsed_info.getProperty("_HOST");

        conn = new OPLConnection(hostname, port, parsed_info, url);
      } catch (Exception ex) {
        // Every failure, including an SQLException raised by OPLConnection, is rethrown as the
        // driver's message 50 with the cause attached.
        throw OPLMessage.makeException(50, ex);
      }
      return conn;
    } else {
      return null;
    }
  }

  public boolean
  acceptsURL(String url) throws SQLException
  {
    return OPLUtility.acceptsURL(url);
  }

  /**
   * Gets information about the possible properties for this driver.
   * @param url     The URL of the database.
   * @param info A proposed list of tag/value pairs that will be sent on
   *      connect open.
   * @return An array of DriverPropertyInfo objects describing possible
   *      properties.
   */
  public DriverPropertyInfo[]
  getPropertyInfo(String url, Properties info) throws SQLException
  {
    Vector v = new Vector();
    DriverPropertyInfo prop;
    boolean generic_url = false;
    boolean odbc_request = false;
    String env = "";


    if ((generic_url = url.startsWith("jdbc:openlink://"))) {
      String tok;
      StringTokenizer st;
    
      tok = url.substring("jdbc:openlink://".length());
      st = new StringTokenizer(tok, "/");
      if (st.hasMoreTokens()) {
          st = new StringTokenizer(st.nextToken(), ":");
          if (st.hasMoreTokens()) {
            env = st.nextToken();
          }
      }
    }
    else {
      odbc_request = url.startsWith("jdbc:odbc:");
    }

    // The env test can set odbc_request even for a generic URL, but the generic branch below is
    // checked first, so such a URL still gets the host/port list.
    if (env.equalsIgnoreCase("ODBC") || env.equalsIgnoreCase("UDBC"))
      odbc_request = true;

    if (generic_url) {
      prop = new DriverPropertyInfo(
                        "_host", info.getProperty("_host", "localhost"));
      prop.required = true;
      prop.description = OPLMessage.getResourceString("url.prop.host");
      v.add(prop);
      prop = new DriverPropertyInfo(
                        "_port", info.getProperty("_port", "5000"));
      prop.required = true;
      prop.description = OPLMessage.getResourceString("url.prop.port");
      v.add(prop);
      prop = new DriverPropertyInfo(
                        "SVT", info.getProperty("SVT"));
      prop.required = true;
      prop.description = OPLMessage.getResourceString("url.prop.svt");
      v.add(prop);
      prop = new DriverPropertyInfo(
                        "DSN", info.getProperty("DSN"));
      prop.required = false;
      prop.description = OPLMessage.getResourceString("url.prop.dsn");
      v.add(prop);
      prop = new DriverPropertyInfo(
                        "DATABASE", info.getProperty("DATABASE"));
      prop.required = false;
      prop.description = OPLMessage.getResourceString("url.prop.database");
      v.add(prop);
    }
    else 
    if (odbc_request) {
      prop = new DriverPropertyInfo(
                        "DSN", info.getProperty("DSN"));
      prop.required = true;
      prop.description = OPLMessage.getResourceString("url.prop.dsn");
      v.add(prop);
    }
    else {
      // A URL with neither the openlink nor the odbc prefix gets an empty array and skips the
      // shared properties below.
      return ((DriverPropertyInfo[]) v.toArray(new DriverPropertyInfo[0]));
    }

    // Both the generic and the ODBC branch fall through to append the same login and option
    // properties.
    prop = new DriverPropertyInfo(
                      "UID", info.getProperty("UID"));
    prop.required = false;
    prop.description = OPLMessage.getResourceString("url.prop.uid");
    v.add(prop);
    prop = new DriverPropertyInfo(
                      "PWD", info.getProperty("PWD"));
    prop.required = false;
    prop.description = OPLMessage.getResourceString("url.prop.pwd");
    v.add(prop);
    prop = new DriverPropertyInfo(
                      "READONLY", info.getProperty("READONLY", "N"));
    prop.required = false;
    prop.description = OPLMessage.getResourceString("url.prop.readonly");
    // The choices list tells tools that READONLY takes only "Y" or "N", with "N" shown when unset.
    prop.choices = new String[] {"Y", "N"};
    v.add(prop);
    prop = new DriverPropertyInfo(
                      "FBS", info.getProperty("FBS", Integer.toString(Driver.defaultFetchBufferSize)));
    prop.required = false;
    prop.description = OPLMessage.getResourceString("url.prop.fbs");
    v.add(prop);
    prop = new DriverPropertyInfo(
                      "OPTIONS", info.getProperty("OPTIONS"));
    prop.required = false;
    prop.description = OPLMessage.getResourceString("url.prop.options");
    v.add(prop);


    return ((DriverPropertyInfo[]) v.toArray(new DriverPropertyInfo[0]));

  }

  /**
   * Get the Driver's major version number.
   * @return this drivers major version number
   */
  public int
  getMajorVersion()
  {
    // DriverManager.println writes only when a log writer is set, so this trace costs nothing
    // otherwise.
    DriverManager.println("Driver.getMajorVersion() returns " + majorVersion);
    return majorVersion;
  }


  /**
   * Get the Driver's minor version number.
   * @return this drivers minor version number
   */
  public int
  getMinorVersion() {
    return minorVersion;
  }

  /**
   * Report whether the Driver is a genuine JDBC COMPLIANT (tm) driver.
   * @return true if this driver is JDBC COMPLIANT, false otherwise.
   */
  public boolean
  jdbcCompliant()
  {
    return true;
  }

  /**
   * The driver logs through DriverManager only.
   */
  public java.util.logging.Logger
  getParentLogger() throws SQLFeatureNotSupportedException
  {
    // This always throws, because the driver has no java.util.logging logger.
    throw new SQLFeatureNotSupportedException();
  }

  public static void
  main(String[] argv)
  {
    // Running the class directly only prints the version banner; it opens no connection.
    System.out.println("OpenLink Generic Driver for JDBC(TM) 3.0 Version "+versionString);
  }

}
