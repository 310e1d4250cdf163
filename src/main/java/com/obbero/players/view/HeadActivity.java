/*
 * Helper, not itself an Activity, that fills the shared header of the activity it is given: the
 * title, the finish text and the back image, whose click finishes that activity. The type passed
 * at construction decides which of the finish text and back image stay visible.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.players.bean.HeadTypeBean;

public class HeadActivity implements View.OnClickListener{
	private Activity activity;
	private int type;
	Dialog callDialog = null;
	public HeadActivity(Activity activity,int type){
		this.activity = activity;
		this.type = type;
	}
	/**
	 * 设置头部标题
	 * @param titleName
	 * 			标题名称
	 * @param finishText
	 * 			完成按钮名称
	 */
	public void initTitle(String titleName,String finishText){
		// A null finish text becomes empty so setText shows nothing.
		if (finishText == null) finishText = "";
		TextView tv_head_title = (TextView) activity.findViewById(R.id.tv_head_title);
		tv_head_title.setText(titleName);
		TextView tv_head_title_finish = (TextView) activity.findViewById(R.id.tv_head_title_finish);
		tv_head_title_finish.setText(finishText);
		ImageView img_head_goback = (ImageView) activity.findViewById(R.id.img_head_goback);
		img_head_goback.setOnClickListener(this);
		// Each type is tested on its own: NONE hides both, GOBACK hides the finish text, REGISTER
		// hides the back image, and FINISH leaves both visible.
		if(type==HeadTypeBean.HEAD_TYPE_NONE){
			tv_head_title_finish.setVisibility(View.INVISIBLE);
			img_head_goback.setVisibility(View.INVISIBLE);
		}
		if(type==HeadTypeBean.HEAD_TYPE_GOBACK){
			tv_head_title_finish.setVisibility(View.INVISIBLE);
		}
		if(type==HeadTypeBean.HEAD_TYPE_FINISH){
		}
		if(type==HeadTypeBean.HEAD_TYPE_REGISTER){
			img_head_goback.setVisibility(View.INVISIBLE);
		}
	}

	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_head_goback:
				activity.finish();
				break;
			
		}
		
	}

}
