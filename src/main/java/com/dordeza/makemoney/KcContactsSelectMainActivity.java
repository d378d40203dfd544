/*
 * Hosts the contact-selection screen inside this ActivityGroup. It sets the title text, starts
 * KcContactsSelectActivity through the local activity manager under the id "Module1", and adds
 * that activity's decor view into the body frame.
 */
package com.dordeza.makemoney;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordeza.R;

public class KcContactsSelectMainActivity extends ActivityGroup {

    private TextView mCurrentTabView;
    private FrameLayout container = null;
    public Context mContext=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The title feature is removed before setContentView, as Android requires.
        setContentView(R.layout.kc_contacts_select_tabhost);

        mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
        mCurrentTabView.setText("选择好友");
        container = (FrameLayout) findViewById(R.id.contacts_select_body);
        defaultTabSelected();
    }

    private void defaultTabSelected() {
        container.addView(getLocalActivityManager()
                .startActivity("Module1",
                        new Intent(this, KcContactsSelectActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView());
    }

}
