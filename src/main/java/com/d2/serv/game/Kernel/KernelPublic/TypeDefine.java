/*
 * Defines the integer constants the kernel shares: object-type values, property type tags, monster
 * hide modes, priorities, message box ids and flags, first-login and role-creation steps, record
 * callback kinds and offline save kinds. Nothing here is computed. BinaryBuf writes the property
 * tags 1, 2, 3, 5 and 7 as the one-byte marker before each serialized value.
 */
package com.d2.serv.game.Kernel.KernelPublic;

public class TypeDefine {
  //物件类型
  public static final int     TYPE_SCENE          =1;
  /**
   * Each object type value is a distinct power of two (1, 2, 4 up to 32), so several types can
   * share one int as a bit mask.
   */
  public static final int     TYPE_PLAYER         =2;
  public static final int     TYPE_NPC            =4;
  public static final int     TYPE_ITEM           =8;
  public static final int     TYPE_BOX            =16;
  public static final int     TYPE_OBJECT         =32;

  //属性类型
  public static final int PROPERTY_TYPE_UNKNOW    =0;
  public static final int PROPERTY_TYPE_INT       =1;
  public static final int PROPERTY_TYPE_FLOAT     =2;
  public static final int PROPERTY_TYPE_STRING    =3;
  public static final int PROPERTY_TYPE_WIDESTR   =4;
  public static final int PROPERTY_TYPE_OBJECT    =5;
  public static final int PROPERTY_TYPE_LONG      =6;
  public static final int PROPERTY_TYPE_SHORT     =7;
  public static final int PROPERTY_TYPE_OTHER     =8;
  public static final int PROPERTY_TYPE_BOOL      =9;
  /**
   * MAX is one above the highest tag (BOOL is 9), so it can serve as an exclusive bound over the
   * property tags.
   */
  public static final int PROPERTY_TYPE_MAX       =10;

  //怪物隐身类型
  public static final int HIDE_NO                 =0;   //不隐身
  public static final int HIDE_NORMAL             =1;   //普通隐身，鼠标单击可以使怪物显示
  public static final int HIDE_VANISH             =2;   //暗影隐身，同平常隐身

  //优先级
  public static final int PRIORITY_HIGHEST        =1;
  public static final int PRIORITY_HIGHER         =2;
  public static final int PRIORITY_NORMAL         =3;
  public static final int PRIORITY_LOWER          =4;
  public static final int PRIORITY_LOWEST         =5;

  //消息盒
  public static final int MSGBOX_ID_OK            =1;
  public static final int MSGBOX_ID_CANCEL        =2;
  /**
   * RETURN and NORETURN use bits above the button ids 1 and 2, so either one can be OR'd with an
   * id in a single int.
   */
  public static final int MSGBOX_RETURN           =0x100;
  public static final int MSGBOX_NORETURN         =0x200;

  //玩家第一次登陆
  public static final int FIRST_LOGIN_GETPOS      =1;
  public static final int FIRST_LOGIN_LOADADTER   =2;

  //玩家创建角色方式
  public static final  int CREATE_ROLE_CLIENTCREAT=1;   //客户端创建角色
  public static final  int CREATE_ROLE_SAVE       =2;   //玩家存盘
  public static final  int CREATE_ROLE_SET        =3;   //玩家设置各模块值
  public static final  int CREATE_ROLE_CREATEROLE =4;   //玩家创建角色

  //回调方式
  public static final  int RECORD_CALLBACK_SETVALUE =1;
  public static final  int RECORD_CALLBACK_SETROWS  =2;
  public static final  int RECORD_CALLBACK_DELROWS  =3;
  public static final  int RECORD_CALLBACK_CLEAR    =4;
  public static final  int RECORD_CALLBACK_ADDROWS  =5;
  public static final  int RECORD_ADDRECORD         =6;

  //离线存盘服的类型
  public static final  int OFFLINE_SAVE           =1;
  public static final  int OFFLINE_SWITCHSERVER   =2;

}
