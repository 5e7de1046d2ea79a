package navigation;

/**
 * Opens a screen on request, e.g. the server list from a status screen.
 */
public interface NavigationListener {
    void onNavigate(NavigationTarget target);
}
