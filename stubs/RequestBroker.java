/*
 * A stand-in for the request broker, which can't be had here: an ONC RPC server over TCP whose
 * procedure 1 maps a connection and 2 unmaps it. Run: java stubs/RequestBroker.java PORT USER=PASSWORD...
 */
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestBroker
{
  static List<String> logins;
  static Set<Integer> mappings = ConcurrentHashMap.newKeySet();
  static AtomicInteger lastMapping = new AtomicInteger();
  static int port;

  public static void
  main(String[] args) throws IOException
  {
    logins = Arrays.asList(args);
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
    port = server.getLocalPort();
    System.out.println("listening on " + port);
    while (true) {
      Socket client = server.accept();
      new Thread(() -> serve(client)).start();
    }
  }

  /** Answers one client's calls, each a record of one fragment. */
  static void
  serve(Socket client)
  {
    try (Socket s = client) {
      DataInputStream in = new DataInputStream(s.getInputStream());
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
      while (true) {
        byte[] record = new byte[in.readInt() & 0x7fffffff];
        in.readFully(record);
        DataInputStream call = new DataInputStream(new ByteArrayInputStream(record));
        int xid = call.readInt();
        call.skipBytes(16);  // CALL, RPC version, program, version
        int proc = call.readInt();
        // The credential and verifier: a flavor and a body each.
        call.readInt();
        string(call);
        call.readInt();
        string(call);

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream results = new DataOutputStream(reply);
        // REPLY, MSG_ACCEPTED, an empty verifier, then SUCCESS or PROC_UNAVAIL
        for (int field : new int[] {xid, 1, 0, 0, 0, proc == 1 || proc == 2 ? 0 : 3})
          results.writeInt(field);
        if (proc == 1)
          map(call, results);
        if (proc == 2) {
          int hmap = call.readInt();
          System.out.println("Unmap hmap=" + hmap);
          results.writeInt(mappings.remove(hmap) ? 0 : 1);
        }
        out.writeInt(0x80000000 | reply.size());
        reply.writeTo(out);
        out.flush();
      }
    } catch (IOException ex) {
      // The client closed.
    }
  }

  /** Reads Map's arguments and writes errorno, its text, port, hdbc, hmap and a boolean. */
  static void
  map(DataInputStream call, DataOutputStream results) throws IOException
  {
    String user = string(call), password = string(call), svt = string(call), dsn = string(call);
    String database = string(call);
    string(call);      // options
    call.skipBytes(8); // dualPrepare, 0
    string(call);      // "jdbc"
    String oplFlag = string(call);
    int errorno = svt.isEmpty() ? 1 : !oplFlag.equals("U") && !logins.contains(user + "=" + password) ? 2 : 0;
    int hmap = errorno == 0 ? lastMapping.incrementAndGet() : 0;
    if (errorno == 0)
      mappings.add(hmap);
    System.out.println("Map hmap=" + hmap + " user=" + user + " SVT=" + svt + " DSN=" + dsn
        + " DATABASE=" + database + " errorno=" + errorno);
    byte[] text = (errorno == 1 ? "no server type given" : errorno == 2 ? "login refused for " + user : "").getBytes("ISO-8859-1");
    results.writeInt(errorno);
    results.writeInt(text.length);
    results.write(text);
    results.write(new byte[-text.length & 3]);
    for (int field : new int[] {port, hmap, hmap, 0})
      results.writeInt(field);
  }

  /** An XDR string: its length, its bytes, then padding to a multiple of 4. */
  static String
  string(DataInputStream in) throws IOException
  {
    byte[] bytes = new byte[in.readInt()];
    in.readFully(bytes);
    in.skipBytes(-bytes.length & 3);
    return new String(bytes, "ISO-8859-1");
  }
}
