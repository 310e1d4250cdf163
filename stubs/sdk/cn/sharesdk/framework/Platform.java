// Stand-in for the ShareSDK library (not available here): no share apps or accounts exist on this device.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/**
 * SMS hands the text to the system's SMS composer. Every other platform needs its client app and
 * an authorised account, which this device has not, so the listener gets onError.
 */
public class Platform {

	/** The share type of a web page. */
	public static final int SHARE_WEBPAGE = 4;

	/** The action code ShareSDK reports for a share. */
	private static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here; in ShareSDK, true turns off authorisation through the platform's client app,
	 * so login goes through a web page instead.
	 */
	public void SSOSetting(boolean disableSSO) {
	}

	public void share(ShareParams params) {
		Throwable error;
		if (ShortMessage.NAME.equals(name)) {
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", params.text);
			sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(sms);
				return;
			} catch (ActivityNotFoundException e) {
				error = e;
			}
		} else if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
			error = new WechatClientNotExistException();
		} else {
			error = new IllegalStateException(name + ": no client app and no authorised account on this device");
		}
		if (listener != null) {
			listener.onError(this, ACTION_SHARE, error);
		}
	}

	public static class ShareParams {
		String title, titleUrl, text, imageUrl, imagePath, site, siteUrl, url;
		int shareType;
		android.graphics.Bitmap imageData;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageData(android.graphics.Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
