/*
 * Keeps one lazily created HeartFieldList per heartbeat function index, plus a timer; UpData and
 * GetHeartCount return quietly for an index never added to, while the others delegate directly.
 */
package com.d2.serv.pubdata.Domain;

class HeartMaster {
	HeartFieldList[] m_HeartFieldList;
	long m_OldTime;

	HeartMaster() {
		m_HeartFieldList = new HeartFieldList[PubDataConfig.MAX_FUNC_COUNT];
	}

	public int AddHeart(int funcindex,int fieldindex) // 添加一个心跳函数的field结点
	// 返回该结点在列表中的序列号
	{
		if(m_HeartFieldList[funcindex]==null){
			m_HeartFieldList[funcindex]=new HeartFieldList();
		}
		
		return m_HeartFieldList[funcindex].AddHeart(fieldindex);
	}

	void UpData(int funcindex) {
		if(m_HeartFieldList[funcindex] == null){
			return ;
		}
		m_HeartFieldList[funcindex].UpData();
	}

	void BeginRead(int funcindex) {
		m_HeartFieldList[funcindex].BeginRead();
	}

	boolean DelHeart(int funcindex) {
		return m_HeartFieldList[funcindex].DelHeart();
	}

	Heart GetHeart(int funcindex) {
		return m_HeartFieldList[funcindex].GetHeart();
	}

	int GetHeartCount(int funcindex) {
		if(m_HeartFieldList[funcindex]==null){
			return 0;
		}
	
		return m_HeartFieldList[funcindex].GetHeartCount();
	}

	boolean IsRun(long time) {

		// True at most once per HEART_FREQUENCY; m_OldTime starts at 0, so the first call with a
		// current time returns true.
		if (time - m_OldTime >= PubDataConfig.HEART_FREQUENCY) {
			m_OldTime = time;
			return true;
		}
		return false;
	}
}
