/*
 * Shows a birthday details screen: onCreate inflates its layout and binds TotalText, and onClick
 * finishes the activity when the clicked view is left_title_img.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;

public class MyContactsDetailsBirthdayActivity extends BaseBackActivity {



    /**
     * Bound in findView and not written anywhere else in this class.
     */
    private TextView TotalText;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_my_contacts_details_birthday);
            findView();

        }

    /**
     * findViews
     */
    private void findView() {
        TotalText = (TextView) findView(R.id.TotalText);

    }













    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_img:
                finish();
                break;
            default:
                break;
        }
    }
}
