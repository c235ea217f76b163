/*
 * Shows a full-screen tutorial popup whose taps step through a fixed series of hint backgrounds,
 * driven by the shared static step counter. A tap on the main button moves to step 3. Each later
 * image tap shows the next background. The tap after the last image closes the popup, sets the
 * is_first preference to false and sends empty message 0 to MainActivity.handler.
 */
package com.ixsafen.app.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixsafen.app.R;
import com.ixsafen.app.fragment.MainActivity;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

/**
 * Tutorial popup that steps through full-screen hint images; the step counter is static, and
 * each call to show() starts it again at 1.
 */
public class ShowTeachPopupwindow {
	static int number = 1;
	public static void show(final Context context,View view){
		number = 1;
		View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_teach, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		final ImageView imageView = (ImageView) contentView.findViewById(R.id.image_pop_teach);
		final ImageButton btnImage = (ImageButton) contentView.findViewById(R.id.image_pop_teach_main);
		btnImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnImage.setVisibility(View.GONE);
				// Step 3 is the first value the image listener advances from, so image taps do
				// nothing until this button has been tapped.
				number = 3;
				imageView.setBackgroundResource(R.drawable.bg_teach_order);
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(number!=1){
					switch (number) {
					case 3:
						imageView.setBackgroundResource(R.drawable.bg_teach_rebate);
						number++;
						break;
					case 4:
						imageView.setBackgroundResource(R.drawable.bg_teach_shop_site);
						number++;
						break;
					case 5:
						imageView.setBackgroundResource(R.drawable.bg_teach_shop);
						number++;
						break;
					case 6:
						imageView.setBackgroundResource(R.drawable.bg_teach_add);
						number++;
						break;
					// Reached when number is 7. After the button tap, image taps at steps 3, 4, 5
					// and 6 show the rebate, shop-site, shop and add images, so the fifth image
					// tap lands here.
					default:
						popupWindow.dismiss();
						MyPreferenceManager.setIsFirst(context, false);
						MainActivity.handler.sendEmptyMessage(0);
						break;
					}
				}
			}
		});
		// With a null anchor the popup and its listeners are built but never shown.
		if(view!=null){
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
}
