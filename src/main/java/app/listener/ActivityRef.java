package app.listener;

/**
 * The main screen as the chrome client sees it.
 */
public interface ActivityRef {
}
