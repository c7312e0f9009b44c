package unnamed;

/**
 * Outcome of fetching the liveness credential (LivenessManager.init).
 */
public interface LivenessCallback {
    void onSuccess(String message);

    void onError(String message);
}
