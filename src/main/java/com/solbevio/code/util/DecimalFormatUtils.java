/*
 * Turns doubles into strings with zero to three fixed decimals, and pulls numeric substrings out
 * of text. When LanguageUIUtil reports Arabic or Hebrew as the default language, each formatter
 * rounds half-up with BigDecimal. Otherwise it uses a DecimalFormat pattern. The float helpers
 * round half-up the same way but return floats.
 */
package com.solbevio.code.util;

import com.solbevio.code.MyAplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DecimalFormatUtils {

	/**
	 * 根据参数保留指定位数的小数
	 */
	public static String getDecimalNumber(double data,int number){
		String formatNumber = "";
		// A number outside 0 to 3 matches no case, so the string stays empty; for example,
		// getDecimalNumber(1.5, 4) returns an empty string.
		switch (number) {
		case 0:
			formatNumber = getZero(data);
			break;
		case 1:
			formatNumber = getOne(data);
			break;
		case 2:
			formatNumber = getTwo(data);
			    break;
		case 3:
			formatNumber = getThree(data);
			    break;
		}
		return formatNumber;
	}
	
	public static String getZero(double data){
		String format = "";
		// Arabic and Hebrew default locales round half-up through BigDecimal and print it in plain
		// Latin digits with the fixed decimals: 2.4 at scale 0 gives "2", and 2.5 at scale 2 gives
		// "2.50".
		if (LanguageUIUtil.getInstance(MyAplication.context).isArOrIw()) {
			BigDecimal b = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(data)))); 
			format = b.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
		}else{
			DecimalFormatSymbols dfs=new DecimalFormatSymbols ();
			dfs.setDecimalSeparator('.');
			DecimalFormat myFormat=new DecimalFormat("#0");
			format= myFormat.format(data);
		}
		return format;
	}
	 
	public static String getOne(double data){
		String format = "";
		if (LanguageUIUtil.getInstance(MyAplication.context).isArOrIw()) {
		    // Building the BigDecimal from Double.toString rounds the short decimal text and not
		    // the binary value. So 0.15 becomes "0.2" at scale 1, where the binary value, just
		    // under 0.15, would give "0.1".
		    BigDecimal b = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(data)))); 
			 format = b.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
		}else{
			// English symbols keep '.' as the separator in every locale. DecimalFormat rounds
			// half-even here, so exact halves can differ from the BigDecimal branch: 2.25 gives
			// "2.2" here but "2.3" there.
			DecimalFormatSymbols dfs=new DecimalFormatSymbols (Locale.ENGLISH);
			dfs.setDecimalSeparator('.');
			DecimalFormat myFormat=new DecimalFormat("#0.0",dfs);
			format= myFormat.format(data);
		}
		return format;
	}
	
	public static String getTwo(double data){
		String format = "";
		if (LanguageUIUtil.getInstance(MyAplication.context).isArOrIw()) {
		    BigDecimal b = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(data)))); 
			 format = b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		}else{
			DecimalFormatSymbols dfs=new DecimalFormatSymbols (Locale.ENGLISH);
			dfs.setDecimalSeparator('.');
			DecimalFormat myFormat=new DecimalFormat("#0.00",dfs);
			format= myFormat.format(data);
		}
		return format;
	}
	
	public static String getThree(double data){
		String format = "";
		if (LanguageUIUtil.getInstance(MyAplication.context).isArOrIw()) {
		    BigDecimal b = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(data)))); 
			 format = b.setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString();
		}else{
			DecimalFormatSymbols dfs=new DecimalFormatSymbols (Locale.ENGLISH);
			dfs.setDecimalSeparator('.');
			DecimalFormat myFormat=new DecimalFormat("#0.000",dfs);
			format= myFormat.format(data);
		}
		return format;
	}
	
	/** 
     * 将一串字符中的数字提取出来 
     */  
    public static List<String> getNUm(String str){  
        // A null str throws here. Input with no digits yields an empty list.
        str=str.trim();  
        List<String> numbers = new ArrayList<>();

        // 非数字相关字符替换为逗号后拆分
        String parts[] = str.replaceAll("[^0-9.]|(?<![0-9])\\.|\\.(?![0-9])", ",").split(",");
        for(String part:parts){  
            if(part.length()>0){
                numbers.add(part);
            }               
        }  
        return numbers;
    }  
    
    public static float getTwoFloat(float data) {
    	// String.valueOf(float) gives the float's shortest decimal, so 1.005f is rounded from
    	// "1.005" up to 1.01 instead of down from its binary value. The result is the float
    	// nearest 1.01.
    	BigDecimal b = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(data)))); 
    	return b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }
    
    public static float getOneFloat(float data) {
    	BigDecimal b = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(data)))); 
    	return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

}
