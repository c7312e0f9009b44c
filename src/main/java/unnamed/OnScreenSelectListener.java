package unnamed;

/**
 * Receives the evidence list filter chosen in the filter popup: require status, chain status,
 * evidence type and date range (days back), all as strings.
 */
public interface OnScreenSelectListener {
    void onScreenSelect(String status, String uploadStatus, String scope, String dateRange);
}
