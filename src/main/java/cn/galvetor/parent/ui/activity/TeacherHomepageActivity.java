/*
 * Displays a teacher's profile from a TeacherBean passed as the serializable extra
 * "INTENT_EXTRA_KEY_DATA". When that extra is a TeacherBean, fillData sets the title, builds the
 * info list, loads the avatar and fills the name, sex icon and the chat and call actions.
 * Otherwise only the header layout and the back button are active. The school row comes from the
 * signed-in user's info from the account manager, not from the teacher bean.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.TeacherHomepageAdapter;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.TeacherBean;
import cn.galvetor.parent.bean.TeacherInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 老师主页
 *
 */
public class TeacherHomepageActivity extends FLActivity implements View.OnClickListener {

    /**
     * Assigned only in fillData from the intent extra; setListView, setInfo and setAvatar all
     * check it for null.
     */
    private TeacherBean info;
    /**
     * Assigned in setInfo; setListView uses a local variable with the same name instead.
     */
    private UserInfo userInfo;

    @Override
    public ANIMATION_TYPE initView() {
        setContentView(R.layout.view_teacher_homepage_header);
        TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
        RelativeLayout tv_leftLayout = (RelativeLayout) findViewById(R.id.common_view_top_tv_left_layout);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first, or it would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_left.setCompoundDrawables(drawable, null, null, null);
        tv_leftLayout.setOnClickListener(this);
        return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back layout registers this listener, so this is the one case handled.
            case R.id.common_view_top_tv_left_layout:
                finish();
                break;
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void fillData() {
        if (getIntent() != null) {
            Serializable serializable = getIntent().getSerializableExtra("INTENT_EXTRA_KEY_DATA");
            // instanceof is false for null and for any other type, so those leave the screen
            // unfilled.
            if (serializable != null && serializable instanceof TeacherBean) {
                info = (TeacherBean) serializable;

                TextView tv_title = (TextView) findViewById(R.id.common_view_top_tv_title);
                // Example: en_name "Amy" gives "Amy" followed by the info_space string; empty or
                // null falls back to title_teacher.
                if (!StringUtils.isEmpty(info.getEn_name())) {
                    tv_title.setText(info.getEn_name() + getString(R.string.info_space));
                } else {
                    tv_title.setText(getString(R.string.title_teacher) + getString(R.string.info_space));
                }
                setListView();

                setAvatar();
                setInfo();
            }
        }
    }

    /**
     * Builds up to three rows. The school row appears only when the current user info exists, and
     * the signature and contact rows only when the teacher bean exists. Example: no user info and
     * a bean with a phone gives two rows: an empty signature row, then the contact row.
     */
    private void setListView() {
        List<TeacherInfo> list = new ArrayList<TeacherInfo>();

        UserInfo userInfo = FLParametersProxyFactory.getProxy()
                .getAccountManager().getUserInfo();
        if (userInfo != null) {
            TeacherInfo addressInfo = new TeacherInfo();
            // A null school name leaves just the label; an empty one is appended as is.
            if (userInfo.getSchool_name() != null)
                // address
                addressInfo.setTitle(new StringBuffer().
                        append(getString(R.string.info_school)).
                        append(userInfo.getSchool_name()).toString());
            else addressInfo.setTitle(getString(R.string.info_school));
            list.add(addressInfo);
        }

        if (info != null) {
            // idiograph
            TeacherInfo idiographInfo = new TeacherInfo();
            // The signature row is added with no title or phone set.
            list.add(idiographInfo);

            // phone
            TeacherInfo contactInfo = new TeacherInfo();
            if (info.getTele() != null) {
                contactInfo.setTitle(new StringBuffer().
                        append(getString(R.string.info_contact)).
                        append(info.getTele()).toString());
            } else {
                contactInfo.setTitle(getString(R.string.info_contact));
            }
            // The phone is stored even when null, so the adapter receives the raw value.
            contactInfo.setPhone(info.getTele());
            list.add(contactInfo);
        }
        ((ListView) findViewById(R.id.teacher_homepage_lv)).setAdapter(new TeacherHomepageAdapter(list));
    }

    private void setInfo() {
        // Read fresh from the account manager each time setInfo runs.
        userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
        if (info != null) {
            TextView tv_sex = (TextView) findViewById(R.id.teacher_homepage_header_iv_sex);
            TextView tv_name = (TextView) findViewById(R.id.teacher_homepage_header_tv_name);
            RelativeLayout iv_iphon = (RelativeLayout) findViewById(R.id.teacher_homepage_item_iphon);
            RelativeLayout iv_change = (RelativeLayout) findViewById(R.id.teacher_homepage_item_change);
            iv_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(),
                            ChatActivity.class);
                    // The same bean is forwarded to ChatActivity under the same extra key.
                    intent.putExtra("INTENT_EXTRA_KEY_DATA", info);
                    startActivity(intent);
                }
            });
            iv_iphon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty phone shows a toast instead of starting the dial intent.
                    if (!StringUtils.isEmpty(info.getTele())) {
                        IntentUtils.phoneIntent(info.getTele(),
                                TeacherHomepageActivity.this);
                    } else ToastUtils.showLongToast("暂无手机号");

                }
            });
            // Only null falls back to title_teacher_en; an empty name is shown as empty.
            if (info.getEn_name() != null) {
                tv_name.setText(info.getEn_name());
            } else {
                tv_name.setText(R.string.title_teacher_en);
            }
            // A sex value other than the two checked strings leaves tv_sex as laid out, while null
            // clears its text.
            if (info.getSex() != null) {
                if ("女".equals(info.getSex())) {
                    Drawable drawable = getResources().getDrawable(R.drawable.btn_female);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_sex.setCompoundDrawables(drawable, null, null, null);
                } else if ("男".equals(info.getSex())) {
                    Drawable drawable = getResources().getDrawable(R.drawable.btn_male);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_sex.setCompoundDrawables(drawable, null, null, null);
                }
            } else {
                tv_sex.setText(null);
            }
        }
    }

    private void setAvatar() {
        ImageView iv_avatar = (ImageView) findViewById(R.id.teacher_homepage_header_iv_avatar);
        if (info != null && !StringUtils.isEmpty(info.getAvator())) {
            FLParametersProxyFactory.getProxy().getImageManager()
                    .displayImage(StringUtils.makeToUpyunKey_thumb(info.getAvator(), "!avatar"),
                            iv_avatar, FLParametersProxyFactory.getProxy()
                                    .getImageManager().getOptionsIcon());
        } else {
            FLParametersProxyFactory.getProxy().getImageManager()
                    .displayImage("drawable://" + R.drawable.avatar_default_big,
                            iv_avatar, FLParametersProxyFactory.getProxy().getImageManager()
                                    .getOptionsIcon());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
