package cn.cyritix.wzh.httpudkit.dl.download.contracts;

/**
 * Receives what happens to the downloads of one bean type.
 */
public interface IDLCenter<D> {

    void onStart(D bean);

    void onFinish(D bean);

    void onFailure(D bean);

    /**
     * A download was cancelled: its record and partial file are removed.
     */
    void onCancel(D bean);

    /**
     * Saving stopped on a cancel request; same as onCancel.
     */
    void cancel(D bean);

    /**
     * A download stopped part way; it resumes from where it was.
     */
    void onPause(D bean);
}
