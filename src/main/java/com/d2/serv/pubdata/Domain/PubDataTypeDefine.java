package com.d2.serv.pubdata.Domain;

/**
 * Type codes selected by PubDataThread._PubDataThread. Each value must stay distinct. Messages of
 * types 1, 2 and 5 go to every domain and are not cleared after handling.
 */
public class PubDataTypeDefine
{
	/** 例如：Game Proxy Login 等服务器向PubData请求配置信息 */
	public static final int	SEND_DOMAIN_TO_CLIENT	= 1;
	/** 要移除的服务器ID 服务器死 */
	public static final int	SERVER_DIE				= 2;
	// 时间点
	public static final int	SERVER_TIME				= 5;
	/**
	 * 1玩家id<br>
	 * 2玩家账户名
	 */
	public static final int	PLAYER_LOAD_GAME		= 10;
	/** 要移除的玩家名 1玩家角色名 */
	public static final int	PLAYER_LEAVE_GAME		= 11;
	/**
	 * 1场景ID<br>
	 * 2ProxyServerId<br>
	 * 增加新的场景
	 */
	public static final int	SCENE_ADD				= 20;
	/**
	 * 要发送的服务器id<br>
	 * 要发送的服务器id<br>
	 * 类型<br>
	 * 要发送的MSGBUF
	 */
	public static final int	SEND_TO_GAMESERVER		= 24;
	/** 类型<br> 要发送的MSGBUF <br>广播MSG */
	public static final int	SEND_TO_ALL_SERVER		= 25;
	/** 角色名<br> CMDID和参数[Start] */
	public static final int	COMMAND_BY_PLAYERNAME	= 26;
	/** 角色名<br> 类型<br>消息ID<br>延时<br> 参数[Start] */
	public static final int	SYSINFO_BY_PLAYERNAME	= 27;
	/** 角色名<br> 自定义Id<br> 参数[Start] */
	public static final int	CUSTOM_BY_PLAYERNAME	= 28;
	/** 角色名<br>消息框ID<br> 类型<br>消息ID<br>B<br> 参数[Start] */
	public static final int	SHOWMSGBOX_BY_PLAYERNAME	= 29;
	/** 账号<br> CMDID和参数[Start] */
	public static final int	COMMAND_BY_PLAYERACCOUNT	= 30;
	/** 账号<br> 自定义Id<br> 参数[Start] */
	public static final int	CUSTOM_BY_PLAYERACCOUNT	= 31;
}
