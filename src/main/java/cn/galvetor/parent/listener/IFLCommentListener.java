/*
 * Callback reporting that a comment was deleted, passing the list position it occupied.
 */
package cn.galvetor.parent.listener;

public interface IFLCommentListener {
    public void onDeleteCommentSuccess(int position);
}
