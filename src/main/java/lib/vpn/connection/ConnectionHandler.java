package lib.vpn.connection;

/**
 * The slot of Bridge.connectionHandler that JalmeLorApplication fills at start-up; nothing in the
 * app calls into it.
 */
public class ConnectionHandler {
}
