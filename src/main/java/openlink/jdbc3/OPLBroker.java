package openlink.jdbc3;

import java.io.IOException;

/**
 * Holds information about a Broker.
 */
public class OPLBroker extends OPLRPCClient
{
    public int hdbc;
    public int hmap;
    public int port;
    public String charSet;

    /**
     * Creates a new broker connection.
     *
     * @params hostname the hostname
     * @params port the port
     * @exception IOException error in communications with server.
     */
    public OPLBroker(String hostname,
                     int port,
                     boolean isLegacyServer,
                     String characterSet) throws IOException
    {
	// Connect to the broker.
	super(hostname, port, 300272, 1, isLegacyServer, characterSet);
        // Later strings in Map are encoded with this character set.
        charSet = characterSet;
    }

    /**
     * Get a mapping for a connection.
     *
     * @params username the name of the username to log in to database with
     * @params password the password of the username to log in to database with
     * @params environment the type of server to connect to
     * @params service the name of the service to connect to
     * @params database the name of the database to connect to
     * @params options the name of the options to use
     * @params dualPrepare the dual prepare flag
     * @params oplFlag U to not check password and passwordFlag N 
     * @exception IOException error in communications with server.
     */
    public void 
    Map(String username, 
	String password, 
	String environment, 
	String service, 
	String database, 
	String options, 
	boolean dualPrepare,
	String oplFlag) throws IOException
    {
        // Request fields are written in a fixed order the server reads positionally. Adding,
        // removing or reordering any of them breaks the call.
        CallHdr(1);

        // username and service go out with a null character set, while the other strings use
        // charSet.
        xdrOut.putString(username, null);
        xdrOut.putString(password, charSet);
        xdrOut.putString(environment, charSet);
        xdrOut.putString(service, null);
        xdrOut.putString(database, charSet);
        xdrOut.putString(options, charSet);
        xdrOut.putBoolean(dualPrepare);
        xdrOut.putInt(0);


        xdrOut.putString("jdbc", null);

	xdrOut.putString(oplFlag, null);
	xdrOut.putString(null, null);
	xdrOut.putInt(110264);


        GetReply();

        // All reply fields are read before errorno is checked, so port, hdbc and hmap are
        // overwritten even when the call fails.
        int errorno = xdrIn.getInt();
        String errorText = xdrIn.getString(null);
        port = xdrIn.getInt();
        hdbc = xdrIn.getInt();
        hmap = xdrIn.getInt();
        // Read only to consume the field; its value is discarded.
        xdrIn.getBoolean();

        if (errorno != 0)
            throw new IOException(errorText + " : " + OPLMessage.getResourceString("drv.err." + errorno));
    }

    /**
     * Unmap
     *
     * @exception IOException error in communications with server.
     */
    public void
    Unmap() throws IOException
    {
        CallHdr(2);

        // Uses the hmap stored by the last Map call.
        xdrOut.putInt(hmap);

        GetReply();

        // The reply integer is consumed and ignored, so Unmap reports only communication errors.
        xdrIn.getInt();
    }

}
