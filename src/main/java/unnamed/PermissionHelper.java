/*
 * Wraps a permission request in an Observable whose check is deferred until subscription. When any
 * permission is missing, the whole set goes to a headless fragment that keeps one PublishSubject
 * per request code. That subject emits the combined answer once and then completes. The fragment
 * is looked up by TAG, so repeated requests on one activity reuse it.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permissions as an Observable: request(...) emits true once every permission is granted,
 * false otherwise. Permissions already held are checked through ContextCompat; the rest are asked
 * of the user by a headless fragment of the activity, which receives the answer.
 */
public class PermissionHelper {

    public static final String TAG = "PermissionHelper";

    public final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        // defer repeats the check at each subscription rather than once when request is called.
        return Observable.defer(() -> {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    // All the given permissions are requested again, including those already
                    // granted.
                    return requestFragment().request(permissions);
                }
            }
            return Observable.just(true);
        });
    }

    public RequestFragment requestFragment() {
        // The activity must be a FragmentActivity; any other kind throws ClassCastException here.
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitNow attaches the fragment synchronously, so requestPermissions can be called
            // on it right away.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * Asks for permissions and turns each answer into one emission.
     */
    public static class RequestFragment extends Fragment {

        public final SparseArray<PublishSubject<Boolean>> pending = new SparseArray<>();
        public int nextCode = 1;

        public Observable<Boolean> request(String[] permissions) {
            PublishSubject<Boolean> subject = PublishSubject.create();
            // Codes count up from 1 within each fragment, so overlapping requests each get their
            // own subject.
            int code = nextCode++;
            pending.put(code, subject);
            requestPermissions(permissions, code);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            PublishSubject<Boolean> subject = pending.get(requestCode);
            // A result whose code has no pending subject is ignored.
            if (subject == null) {
                return;
            }
            pending.remove(requestCode);
            // An empty result array counts as refused; for example {GRANTED, DENIED} also gives
            // false, since every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
