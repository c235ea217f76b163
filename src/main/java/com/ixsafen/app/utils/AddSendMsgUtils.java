/*
 * Shows a remark dialog with three toggleable preset rows and, on the add-remark button, appends
 * the checked rows to the text already in the given EditText, separated by the full-width "；".
 * Selection state lives in public static fields, so it is shared by every dialog opened through
 * this class and is reset at the start of each call; only one dialog's state can be tracked at a
 * time. The finish button closes the dialog without touching the EditText.
 */
package com.ixsafen.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.ixsafen.app.R;

/**
 * 加工备注工具类
 */
public class AddSendMsgUtils {
    /**
     * Built only when add_remark is tapped; holds the last text written to the EditText.
     */
    public static String text_all;//文字加起来
    /**
     * Each text field holds the trimmed label of its row while that row is checked and ""
     * otherwise; the empty string is how add_remark skips a row.
     */
    public static String text="";//第一项选中的文字
    public static String text2="";//第二项选中的文字
    public static String text3="";//第三项选中的文字
    /**
     * Each flag tracks whether its row is checked; a click on the row flips it.
     */
    public static boolean linear_click=false;//点击事件布尔
    public static boolean linear_click2=false;
    public static boolean linear_click3=false;
    public static void initshowPopAddMsg(final Context context, final EditText editText) {
        // Cleared here because the static fields still hold the previous dialog's values.
        linear_click=false;
        linear_click2=false;
        linear_click3=false;
        text="";
        text2="";
        text3="";
        LayoutInflater inflater= LayoutInflater.from(context);
        View addMsgView = inflater.inflate(R.layout.add_msg, null);
        ButtonFlat finish_dialog=(ButtonFlat) addMsgView.findViewById(R.id.finish_dialog);//完成按钮
        ButtonFlat add_remark=(ButtonFlat) addMsgView.findViewById(R.id.add_remark);//添加备注

        final TextView textView=(TextView) addMsgView.findViewById(R.id.textView);
        final TextView textView2=(TextView) addMsgView.findViewById(R.id.textView2);
        final TextView textView3=(TextView) addMsgView.findViewById(R.id.textView3);
        final TextView textView_image=(TextView) addMsgView.findViewById(R.id.textView_image);//字体文件
        final TextView textView_image2=(TextView) addMsgView.findViewById(R.id.textView_image2);
        final TextView textView_image3=(TextView) addMsgView.findViewById(R.id.textView_image3);
        final LinearLayout linearLayout_add_message=(LinearLayout)addMsgView.findViewById(R.id.linearLayout_add_message);
        final LinearLayout linearLayout_add_message2=(LinearLayout)addMsgView.findViewById(R.id.linearLayout_add_message2);
        final LinearLayout linearLayout_add_message3=(LinearLayout)addMsgView.findViewById(R.id.linearLayout_add_message3);

        // 引入字体文件 正常、选中
        Typeface fontFamily = Typeface.createFromAsset(context.getAssets(),"iconfont.ttf");
        textView_image.setTypeface(fontFamily);
        textView_image2.setTypeface(fontFamily);
        textView_image3.setTypeface(fontFamily);

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(addMsgView).show();

        linearLayout_add_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking restores black and clears text; checking colours icon and label with
                // base_color and copies the label. The second and third rows repeat this with
                // their own views and fields.
                if(linear_click){
                    textView_image.setText(context.getResources().getString( R.string.check_box1));
                    textView_image.setTextColor(context.getResources().getColor(R.color.black));
                    textView.setTextColor(context.getResources().getColor(R.color.black));
                    linear_click=false;
                    text="";
                }else{
                    textView_image.setText(context.getResources().getString( R.string.check_box));
                    textView_image.setTextColor(context.getResources().getColor(R.color.base_color));
                    textView.setTextColor(context.getResources().getColor(R.color.base_color));
                    linear_click=true;
                    text=textView.getText().toString().trim();
                }
            }
        });

        linearLayout_add_message2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(linear_click2){
                    textView_image2.setText(context.getResources().getString(R.string.check_box1));
                    textView_image2.setTextColor(context.getResources().getColor(R.color.black));
                    textView2.setTextColor(context.getResources().getColor(R.color.black));
                    linear_click2=false;
                    text2="";
                }else{
                    textView_image2.setText(context.getResources().getString(R.string.check_box));
                    textView_image2.setTextColor(context.getResources().getColor(R.color.base_color));
                    textView2.setTextColor(context.getResources().getColor(R.color.base_color));
                    linear_click2=true;
                    text2=textView2.getText().toString().trim();
                }
            }
        });

        linearLayout_add_message3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(linear_click3){
                    textView_image3.setText(context.getResources().getString(R.string.check_box1));
                    textView_image3.setTextColor(context.getResources().getColor(R.color.black));
                    textView3.setTextColor(context.getResources().getColor(R.color.black));
                    linear_click3=false;
                    text3="";
                }else{
                    textView_image3.setText(context.getResources().getString(R.string.check_box));
                    textView_image3.setTextColor(context.getResources().getColor(R.color.base_color));
                    textView3.setTextColor(context.getResources().getColor(R.color.base_color));
                    linear_click3=true;
                    text3=textView3.getText().toString().trim();
                }
            }
        });

        // Closes without writing; rows checked so far are dropped by the reset at the next open.
        finish_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        add_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: EditText "加急", rows one and three checked as "切片" and "去皮": "加急；", then
                // "加急；切片；", then "加急；切片；去皮；", and the trailing mark is cut to give "加急；切片；去皮".
                // With nothing typed and nothing checked the result is "" and the cut is skipped.
                text_all="";//重置
               text_all=editText.getText().toString().trim();//加入原始文字

                if(!text_all.equals("")){//说明不是空
                    text_all=text_all+"；";
              }

                if (!text.equals("")){
                    text_all=text_all+text+"；";
                }

                if (!text2.equals("")){
                    text_all=text_all+text2+"；";
                }

                if (!text3.equals("")){
                    text_all=text_all+text3+"；";
                }

                //去掉最后的分号
                if(!text_all.equals("")){
                    text_all=text_all.substring(0,text_all.length()-1);
                }
               editText.setText(text_all);
                // Clears the texts but not the linear_click flags; the next call resets both.
                text="";
                text2="";
                text3="";
                dialog.dismiss();
            }
        });
    }
}
