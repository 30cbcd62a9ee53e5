/*
 * Provides a form to add or edit an insurance company's name and phone number and store it in the
 * "company" table through DatabaseHelper. initViews reads the optional "company" and "isEdit"
 * extras and pre-fills the form. onClick checks the input and copies it into the entity. saveData
 * then runs an update or an insert, closes the helper, and finishes the screen if the save
 * succeeded.
 */
package com.bh.cig.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.InsuranceCompany;

public class MyInsuranceCompanyActivity extends BaseActivity {
    private EditText nameEditView;
    private EditText numEditView;
    /**
     * This is the entity passed in the intent when editing; on a save it is created if it is still
     * null.
     */
    private InsuranceCompany company;
    private DatabaseHelper dbHelper;
    /**
     * Chooses update over insert in saveData. It is read from the intent separately from whether a
     * company was passed.
     */
    private boolean isEdit;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Back returns at once, so the base class's onClick is not called for this view.
            case R.id.top_title_back:
                finish();
                return;
            case R.id.save_button:
                String num = numEditView.getText().toString();
                String name = nameEditView.getText().toString();
                // The name is checked before the phone, so if both are empty only the name warning
                // is shown and nothing is saved.
                if (name == null || "".equals(name)) {
                    Toast.makeText(this, "保险公司名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (num == null || "".equals(num)) {
                    Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(company == null){
                    company = new InsuranceCompany();
                }
                company.setName(name);
                company.setPhone(num);
                saveData();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void initViews() {
        dbHelper = new DatabaseHelper(this);
        setContentView(R.layout.my_insurance_company);
        LinearLayout topTitleLayout = (LinearLayout) findViewById(R.id.top_title_back);
        topTitleLayout.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.top_title_title);
        // This title is always replaced below by the add or edit title, depending on whether a
        // company extra was present.
        titleTextView.setText(R.string.my_financing);

        LinearLayout toppngLayout = (LinearLayout) findViewById(R.id.top_title_layout);
        toppngLayout.setVisibility(View.GONE);

        nameEditView = (EditText) findViewById(R.id.name_edit_view);
        numEditView = (EditText) findViewById(R.id.phone_edit_view);

        Intent intent = getIntent();
        company = (InsuranceCompany) intent.getSerializableExtra("company");
        isEdit = intent.getBooleanExtra("isEdit",false);
        if (company != null) {

            nameEditView.setText(company.getName());
            numEditView.setText(company.getPhone());
            titleTextView.setText("修改保险公司");
        } else {
            titleTextView.setText("添加保险公司");
        }
        Button saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        super.initViews();
    }

    /**
     * In edit mode the row matching the company id is updated, and state becomes 1 whenever update
     * does not throw, whatever the number of rows changed. In insert mode state is the value
     * returned by insert. A value above zero shows success and closes the screen; otherwise the
     * form stays open.
     */
    private void saveData() {
        long state =0;
        if(isEdit){
            try {

                ContentValues cv = new ContentValues();
                cv.put("name", company.getName()); // 保险公司名称
                cv.put("phone", company.getPhone()); // 电话号码
                dbHelper.update("company", cv, "id = ?",
                        new String[] { company.getId() + "" });
                state = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            ContentValues cv = new ContentValues();
            cv.put("name", company.getName()); // 保险公司名称
            cv.put("phone", company.getPhone()); // 电话号码
            state = dbHelper.insert("company", cv);
        }


        // The helper is closed after either path, so it is not used again by this instance.
        dbHelper.close();
        if (state > 0) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

}
