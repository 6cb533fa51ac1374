/*
 * Lists the record times held in DayRecordFragment.recordTimeList and lets the user pick one.
 * onCreate marks the entry whose batch code equals the code extra, passes the list to
 * RecordTimeAdapter, and a selection returns that batch code to the caller. The back button
 * finishes without setting a result.
 */
package com.eldatia.activity.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.adapter.RecordTimeAdapter;

public class TodayRecordActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RecordTimeAdapter adapter;
    private String code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_record);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        code = getIntent().getStringExtra("code");
        for(int i=0;i<DayRecordFragment.recordTimeList.size();i++){
            // With no code extra the flags keep the values they already had; otherwise every entry
            // matching code is marked and every other one is cleared.
            if(code != null) {
                if (code.equals(DayRecordFragment.recordTimeList.get(i).getBatchCode())) {
                    DayRecordFragment.recordTimeList.get(i).setLast(true);
                } else {
                    DayRecordFragment.recordTimeList.get(i).setLast(false);
                }
            }
        }
        adapter = new RecordTimeAdapter(this,DayRecordFragment.recordTimeList, new RecordTimeAdapter.OnRecordSelectedListener() {
            @Override
            public void onRecordSelected(String code) {
                Intent intent = new Intent();
                intent.putExtra("batchCode",code);
                adapter.notifyDataSetChanged();
                // Result code 1 with the extra batchCode carries the chosen code back to the
                // activity that started this one.
                setResult(1,intent);
                finish();

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
