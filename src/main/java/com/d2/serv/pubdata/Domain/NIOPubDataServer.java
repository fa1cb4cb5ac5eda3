/*
 * Boots and runs the public-data server. The constructor reads the port, the name and the config.
 * StartServer calls init, which opens the database pools and builds each configured domain, then
 * starts each domain's send and run tasks, the main pub-data thread, a save thread and finally the
 * network listener. Calls from the network side are wrapped as PubDataMessage objects and queued,
 * mostly onto the shared main-thread MsgList under its lock, or onto one domain's own queue.
 * closeServer stops these threads, saves persisted domains and ends the process.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.db.core.DbConnPool;
import com.d2.db.core.DbConnPoolImpl;
import com.d2.db.core.DbException;
import com.d2.db.serv.pubdata.PubDataDBConn;
import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.ServerId;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.util.Props;
import com.d2.util.PropsFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NIOPubDataServer {
	/**
	 * Static and assigned in the constructor, so it is only set once an instance has been built.
	 */
	public static JavaLog m_log;
	Config m_Config; // 配置文件

	/**
	 * Static. InitializeDbConn builds it and InitializeDomains reads it to load saved domain data.
	 */
	static PubDataDBConn m_dbConn;
	/**
	 * Created in StartServer, so closeServer depends on StartServer having run first.
	 */
	ExecutorService m_Executor;
	private Set<String> m_ServerSet; // 服务器列表
	private PlayerMaster m_PlayerMaster; // 玩家主类
	private MsgList m_PubDataMsgList; // 主线程消息队列
	private SceneMaster m_SceneMaster; // 场景主类
	private DomainMaster m_DomainMaster; // 域名主类
	private PubDataThread m_PubDataThread; // 主线程
	private SaveThread m_SaveThread; // 保存线程
	/**
	 * Copied once from the config in the constructor, so later config changes are not seen here.
	 */
	private boolean m_IsPlayer = false;
	int m_Port;
	String m_ServerName;
	JavaDmServer m_JavaDmServer;
	public static GameServerFunc m_GameServerFunc = new GameServerFunc();

	NIOPubDataServer() {

		// Port and name come from the server properties; the log is named after the server before
		// the config's log settings are applied below.
		PropsFile props = Props.instance().getServProps();
		m_Port = props.getInt("pubdataserver.PORT");

		m_ServerName = props.get("pubdataserver.NAME");
		m_log = new JavaLog("", m_ServerName);

		m_ServerSet = new HashSet<String>();
		m_PlayerMaster = new PlayerMaster();
		m_PubDataMsgList = new MsgList();
		m_SceneMaster = new SceneMaster();
		m_DomainMaster = new DomainMaster();
		m_Config = new Config(props);
		m_log.SetLogConfig(m_Config.m_Log, true);
		m_JavaDmServer = new JavaDmServer();

		m_IsPlayer = m_Config.IsPlayer();
	}

	public void init() throws Exception {
		// The order matters: the pools must exist first because InitializeDomains loads saved data
		// through m_dbConn. Failures are logged and rethrown, so StartServer stops before any
		// thread starts.
		try {
			InitializeDbConn();
			InitializeDomains();

		} catch (Exception e) {
			m_log.error(e, e);
			throw e;
		}

	}

	private void InitializeDomains() throws DbException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException {
		// A null config entry still registers a null domain under the key "null"; the index loops
		// in this class skip null domains.
		List<DomainConfig> domainsConfig = m_Config.getDomains(); // 得到所有域
		for (DomainConfig domainConfig : domainsConfig) {
			if (domainConfig != null) {
				Domain domain = null;
				boolean islogsave = domainConfig.IsSaveLog();
				// Persisted domains load their stored data by name. When loadDomain returns null,
				// the new domain keeps its fresh state.
				if (domainConfig.IsSave()) {
					List<Object> data = m_dbConn.loadDomain(domainConfig
							.getName());
					domain = new Domain(domainConfig.getName(), this, true,islogsave);
					if (data != null) {
						domain.fromByteBuffer(data);
						data.clear();
					}
				} else {
					domain = new Domain(domainConfig.getName(), this, false,islogsave);
				}

				domain.SetIndex(domainConfig.getIndex());
				// The domain server class is created by reflection from the configured class name
				// and needs an accessible no-argument constructor; failures propagate as the
				// declared exceptions.
				IDomainServer domainserver = (IDomainServer) Class.forName(
						domainConfig.GetServerClass()).newInstance();
				domain.SetDomainServer(domainserver);
				domain.SetServerId(m_Config.GetServerName());
				// The domain is registered with the master before its server's InitServer runs.
				m_DomainMaster.putDomain(domainConfig.getName(), domain);
				domainserver.InitServer(domain);
			} else {
				m_DomainMaster.putDomain("null", null);
			}
		}

	}

	private void InitializeDbConn() {
		// Every domain gets a log pool, but only persisted domains get a data pool, both keyed by
		// domain name. For example, two domains with one persisted give one data pool and two log
		// pools.
		Map<String, DomainConfig> domainsConfig = m_Config.GetDomainConfigMap();
		Map<String, DbConnPool> domainConnPool = new HashMap<String, DbConnPool>();
		Map<String, DbConnPool> domainLogConnPool = new HashMap<String, DbConnPool>();
		for (Map.Entry<String, DomainConfig> entry : domainsConfig.entrySet()) {
			if (entry.getValue().IsSave()) {
				domainConnPool.put(entry.getKey(), new DbConnPoolImpl(
						m_Config.getDbConnConfig(), m_log));
			}
			domainLogConnPool.put(entry.getKey(), new DbConnPoolImpl(
					m_Config.getLogDbConnConfig(), m_log));

		}
		m_dbConn = new PubDataDBConn(domainConnPool,
				m_Config.getDomainDbTableMap(), domainLogConnPool,
				m_Config.getDomainLogDbTableMap());
	}

	boolean StartServer() throws Exception {
		init();
		// Two tasks per domain plus one for PubDataThread: three domains give 3*2+1 = 7 threads.
		// Null domain entries take up slots but submit nothing.
		m_Executor = Executors
				.newFixedThreadPool(m_DomainMaster.GetDomainCount() * 2 + 1);
		for (int i = 0; i < m_DomainMaster.GetDomainCount(); i++) {
			if (m_DomainMaster.GetDomain(i) != null) {
				m_Executor.execute(m_DomainMaster.GetDomainSendThread(i));
				m_Executor.execute(m_DomainMaster.GetDomainRunnable(i));
			}
		}
		m_PubDataThread = new PubDataThread(this);
		m_Executor.execute(m_PubDataThread);
		// The save thread runs outside the executor, through its own Start.
		m_SaveThread = new SaveThread();
		m_SaveThread.Start();
		return m_JavaDmServer.main(this, m_Port);
	}

	/**
	 * Saves each non-null persisted domain with argument 0, while closeServer uses 1 for its final
	 * save.
	 */
	void Save() {
		for (int i = 0; i < m_DomainMaster.GetDomainCount(); i++) {
			Domain domain = m_DomainMaster.GetDomain(i);
			if (domain != null && domain.IsSave()) {
				domain.Save(0);
			}
		}
	}

	void closeServer(int flag) throws InterruptedException {
		// The flag only changes the log text; both paths shut down the same way.
		if (flag == 1) {
			m_log.trace("auto close wait......");
		} else {
			m_log.trace("close wait......");
		}
		m_PubDataThread.Close();
		for (int i = 0; i < m_DomainMaster.GetDomainCount(); i++) {
			if (m_DomainMaster.GetDomain(i) != null) {
				m_DomainMaster.GetDomainSendThread(i).Close();
				m_DomainMaster.GetDomainRunnable(i).Close();
			}
		}
		// shutdown stops new tasks but does not wait for running ones.
		m_Executor.shutdown();
		m_SaveThread.CloseThread();
		// The final save runs after the save thread has been closed, then the process waits three
		// seconds and exits with status 1.
		for (int i = 0; i < m_DomainMaster.GetDomainCount(); i++) {
			Domain domain = m_DomainMaster.GetDomain(i);
			if (domain != null && domain.IsSave()) {
				domain.Save(1);
			}
		}
		Thread.sleep(3000);
		System.exit(1);
	}

	boolean IsPlayer() {
		return m_IsPlayer;
	}

	void clientConnect(String servername) {
		// Queues SEND_DOMAIN_TO_CLIENT with only the sender's name and no parameters.
		PubDataMessage message = new PubDataMessage();
		message.setMsgFrom(servername);
		message.setType(PubDataTypeDefine.SEND_DOMAIN_TO_CLIENT);
		message.SetEngine();
		// Like every producer in this class, it adds to the shared main-thread queue only between
		// Lock and UnLock.
		m_PubDataMsgList.Lock();
		m_PubDataMsgList.AddMsg(message);
		m_PubDataMsgList.UnLock();
	}

	void pubDataServerReady() {
	}

	void clientMessage(int domain, String from, int type, byte[] message) {
		// Goes to the domain's own queue by index instead of the main queue and is not marked as
		// engine. The byte body is decoded by AddParm(byte[]), which throws on an unknown element
		// type.
		PubDataMessage pubdataMsg = new PubDataMessage();
		pubdataMsg.setType(type);
		pubdataMsg.setMsgFrom(from);
		pubdataMsg.AddParm(message);
		m_DomainMaster.AddPubDataMessage(domain, pubdataMsg);
	}

	void playerLoad(String serviceid, String name, String account) {
		PubDataMessage pubdataMsg = new PubDataMessage();
		pubdataMsg.setType(PubDataTypeDefine.PLAYER_LOAD_GAME);
		pubdataMsg.SetEngine();
		// Parameter order is name, account, service id.
		VarList var = new VarList();
		var.AddString(name);
		var.AddString(account);
		var.AddOther(serviceid);
		pubdataMsg.AddParm(var);
		m_PubDataMsgList.Lock();
		m_PubDataMsgList.AddMsg(pubdataMsg);
		m_PubDataMsgList.UnLock();
	}

	void playerLeave(String name) {
		PubDataMessage pubdataMsg = new PubDataMessage();
		pubdataMsg.setType(PubDataTypeDefine.PLAYER_LEAVE_GAME);
		pubdataMsg.SetEngine();
		VarList var = new VarList();
		var.AddString(name);
		pubdataMsg.AddParm(var);
		m_PubDataMsgList.Lock();
		m_PubDataMsgList.AddMsg(pubdataMsg);
		m_PubDataMsgList.UnLock();
	}

	void sceneAdd(String sname, ServerId entryid, int sceneid) {
		PubDataMessage msg = new PubDataMessage();
		msg.setType(PubDataTypeDefine.SCENE_ADD);
		msg.SetEngine();
		// Parameter order is scene id, scene name, entry id.
		VarList var = new VarList();
		var.AddInt(sceneid);
		var.AddString(sname);
		var.AddOther(entryid);
		msg.AddParm(var);
		m_PubDataMsgList.Lock();
		m_PubDataMsgList.AddMsg(msg);
		m_PubDataMsgList.UnLock();

	}

	void msgToGameServer(String from, String send, int type, byte[] message) {
		// Parameter order is type, sender, target, body; unlike its neighbours, this message is
		// not marked as engine.
		PubDataMessage msg = new PubDataMessage();
		msg.setType(PubDataTypeDefine.SEND_TO_GAMESERVER);
		VarList var = new VarList();
		var.AddInt(type);
		var.AddString(from);
		var.AddString(send);
		var.AddOther(message);
		msg.AddParm(var);
		m_PubDataMsgList.Lock();
		m_PubDataMsgList.AddMsg(msg);
		m_PubDataMsgList.UnLock();
	}

	void msgToAllGameServer(String from, int type, byte[] message) {
		PubDataMessage msg = new PubDataMessage();
		msg.setType(PubDataTypeDefine.SEND_TO_ALL_SERVER);
		msg.SetEngine();
		// Same as msgToGameServer but with no target name, and it is marked as engine.
		VarList var = new VarList();
		var.AddInt(type);
		var.AddString(from);
		var.AddOther(message);
		msg.AddParm(var);
		m_PubDataMsgList.Lock();
		m_PubDataMsgList.AddMsg(msg);
		m_PubDataMsgList.UnLock();
	}

	void setTime(long time) {
		PubDataMessage msg = new PubDataMessage();
		msg.setType(PubDataTypeDefine.SERVER_TIME);
		msg.SetEngine();
		VarList var = new VarList();
		var.AddLong(time);
		msg.AddParm(var);
		m_PubDataMsgList.Lock();
		m_PubDataMsgList.AddMsg(msg);
		m_PubDataMsgList.UnLock();
	}

	void ServerDie(String servername) {
		PubDataMessage message = new PubDataMessage();
		message.setMsgFrom(servername);
		message.setType(PubDataTypeDefine.SERVER_DIE);
		message.SetEngine();
		m_PubDataMsgList.Lock();
		m_PubDataMsgList.AddMsg(message);
		m_PubDataMsgList.UnLock();

	}

	void AddMsgToPubDataThread(PubDataMessage msg) {
		m_PubDataMsgList.Lock();
		m_PubDataMsgList.AddMsg(msg);
		m_PubDataMsgList.UnLock();
	}

	/**
	 * Goes straight to the save thread and bypasses the main queue.
	 */
	void AddMsgToSaveThread(String domain, String field, BinaryBuf buf) {
		m_SaveThread.AddSave(domain, field, buf);
	}

	void PutServer(String name) {
		// A set, so the same name added twice is kept once.
		m_ServerSet.add(name);
	}

	MsgList GetPubDataMsgList() {
		return m_PubDataMsgList;
	}

	PlayerMaster GetPlayerMaster() {
		return m_PlayerMaster;
	}

	SceneMaster GetSceneMaster() {
		return m_SceneMaster;
	}

	DomainMaster GetDomainMaster() {
		return m_DomainMaster;
	}
}
