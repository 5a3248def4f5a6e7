package cn.cyritix.wzh.httpudkit.dl.download.contracts;

/**
 * Runs downloads of one bean type.
 */
public interface IDLWorker<D> {

    /**
     * Queues the bean for download.
     */
    void download(D bean);

    /**
     * Pauses the running download of the key; it can resume later.
     */
    void pause(String uniqueKey);

    void start(D bean);

    /**
     * Drops a queued bean, or stops its running download and removes what it saved.
     */
    void cancel(D bean);

    /**
     * Ends the worker: queued beans are reported paused, running ones are asked to pause.
     */
    void stop();
}
