package listener;

/**
 * Receives the page bridge's (CrowBridge) calls that need the main screen.
 */
public interface BridgeEventListener {
}
