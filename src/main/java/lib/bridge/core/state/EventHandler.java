package lib.bridge.core.state;

/**
 * The slot of Bridge.eventHandler that JalmeLorApplication fills at start-up; nothing in the app
 * calls into it.
 */
public class EventHandler {
}
