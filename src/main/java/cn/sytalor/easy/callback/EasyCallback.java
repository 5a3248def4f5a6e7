package cn.sytalor.easy.callback;

/**
 * One-method callback that hands back a single result.
 */
public interface EasyCallback<T> {

    void onNext(T t);
}
