/*
 * Requests notification messages through ApiClient2 and hands the outcome to an HttpCallback. The
 * request is composed with the activity's rxlifecycle binding, so the subscription follows that
 * activity's lifecycle. Every response state, on success or failure, goes through the inherited
 * handleState first.
 */
package unnamed;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.velnorel.qzl.bean.MsgBean;

import java.util.Map;

/**
 * desc：获取通知消息
 */
public class MsgPresenter extends BasePresenter {

    /**
     * Used for the lifecycle binding and for handleState in both observer methods.
     */
    public RxAppCompatActivity activity;

    public static MsgPresenter create(RxAppCompatActivity activity) {
        return new MsgPresenter(activity);
    }

    public MsgPresenter(RxAppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * 请求通知消息
     *
     * @param callback 回调
     */
    public void requestMsg(Map<String, Object> map ,final HttpCallback<MsgBean> callback) {
        ApiClient2.getInstance().getMessage(map)
                .compose(bindLifecycle(activity.bindToLifecycle()))
                .subscribe(new ApiObserver<MsgBean>() {

                    @Override
                    public void onFailure(int state, String message) {
                        // Transport failures show a toast. Business errors in onSuccess only reach
                        // the callback. handleState runs before the callback on both paths.
                        handleState(activity, state);
                        callback.error(state, message);
                        ToastUtils.show(message);
                    }

                    @Override
                    public void onSuccess(MsgBean msgBean) {
                        handleState(activity, msgBean.getState());
                        // A delivered response can still be a business failure. isSuccess decides
                        // whether the callback gets success, or error with the bean's own state
                        // and message.
                        if (msgBean.isSuccess()) {
                            callback.success(msgBean);
                        } else {
                            callback.error(msgBean.getState(), msgBean.getMsg());
                        }
                    }

                });
    }

}
