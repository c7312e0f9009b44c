package unnamed;

import java.util.UUID;

/**
 * The current session; its tid is an id made once per run of the app.
 */
public class SessionHolder {
    private static final SessionHolder INSTANCE = new SessionHolder();
    private final String tid = UUID.randomUUID().toString();

    public static SessionHolder getInstance() {
        return INSTANCE;
    }

    public String getTid() {
        return tid;
    }
}
