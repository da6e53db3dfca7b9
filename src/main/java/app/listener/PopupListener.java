package app.listener;

/**
 * 웹 팝업이 닫힐 때 알림
 */
public interface PopupListener {
    /**
     * Only the dismissal is reported; no result is passed.
     */
    void onPopupDismissed();
}
