/*
 * A worker that saves queued SaveNodes through m_GameDBFunc.SaveRoleInfo. run takes whole batches
 * from the kernel's SaveMsg and sleeps 1 ms between polls. After CloseThread clears the flag, it
 * pulls the remaining nodes one by one until none are left, so nodes queued before stopping are
 * still saved.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;

import java.util.LinkedList;

public class SaveThread implements Runnable {
	JavaLog m_log = NIOGameServer.m_log;
	volatile boolean m_Start = false;
	Thread m_Thread = null;
	Kernel m_Kernel;
	
	SaveThread(Kernel k) {
		m_Kernel = k;
	}

	void Start() {
		m_Start = true;
		m_Thread = new Thread(this);
		m_Thread.start();
	}

	void CloseThread() throws InterruptedException {
		m_Start = false;
		m_Thread.join();
	}

	@Override
	public void run() {
		while (m_Start) {
			LinkedList<SaveNode> savebuf = m_Kernel.m_SaveMsg.GetMultiMsg();
			try {
				if (savebuf != null) {
					while (savebuf.size() > 0) {
						try {
							_SaveThread(savebuf.remove());
						} catch (Exception e) {
							m_log.error(e, e);
						}
					}
				}
				Thread.sleep(1);
			} catch (InterruptedException e) {
				m_log.error(e, e);
			} catch (Throwable e) {
				m_log.error(e, e);
			}
		}

		// drain whatever is still queued after the thread was told to stop
		while (true) {
			SaveNode savebuf = m_Kernel.m_SaveMsg.GetMsg();
			if (savebuf == null)
				break;
			try {
				_SaveThread(savebuf);
			} catch (Exception e) {
				m_log.error(e, e);
			}
		}
	}

	void _SaveThread(SaveNode msg) {
		// Both buffers are packaged first because msg.Clear() below sets them to null.
		byte[] roledata = msg.m_RoleData.Package();
		byte[] rolemodel = msg.m_RoleModel.Package();
		msg.Clear();
		
		NIOGameServer.m_GameDBFunc.SaveRoleInfo(msg.m_Name, msg.m_Account, msg.m_Uid, msg.m_ServerId,
				msg.m_x, msg.m_y, msg.m_z, msg.m_GmLevel,msg.m_Adult, rolemodel,roledata,msg.m_Vstr,msg.m_AdultTime);
		
		msg = null;
		roledata = null;
		rolemodel = null;
	}
}
