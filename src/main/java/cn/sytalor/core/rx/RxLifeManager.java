/*
 * Collects Rx Disposables in a CompositeDisposable and Reactive Streams Subscriptions in a list,
 * so that one clear call can dispose or cancel everything an owner started. Adds are synchronized
 * on the instance. Removing a Subscription cancels it first and then drops it from the list, so it
 * stops even if it was never added here.
 */
package cn.sytalor.core.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class RxLifeManager {

    private CompositeDisposable mDisposable;
    private List<Subscription> mSubscriptions;


    public RxLifeManager(){
        mDisposable = new CompositeDisposable();
        mSubscriptions = new ArrayList<>();
    }

    public void add (Disposable disposable){
        synchronized (this) {
            mDisposable.add(disposable);
        }
    }


    public void add (Subscription subscription){
        synchronized (this) {
            mSubscriptions.add(subscription);
        }
    }

    /**
     * CompositeDisposable.remove also disposes the item it removes, so this ends the stream as
     * well as forgetting it.
     */
    public void remove (Disposable disposable){
        mDisposable.remove(disposable);

    }

    public void remove (Subscription subscription){
        subscription.cancel();
        synchronized (this) {
            mSubscriptions.remove(subscription);
        }
    }

    /**
     * CompositeDisposable.clear disposes its contents without marking the container disposed, so
     * the manager can take new adds after clear.
     */
    public void clear() {
        mDisposable.clear();

        synchronized (this) {
            for (Subscription subscription : mSubscriptions) {
                subscription.cancel();
            }
            mSubscriptions.clear();
        }

    }


}
