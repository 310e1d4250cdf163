/*
 * Plays in full screen the video whose address arrives in the "url" extra of the starting Intent.
 * Playback uses MediaController controls and starts immediately.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obbero.players.city.Application;

public class VideoStartActivity extends Activity {
	private VideoView videoview;
	private Intent intent;
	private String videoUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	/*
	 * 以下代码是去除状态栏
	 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  //全屏属性
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The fullscreen flag is set before the layout is inflated.
		setContentView(R.layout.activity_video_start);
		
		initView();
	}

	private void initView() {
		Application.getInstance().addActivity(this);
		intent=getIntent();
		videoUrl = getIntent().getStringExtra("url");
		// The "url" extra must be present, because Uri.parse throws a NullPointerException for a
		// null string.
		Uri uri=Uri.parse(videoUrl);
		Log.d("videoUrl", videoUrl);
		
		videoview=(VideoView)findViewById(R.id.videoView1);
		
		// The video surface is drawn above this window, so its frames are not hidden behind the
		// window's content.
		videoview.setZOrderOnTop(true);//使VideoView的surface置于顶层
		MediaController mc=new MediaController(this);
		videoview.setMediaController(mc);
		videoview.setVideoURI(uri);
		videoview.requestFocus();
		videoview.start();
		
		
	}

	
	
}
