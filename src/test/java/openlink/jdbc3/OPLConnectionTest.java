/*
 * Starts the stub broker as a child process and connects to it through DriverManager. The broker's
 * output is the shared reader: its first line gives the port, and each Map or Unmap it handles
 * prints one line, which tests read in order.
 */
package openlink.jdbc3;

import static org.junit.Assert.*;

import java.io.*;
import java.sql.*;
import org.junit.*;

public class OPLConnectionTest
{
  static Process broker;
  static BufferedReader printed;
  static String url;

  @BeforeClass
  public static void
  startBroker() throws Exception
  {
    Class.forName("openlink.jdbc3.Driver");
    // Port 0 lets the system choose a free port; alice with password secret is the only login
    // accepted.
    broker = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RequestBroker.java", "0", "alice=secret").start();
    printed = new BufferedReader(new InputStreamReader(broker.getInputStream()));
    // The first line reads "listening on PORT", so its third word is the port.
    url = "jdbc:openlink://localhost:" + printed.readLine().split(" ")[2];
  }

  @AfterClass
  public static void
  stopBroker()
  {
    broker.destroy();
  }

  @Test
  public void
  connectMapsAndCloseUnmaps() throws Exception
  {
    Connection conn = DriverManager.getConnection(url + "/SVT=Postgres/DATABASE=sales/READONLY=Y", "alice", "secret");
    String map = printed.readLine();
    assertTrue(map, map.endsWith(" user=alice SVT=Postgres DSN= DATABASE=sales errorno=0"));
    assertTrue(conn.isReadOnly());
    conn.close();
    assertTrue(printed.ready());
    // The Map line's second word, hmap=N, is what Unmap echoes.
    assertEquals("Unmap " + map.split(" ")[1], printed.readLine());
    assertTrue(conn.isClosed());
  }

  @Test
  public void
  aWrongPasswordIsRefused() throws Exception
  {
    try {
      DriverManager.getConnection(url + "/SVT=Postgres", "alice", "guess");
      fail();
    } catch (SQLException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().contains("login refused for alice : " + OPLMessage.getResourceString("drv.err.2")));
      assertTrue(ex.getCause() instanceof IOException);
    }
    assertTrue(printed.readLine().endsWith(" errorno=2"));
  }
}
