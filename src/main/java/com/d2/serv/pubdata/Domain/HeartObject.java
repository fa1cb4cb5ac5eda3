/*
 * Per-index heartbeat state created by Field.AddHeart; the class only declares fields and has no
 * behavior of its own.
 */
package com.d2.serv.pubdata.Domain;

class HeartObject
{
	// 心跳
	int         m_HeartIndex;                                  // DOMAIN的
	int         m_HeartSerial;                       // 心跳函数的

	int		    m_Frequency;                         // 心跳频率
	long        m_OldTime;
	int			m_MaxCount;                          // 心跳最大次数
	int         m_Count;                             // 心跳次数
}
