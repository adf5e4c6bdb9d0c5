/*
 * Hosts a CommentListFragment for the BaseComment passed in under "INTENT_EXTRA_KEY_DATA". It
 * registers itself as the fragment's comment listener. If any delete is reported, closing the
 * screen hands the same BaseComment back with RESULT_OK, so the caller knows to refresh. Without a
 * reported delete no result is set.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.BaseComment;
import cn.galvetor.parent.listener.IFLCommentListener;
import cn.galvetor.parent.ui.fragment.CommentListFragment;
import cn.galvetor.parent.ui.impl.FLFragmentActivity;
import cn.galvetor.parent.utils.LogUtils;

import java.io.Serializable;

public class CommentListActivity extends FLFragmentActivity implements View.OnClickListener, IFLCommentListener {


    /**
     * Set by the first delete callback and never reset, so a single delete is enough to return a
     * result.
     */
    private boolean modified;
    private BaseComment mBaseComment;

    @Override
    public ANIMATION_TYPE initView() {
        setContentView(R.layout.common_view_fragment);
        TextView titleTV = (TextView) findViewById(R.id.common_view_top_tv_title);
        titleTV.setText(R.string.title_comment);

        // =========================对顶部标题进行初始化========================
        TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_left.setCompoundDrawables(drawable, null, null, null);
        tv_left.setOnClickListener(this);

        return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_view_top_tv_left:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void fillData() {
        CommentListFragment commentListFragment = new CommentListFragment();
        commentListFragment.setOnIFLCommentListener(this);
        Serializable serializable = getIntent().getSerializableExtra("INTENT_EXTRA_KEY_DATA");
        // instanceof is false for null; an extra that is missing or of another type leaves
        // mBaseComment null and the fragment without data.
        if (serializable != null && serializable instanceof BaseComment) {
            mBaseComment = (BaseComment) serializable;
            LogUtils.i("TTT", "这个是得到的评论数据" + mBaseComment);
            commentListFragment.setData(mBaseComment);
        }
        // The fragment is committed even when no data was passed.
        commitFragment(R.id.view_fragment_fl, commentListFragment);
    }

    @Override
    public void onDeleteCommentSuccess(int commentNo) {
        // The comment number is not kept; only the fact that something changed matters here.
        modified = true;
    }

    @Override
    public void finish() {
        // Overriding finish covers every way the screen closes through it, including the title bar
        // back button.
        if (modified) {
            Intent intent = new Intent();
            // The object returned is the one received from the intent, and it can be null if the
            // extra was absent.
            intent.putExtra("INTENT_EXTRA_KEY_DATA", mBaseComment);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }


}
