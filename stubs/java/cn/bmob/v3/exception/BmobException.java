package cn.bmob.v3.exception;

/**
 * Stand-in for the Bmob backend SDK (not served by any registry): a failed request, with the
 * backend's error code (or -1 for a network failure).
 */
public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "BmobException[" + errorCode + "]: " + getMessage();
    }
}
