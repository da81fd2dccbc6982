/*
 * Builds one row view for a UserInfoWithChilds.Child. The constructor inflates the row layout
 * without a parent and writes the child's name, gender and birthday into its three text views.
 * getView returns that same view each time, so an item can be added to only one parent at a time.
 */
package net.zenvotro.wincrm.frame.membermgr.aiyingshi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.zenvotro.component.usermgr.UserInfoWithChilds;
import net.zenvotro.wincrm.R;

/**
 * One child row of the Aiyingshi member info: name, sex and birthday.
 */
public class FC_AYS_ChildItem {

    private View mView;

    public FC_AYS_ChildItem(Context context, UserInfoWithChilds.Child child) {
        mView = LayoutInflater.from(context).inflate(R.layout.wincrm_item_mmbr_ays_child_layout, null);
        ((TextView) mView.findViewById(R.id.ays_child_name)).setText(child.getName());
        ((TextView) mView.findViewById(R.id.ays_child_sex)).setText(child.getGender());
        ((TextView) mView.findViewById(R.id.ays_child_birthday)).setText(child.getBirthday());
    }

    public View getView() {
        return mView;
    }
}
