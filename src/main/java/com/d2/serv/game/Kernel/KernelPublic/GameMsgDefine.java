/*
 * Defines int message-type codes in four groups, by prefix GAMEWORLD_, SCENE_, G2G_ and
 * DOMAIN_SCENE_, and each group numbers from 1, so a code only has meaning together with the group
 * it is used under. All are static final int constants set from literals, so the compiler copies
 * their values into the code that uses them, and a changed value only takes effect once that code
 * is recompiled. Being compile-time constants, they can also serve as switch case labels.
 */
package com.d2.serv.game.Kernel.KernelPublic;

public class GameMsgDefine {
    /**
     * GAMEWORLD_ codes run 1 through 10 without gaps, so the next free value in this group is 11.
     */
    public static final int GAMEWORLD_ROLE_LOAD = 1; // 加载角色
    public static final int GAMEWORLD_DEL_ROLE = 2; // 删除角色
    public static final int GAMEWORLD_COMMAND = 3; // 转发消息到场景服务器
    /**
     * GAMEWORLD_CUSTOM is 4 and GAMEWORLD_COMMAND is 3; the two stay distinct codes even though
     * their notes read alike.
     */
    public static final int GAMEWORLD_CUSTOM = 4; // 转发消息到场景服务器
    public static final int GAMEWORLD_CLIENT_SWITCHSERVER = 5; // 允许切换服务器
    public static final int GAMEWORLD_SYSINFO = 6; // 系统消息
    public static final int GAMEWORLD_ADDHEART = 7; // 增加心跳
    public static final int GAMEWORLD_REMOVEHEART = 8; // 删除心跳
    public static final int GAMEWORLD_MSGBOX = 9; // 消息框
    public static final int GAMEWORLD_COMMAND_ACCOUNT = 10; // 按照account的方式点对点发送

    /**
     * SCENE_ codes run 1 through 14; SCENE_ROLE_LOAD shares the value 1 with GAMEWORLD_ROLE_LOAD,
     * so a single switch cannot tell the two groups apart.
     */
    public static final int SCENE_ROLE_LOAD = 1; // 增加Roler数据
    public static final int SCENE_ROLE_LOAD_REPEAT = 2; // 重复增加
    public static final int SCENE_OBJECT_SWITCH_SCENE = 3; // 传送角色
    public static final int SCENE_OBJECT_LOAD = 4; // 加载对象
    public static final int SCENE_OBJECT_COMMAND = 5; // 转发命令
    public static final int SCENE_OBJECT_CUSTOM = 6; // 客户端自定义回调
    public static final int SCENE_OBJECT_DEL = 7; // 删除对象
    public static final int SCENE_CLIENT_CUSTOM = 8; // 得到了一次客户端回调
    public static final int SCENE_SELECT_OBJECT = 9; // 选择对象
    public static final int SCENE_OBJECT_SYSINFO = 10; // 发送一次系统消息
    public static final int SCENE_OBJECT_MESSAGEBOX = 11; // 转发消息框消息
    public static final int SCENE_OBJECT_MSGBOXRETURN = 12; // 消息框操作结果
    public static final int SCENE_CLIENT_HEARTRUN = 13; // 客户端心跳
    public static final int SCENE_CLIENT_DOMAIN = 14; // 客户端触发一次Domain事件

    /**
     * G2G_ codes run 1 through 13 without gaps, and G2G_COMMAND_BY_ACCOUNT is 12 here while
     * GAMEWORLD_COMMAND_ACCOUNT is 10 in its own group.
     */
    public static final int G2G_CLIENT_SWITCH_SERVER = 1; // 允许客户端切换服务器
    public static final int G2G_COMMAND_BY_NAME = 2; // 按照名字发送一次Command
    public static final int G2G_CUSTOM_BY_NAME = 3; // 按照Name执行Custom回调
    public static final int G2G_CUSTOM_BY_CHANNEL = 4; // 按照频道执行Custom回调
    public static final int G2G_SYSINFO_BY_NAME = 5; // 按照Name的客户端发送系统消息
    public static final int G2G_SYSINFO_BY_CHANNEL = 6; // 按照频道发送系统消息
    public static final int G2G_CUSTOM_BY_WORLD = 7; // 执行世界回调
    public static final int G2G_SYSINFO_BY_WORLD = 8; // 发送系统消息广播到全世界
    public static final int G2G_ADDSWITCHCLIENT_SUCCESS = 9; // 允许新客户端切换服务器
    public static final int G2G_KICK_PLAYER = 10; // 踢人
    public static final int G2G_SHOW_MSGBOX = 11; // 显示消息框
    public static final int G2G_COMMAND_BY_ACCOUNT = 12; // 按照account的方式点对点发送
    public static final int G2G_COMMAND_BY_SCENE = 13; // 按照场景方式

    /**
     * DOMAIN_SCENE_ codes run 1 through 15, the longest group; each of its values from 1 to 10
     * also occurs in every other group.
     */
    public static final int DOMAIN_SCENE_ADDDOMAIN = 1; // 增加Domain
    public static final int DOMAIN_SCENE_SENDOVER = 2; // 增加Domain结束和记载
    public static final int DOMAIN_SCENE_ADDDOMAINFIELD = 3; // 增加DomainField
    public static final int DOMAIN_SCENE_REMOVEDOMAINFIELD = 4; // 删除DomainField
    public static final int DOMAIN_SCENE_ADDDOMAINPROPERTY = 5; // 增加DomainProperty
    public static final int DOMAIN_SCENE_REMOVEDOMAINPROPERTY = 6; // 删除DomainProperty
    public static final int DOMAIN_SCENE_SETDOMAINPROVALUE = 7; // 设置DomainProperty的值
    public static final int DOMAIN_SCENE_ADDDOMAINRECORD = 8; // 增加DomainRecord
    public static final int DOMAIN_SCENE_ADDDOMAINRECORDCLO = 9; // 增加DomainRecord的列
    public static final int DOMAIN_SCENE_REMOVEDOMAINRECORD = 10; // 删除DomainRecord
    public static final int DOMAIN_SCENE_ADDDOMAINRECORDROWS = 11; // 增加DomainRecord的行
    public static final int DOMAIN_SCENE_DELDOMAINRECORDROWS = 12; // 删除DomainRecord行
    public static final int DOMAIN_SCENE_SETDOMAINRECORDROWS = 13; // 重置DomainRecord某一行的值
    public static final int DOMAIN_SCENE_SETDOMAINRECORDVALUE = 14; // 设置DomainRecord的值
    public static final int DOMAIN_SCENE_CLEARDOMAINRECORD = 15; // 清空一次Record的数据
}
