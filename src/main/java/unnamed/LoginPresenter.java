/*
 * Drives login and verification-code requests through ApiClient3 and reports results to a
 * LoginView. sendVerifyCode picks the SMS route when the input matches a mobile-number pattern and
 * the email route otherwise. login posts the credentials, stores the returned session values in a
 * PrefsHelper, then chains a user-information request whose parent id is handed to the view.
 * Callbacks call the view and the session manager without null checks, so setView and
 * setSessionManager must be called before any request completes.
 */
package unnamed;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.velnorel.qzl.bean.GetCode;
import com.velnorel.qzl.bean.LoginBean;
import com.velnorel.qzl.bean.UserInfoBean;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter {

    public PrefsHelper getSessionManager() {
        return sessionManager;
    }

    /**
     * Written on login success and cleared on any request error.
     */
    public PrefsHelper sessionManager;
    public void sendVerifyCode(String telPhone) {

        Map<String,Object> hashMap = new HashMap<>();
        if(telPhone.matches("^1[3456789]\\d{9}$")){
            // The SMS branch tells the view at once, before the server replies, while the email
            // branch waits for state 0.
            view.onCodeSent();
            hashMap.put("is_user",1);
            hashMap.put("telephone",telPhone);
            hashMap.put("route","userCenter/account/verifyCodeSend2");

            ApiClient3.create(activity).request(hashMap, new HttpCallback<GetCode>() {
                @Override
                public void success(GetCode getCode) {
                    if(getCode.getState() == 0){
                    }else {
                        // A non-zero state resets countdown from its starting 60 to 0; a state of
                        // 0 needs no further action.
                        countdown =0;
                        getView().showMessage(getCode.getMsg());

                    }
                }

                @Override
                public void error(int code, String msg) {
                    countdown =0;
                    getView().showError(msg);
                    getSessionManager().clear();
                    ToastUtil.show(getActivity(),msg);
                }
            });
        }else {
            hashMap.put("is_user",1);
            hashMap.put("account",telPhone);
            hashMap.put("route","userCenter/account/sendEmail3");
            ApiClient3.create(activity).request(hashMap, new HttpCallback<GetCode>() {
                @Override
                public void success(GetCode getCode) {

                    if(getCode.getState() == 0){
                        getView().onCodeSent();
                    }else {
                        getView().showMessage(getCode.getMsg());
                    }
                }

                @Override
                public void error(int code, String msg) {
                    getView().showError(msg);
                    getSessionManager().clear();
                    ToastUtil.show(getActivity(),msg);
                }
            });
        }
    }

    public RxAppCompatActivity activity;
    public LoginView view;
    /**
     * Starts at 60 and is only set to 0 in this class, by the SMS branch's failure paths.
     */
    public int countdown = 60;

    public LoginPresenter(RxAppCompatActivity activity) {
        this.activity = activity;
    }


    public void login(final String account, final String password, String
            verifyCode,boolean isNewClient) {
        Map<String, Object> map = new HashMap<>();

        map.put("account",account);
        // With isNewClient the password is encoded by CryptoHelper and then encrypted; otherwise
        // the raw text is sent.
        map.put("password",isNewClient?
               Encryptor.encrypt(CryptoHelper.encode(password,null)):password);
        map.put("perCode",verifyCode);
        map.put("clientId",3);
        map.put("serviceId","");
        map.put("isNewClient",isNewClient);
        map.put("route","userCenter/account/login3");
        ApiClient3.create(activity)
                .request(map, new HttpCallback<LoginBean>() {
                    @Override
                    public void success(LoginBean loginBean) {
                        getSessionManager().put("UserLoginUserId",loginBean.user_id);
                        getSessionManager().put("AccessToken", loginBean.access_token);
                        // The token is the encrypted concatenation of access token and time, the
                        // same value later sent as tokenLogin.
                        getSessionManager().put("UserLoginToken",Encryptor.encrypt(loginBean.access_token+loginBean.time));
                        getSessionManager().put("UserType", loginBean.type);
                        getSessionManager().put("UserLoginTime", loginBean.time);
                        getSessionManager().put("UserLoginAccount", account);
                        getSessionManager().put("UserLoginPsw", password);
                        getSessionManager().put("UserLoginCode", verifyCode);

                        // A second request, built from the login reply, fetches the user's
                        // information to find the parent id.
                        Map<String,Object> hashMap = new HashMap<>();
                        hashMap.put("userId",loginBean.user_id);
                        hashMap.put("tokenLogin",Encryptor.encrypt(loginBean
                                .access_token+loginBean.time));
                        hashMap.put("time",loginBean.time);
                        hashMap.put("clientId",3);
                        hashMap.put("route","userCenter/account/getUserInformation");


                        ApiClient3.create(activity)
                                .request(hashMap, new HttpCallback<UserInfoBean>() {
                                    @Override
                                    public void success(UserInfoBean userInfoBean) {
                                        // -1 stands for no parent id: it is used when the reply
                                        // has no list and also on request error.
                                        int parentId =-1;
                                        if(userInfoBean.list != null){
                                            parentId = userInfoBean.list.parent_id;
                                        }

                                        getView().onParentId(parentId);
                                    }

                                    @Override
                                    public void error(int code, String msg) {

                                        getView().onParentId(-1);
                                    }
                                });

                    }

                    @Override
                    public void error(int code, String msg) {
                        // Retry once without the client-side password encoding.
                        if(code == 3 && isNewClient){
                            // The retry passes false, so a second code 3 falls through to the
                            // error handling below instead of looping.
                            login(account,password,verifyCode,false);
                            return;
                        }
                        getView().showError(msg);
                        getSessionManager().clear();
                        ToastUtil.show(getActivity(),msg);

                    }
                });
    }


    private RxAppCompatActivity getActivity() {
        return activity;
    }


    public void setView(LoginView view) {
        this.view = view;
    }

    /**
     * Callbacks the presenter uses to report messages, errors, a sent code and the parent id.
     */
    public interface LoginView {
        void showMessage(String msg);

        void showError(String msg);

        void onCodeSent();

        void onParentId(int parentId);
    }

    public void setSessionManager(PrefsHelper sessionManager) {
        this.sessionManager = sessionManager;
    }


    private LoginView getView() {
        return view;
    }
}
