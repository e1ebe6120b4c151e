/*
 * Fills a CustomReportView gauge for one body-composition indicator, chosen by matching the index
 * string against localized string resources. Each branch reads the measured value from
 * WeightEntity. It gets a standard range array from StandardUtil, from DataEngine, or from fixed
 * constants; some ranges are personalised by sex, height or age, resolved from RoleInfo and the
 * entity. The branch then splits that range into outer ends and inner thresholds and works out a
 * level, which picks the face from a StandardSet. Finally it formats the labels and hands colors
 * and then content to the view. Nothing is kept between calls.
 */
package com.solbevio.btcontrol.logic;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.solbevio.btcontrol.R;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.code.util.DecimalFormatUtils;
import com.solbevio.view.CustomReportView;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Only static members, so callers never instantiate it; every call recomputes everything from its
 * arguments.
 */
public class IndicatorLoader {


	/**
	 * Log tag, used only by the bone and metabolism branches when they dump their range arrays.
	 */
	private final static String TAG="IndicatorLoader";


	/**
	 * 主要负责 CustomReportView 画表 引导图
	 * @param context
	 * @param mView
	 * @param index 指标名称（与字符串资源对应）
	 */
	public static void setIndexView(Context context,CustomReportView mView,String index,WeightEntity mWeightEntity,RoleInfo mRoleInfo){
		// The shared instance is needed for the instance-only helpers used below:
		// getWeightStandardRange1, getMetabolismStandardRange, getProtein, getCORLevelNums and
		// mColorBiaoQingMap.
		StandardUtil mStandardUtil = StandardUtil.getInstance(context);
		DataEngine.getInstance(context);
		// Converts 1 dp to pixels for the current screen density; at density 3.0 this is 3.0,
		// which setStroke later truncates to the int 3.
		float mLinewidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
		// Branches compare against context.getString, so the caller must pass the string from the
		// same resources and locale. If no branch matches, the method returns without touching the
		// view.
		if(index.equals(context.getString(R.string.weight))){
			float weight=mWeightEntity.getWeight();
			//新算法等级值
			int weightLevel=StandardUtil.getBmiLevel(mWeightEntity);//体重等级一样 ，这里指的是， 偏胖 ，偏瘦 ，标准 等一 个范围圈值
			// The full range has the lower bound at index 0 and the upper bound at the last index;
			// the gauge thresholds lie between them.
			float weightTopStrdata1[] = mStandardUtil.getWeightStandardRange1(StandardUtil.getCalHeight(mRoleInfo, mWeightEntity));

			// Copies only the inner entries, for example {a,b,c,d} becomes {b,c}. The range must
			// hold at least two values, or the array size goes negative and the allocation throws.
			float weightTopStrdata[] = new float[weightTopStrdata1.length-2];
			for(int i=0;i<weightTopStrdata.length;i++){
				weightTopStrdata[i] = weightTopStrdata1[i+1];
			}

			//颜色
			int color=StandardUtil.StandardSet.WEIGHT.getColor()[weightLevel-1];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色

			// The gauge gets the whole color set of the standard, one entry per band, while the
			// single level color above is only used for the stroke.
			ArrayList<Integer> colors =new ArrayList<Integer>();
			for(int i=0;i<StandardUtil.StandardSet.WEIGHT.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.WEIGHT.getColor()[i]);
			}

			String topStrdata[] = new String[weightTopStrdata.length];
			for(int i=0;i<weightTopStrdata.length;i++){
				// Each threshold label goes through getWeightExchangeValue with byte argument 5;
				// the fat-weight, muscle-weight, water-weight and bone branches pass 1 instead.
				topStrdata[i] = StandardUtil.getWeightExchangeValue(context, weightTopStrdata[i],"", (byte)5);
			}
			int bottomStrdata[]=StandardUtil.StandardSet.WEIGHT.getStandards();

			// The ends are the raw floats concatenated, so 40f shows as "40.0", and they skip the
			// getWeightExchangeValue conversion that the inner labels get.
			String beginningEnd[]={weightTopStrdata1[0]+"",weightTopStrdata1[(weightTopStrdata1.length-1)]+""};

			//画图表
			mView.setColors(colors);
			// setContent takes a title, the end labels, the threshold labels, the bottom
			// standards, the numeric thresholds, the measured value, a face and a trailing -1.
			mView.setContent("Weight",beginningEnd,topStrdata,bottomStrdata,weightTopStrdata,weight,StandardUtil.StandardSet.WEIGHT.getFace()[weightLevel-1],-1);
		}else if(index.equals(context.getString(R.string.detailBmi))){
			float bmi=mWeightEntity.getBmi();
			//bmi等级数据
			float bmiTopStrdata1[] = StandardUtil.getBMIStandardRange1();
			float bmiTopStrdata[] = new float[bmiTopStrdata1.length-2];
			for(int i=0;i<bmiTopStrdata.length;i++){
				bmiTopStrdata[i] =bmiTopStrdata1[i+1];
			}

			//bmi等级
			int bmiLevel = StandardUtil.getBmiLevel(mWeightEntity);
			//颜色 按等级来获取
			int color = StandardUtil.StandardSet.BMI.getColor()[bmiLevel-1];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色

			ArrayList<Integer> colors =new ArrayList<Integer>();
			for(int i=0;i<StandardUtil.StandardSet.BMI.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.BMI.getColor()[i]);
			}
			String topStrdata[] = new String[bmiTopStrdata.length];
			NumberFormat mfnumberFormat = NumberFormat.getNumberInstance();
			mfnumberFormat.setMaximumFractionDigits(1);
			for(int i=0;i<bmiTopStrdata.length;i++){
				// Labels are rounded to one decimal by getOneFloat and then turned into text by
				// float concatenation.
				topStrdata[i] = DecimalFormatUtils.getOneFloat(bmiTopStrdata[i])+"";
			}
			int bottomStrdata[]=StandardUtil.StandardSet.BMI.getStandards();

			String beginningEnd[]={bmiTopStrdata1[0]+"",bmiTopStrdata1[(bmiTopStrdata1.length-1)]+""};

			//画图表
			mView.setColors(colors);
			// Takes its face from the WEIGHT set while its colors and standards come from the BMI
			// set.
			mView.setContent("BMI",beginningEnd,topStrdata,bottomStrdata,bmiTopStrdata,bmi,StandardUtil.StandardSet.WEIGHT.getFace()[bmiLevel-1],-1);
		}else if(index.equals(context.getString(R.string.trendFatRateRecord))){
			float axunge=mWeightEntity.getAxunge();
			//axungeStandard数据
			String sex = StandardUtil.getCalSex(mRoleInfo, mWeightEntity);
			// Personalised by the computed sex and age, so the thresholds shift between users.
			float axungeTopStrdata[] = StandardUtil.getAxungeStandardRange(sex, StandardUtil.getCalAge(mRoleInfo, mWeightEntity));
			// The same trim as elsewhere, written with a separate write index: source indices 1 to
			// length-2 go to 0 to length-3.
			float axungeTopStrdata1[] = new float[axungeTopStrdata.length-2];
			int length=0;
			for(int i=1;i<axungeTopStrdata.length-1;i++){
				axungeTopStrdata1[length]=axungeTopStrdata[i];
				length++;
			}

			//等级
			int axungeLevel=0;
			// Counts how many thresholds the value reaches; because the test is strict, a value
			// equal to a threshold moves up. With thresholds {10,20,30}, a value of 20 gives level
			// 2 and 35 gives 3. The result runs from 0 to the threshold count, so the color and
			// face arrays need one more entry than there are thresholds.
			for(int i=0;i<axungeTopStrdata1.length;i++){
				if(axunge<axungeTopStrdata1[i])
					break;
				axungeLevel++;
			}

			//颜色 按等级来获取
			int color = StandardUtil.StandardSet.WEIGHT.getColor()[axungeLevel];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色

			ArrayList<Integer> colors =new ArrayList<Integer>();
			for(int i=0;i<StandardUtil.StandardSet.WEIGHT.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.WEIGHT.getColor()[i]);
			}
			String topStrdata[] = new String[axungeTopStrdata1.length];
			NumberFormat mfnumberFormat = NumberFormat.getNumberInstance();
			mfnumberFormat.setMaximumFractionDigits(1);
			for(int i=0;i<axungeTopStrdata1.length;i++){
				// Formats with the default-locale NumberFormat capped at one fraction digit, so
				// grouping and the decimal separator follow the device locale.
				topStrdata[i] = mfnumberFormat.format(axungeTopStrdata1[i]);
			}
			String beginningEnd[]={axungeTopStrdata[0]+"",axungeTopStrdata[(axungeTopStrdata.length-1)]+""};
			int buttomData[] = StandardUtil.StandardSet.WEIGHT.getStandards();
			mView.setColors(colors);
			// An empty title is passed, and the fat-rate gauge borrows the WEIGHT colors,
			// standards and faces.
			mView.setContent("",beginningEnd,topStrdata,buttomData,axungeTopStrdata1,axunge,StandardUtil.StandardSet.WEIGHT.getFace()[axungeLevel],-1);
		}  else if(index.equals(context.getString(R.string.detailFatWeight))){
			//体重占比标准，在体脂对应算法内
			float fatWeight = mWeightEntity.getWeight()*mWeightEntity.getAxunge()/100f;
			float bodyFatTopStrdata1[] = StandardUtil.getAxungeWeightStandardRange(mRoleInfo, mWeightEntity);
			float bodyFatTopStrdata[] = new float[bodyFatTopStrdata1.length-2];
			for(int i=0;i<bodyFatTopStrdata.length;i++){
				bodyFatTopStrdata[i] = bodyFatTopStrdata1[i+1];
			}
			//等级
			int level = StandardUtil.getAxungeLevel(mRoleInfo, mWeightEntity);
			// Converts the 1-based level from getAxungeLevel to an index into the BMI color and
			// face arrays.
			level = level-1;
			//颜色 按等级来获取
			int color = StandardUtil.StandardSet.BMI.getColor()[level];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色

			ArrayList<Integer> colors =new ArrayList<Integer>();
			for(int i=0;i<StandardUtil.StandardSet.BMI.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.BMI.getColor()[i]);
			}
			String topStrdata[] = new String[bodyFatTopStrdata.length];
			for(int i=0;i<bodyFatTopStrdata.length;i++){
				topStrdata[i] = StandardUtil.getWeightExchangeValue(context, bodyFatTopStrdata[i], "", (byte)1);
			}
			// The int casts truncate the ends, so 12.7 shows as "12", while the inner labels are
			// converted through getWeightExchangeValue.
			String beginningEnd[]={(int)bodyFatTopStrdata1[0]+"",(int)bodyFatTopStrdata1[bodyFatTopStrdata1.length-1]+""};
			int buttomData[] = StandardUtil.StandardSet.BMI.getStandards();
			//画图表
			mView.setColors(colors);
			mView.setContent("",beginningEnd,topStrdata,buttomData,bodyFatTopStrdata,fatWeight,StandardUtil.StandardSet.BMI.getFace()[level],-1);
		} else if(index.equals(context.getString(R.string.detailMuscleWeight))){
			// Muscle mass is weight times the dbMuscle percentage over 100; for example 60 and 40
			// give 24.
			float muscleWeight = mWeightEntity.getWeight()*mWeightEntity.getDbMuscle()/100f;
			float muscleTopStrdata1[] = DataEngine.getNewMuscleStandardRange(StandardUtil.getCalSex(mRoleInfo, mWeightEntity),
					StandardUtil.getCalHeight(mRoleInfo, mWeightEntity));
			float muscleTopStrdata[] = new float[muscleTopStrdata1.length-2];
			for(int i=0;i<muscleTopStrdata.length;i++){
				muscleTopStrdata[i] = muscleTopStrdata1[i+1];
			}
			//等级
			int level = DataEngine.getMuscleWeightLevel(mRoleInfo, mWeightEntity);
			//颜色 按等级来获取
			int color = StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getColor()[level];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色
			ArrayList<Integer> colors =new ArrayList<Integer>();
			for(int i=0;i<StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getColor()[i]);
			}
			String topStrdata[] = new String[muscleTopStrdata.length];
			for(int i=0;i<muscleTopStrdata.length;i++){
				topStrdata[i] = StandardUtil.getWeightExchangeValue(context, muscleTopStrdata[i], "", (byte)1);
			}
			String beginningEnd[]={(int)muscleTopStrdata1[0]+"",(int)muscleTopStrdata1[muscleTopStrdata1.length-1]+""};
			int buttomData[] = StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards();
			//画图表
			mView.setColors(colors);
			mView.setContent("",beginningEnd,topStrdata,buttomData,muscleTopStrdata,muscleWeight,StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getFace()[level],-1);
		}else if(index.equals(context.getString(R.string.detailMuscle))){
			float muscle=mWeightEntity.getMuscle();
			//muscleStandard 肌肉
			float muscleTopStrdata[] = DataEngine.getMuscleStandardRange(mWeightEntity,StandardUtil.getCalSex(mRoleInfo, mWeightEntity),
					StandardUtil.getCalHeight(mRoleInfo, mWeightEntity));
			float muscleTopStrdata1[] = new float[muscleTopStrdata.length-2];
			int length=0;
			for(int i=1;i<muscleTopStrdata.length-1;i++){
				muscleTopStrdata1[length]=muscleTopStrdata[i];
				length++;
			}
			//等级
			int muscleLevel=0;
			for(int i=0;i<muscleTopStrdata1.length;i++){
				if(muscle<muscleTopStrdata1[i])
					break;
				muscleLevel++;
			}

			//颜色 按等级来获取
			int color = StandardUtil.StandardSet.GUMUSCLE2.getColor()[muscleLevel];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色
			ArrayList<Integer> colors =new ArrayList<Integer>();

			for(int i=0;i<StandardUtil.StandardSet.GUMUSCLE2.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.GUMUSCLE2.getColor()[i]);
			}
			String[] topStrdata=new String[muscleTopStrdata1.length];
			for(int i=0;i<topStrdata.length;i++){
				// Threshold labels are truncated to whole numbers, so 32.9 reads "32".
				topStrdata[i]=(int)muscleTopStrdata1[i]+"";
			}
			int[] bottomStrdata =StandardUtil.StandardSet.GUMUSCLE2.getStandards();

			String[] beginningEnd={
					(int)muscleTopStrdata[0]+"",
					(int)muscleTopStrdata[muscleTopStrdata.length-1]+""
			};
			mView.setColors(colors);
			mView.setContent("",beginningEnd,topStrdata,bottomStrdata,muscleTopStrdata1,muscle,StandardUtil.StandardSet.GUMUSCLE2.getFace()[muscleLevel],-1);
		} else if(index.equals(context.getString(R.string.detailWater))){
			float water=mWeightEntity.getWater();
			//WaterStandard数据
			float waterTopStrdata[] = StandardUtil.getWaterStandardRange(StandardUtil.getCalSex(mRoleInfo, mWeightEntity), StandardUtil.getCalAge(mRoleInfo, mWeightEntity));
			float waterTopStrdata1[] = new float[waterTopStrdata.length-2];
			int length=0;
			for(int i=1;i<waterTopStrdata.length-1;i++){
				waterTopStrdata1[length]=waterTopStrdata[i];
				length++;
			}
			//等级
			int waterLevel=0;
			for(int i=0;i<waterTopStrdata1.length;i++){
				if(water<waterTopStrdata1[i])
					break;
				waterLevel++;
			}

			//颜色 按等级来获取
			int color = StandardUtil.StandardSet.GUMUSCLE2.getColor()[waterLevel];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色
			ArrayList<Integer> colors =new ArrayList<Integer>();

			for(int i=0;i<StandardUtil.StandardSet.GUMUSCLE2.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.GUMUSCLE2.getColor()[i]);
			}
			NumberFormat mfnumberFormat = NumberFormat.getNumberInstance();
			mfnumberFormat.setMaximumFractionDigits(1);
			String[] topStrdata=new String[waterTopStrdata1.length];
			for(int i=0;i<topStrdata.length;i++){
				topStrdata[i]= DecimalFormatUtils.getOneFloat(waterTopStrdata1[i])+"";
			}
			int[] bottomStrdata =StandardUtil.StandardSet.GUMUSCLE2.getStandards();

			String[] beginningEnd={
					waterTopStrdata[0]+"",
					waterTopStrdata[waterTopStrdata.length-1]+""
			};
			mView.setColors(colors);
			// A water value of zero or below is still drawn on the scale, but with -1 in place of
			// a face.
			if(water<=0) {
				mView.setContent("water", beginningEnd, topStrdata, bottomStrdata, waterTopStrdata1, water, -1, -1);
			}else {
				// Uses the entity's own age rather than getCalAge. When R1 is positive and that
				// age is under 17, the gauge is drawn at value 0 with no face, whatever the
				// measured water.
				if(mWeightEntity.getR1()>0 && mWeightEntity.getAge()<17){
					gd = new GradientDrawable();
					gd.setStroke((int) mLinewidth, context.getResources().getColor(StandardUtil.StandardSet.GUMUSCLE2.getColor()[0]));// 一个参数，线框的宽度，第二个参数线框的颜色
					mView.setContent("water", beginningEnd, topStrdata, bottomStrdata, waterTopStrdata1, 0, -1, -1);
				}else {
					mView.setContent("",beginningEnd,topStrdata,bottomStrdata,waterTopStrdata1,water,StandardUtil.StandardSet.GUMUSCLE2.getFace()[waterLevel],-1);
				}
			}
		} else if(index.equals(context.getString(R.string.detailWaterPercent))){
			//body水分
			float waterWeight = mWeightEntity.getWeight()*mWeightEntity.getWater()/100f;
			float waterWeightTopStrdata1[] = StandardUtil.getWaterWeightStandardRange(mRoleInfo, mWeightEntity);
			float waterWeightTopStrdata[] = new float[waterWeightTopStrdata1.length-2];
			for(int i=0;i<waterWeightTopStrdata.length;i++){
				waterWeightTopStrdata[i] = waterWeightTopStrdata1[i+1];
			}
			//等级
			int level = StandardUtil.getWaterLevel(mRoleInfo, mWeightEntity);
			// Shifts the 1-based water level to an index into the GUMUSCLE1 arrays.
			level = level-1;
			//颜色 按等级来获取
			int color = StandardUtil.StandardSet.GUMUSCLE1.getColor()[level];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色

			ArrayList<Integer> colors =new ArrayList<Integer>();
			for(int i=0;i<StandardUtil.StandardSet.GUMUSCLE1.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.GUMUSCLE1.getColor()[i]);
			}
			String topStrdata[] = new String[waterWeightTopStrdata.length];
			for(int i=0;i<waterWeightTopStrdata.length;i++){
				topStrdata[i] = StandardUtil.getWeightExchangeValue(context, waterWeightTopStrdata[i], "", (byte)1);
			}
			String beginningEnd[]={(int)waterWeightTopStrdata1[0]+"",(int)waterWeightTopStrdata1[waterWeightTopStrdata1.length-1]+""};
			int buttomData[] = StandardUtil.StandardSet.GUMUSCLE1.getStandards();

			//画图表
			mView.setColors(colors);
			mView.setContent("",beginningEnd,topStrdata,buttomData,waterWeightTopStrdata,waterWeight,StandardUtil.StandardSet.GUMUSCLE1.getFace()[level],-1);
		} else if(index.equals(context.getString(R.string.detailViscera))) {
			float viscera=mWeightEntity.getViscera();
			// Fixed thresholds, not personalised. With a value of 10 the loop passes 1 and 9 and
			// stops at 14, giving level 2.
			float visceraTopStrdata1[] ={1.0f,9.0f,14.0f};
			//等级
			int visceraLevel=0;
			for(int i=0;i<visceraTopStrdata1.length;i++){
				if(viscera<visceraTopStrdata1[i])
					break;
				visceraLevel++;
			}

			//颜色 按等级来获取

			int color = StandardUtil.StandardSet.VISCERA.getColor()[visceraLevel];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色

			ArrayList<Integer> colors =new ArrayList<Integer>();

			for(int i=0;i<StandardUtil.StandardSet.VISCERA.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.VISCERA.getColor()[i]);
			}
			String[] topStrdata=new String[visceraTopStrdata1.length];
			for(int i=0;i<topStrdata.length;i++){
				// Whole-number labels "1", "9" and "14".
				topStrdata[i]=(int)visceraTopStrdata1[i]+"";
			}
			int[] bottomStrdata =StandardUtil.StandardSet.VISCERA.getStandards();

			// Fixed scale ends, independent of the thresholds.
			String beginningEnd[]={"0","30"};
			mView.setColors(colors);
			// Exactly 0 draws with face -1. Any other value takes its face from mColorBiaoQingMap,
			// keyed by the level's color resource rather than by a face array.
			if(viscera ==0){
				mView.setContent("Viscera",beginningEnd,topStrdata,bottomStrdata,visceraTopStrdata1,viscera,-1,-1);
			}else{
				mView.setContent("Viscera",beginningEnd,topStrdata,bottomStrdata,visceraTopStrdata1,viscera,mStandardUtil.mColorBiaoQingMap.get(color),-1);
			}
		} else if(index.equals(context.getString(R.string.detailBone))) {
			float bone=mWeightEntity.getBone();
			//骨量标准值
			String boneSex = StandardUtil.getCalSex(mRoleInfo, mWeightEntity);
			float boneTopStrdata[] = StandardUtil.getBoneStandardRange(boneSex, StandardUtil.getCalAge(mRoleInfo, mWeightEntity));
			for(int i=0;i<boneTopStrdata.length;i++){
				LogUtil.i(TAG, "++data+++"+boneTopStrdata[i]);
			}
			float boneTopStrdata1[] = new float[boneTopStrdata.length-2];
			int length = 0;
			for(int i=1;i<boneTopStrdata.length-1;i++){
				boneTopStrdata1[length] = boneTopStrdata[i];
				length++;
			}
			//等级
			int boneLevel=0;
			for(int i=0;i<boneTopStrdata1.length;i++){
				if(bone<boneTopStrdata1[i])
					break;
				boneLevel++;
			}

			//颜色 按等级来获取
			int color = StandardUtil.StandardSet.BONE.getColor()[boneLevel];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色
			ArrayList<Integer> colors =new ArrayList<Integer>();
			for(int i=0;i<StandardUtil.StandardSet.BONE.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.BONE.getColor()[i]);
			}
			String topStrdata[] = new String[boneTopStrdata1.length];
			for(int i=0;i<boneTopStrdata1.length;i++){
				topStrdata[i] = StandardUtil.getWeightExchangeValue(context, boneTopStrdata1[i], "", (byte)1);
			}
			int buttomData[] = StandardUtil.StandardSet.BONE.getStandards();

			String beginningEnd[]={boneTopStrdata[0]+"",boneTopStrdata[(boneTopStrdata.length-1)]+""};
			mView.setColors(colors);
			mView.setContent("Bone",beginningEnd,topStrdata,buttomData,boneTopStrdata1,bone,StandardUtil.StandardSet.BONE.getFace()[boneLevel],-1);

		} else if(index.equals(context.getString(R.string.detailMetabolism)) || index.equals(context.getString(R.string.reportBodyAge)) ||
				index.equals(context.getString(R.string.detailThinWeight))) {
			float metabolic=mWeightEntity.getMetabolism();
			//代谢等级数据
			float metabolicTopStrdata[] = mStandardUtil.getMetabolismStandardRange(mRoleInfo, mWeightEntity);
			// Logs each entry of the metabolism range.
			for(int i=0;i<metabolicTopStrdata.length;i++){
				LogUtil.i(TAG, "++++metabolismStandard++"+metabolicTopStrdata[i]);
			}

			int metabolicLevel = StandardUtil.getMetabolismLevel(mRoleInfo, mWeightEntity);
			// The 1-based level from getMetabolismLevel becomes the array index.
			metabolicLevel = metabolicLevel - 1;
			//颜色 按等级来获取
			int color = StandardUtil.StandardSet.METABOLISM.getColor()[metabolicLevel];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色
			ArrayList<Integer> colors =new ArrayList<Integer>();
			for(int i=0;i<StandardUtil.StandardSet.METABOLISM.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.METABOLISM.getColor()[i]);
			}
			// Unlike most branches, the range is not trimmed: every entry, including the first and
			// last, becomes a label and a threshold.
			String topStrdata[] = new String[metabolicTopStrdata.length];


			for(int i=0;i<metabolicTopStrdata.length;i++){
				topStrdata[i] = DecimalFormatUtils.getOne(metabolicTopStrdata[i]);
			}
			int buttomData[] = StandardUtil.StandardSet.METABOLISM.getStandards();

			String beginningEnd[]= new String[2];
			// The ends repeat the first and last thresholds as raw float text, for example
			// "1200.0".
			beginningEnd[0]=metabolicTopStrdata[0]+"";
			beginningEnd[1] = metabolicTopStrdata[metabolicTopStrdata.length-1]+"";
			mView.setColors(colors);
			mView.setContent("Metabolism",beginningEnd,topStrdata,buttomData,metabolicTopStrdata,metabolic,StandardUtil.StandardSet.METABOLISM.getFace()[metabolicLevel],-1);

		} else if(index.equals(context.getString(R.string.detailProtein))) {
			// Protein comes from the StandardUtil helper rather than directly from an entity
			// field.
			float proteinWeight = mStandardUtil.getProtein(mWeightEntity, mRoleInfo);
			//蛋白质等级数据
			float proteinTopStrdata[] = {16.0F,20.0F};
			//等级
			int proteinLevel=0;
			for(int i=0;i<proteinTopStrdata.length;i++){
				if(proteinWeight<proteinTopStrdata[i])
					break;
				proteinLevel++;
			}
			//颜色 按等级来获取

			int color = StandardUtil.StandardSet.PROTEIN.getColor()[proteinLevel];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色
			ArrayList<Integer> colors =new ArrayList<Integer>();
			for(int i=0;i<StandardUtil.StandardSet.PROTEIN.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.PROTEIN.getColor()[i]);
			}
			String topStrdata[] = new String[proteinTopStrdata.length];
			for(int i=0;i<proteinTopStrdata.length;i++){
				topStrdata[i]= (int)proteinTopStrdata[i]+"";
			}
			int buttomData[] = StandardUtil.StandardSet.PROTEIN.getStandards();

			// Fixed ends 12 and 24 around the 16 and 20 thresholds.
			String beginningEnd[]={12+"",24+""};
			mView.setColors(colors);

			if(proteinWeight<=0) {
				mView.setContent("Protein", beginningEnd, topStrdata, buttomData, proteinTopStrdata, proteinWeight, -1, -1);
			}else{
				// Same rule as the water branch: a positive R1 with an entity age under 17 draws
				// value 0 with no face. A value of zero or below, checked first, also drops the
				// face.
				if(mWeightEntity.getR1()>0 && mWeightEntity.getAge()<17){
					gd = new GradientDrawable();
					gd.setStroke((int) mLinewidth, context.getResources().getColor(StandardUtil.StandardSet.PROTEIN.getColor()[0]));// 一个参数，线框的宽度，第二个参数线框的颜色
					mView.setContent("Protein", beginningEnd, topStrdata, buttomData, proteinTopStrdata, 0, -1, -1);
				}else {
					// The face comes from the color-to-face map, as in the viscera branch.
					mView.setContent("Protein", beginningEnd, topStrdata, buttomData, proteinTopStrdata, proteinWeight, mStandardUtil.mColorBiaoQingMap.get(color), -1);
				}
			}
		} else if(index.equals(context.getString(R.string.detailCorpulent))) {
			//肥胖度
			float corpulent = DecimalFormatUtils.getOneFloat(DataEngine.getOd(mWeightEntity, mRoleInfo));
			//肥胖度 标准
			float corpulentTopStrdata[] = mStandardUtil.getCORLevelNums();
			//等级
			int level = StandardUtil.getCorpulentLevel(DataEngine.getOd(mWeightEntity, mRoleInfo));
			// The 1-based corpulence level becomes the CORPULENT array index.
			level = level-1;
			//颜色 按等级来获取
			int color = StandardUtil.StandardSet.CORPULENT.getColor()[level];
			GradientDrawable gd = new GradientDrawable();
			gd.setStroke((int) mLinewidth, context.getResources().getColor(color));// 一个参数，线框的宽度，第二个参数线框的颜色

			ArrayList<Integer> colors =new ArrayList<Integer>();
			for(int i=0;i<StandardUtil.StandardSet.CORPULENT.getColor().length;i++){
				colors.add(StandardUtil.StandardSet.CORPULENT.getColor()[i]);
			}
			String topStrdata[] = new String[corpulentTopStrdata.length];
			for(int i=0;i<corpulentTopStrdata.length;i++){
				// Float concatenation yields labels such as "10.0".
				topStrdata[i] =corpulentTopStrdata[i]+"";
			}
			int buttomData[] = StandardUtil.StandardSet.CORPULENT.getStandards();
			// Concatenating the doubles gives the end labels "-20.0" and "70.0".
			String beginningEnd[]={-20.0+"",70.0+""};
			//画图表
			mView.setColors(colors);
			int face = StandardUtil.StandardSet.CORPULENT.getFace()[level];
			mView.setContent("Corpulent",beginningEnd,topStrdata,buttomData,corpulentTopStrdata,corpulent,face,-1);
		}
	}
}
