/*
 * Turns an end time in Unix seconds into remaining-time text in days, hours or minutes, or "" once
 * a minute or less remains or the time has passed.
 */
package com.ixsafen.app.utils;

import java.util.Date;

/**
 * 倒计时封装
 */
public class CountDown {
    static int second=60;
    static int hour=3600;
    static int day=24*3600;
    public static String getTimeRemaining(long stamp){
        long timestamp_now = new Date().getTime() / 1000;//当前时间
        String mResult;//剩余时间文字
        if(timestamp_now<stamp){//还未到结束时间
            int tempNum = (int) ( stamp-timestamp_now );//剩余秒数

            // Bounds are strict: 90061 s gives "1天"; exactly 86400 s gives "24小时0分"; 3700 s gives
            // "1小时1分"; 60 s gives "".
            if(tempNum>day){//大于一天
                int day_temt=tempNum/day;
                mResult=day_temt+"天";
            }else if(tempNum>hour){//大于一小时
                int hour_temt=tempNum/hour;
                int minute_temt=(tempNum%hour)/second;
                mResult=hour_temt+"小时"+minute_temt+"分";
            }else if(tempNum>second){//大于一分钟
                int minute_temt=tempNum/second;
                mResult=minute_temt+"分";
            }else{//小于一分钟
                mResult="";
            }
        }else{
            mResult="";
        }
        return mResult;
    }
}
