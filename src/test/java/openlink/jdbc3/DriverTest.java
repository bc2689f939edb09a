/*
 * Checks the driver that loading openlink.jdbc3.Driver makes available: its printed and reported
 * version, the connection properties it lists for each kind of URL, and which URLs it takes. load
 * runs once before every test and fills the shared driver field that each test then uses.
 */
package openlink.jdbc3;

import static org.junit.Assert.*;

import java.io.*;
import java.sql.*;
import java.util.Properties;
import org.junit.*;

public class DriverTest
{
  static final String url = "jdbc:openlink://db:5000";
  static java.sql.Driver driver;

  @BeforeClass
  public static void
  load() throws Exception
  {
    Class.forName("openlink.jdbc3.Driver");
    // getDriver looks the driver up by a URL it accepts, so the class is loaded first.
    driver = DriverManager.getDriver(url);
  }

  @Test
  public void
  mainPrintsTheVersion()
  {
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // System.out is pointed at a buffer so main's printout can be checked, and restored before
    // asserting.
    System.setOut(new PrintStream(printed));
    Driver.main(null);
    System.setOut(out);
    assertTrue(printed.toString().trim().endsWith(" JDBC(TM) 3.0 Version 04.20 (Release 5.1)"));
    assertEquals(4, driver.getMajorVersion());
    assertEquals(20, driver.getMinorVersion());
    assertTrue(driver.jdbcCompliant());
  }

  @Test
  public void
  propertyInfoFollowsTheKindOfUrl() throws SQLException
  {
    DriverPropertyInfo[] props = driver.getPropertyInfo(url, new Properties());
    // An openlink URL gives ten properties, _host first with the value localhost; a jdbc:odbc URL
    // gives six, and any other URL gives none.
    assertEquals("_host _port SVT DSN DATABASE UID PWD READONLY FBS OPTIONS ", names(props));
    assertEquals("localhost", props[0].value);
    assertEquals("DSN UID PWD READONLY FBS OPTIONS ", names(driver.getPropertyInfo("jdbc:odbc:sales", new Properties())));
    assertEquals("", names(driver.getPropertyInfo("jdbc:other:sales", new Properties())));
  }

  /** The names in order, each checked to have a description. */
  static String
  names(DriverPropertyInfo[] props)
  {
    String names = "";
    for (DriverPropertyInfo prop : props) {
      assertFalse(prop.description.isEmpty());
      names += prop.name + " ";
    }
    return names;
  }

  @Test
  public void
  onlyTheDriversUrlsAreAccepted() throws SQLException
  {
    assertTrue(driver.acceptsURL(url));
    assertFalse(driver.acceptsURL("jdbc:odbc:sales"));
    // For a URL it does not take, connect answers null rather than throwing.
    assertNull(driver.connect("jdbc:odbc:sales", new Properties()));
  }
}
