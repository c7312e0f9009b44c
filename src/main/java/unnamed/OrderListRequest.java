/*
 * Fetches the order list through ApiClient2 and passes the outcome to an HttpCallback. The
 * observable is bound to the activity's lifecycle, and handleState from BasePresenter runs with
 * the state code on both failure and success before the callback is told.
 */
package unnamed;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.velnorel.qzl.bean.OrderListBean;

import java.util.Map;

public class OrderListRequest extends BasePresenter{

    public RxAppCompatActivity activity;

    public OrderListRequest(RxAppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public static OrderListRequest create(RxAppCompatActivity activity) {
        return new OrderListRequest(activity);
    }

    /**
     * Transport failures call callback.error and show a toast; a reply whose isSuccess is false
     * also calls callback.error with its state and message but shows no toast.
     */
    public void fetchOrderList(Map<String,Object> map, final HttpCallback<OrderListBean> callback) {
        // Binding to the activity lifecycle lets the subscription end with the activity.
        ApiClient2.getInstance().getOrderList(map)
                .compose(bindLifecycle(activity.bindToLifecycle()))
                .subscribe(new ApiObserver<OrderListBean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        handleState(getActivity(), code);
                        callback.error(code, msg);
                        ToastUtils.show(msg);
                    }

                    @Override
                    public void onSuccess(OrderListBean bean) {
                        handleState(getActivity(), bean.getState());
                        if (bean.isSuccess()) {
                            callback.success(bean);
                        } else {
                            callback.error(bean.getState(), bean.getMsg());
                        }
                    }
                });
    }



    private RxAppCompatActivity getActivity() {
        return activity;
    }
}
