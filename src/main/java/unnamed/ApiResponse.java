package unnamed;

/**
 * A reply envelope whose payload is in data.
 */
public class ApiResponse<T> {
    public int state;
    public String msg;
    public T data;

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
