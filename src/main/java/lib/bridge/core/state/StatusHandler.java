package lib.bridge.core.state;

/**
 * The slot of Bridge.statusHandler that JalmeLorApplication fills at start-up; nothing in the app
 * calls into it.
 */
public class StatusHandler {
}
