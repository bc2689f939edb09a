package openlink.jdbc3;

import java.io.*;
import java.net.Socket;

/**
 * An ONC RPC version 2 client over TCP (RFC 5531), with XDR encoding (RFC 4506).
 */
public class OPLRPCClient
{
  Socket socket;
  DataInputStream in;
  DataOutputStream out;
  int program;
  int version;
  boolean isLegacyServer;
  String characterSet;
  int xid;
  public XdrOut xdrOut = new XdrOut();
  public XdrIn xdrIn;

  public OPLRPCClient(String hostname, int port, int program, int version,
                      boolean isLegacyServer, String characterSet) throws IOException
  {
    socket = new Socket(hostname, port);
    in = new DataInputStream(socket.getInputStream());
    out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    this.program = program;
    this.version = version;
    this.isLegacyServer = isLegacyServer;
    this.characterSet = characterSet;
  }

  /**
   * Starts a call of proc, with an AUTH_NONE credential and verifier.
   */
  public void
  CallHdr(int proc)
  {
    xdrOut.reset();
    for (int field : new int[] {++xid, 0, 2, program, version, proc, 0, 0, 0, 0})
      xdrOut.putInt(field);
  }

  /**
   * Sends the call as one record and reads its reply, whose results follow on xdrIn.
   * @exception IOException error in communications, or the call was not accepted.
   */
  public void
  GetReply() throws IOException
  {
    out.writeInt(0x80000000 | xdrOut.size());
    xdrOut.writeTo(out);
    out.flush();

    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    int mark;
    do {
      mark = in.readInt();
      byte[] fragment = new byte[mark & 0x7fffffff];
      in.readFully(fragment);
      reply.write(fragment);
    } while (mark >= 0);  // the last fragment has the top bit set

    xdrIn = new XdrIn(reply.toByteArray());
    boolean accepted = xdrIn.getInt() == xid && xdrIn.getInt() == 1 && xdrIn.getInt() == 0;
    if (accepted) {
      // The verifier: its flavor, then its body.
      xdrIn.getInt();
      xdrIn.getString(null);
      accepted = xdrIn.getInt() == 0;
    }
    if (!accepted)
      throw new IOException("RPC call " + xid + " was not accepted");
  }

  public void
  close() throws IOException
  {
    socket.close();
  }

  /** XDR output: big-endian ints, strings padded to a multiple of 4. */
  public static class XdrOut extends ByteArrayOutputStream
  {
    public void
    putInt(int v)
    {
      write(v >>> 24);
      write(v >>> 16);
      write(v >>> 8);
      write(v);
    }

    public void
    putBoolean(boolean b)
    {
      putInt(b ? 1 : 0);
    }

    public void
    putString(String s, String charSet) throws IOException
    {
      byte[] bytes = (s == null ? "" : s).getBytes(charSet == null ? "ISO-8859-1" : charSet);
      putInt(bytes.length);
      write(bytes);
      write(new byte[-bytes.length & 3]);
    }
  }

  /** XDR input, from one reply. */
  public static class XdrIn extends DataInputStream
  {
    XdrIn(byte[] reply)
    {
      super(new ByteArrayInputStream(reply));
    }

    public int
    getInt() throws IOException
    {
      return readInt();
    }

    public boolean
    getBoolean() throws IOException
    {
      return readInt() != 0;
    }

    public String
    getString(String charSet) throws IOException
    {
      byte[] bytes = new byte[readInt()];
      readFully(bytes);
      skipBytes(-bytes.length & 3);
      return new String(bytes, charSet == null ? "ISO-8859-1" : charSet);
    }
  }
}
