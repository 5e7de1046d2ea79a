package navigation;

/**
 * A screen that another screen can ask the home screen to open.
 */
public enum NavigationTarget {
    SERVER_LOCATION
}
