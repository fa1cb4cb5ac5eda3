/*
 * Mutable record of one role's columns plus addtime and switchserverstr, passed between database
 * reads, queued work and replies.
 */
package com.d2.serv.gamedb;

public class RoleData 
{
	String name;
	String uid;
	String account;
	String serverid;
	float x;
	float y;
	float z;
	byte rolemodel[];
	byte roledata[];
	int gmlevel;
	int adult;
	int state;
	long deltime;
	long createtime;
	long addtime;
	String switchserverstr;
	int adultTime;
}
