package cn.quatarex.library.Net;

/**
 * One-method callback that a caller invokes once a request has been handled.
 */
public interface CallBack {
    //请求处理
    void Success();
}
