/*
 * Runs one domain's worker loop. Each pass takes the pending batch of incoming messages, answers
 * engine messages itself and passes all others to the domain server. It then fires due heart
 * callbacks, calls HeartSave and sleeps briefly. Outgoing messages are not sent here but queued
 * with AddSendMsg for the domain's send thread. When a game server asks for the domain, it gets a
 * full snapshot of fields, visible properties and visible tables, and is then registered as a
 * service.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.pubdata.Domain.clientmsg.AddDomainFieldMsg;
import com.d2.serv.pubdata.Domain.clientmsg.AddDomainMsg;
import com.d2.serv.pubdata.Domain.clientmsg.AddFieldPropMsg;
import com.d2.serv.pubdata.Domain.clientmsg.AddFieldRecordMsg;
import com.d2.serv.pubdata.Domain.clientmsg.AddRecordRowMsg;
import com.d2.serv.pubdata.Domain.clientmsg.AddServiceMsg;
import com.d2.serv.pubdata.Domain.clientmsg.IClientMsg;
import com.d2.serv.pubdata.Domain.clientmsg.RemoveServiceMsg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class DomainRunnable implements Runnable {

	JavaLog m_log = NIOPubDataServer.m_log;

	private Domain m_Domain;
	private HeartMaster m_HeartMaster;
	private HeartFuncMaster m_HeartFuncMaster;

	/**
	 * Volatile so that a Close call on another thread is seen by the loop here.
	 */
	volatile boolean m_Start;

	public DomainRunnable(Domain domain) {
		m_Start = true;
		m_Domain = domain;
		m_HeartMaster = m_Domain.getHeartManager();
		m_HeartFuncMaster = m_Domain.GetHeartFuncMaster();
	}

	public void Close() {
		m_Start = false;
	}

	@Override
	public void run() {
		long time = 0;
		while (m_Start) {
			try {
				LinkedList<PubDataMessage> message = m_Domain.GetMultiMessage();
				if (message != null) {
					while (message.size() > 0) {
						// This inner catch logs a failing message and goes on, so the rest of the
						// batch is still handled.
						try {
							PubDataMessage msg = message.remove();
							if (msg.IsEngine()) {
								this.processInternalMessage(msg);
							}else{
								m_Domain.GetDomainServer().DomainMessage(m_Domain, msg.getType(),
										msg.getMsgFrom(), msg.GetMsg());
							}
						} catch (Throwable e) {
							m_log.error("Interrupted Exception occurs during read message of domain["+m_Domain.GetDomainName()+"] due to : "+ e);
							m_log.error(e, e);
						}
					}
					message.clear();
					message = null;
				}
				// 主频相关
				time = System.currentTimeMillis();
				RunHeart(time);
				m_Domain.HeartSave();
				Thread.sleep(DomainServerDefine.DOMAIN_MSG_WAITTIME);
			} catch (InterruptedException e) {
				m_log.error("Interrupted Exception occurs during read message of domain["+m_Domain.GetDomainName()+"] due to : "+ e);
				m_log.error(e, e);
			} catch(Throwable e){
				m_log.error("Exception occurs of domain["+m_Domain.GetDomainName()+"] due to : "+ e);
				m_log.error(e, e);
			}
		}
	}
	
	/**
	 * SEND_DOMAIN_TO_CLIENT queues the domain, then each field, its visible properties and its
	 * visible tables with their rows, all addressed only to the sender. The AddServiceMsg is
	 * queued after all of them. SERVER_DIE queues removal of the sender, and SERVER_TIME stores
	 * the time carried in the message's first long.
	 */
	private void processInternalMessage(PubDataMessage message) {
		switch (message.getType()) {
		case PubDataTypeDefine.SEND_DOMAIN_TO_CLIENT:
			AddDomainMsg addDomain = new AddDomainMsg(m_Domain.GetIndex(), m_Domain.GetDomainName(), m_Domain.GetServerId());
			// 发送域信息
			addDomain.setSendToAll(false);
			this.sendGameServerInstanceMsg(addDomain, message.getMsgFrom());
			
			// 发送域字段信息
			for(int i=0;i<m_Domain.GetFieldCount();i++)
			{
				Field field = m_Domain.GetField(i);
				if(field == null)
					continue;
				AddDomainFieldMsg addDomainFieldMsg = new AddDomainFieldMsg(m_Domain.GetIndex(), i, field.GetFieldName());
				this.sendGameServerInstanceMsg(addDomainFieldMsg, message.getMsgFrom());
				
				// 发送属性信息
				for(int j=0; j<field.GetPropertyCount(); j++)
				{
					Property prop = field.GetProperty(j);
					if(prop != null && prop.IsVisible()){
						AddFieldPropMsg addPropMsg = new AddFieldPropMsg(m_Domain.GetIndex(), i, j, prop.GetPropertyName(), prop.getPropType(), prop.getPropVal(prop.getPropType()));
						this.sendGameServerInstanceMsg(addPropMsg, message.getMsgFrom());
					}
				}
				
				// 发送表格信息
				for(int j=0; j<field.GetRecordCount(); j++)
				{
					Record table = field.GetRecord(j);
					if(table != null && table.IsVisible()){
						int[] colsDef = table.getColsDefine();
						AddFieldRecordMsg addRecordMsg = new AddFieldRecordMsg(m_Domain.GetIndex(), i, j, table.GetRecordName(), table.GetMaxRows(), colsDef);
						this.sendGameServerInstanceMsg(addRecordMsg, message.getMsgFrom());
						// 发送表格数据
						for(int k = 0; k < table.GetRecordRows(); k++)
						{
							AddRecordRowMsg addRowMsg = new AddRecordRowMsg(m_Domain.GetIndex(), i, j, k, this.convertObjects(colsDef, table.GetRows(k).getRowData()));
							this.sendGameServerInstanceMsg(addRowMsg, message.getMsgFrom());
						}
					}
				}
			}
			
			// 发送完毕，将Service添加
			AddServiceMsg addServiceMsg = new AddServiceMsg(message.getMsgFrom(), m_Domain.GetIndex());
			m_Domain.AddSendMsg(addServiceMsg);
			break;
		case PubDataTypeDefine.SERVER_DIE:
			RemoveServiceMsg removeServiceMsg = new RemoveServiceMsg(message.getMsgFrom());
			m_Domain.AddSendMsg(removeServiceMsg);
			break;
		case PubDataTypeDefine.SERVER_TIME:
			// 世界心跳
			m_Domain.SetTime(message.GetMsg().LongValue(0));
			break;
		}
	}

	/**
	 * Does nothing until the heart master reports a run is due. For each function slot it walks
	 * the queued hearts and drops stale ones: those whose HeartObject is gone or whose serial no
	 * longer matches. Due hearts are run through the static method in that slot.
	 */
	private void RunHeart(long now) throws InvocationTargetException,
			IllegalAccessException {
		if (!m_HeartMaster.IsRun(now))
			return;

		// 派遣头特值即可
		for (int i = 0; i < PubDataConfig.MAX_FUNC_COUNT; i++) {
			Method func = m_HeartFuncMaster.GetFunc(i);
			if (func == null)
				continue;
			m_HeartMaster.UpData(i);
			if (m_HeartMaster.GetHeartCount(i) <= 0)
				continue; // 此主频处理器没有任何执行
			// 遍历所有满足执行的主频处理心跳函数
			m_HeartMaster.BeginRead(i);
			Heart head = null;
			do {
				// 在心跳的迭代器中获取头特值相同的心跳项目
				head = m_HeartMaster.GetHeart(i);
				if (head == null)
					break;
				// 获取相应的主频
				HeartObject objheart = m_Domain.GetHeart(head.FieldIndex, i);
				// The heart object is gone, so its queue entry is deleted and the walk moves on.
				if (objheart == null) {
					m_HeartMaster.DelHeart(i);
					continue;
				}

				// 找到了相同的头特值，继续检测是否是同一次心跳
				if (objheart.m_HeartSerial != head.Serial) // 这是个新的
				{
					m_HeartMaster.DelHeart(i);
					continue;
				}
				// 这是一次心跳，下面判断是否到心跳间隔时间
				if (now - objheart.m_OldTime < objheart.m_Frequency)
					continue; // 这次没有到
				// 到执行时间了，开始执行

				func.invoke(null, head.FieldIndex, objheart.m_OldTime,
						objheart.m_Count);

				// 这边的heart有可能已经被释放了，既被函数内部释放了
				// 判断heart，看看还在不在
				if (objheart.m_HeartSerial != head.Serial) // 序列号不同，说明已被释放
					continue;

				objheart.m_OldTime = now;
				// 特值-1为无限心跳
				if (objheart.m_MaxCount == -1)
					continue;

				objheart.m_Count++;
				// With m_MaxCount 3, the count goes 1, 2, 3, and on the third run the heart is
				// removed from both the domain and the queue.
				if (objheart.m_Count >= objheart.m_MaxCount) {
					// 将该心跳从结构中去除
					m_Domain.RemoveHeart(head.FieldIndex, i);
					m_HeartMaster.DelHeart(i);
				}
			} while (head != null);

		}
	}
	
	private byte[] convertObject(int type, Object obj) {
		BinaryBuf buffer = new BinaryBuf();
		BinaryTool.putObjectWithoutType(buffer, type, obj);
		return buffer.Package();
	}
	
	/**
	 * Writes each value under its column type without a type tag; objects needs at least
	 * types.length entries.
	 */
	private byte[] convertObjects(int[] types, List<Object> objects) {
		BinaryBuf buffer = new BinaryBuf();
		for(int i=0;i<types.length; i++)
		{
			BinaryTool.putObjectWithoutType(buffer, types[i], objects.get(i));
		}
		return buffer.Package();
	}
	
	private void sendGameServerInstanceMsg(IClientMsg msg, String instance)
	{
		// Clearing send-to-all makes the send thread deliver only to the added target.
		msg.setSendToAll(false);
		msg.addTarget(instance);
		m_Domain.AddSendMsg(msg);
	}

}
