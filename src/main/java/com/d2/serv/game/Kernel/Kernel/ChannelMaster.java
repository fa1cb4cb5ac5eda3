/*
 * A fixed table of MAX_CHANNEL_COUNT chat channel slots, each either null or a channel holding a
 * list of TalkIDs. AddChannel creates a channel in a free slot, AddPlayer and DelPlayer change its
 * members, and DelChannel or DelAllChannel drops channels. Every method except GetChannelUserId
 * checks the index and works under one ReentrantLock, unlocking on each return path.
 * LockChannelMaster exposes the same lock, so a caller can hold it across several calls.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.GameConfigDefine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChannelMaster {
	private class Channel 
	{
		List<TalkID> m_Channel = new ArrayList<TalkID>();
	}
	
	Lock m_Lock = new ReentrantLock();
	List<Channel> m_AllChannel = new ArrayList<Channel>();
	
	/**
	 * Fills every slot with null so get and set work for every index in range; set on an empty
	 * ArrayList would throw.
	 */
	public ChannelMaster()
	{
		for (int i = 0; i < GameConfigDefine.MAX_CHANNEL_COUNT; i++)
			m_AllChannel.add(null);
	}

	public void LockChannelMaster()	{	m_Lock.lock();	}
	public void UnLockChannelMaster(){m_Lock.unlock();}
	
	/**
	 * True only for a slot holding a channel with at least one member; a created but empty channel
	 * counts as absent.
	 */
	public boolean Exists(int channel)
	{
		if (channel < 0 || channel >= GameConfigDefine.MAX_CHANNEL_COUNT)
			return false;
		
		m_Lock.lock();
		if (m_AllChannel.get(channel) == null) {
			m_Lock.unlock();
			return false;
		}
		if (m_AllChannel.get(channel).m_Channel.size() <= 0) {
			m_Lock.unlock();
			return false;
		}
		
		m_Lock.unlock();
		return true;
	}
	/**
	 * Fails on a used slot, so an existing channel and its members are never replaced.
	 */
	public boolean AddChannel(int index)
	{
		if( index < 0 || index>=GameConfigDefine.MAX_CHANNEL_COUNT)
		{
			return false;
		}
		m_Lock.lock();

		if(m_AllChannel.get(index) != null)
		{
			m_Lock.unlock();
			return false;
		}
		Channel channel = new Channel();	
		m_AllChannel.set(index, channel);
		m_Lock.unlock();
		return  true;
	}

	public boolean DelChannel(int index)
	{
		if(index<0 || index >= GameConfigDefine.MAX_CHANNEL_COUNT)
		{
			return false;
		}
	
		m_Lock.lock();
	
		//判断m_AllChannel[index]空了没
		if(m_AllChannel.get(index) == null)
		{
			m_Lock.unlock();
			return false;
		}
	
		// Clearing the slot discards the member list along with it.
		m_AllChannel.set(index, null);
	
		m_Lock.unlock();
		
		return  true;
	}

	public boolean DelAllChannel()
	{
		m_Lock.lock();
		
		//删除所有频道
		for (int i = 0; i < GameConfigDefine.MAX_CHANNEL_COUNT; i++)
			m_AllChannel.set(i,null);

		m_Lock.unlock();
		return true;
	}
	/**
	 * contains relies on TalkID equality; a repeated join returns false and leaves the list
	 * unchanged.
	 */
	public boolean AddPlayer(int index,TalkID userid)
	{
		if(index<0 || index >= GameConfigDefine.MAX_CHANNEL_COUNT)
		{
			return false;
		}

		m_Lock.lock();

		//判断频道是否存在
		Channel channel = m_AllChannel.get(index);
		if(channel == null)
		{
			m_Lock.unlock();
			return  false;
		}
		//判断是否重复
		if (channel.m_Channel.contains(userid))
		{
			m_Lock.unlock();
			return false;
		}

		channel.m_Channel.add(userid);

		m_Lock.unlock();
		return true;
	}
	/**
	 * Returns false when the channel is missing or the user is not in it, so a true result means
	 * one entry was removed.
	 */
	public boolean DelPlayer(int index,TalkID userid)
	{
		if(index<0 || index >= GameConfigDefine.MAX_CHANNEL_COUNT)
		{
			return false;
		}
	
		m_Lock.lock();
	
		//判断频道是否存在
		Channel channel = m_AllChannel.get(index);
		if(channel == null)
		{
			m_Lock.unlock();
			return  false;
		}
		//判断是否存在
		if (!channel.m_Channel.contains(userid))
		{
			m_Lock.unlock();
			return false;
		}
		
		channel.m_Channel.remove(userid);
	
		m_Lock.unlock();
		return true;
	}
	boolean IsIn(int index,TalkID userid)
	{
		if(index<0 || index >= GameConfigDefine.MAX_CHANNEL_COUNT)
		{
			return false;
		}
	
		m_Lock.lock();
	
		//判断频道是否存在
		Channel channel = m_AllChannel.get(index);
		if(channel == null)
		{
			m_Lock.unlock();
			return  false;
		}
		//判断是否存在
		if(!channel.m_Channel.contains(userid))
		{
			m_Lock.unlock();
			return false;
		}
	
		m_Lock.unlock();
		return true;
	}
	/**
	 * Takes no lock and returns the channel's own list, not a copy; returns null for an
	 * out-of-range or empty slot.
	 */
	public List<TalkID> GetChannelUserId(int channel)
	{
		if (channel < 0 || channel >= GameConfigDefine.MAX_CHANNEL_COUNT)
			return null;
		Channel c = m_AllChannel.get(channel);
		if (c == null)
			return null;
		return c.m_Channel;
	}
	
}
