/*
 * Callbacks reporting a named file's download start, success, failure and progress updates with a
 * total value.
 */
package cn.galvetor.parent.listener;

public interface IFLDownloadListener {
    public void onStart(String fileName);
    public void onSuccess(String fileName);
    public void onFail(String fileName);
    public void onUpdate(String fileName,Long total);
}
