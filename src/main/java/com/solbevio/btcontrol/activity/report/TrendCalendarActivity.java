/*
 * Lists the given dates as yyyy-MM-dd rows in their given order and waits for two taps. The first
 * tap only stores its index and changes the tip. The second slices the original date list between
 * the two indexes and returns that slice.
 */
package com.solbevio.btcontrol.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date range among the days that have readings ("haveDatas"): the first tap marks one
 * end, the second the other. The days in between are returned as "selectDate".
 */
public class TrendCalendarActivity extends CommonWhiteActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.calendar_list)
    ListView calendarList;
    @BindView(R.id.calendar_tip)
    TextView calendarTip;

    private ArrayList<Date> haveDates;
    /**
     * Index of the first tap, or -1 while no end has been picked yet.
     */
    private int firstIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_trend_calendar, getIntent().getStringExtra("typeName"));
        ButterKnife.bind(this);
        // A missing extra gives an empty list, so the screen shows no rows rather than failing.
        haveDates = (ArrayList<Date>) getIntent().getSerializableExtra("haveDatas");
        if (haveDates == null) {
            haveDates = new ArrayList<>();
        }
        // Rows are formatted in the device's locale but keep the same indexes as haveDates, which
        // the slice below relies on.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        ArrayList<String> days = new ArrayList<>();
        for (Date date : haveDates) {
            days.add(format.format(date));
        }
        calendarList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        calendarList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, days));
        calendarList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (firstIndex < 0) {
            firstIndex = position;
            calendarTip.setText(R.string.calendarPickEnd);
            return;
        }
        // Taps may come in either order: tapping 5 then 2 gives subList(2, 6), the four dates at
        // indexes 2 to 5, and tapping the same row twice returns that one date.
        ArrayList<Date> selectDates = new ArrayList<>(haveDates.subList(Math.min(firstIndex, position), Math.max(firstIndex, position) + 1));
        Intent data = new Intent();
        data.putExtra("selectDate", selectDates);
        setResult(RESULT_OK, data);
        finish();
    }
}
