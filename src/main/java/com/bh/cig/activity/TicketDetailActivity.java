/*
 * Shows the result of a ticket query. The list of TicketDetail entries and the plate arrive as
 * intent extras. The header counts the entries still marked unhandled and sums their points, and
 * TicketDetailAdapter renders the full list. Without a list, the screen shows a toast and closes
 * itself.
 */
package com.bh.cig.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.TicketDetailAdapter;
import com.bh.cig.bean.TicketDetail;

import java.util.ArrayList;

public class TicketDetailActivity extends BaseActivity {
    
    private LinearLayout goBack;
    private TextView titleStr;
    private TextView carNum;
    private TextView ticketNum;
    private TextView ticketPrice;
    private ListView ticketList;
    private String  carNumStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.ticket_detail_layout);
        // These views must be bound before initDatas fills them.
        carNum = (TextView) findViewById(R.id.ticket_detail_carNum);
        ticketNum = (TextView) findViewById(R.id.ticket_detail_undealNum);
        ticketPrice = (TextView) findViewById(R.id.ticket_detail_unpayPrice);
        ticketList = (ListView) findViewById(R.id.ticket_detail_list);
        
        goBack = (LinearLayout) findViewById(R.id.top_title_back);
        goBack.setOnClickListener(this);
        titleStr = (TextView) findViewById(R.id.top_title_title);
        titleStr.setText(R.string.ticket_result);
        LinearLayout goAction = (LinearLayout) findViewById(R.id.top_title_layout);
        goAction.setVisibility(View.GONE);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        @SuppressWarnings("unchecked")
        ArrayList<TicketDetail> list = (ArrayList<TicketDetail>) getIntent().getSerializableExtra("list");
        if(list != null){
            // Header: the plate the form queried, then the unhandled tickets and their points.
            carNumStr = getIntent().getStringExtra("carNum");
            carNum.setText(carNumStr);
            int undeal = 0, score = 0;
            // Only entries whose status equals the unhandled marker count. Each adds one ticket
            // and its score, parsed as an int, so a non-numeric score throws. Example: three
            // tickets, two of them unhandled with scores "3" and "6", give 2 and 9.
            for (TicketDetail t : list) {
                if ("未处理".equals(t.getDostatus())) {
                    undeal++;
                    score += Integer.parseInt(t.getScore());
                }
            }
            ticketNum.setText(String.valueOf(undeal));
            // The points total is shown in the view whose id names an unpaid price.
            ticketPrice.setText(String.valueOf(score));
            TicketDetailAdapter mAdapter = new TicketDetailAdapter(this, list);
            ticketList.setAdapter(mAdapter);
        }else {
            // A null list leaves nothing to show, so the toast is followed by finish.
            Toast.makeText(this, "没有查到相关信息", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.top_title_back:
            finish();
            break;

        default:
            break;
        }
    }
}
