/*
 * Sends a login request built from a parameter map and reports the outcome to an HttpCallback. The
 * request is bound to the activity's lifecycle through RxLifecycle, so its result is dropped once
 * that lifecycle ends. Transport failures and responses whose isSuccess is false both reach
 * callback.error. Before either callback runs, handleState is given the code or state.
 */
package unnamed;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.velnorel.qzl.bean.LoginBean;

import java.util.Map;

public class LoginPresenter2 extends BasePresenter {
    public RxAppCompatActivity activity;

    public LoginPresenter2(RxAppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public static LoginPresenter2 create(RxAppCompatActivity activity) {
        return new LoginPresenter2(activity);
    }

    public void login(Map<String, Object> map, final HttpCallback<LoginBean> callback) {
        ApiClient2.getInstance().login(map)
                        .compose(bindLifecycle(activity.bindToLifecycle()))
                        .subscribe(new ApiObserver<LoginBean>() {
                            @Override
                            public void onFailure(int code, String errorMsg) {
                                // Only transport-level failures show a toast here. A server reply
                                // that reports failure reaches the callback without one.
                                handleState(activity, code);
                                callback.error(code, errorMsg);
                                ToastUtils.show(errorMsg);
                            }

                            @Override
                            public void onSuccess(LoginBean loginBean) {
                                handleState(activity, loginBean.getState());
                                if (loginBean.isSuccess()) {
                                    callback.success(loginBean);
                                } else {
                                    // A delivered response whose isSuccess is false is passed on
                                    // as an error, with the response's own state and msg in place
                                    // of an HTTP code.
                                    callback.error(loginBean.getState(), loginBean.getMsg());
                                }
                            }
                        });
    }
}
