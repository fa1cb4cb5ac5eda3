/*
 * Holds limits and timing values as public static fields without final, so any code can change
 * them at runtime and every reader then sees the new value.
 */
package com.d2.serv.game.Kernel.KernelPublic;

public class GameConfigDefine {
    public static long HEART_FREQUENCY = 300L; // 心跳最小间隔时间300ms
    public static long GAMEWORLDHEART_FREQUENCY = 2000L; // 世界心跳频率
    public static int MAX_HEART_FUNCCOUNT = 128; // 一个对象最大心跳值
    public static int MAX_PROPERTY_CALLBACK = 128; // 属性回调最大值
    public static int MAX_RECORD_CALLBACK = 128; // 表回调最大值
    public static int MAX_MSGBOX_CALLBACK = 128; // 消息框最大值
    /**
     * 30 * 1000L is 30000; the L suffix makes the multiplication run in long.
     */
    public static long MAX_SWITCHSERVER_WAITTIME = 30 * 1000L; // 切换服务器最大等待时间
    public static int MAX_COMMAND_BYPLAYER_COUNT = 2;
    public static int MAX_CUSTOM_BYPLAYER_COUNT = 2;
    public static int MAX_CHANNEL_COUNT = 2000; // 最多广播频道
    public static int MAX_COMMAND_COUNT = 1024; // 最多回调记录
    public static int MAX_CUSTOM_COUNT = 1024; // 客户端过来最大回调记录
    public static long CUSTOM_FREQUENCY = 0L; // 客户端过来回调最小间隔
}
