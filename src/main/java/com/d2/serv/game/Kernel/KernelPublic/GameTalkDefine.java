/*
 * Defines one-byte message codes in two groups, CLIENT_ and SERVER_, whose ranges overlap from 51,
 * so a byte is only read correctly against the group it belongs to. Being byte constants, every
 * value must stay within -128 to 127, or the declaration fails to compile without a cast.
 */
package com.d2.serv.game.Kernel.KernelPublic;

public class GameTalkDefine {
    /**
     * CLIENT_ codes run 51 through 57 without gaps; CLIENT_CREATE_ROLE and SERVER_ROLE_INFO are
     * both 51.
     */
    public static final byte CLIENT_CREATE_ROLE = 51;
    public static final byte CLIENT_SELECT_ROLE = 52;
    public static final byte CLIENT_SELECT_OBJECT = 53;
    public static final byte CLIENT_CUSTOM = 54;
    public static final byte CLIENT_CLICK_MSGBOX = 55;
    public static final byte CLIENT_HEART_RUN = 56;
    public static final byte CLIENT_CLEAR_DELROLE_TIME = 57;

    /**
     * SERVER_ codes run 51 through 63, skip 64, and continue from 65 through 77.
     */
    public static final byte SERVER_ROLE_INFO = 51; //角色信息
    public static final byte SERVER_CREATE_ROLE_RETURN = 52; // 角色创建返回
    public static final byte SERVER_GAMEWORLD_INFO = 53; //游戏世界信息
    public static final byte SERVER_OBJECT_POS_CHANGE = 54; //刷新位置
    public static final byte SERVER_OBJECT_PROPERTY_CHANGE = 55; //刷新属性
    public static final byte SERVER_OBJECT_RECORD_CHANGE = 56; //刷新Record
    public static final byte SERVER_DELETE_OBJECT = 57; //删除对象
    public static final byte SERVER_OBJECT_PARENT_CHANGE = 58; //对象归属改变
    public static final byte SERVER_CUSTOM = 59; //一次客户端自定义回调
    public static final byte SERVER_ADD_VIEW = 60; //增加容器视觉链接
    public static final byte SERVER_REMOVE_VIEW = 61; //删除容器视觉链接
    public static final byte SERVER_ADD_UI = 62; //打开UI
    public static final byte SERVER_REMOVE_UI = 63; //关闭UI
    public static final byte SERVER_ADD_MENU = 65; //增加菜单
    public static final byte SERVER_CLOSE_MENU = 66; //关闭菜单
    public static final byte SERVER_SYSINFO = 67; //系统消息
    public static final byte SERVER_SHOWMESSAGEBOX = 68; //Msgbox消息
    public static final byte SERVER_EXCHANGEBOXITEM = 69; //Box内物品改变
    public static final byte SERVER_TIMER = 70; //服务器调整一次客户端时间点
    public static final byte SERVER_ADD_HEART = 71; //服务器为角色增加一次客户端心跳频率
    public static final byte SERVER_REMOVE_HEART = 72; //服务器为角色删除一次客户端心跳频率
    public static final byte SERVER_WAIT_LOGIN = 73; //相当于WaitLogin
    public static final byte SERVER_BE_CLOSE = 74; //相当于BeClose
    public static final byte SERVER_READY = 75; //相当于Ready
    public static final byte SERVER_ROLE_BE_DEL = 76; // 当前角色被删除
    public static final byte SERVER_CLOSE_TIME = 77; // 静默时间返回的时间

    /**
     * These two stand apart from the 51 to 77 run, so 78 through 98 are unused by the SERVER_
     * group.
     */
    public static final byte SERVER_SEND_NAME = 99; //服务器返回用户登陆账号名
    public static final byte SERVER_SWITCH_SERVER = 100; //服务器允许用户切换服务器
}
