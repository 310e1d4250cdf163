/*
 * Defines the integer codes that tag a control's content kind, an internal link target and a
 * message content type, as three groups of static constants.
 */
package com.obbero.players.config;

public class ModeConfig {

    /** ========================== 分类 ==========================*/
    public static final int CONTROL_MODE_COMMODITY = 1; // 商品分类
    public static final int CONTROL_MODE_IMAGE = 2; // 图片
    public static final int CONTROL_MODE_ALBUM = 3; // 相册
    public static final int CONTROL_MODE_TEXT = 4; // 文字
    public static final int CONTROL_MODE_VOICE = 5; // 声音

    /** ========================== 跳转模块 ==========================*/
    public static final int URL_MODE_CURRENT_CM = 6; // 内部链接 - 同布控点
    public static final int URL_MODE_MY_ROUTE = 7; // 内部链接 - 我的足迹
    public static final int URL_MODE_PLACE_WALL = 8; // 内部链接 - 布控点照片墙
    public static final int URL_MODE_GROUP = 9; // 内部链接 - 用户上下线
    public static final int URL_MODE_WEB = 10; // 自定义网页


    /**
     * Content types start at 101, so no value here equals one of the 1 to 10 codes above. A switch
     * over every constant in the class therefore never has duplicate case labels.
     */
    public static final int CONTENT_TYPE_IMAGE = 101; // 图片
    public static final int CONTENT_TYPE_TEXT = 102; // 文字
    public static final int CONTENT_TYPE_VOICE = 103; // 语音消息
    public static final int CONTENT_TYPE_URL = 104; // 网址
    public static final int CONTENT_TYPE_PAGE = 105; // 组合
    public static final int CONTENT_TYPE_GROUP = 106; // 上下线通知（群提醒）
}
