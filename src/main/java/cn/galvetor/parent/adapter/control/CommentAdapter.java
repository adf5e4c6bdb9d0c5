/*
 * Binds each CommentDetail in the list to a reusable comment row: avatar, name, text, an optional
 * voice bar and a friendly date. Rows with an empty grow_comment_id use the big default avatar and
 * getOptionsIcon(); the others use the parent default and getOptionsIconParent(). A row has voice
 * only when it has both a voice url and a duration above zero. Binding stores the item and its
 * holder as tags on the voice view and calls AudioHelper.onGetView. The one shared click listener
 * reads those tags back and calls AudioHelper.onClick with the same url, duration and holder.
 */
package cn.galvetor.parent.adapter.control;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.AudioViewHolder;
import cn.galvetor.parent.adapter.holder.CommentViewHolder;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.bean.CommentDetail;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * function:评论适配器
 */
public class CommentAdapter extends AutoLoadingListAdapter<CommentDetail> {
    /**
     * data, builder, endIndex, holder and layoutParams are scratch fields that every getMyView
     * call overwrites, so they only describe the row being bound at that moment.
     */
    private CommentDetail data;
    private SpannableStringBuilder builder;
    private int endIndex;
    private CommentViewHolder holder;
    private ViewGroup.LayoutParams layoutParams;
    //监听点击语音的点击事件
    private View.OnClickListener listener = new View.OnClickListener() {
        // Every row shares this listener, so it learns which comment was tapped only from the tags
        // set during binding: tag_first must hold a CommentDetail and tag_second an
        // AudioViewHolder.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_track_record_ll_voice:
                    Object tag1 = v.getTag(R.id.tag_first);
                    Object tag2 = v.getTag(R.id.tag_second);

                    // Rows bound without voice have both tags set to null, so a tap on them fails
                    // this check and does nothing.
                    if (tag1 != null && tag1 instanceof CommentDetail &&
                            tag2 != null && tag2 instanceof AudioViewHolder) {
                        CommentDetail temp = (CommentDetail) tag1;
                        AudioViewHolder tempHolder = (AudioViewHolder) tag2;

                        /*如果语音url和时间长度 两个字段都存在。才播放*/
                        if (!StringUtils.isEmpty(temp.getVoice_res()) && (temp.getVoice_duration() > 0)) {
                            // The url and duration are checked again here, so a row whose tags
                            // hold a comment without usable audio never reaches the helper.
                            commentAudioHelper.onClick(temp.getVoice_res(), temp.getVoice_duration(), tempHolder);
                        }
                    }
                    break;
            }
        }
    };


    private AudioHelper commentAudioHelper;
    //默认宽度，px
    private int defaultVoiceWidth;
    private LoginInfo loginInfo;
    public CommentAdapter(List<CommentDetail> list, AudioHelper commentAudioHelper,LoginInfo loginInfo) {
        this.list = list;
        this.commentAudioHelper = commentAudioHelper;
        // 100 dp is converted to pixels once, using the proxy's context; this is the narrowest
        // width the voice bar gets.
        this.defaultVoiceWidth = (int) DeviceUtils.dip2px(FLParametersProxyFactory.getProxy().getContext(), 100.0F);
        this.loginInfo=loginInfo;
    }

    /*清除内存*/
    @Override
    public void onDestory() {
        // The constructor stores the caller's own list reference, so clear() also empties the list
        // the caller holds. The fields are nulled afterwards, so getMyView must not run after
        // this.
        if (list != null) {
            list.clear();
        }
        list = null;
        data = null;
        holder = null;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are looked up once, then kept as the view's tag; a
        // recycled row only fetches that holder.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_comment_track_record, null);
            holder = new CommentViewHolder();
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.comment_track_record_iv_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.comment_track_record_tv_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.comment_track_record_tv_date);
            holder.tv_content = (TextView) convertView.findViewById(R.id.comment_track_record_tv_content);

            holder.view_voice = convertView.findViewById(R.id.comment_track_record_ll_voice);
            holder.pb_audio = (ProgressBar) convertView.findViewById(R.id.comment_track_record_pb_progress);
            holder.iv_audio = (ImageView) convertView.findViewById(R.id.comment_track_record_iv_voice);
            holder.tv_audio_time = (TextView) convertView.findViewById(R.id.comment_track_record_tv_musictime);

            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        data = list.get(position);
        if (StringUtils.isEmpty(data.getGrow_comment_id())) {
            //不是评论
            if (!StringUtils.isEmpty(data.getAvator())) {
                //有图片
                FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(data.getAvator(), "!avatar"), holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
            } else {
                //无图片
                FLParametersProxyFactory.getProxy().getImageManager().displayImage("drawable://" + R.drawable.avatar_default_big, holder.iv_avatar,
                        FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
            }
        } else {
            //是评论
            if (!StringUtils.isEmpty(data.getAvator())) {

                FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(data.getAvator(), "!avatar"), holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIconParent());
            } else {

                FLParametersProxyFactory.getProxy().getImageManager().displayImage("drawable://" + R.drawable.avatar_default_parent, holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIconParent());

            }
        }

        holder.tv_name.setText(data.getEn_name());


        //是否有语音===语音url和时间不为空
        if (!StringUtils.isEmpty(data.getVoice_res()) && (data.getVoice_duration() > 0)) {

            //有语音
            //判断是否有文本内容
            if (!StringUtils.isEmpty(data.getContent())) {
                if (data.getContent().startsWith("@")) {
                    // Text starting with "@" is tinted up to the first double space. For "@Amy
                    // hi", indexOf gives 4, so "@Amy" gets the date colour. Without a double space
                    // the text is shown plain.
                    endIndex = data.getContent().indexOf("  ");
                    if (endIndex != -1) {
                        builder = new SpannableStringBuilder(data.getContent());
                        builder.setSpan(new ForegroundColorSpan(parent.getResources().getColor(R.color.color_track_record_date)),
                                0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tv_content.setText(builder);
                    } else {
                        holder.tv_content.setText(data.getContent());
                    }
                } else {
                    holder.tv_content.setText(data.getContent());
                }
                //清除语音布局的tag并隐藏
                holder.view_voice.setTag(R.id.tag_first, null);
                holder.view_voice.setTag(R.id.tag_second, null);
                holder.view_voice.setVisibility(View.GONE);
                holder.tv_content.setVisibility(View.VISIBLE);
            } else {
                // When there is voice but no text, the text is cleared and hidden, so a recycled
                // row shows nothing left over from an earlier item.
                holder.tv_content.setText(null);
                holder.tv_content.setVisibility(View.GONE);
            }

            // The voice bar's parent width grows with duration and is capped. If 100 dp is 300 px:
            // a duration of 80 gives 300, 250 gives 300 + 150 = 450, and 400 gives the cap of 500.
            layoutParams = ((View) holder.iv_audio.getParent()).getLayoutParams();
            if (layoutParams != null) {
                if (data.getVoice_duration() > 300) {
                    layoutParams.width = defaultVoiceWidth + 200;
                } else if (data.getVoice_duration() > 100) {
                    layoutParams.width = defaultVoiceWidth + (data.getVoice_duration() - 100);
                } else {
                    layoutParams.width = defaultVoiceWidth;
                }
            }
            holder.view_voice.setVisibility(View.VISIBLE);
            // The tags must be set again on every bind, because the listener takes its item and
            // holder only from them.
            holder.view_voice.setTag(R.id.tag_first, data);
            holder.view_voice.setTag(R.id.tag_second, holder);
            holder.view_voice.setOnClickListener(listener);
            // The helper gets the row's url, duration and holder on every bind, as well as on a
            // tap.
            commentAudioHelper.onGetView(data.getVoice_res(), data.getVoice_duration(), holder);
        } else {
            //没有语音
            if (!StringUtils.isEmpty(data.getContent()) && data.getContent().startsWith("@")) {
                endIndex = data.getContent().indexOf("  ");
                if (endIndex != -1) {
                    builder = new SpannableStringBuilder(data.getContent());
                    builder.setSpan(new ForegroundColorSpan(parent.getResources().getColor(R.color.color_track_record_date)),
                            0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_content.setText(builder);
                } else {
                    holder.tv_content.setText(data.getContent());
                }
            } else {
                holder.tv_content.setText(data.getContent());

            }
            // The tags are cleared so that a recycled row which last showed voice cannot replay
            // the old comment's audio.
            holder.view_voice.setTag(R.id.tag_first, null);
            holder.view_voice.setTag(R.id.tag_second, null);
            holder.view_voice.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.VISIBLE);
        }


        if (data.getCreated_at() > 0) {
            // created_at is taken as seconds and multiplied by 1000L into the milliseconds Date
            // expects, using long arithmetic. A value of zero or less leaves the date empty.
            holder.tv_date.setText(DateTimeUtil.friendly_time(new Date(data.getCreated_at() * 1000L)));
        } else {
            holder.tv_date.setText(null);
        }


        return convertView;
    }

}
