/*
 * Shows an insurance help screen with two fixed hotline rows and a list of user-added companies
 * read from the local "company" table, where each row can be called, edited or deleted. onResume
 * rebuilds that list from the database each time the screen comes back to the foreground, so
 * changes made in MyInsuranceCompanyActivity show up with no extra wiring. A single onClick
 * dispatches by view id, and rows pass their data through view tags: the company row and the edit
 * button carry the InsuranceCompany, while the delete button carries the whole inflated row, whose
 * own tag holds the company. callPhoneNum confirms a number in a dialog before dialing, and
 * deleteData removes both the database row and its view.
 */
package com.bh.cig.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.InsuranceCompany;

/**
 * 保险金融页面
 */
public class FinancingActivity extends BaseActivity {
    /** 添加布局 */
    private LinearLayout addLayout;
    /** 我添加布局 */
    private LinearLayout myaddLayout;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.taiping_layout:// 中国太平
            callPhoneNum("95500");
            break;
        case R.id.renshou_layout:// 中国人寿
            callPhoneNum("95518");
            break;
        case R.id.myadd_finacing_layout:// 我添加的
            Intent intent = new Intent(this, MyInsuranceCompanyActivity.class);
            startActivity(intent);
            break;
        // The tag was set in onResume from the database row, so the phone may be null or empty;
        // callPhoneNum turns that case into a toast instead of a dialog.
        case R.id.finacing_company_layout:
            InsuranceCompany company = (InsuranceCompany) v.getTag();
            callPhoneNum(company.getPhone());
            break;
        // Opens the same screen as the "my added" entry, but passes the company and an edit flag;
        // the edited values appear here because onResume reloads the list on return.
        case R.id.financing_edit_btn:// 编辑按钮
            Intent intent1 = new Intent(this, MyInsuranceCompanyActivity.class);
            intent1.putExtra("company", (InsuranceCompany) v.getTag());
            intent1.putExtra("isEdit", true);
            startActivity(intent1);
            break;
        // Unlike the edit button, this tag is the row view rather than the company, so that
        // deleteData can remove the view as well as find the id. It is final because the anonymous
        // dialog listener captures it.
        case R.id.finacing_delete_btn:
            final View company_view = (View) v.getTag();
            new AlertDialog.Builder(this)
            .setMessage("您确定要删除保险公司吗？")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                 
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteData(company_view);
                    dialog.cancel();
                }

            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                 
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            })
            .create().show();
            break;
        case R.id.top_title_back://返回按钮
            finish();
            break;
        default:
            break;
        }
        // The base handler runs after the switch for every click, including one that has just
        // called finish().
        super.onClick(v);
    }
    @Override
    protected void initViews() {
        setContentView(R.layout.financing);
        LinearLayout mLinearLayoutLeft = (LinearLayout) findViewById(R.id.top_title_back);
        mLinearLayoutLeft.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.top_title_title);
        titleView.setText(R.string.assistant_insurance);
        LinearLayout taiping_layout = (LinearLayout) findViewById(R.id.taiping_layout);
        taiping_layout.setOnClickListener(this);
        LinearLayout renshou_layout = (LinearLayout) findViewById(R.id.renshou_layout);
        renshou_layout.setOnClickListener(this);
        // onResume dereferences addLayout, so it must be assigned here before the first onResume
        // runs.
        addLayout = (LinearLayout) findViewById(R.id.add_finacing_layout);
        myaddLayout = (LinearLayout) findViewById(R.id.myadd_finacing_layout);
        myaddLayout.setOnClickListener(this);
        LinearLayout title_layout = (LinearLayout) findViewById(R.id.top_title_layout);
        title_layout.setVisibility(View.GONE);
        super.initViews();
    }
    
    /**
     * A null or empty number only shows an error toast. Any other number is shown centered in a
     * confirm dialog, and dialing happens only when the positive button is pressed.
     */
    private void callPhoneNum(final String phone) {
        if (phone == null || "".equals(phone)) {
            Toast.makeText(this, "对不起，您的电话号码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        TextView msgview = new TextView(this);
        msgview.setMinHeight(70);
        msgview.setTextSize(15);
        msgview.setText(phone);
        msgview.setGravity(Gravity.CENTER);
        new AlertDialog.Builder(this).setView(msgview)
            .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichbtn) {
                    dialog.cancel();
                    // ACTION_CALL places the call directly rather than opening the dialer, which
                    // Android allows only with the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                    startActivity(intent);
                }

            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichbtn) {
                    dialog.cancel();
                }

            }).create().show();
    }

    /**
     * Adds nothing to the base class; the company list is loaded in onResume so that it refreshes
     * on every return.
     */
    @Override
    protected void initDatas() {

        super.initDatas();
    }

    @Override
    protected void onResume() {
        // Clearing first keeps the rows from repeating each time the activity resumes.
        addLayout.removeAllViews();
        DatabaseHelper helper = new DatabaseHelper(this);
        // Each cursor row maps its id, name and phone columns onto a new InsuranceCompany, and
        // each company gets one inflated company_item_view.
        Cursor cursor = helper.select("company", null);
        LayoutInflater mInflater = LayoutInflater.from(this);
        while(cursor.moveToNext()){
            InsuranceCompany company = new InsuranceCompany();
            company.setId(cursor.getInt(cursor.getColumnIndex("id")));
            company.setName(cursor.getString(cursor.getColumnIndex("name")));
            company.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            View layoutView = mInflater.inflate(R.layout.company_item_view, null);
            TextView company_name_view = (TextView) layoutView.findViewById(R.id.company_name_view);
            company_name_view.setText(company.getName());
            TextView company_phone_view = (TextView) layoutView.findViewById(R.id.company_phone_view);
            company_phone_view.setText(company.getPhone());
            ImageView company_edit = (ImageView) layoutView.findViewById(R.id.financing_edit_btn);
            company_edit.setTag(company);
            company_edit.setOnClickListener(this);
            LinearLayout company_layout = (LinearLayout) layoutView.findViewById(R.id.finacing_company_layout);
            company_layout.setTag(company);
            company_layout.setOnClickListener(this);
            ImageView company_delete = (ImageView) layoutView.findViewById(R.id.finacing_delete_btn);
            // The delete button points to the row, and the row points to its company. deleteData
            // follows that chain: button tag, then the view's tag, then the id.
            company_delete.setTag(layoutView);
            layoutView.setTag(company);
            company_delete.setOnClickListener(this);
            addLayout.addView(layoutView);
        }
        // The cursor is closed before the helper, once every row has been added.
        cursor.close();
        helper.close();
        super.onResume();
    }

    /**
     * Deletes by the tagged company's id and uses the returned row count to decide the outcome.
     * For id 7 the arguments are {"7"} against "id = ?". A count of 0 shows a failure toast and
     * leaves the view in place. Otherwise only that view is removed, without reloading the list.
     */
    private void deleteData(View view) {
        InsuranceCompany company = (InsuranceCompany) view.getTag();
        DatabaseHelper helper = new DatabaseHelper(this);
        String whereClause = "id = ?";
        String[] whereArgs = new String[] { company.getId() + ""};
        int i = helper.delete("company", whereClause, whereArgs);
        helper.close();
        if(i < 1){
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
            addLayout.removeView(view);
        }
    }

}
