package com.valvadex.hitcc.util;

import android.content.Context;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The one XMPP connection of the app.
 */
public class XmppConnectionManager {

    private static final XmppConnectionManager instance = new XmppConnectionManager();
    private XMPPConnection connection;

    public static XmppConnectionManager getInstance() {
        return instance;
    }

    public synchronized void initialize(String host, int port, Context context) throws XMPPException {
        disconnect();
        // The JVM property xmpp.host points the connection at another machine (tests: this one); the
        // service name is the users' domain.
        ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("xmpp.host", host), port, GlobalVariables.XMPP_HOST);
        config.setSendPresence(false);
        connection = new XMPPConnection(config);
        connection.connect();
    }

    public synchronized XMPPConnection getConnection() {
        return connection;
    }

    public synchronized boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public synchronized void disconnect() {
        if (connection != null) {
            if (connection.isConnected()) {
                connection.disconnect();
            }
            connection = null;
        }
    }
}
