package unnamed;

/**
 * The reply envelope the beans extend: state (0 = success), status, msg, and the Alipay order
 * string of appBuyStorage.
 */
public class ApiResponse2 {
    public int state;
    public int status;
    public String msg;
    public String alPay;

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getAlPay() {
        return alPay;
    }

    public boolean isSuccess() {
        return state == 0;
    }
}
