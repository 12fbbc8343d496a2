/*
 * Dialog that fills its window with a waiting layout and has no means to update or close itself,
 * so callers must dismiss it.
 */
package com.pay.dialog.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanvadex.means.ResourceUtil;

public class WaitDialog extends FullscreenDialog {
	private Context context;
	public WaitDialog(Context context) {
		super(context);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The current window attributes are read and written back unchanged before the base
		// onCreate runs.
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		getWindow().setAttributes(lp);
		super.onCreate(savedInstanceState);
		 getContext().setTheme(ResourceUtil.getResourceId("ZS_Mdialog", "style", context.getPackageName(), context));
		LayoutInflater inflater=(LayoutInflater)getContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(ResourceUtil.getResourceId("tg_hxmayi_wait_progress_dialog", "layout", context.getPackageName(), context), null);
		// FILL_PARENT, an older name for MATCH_PARENT, makes the inflated view fill the whole
		// dialog window instead of wrapping its content.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
	}
	

}
