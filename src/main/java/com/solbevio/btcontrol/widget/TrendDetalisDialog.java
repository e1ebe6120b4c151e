/*
 * Shows a bottom dialog with the detail of one trend point: its date, its average value formatted
 * for the chosen measure, and a curve of the current role's records from that day. The constructor
 * loads that day's records through RoleDataDBUtil and keeps those with a positive value for the
 * measure. It then sorts them and turns them into points for BodyroundTrendView.
 */
package com.solbevio.btcontrol.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solbevio.btcontrol.R;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.PointUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.code.util.WeightTrendComparableUtilis;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.dialog.BottomDialog;
import com.solbevio.view.text.CustomTextView;
import com.solbevio.view.utils.Unit;
import com.solbevio.view.utils.WeightTrendTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrendDetalisDialog extends BottomDialog {
    private CustomTextView dateText;
    private CustomTextView aveText;
    private LinearLayout bgLayout;
    private BodyroundTrendView trendView;
    private String currType;
    private Unit trendPoint;
    private List<WeightEntity> dataInfos;
    private RoleDataDBUtil dataDB;
    private List<PointUtil> units;
    /**
     * This constructor only builds the base dialog: no view is inflated and no field is set, so
     * setAveTextView and initDataInfos must not be called on such an instance.
     */
    public TrendDetalisDialog(Context context) {
        super(context);
    }

    /**
     * The trend point's getExtX is a day in yyyy-MM-dd form and is used for both the database
     * query and the date label; mCurrType picks the measure.
     */
    public TrendDetalisDialog(Context context, Unit mTrendPoint, String mCurrType) {
        super(context);
        currType = mCurrType;
        trendPoint = mTrendPoint;
        View v = LayoutInflater.from(context).inflate(R.layout.trend_detalis_dialog, null);
        addView(v);
        dataDB = RoleDataDBUtil.getInstance(context);
        dateText = v.findViewById(R.id.dateText);
        aveText = v.findViewById(R.id.aveText);
        bgLayout = v.findViewById(R.id.bgLayout);
        trendView = v.findViewById(R.id.trendView);
        dataInfos = new ArrayList<>();
        // initDataInfos must run after dataDB and dataInfos are set and before units is read
        // below.
        initDataInfos();
        // The date is shown as yyyy/MM/dd when the UI language is Chinese and as MM/dd/yyyy
        // otherwise.
        dateText.setText(TimeUtil.dateFormatChange(mTrendPoint.getExtX(),
                "yyyy-MM-dd", LanguageUIUtil.getInstance(context).isChinese()?
                        "yyyy/MM/dd" :"MM/dd/yyyy"));
        setAveTextView();
        trendView.setCurveTag(true);
        // Data is set only when the day has points; with none, the view gets no data.
        if(units.size()>0){
            trendView.setData(units, R.color.trend_color_bg, R.color.trend_view_color);
        }
    }

    /**
     * Weight and bone are converted to the user's weight unit and followed by its name. Fat,
     * muscle and water get a percent sign, metabolism gets the kilocalorie string, and bmi and
     * viscera show the bare value. Any other type leaves the value empty, so only the average
     * label and the colon appear.
     */
    private void setAveTextView() {
        String aveTextStr = "";
        if(currType=="weight"){
            StandardUtil.getInstance(context);
            aveTextStr = StandardUtil.getWeightExchangeValue(context,trendPoint.getValue(),"",(byte)1) + " " + context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit());
        }else if(currType=="bmi"){
            aveTextStr = trendPoint.getValue()+"";
        }else if(currType=="fat"){
            aveTextStr = trendPoint.getValue()+"%";
        }else if (currType=="muscle"){
            aveTextStr = trendPoint.getValue()+"%";
        }else if(currType=="metabolism"){
            aveTextStr = trendPoint.getValue() + context.getString(R.string.sportKilocalorie);
        }else if(currType=="water"){
            aveTextStr = trendPoint.getValue()+"%";
        }else if(currType=="viscera"){
            aveTextStr = trendPoint.getValue()+"";
        }else if(currType=="bone"){
            StandardUtil.getInstance(context);
            aveTextStr = StandardUtil.getWeightExchangeValue(context,trendPoint.getValue(),"",(byte)1) + " " + context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit());
        }
        aveText.setText(context.getString(R.string.trendAverage)+":"+aveTextStr);
    }

    /**
     * Keeps only the day's records whose field for currType is above zero, so a record missing
     * that measure adds no point; an unknown type keeps none, and units is built from an empty
     * list.
     */
    public void initDataInfos(){
        List<WeightEntity> dayRecords =
                dataDB.findDayRoleDataAllByRoleIdAndTime(DataEngine.getInstance(context).getCurRole().getId(),
                        trendPoint.getExtX());
        for (WeightEntity info :
                dayRecords) {
            if(currType=="weight"){
                if(info.getWeight()>0){
                    dataInfos.add(info);
                }
            }else if(currType=="fat"){
                if(info.getAxunge()>0){
                    dataInfos.add(info);
                }

            }else if(currType=="muscle"){
                if(info.getMuscle()>0){
                    dataInfos.add(info);
                }

            }else if(currType=="metabolism"){
                if(info.getMetabolism()>0){
                    dataInfos.add(info);
                }

            }else if(currType=="water"){
                if(info.getWater()>0){
                    dataInfos.add(info);
                }

            }else if(currType=="bmi"){
                if(info.getBmi()>0){
                    dataInfos.add(info);
                }

            }else if(currType=="viscera"){
                if(info.getViscera()>0){
                    dataInfos.add(info);
                }

            }else if(currType=="bone"){
                if(info.getBone()>0){
                    dataInfos.add(info);
                }
            }
        }
        // Sorting with WeightTrendComparableUtilis before conversion makes the curve points follow
        // that comparator's order.
        Collections.sort(dataInfos,new WeightTrendComparableUtilis());
        units = WeightTrendTypeUtils.getTrendDetalisEnityByWeightEntity(context,currType,dataInfos);
    }
}
