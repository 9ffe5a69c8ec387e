package com.dortevio.cd.sales.client.xmpp;

import com.dortevio.cd.sales.client.NETurl;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Holds the one XMPP connection of the process, to the server NETurl.OpenfrieHOST:HOSTPORT.
 * Nothing connects until openConnection is called.
 */
public class XmppTool {
	private static XMPPConnection con;

	/**
	 * Connects when there is no open connection yet; an open one is kept.
	 */
	public static synchronized void openConnection() throws XMPPException {
		if (con == null || !con.isConnected()) {
			ConnectionConfiguration config = new ConnectionConfiguration(NETurl.OpenfrieHOST,
					Integer.parseInt(NETurl.HOSTPORT));
			XMPPConnection connection = new XMPPConnection(config);
			connection.connect();
			con = connection;
		}
	}

	/**
	 * The connection of the last openConnection, null before it or after closeConnection.
	 */
	public static synchronized XMPPConnection getConnection() {
		return con;
	}

	public static synchronized void closeConnection() {
		if (con != null) {
			if (con.isConnected()) {
				con.disconnect();
			}
			con = null;
		}
	}
}
