// Stand-in for the ShareSDK library (not available here): thrown when the WeChat app is not installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
