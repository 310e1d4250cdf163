/*
 * Gives every subclass activity a shared ImageLoader field, obtained once per instance from
 * ImageLoader.getInstance().
 */
package com.obbero.players.gester;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

}
