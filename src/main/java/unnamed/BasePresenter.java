package unnamed;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Base of the request helpers on the Observable path (ApiClient2): results come back on the main
 * thread and end with the activity's lifecycle.
 */
public class BasePresenter {

    public RxAppCompatActivity activity;

    public BasePresenter(RxAppCompatActivity activity) {
        this.activity = activity;
    }

    public <T> ObservableTransformer<T, T> bindLifecycle(final LifecycleTransformer<T> lifecycle) {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread()).compose(lifecycle);
    }

    /**
     * Sees the state of every reply before its callback; a helper that must react to a state
     * overrides it.
     */
    public void handleState(RxAppCompatActivity activity, int state) {
    }
}
