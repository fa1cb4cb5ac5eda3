/*
 * Starts a game server process and connects its network, database, public-data and entry links to
 * the game kernel. The constructor reads server properties and builds the Config, log, network
 * objects and Kernel. setConfig then publishes shared statics and starts six worker threads.
 * ServerStart must run its load steps in order (logic modules, class schema, resource models,
 * world and scenes) before the client link and listener open. Client and game-to-game messages are
 * wrapped in MsgNode objects and queued on fixed worker threads by type, while login, role and
 * switch-server callbacks are handled here directly; the static fields are overwritten by each
 * construction.
 */
package com.d2.serv.game.Kernel.Kernel;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.ServerPublic.ServerId;
import com.d2.serv.ServerPublic.TalkID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.GameMsgDefine;
import com.d2.serv.game.Kernel.KernelPublic.GameTalkDefine;
import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;
import com.d2.serv.game.Kernel.KernelPublic.TypeDefine;
import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.Tools;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.util.Props;
import com.d2.util.PropsFile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

class NIOGameServer {

	/**
	 * Shared process-wide log, created in the constructor from the configured server name and used
	 * by every method here.
	 */
	static JavaLog m_log;
	public Kernel m_Kernel;
	static String m_ServerName;
	static int m_ServiceID;
	/**
	 * Set to this in setConfig, giving static access to the running server instance.
	 */
	static NIOGameServer m_LogicServer;
	/**
	 * Read from the "pdscene" property and passed as the first argument to every public-data send
	 * in this class.
	 */
	static String m_PubDataSceneName;
	/**
	 * Maps a game server name to its IP and port; filled by addSceneServiceId and read by
	 * SwitchToServer. Being a concurrent map, puts and gets from different threads need no outer
	 * lock.
	 */
	static Map<String, ServerId> m_GameEntry = new ConcurrentHashMap<String, ServerId>();
	static Config m_cfg;
	/**
	 * Filled by setConfig with six threads; dispatch and fromGameServer pick threads by hard-coded
	 * index 0 to 5, so the list must hold at least six.
	 */
	List<WeaveThread> m_WeaveThread = new ArrayList<WeaveThread>();
	String m_EntryIP;
	int m_EntryPort;
	// the last caps the entry reported (pcu, allrolenum), sent again when gamedb connects
	int[] m_Lic;

	static GameDBFunc m_GameDBFunc = new GameDBFunc();
	static PubDataFunc m_PubDataFunc = new PubDataFunc();
	static EntryFunc m_EntryFunc = new EntryFunc();
	static InteriorFunc m_InteriorFunc = new InteriorFunc();
	public SwitchServerMaster m_SwitchServerMaster;

	/**
	 * Save interval in milliseconds, converted from the configured minutes, e.g. 5 minutes gives 5
	 * * 60 * 1000 = 300000.
	 */
	static long m_SaveTime;

	int m_Port;
	JavaDmServer m_JavaDmNet;
	JavaDmClient m_JavaDmClient;

	long m_ClientConnectLastTime = 0;
	/**
	 * Account to the millisecond time it was last refused by clientConnect; an entry blocks
	 * reconnects of that account for 10 seconds.
	 */
	Map<String, Long> m_ClientConnectWait = new HashMap<String, Long>();
	long m_SelectRoleLastTime = 0;
	Map<String, Long> m_SelectRoleWait = new HashMap<String, Long>();

	Timer timer;

	/**
	 * Reads port, entry address and public-data scene from the server properties; the log must
	 * exist before anything else logs, and the Kernel before setConfig, which calls into it.
	 */
	NIOGameServer() {
		PropsFile props = Props.instance().getServProps();
		m_Port = props.getInt("game.PORT");

		Config cfg = new Config(props);
		m_log = new JavaLog("", cfg.GetMyName());
		m_log.SetLogConfig(Config.m_Log, true);
		m_JavaDmNet = new JavaDmServer();
		m_JavaDmClient = new JavaDmClient();
		m_EntryIP = props.get("entryip");
		m_EntryPort = props.getInt("entryport");
		m_PubDataSceneName = props.get("pdscene");

		m_Kernel = new Kernel();
		m_SwitchServerMaster = new SwitchServerMaster();
		// Must follow Kernel creation because setConfig sets the kernel work paths and starts
		// worker threads that hold this server.
		setConfig(cfg);
		m_Kernel.m_ObjectMaster.UIDStr();
	}

	/**
	 * Stores the config in the static fields, sets kernel paths and data gathering, and starts the
	 * worker threads; each call appends six more threads to m_WeaveThread.
	 */
	void setConfig(Config cfg) {
		m_cfg = cfg;
		m_Kernel.setWorkPath(m_cfg.getResourcePath(), m_cfg.getScriptPath());
		m_Kernel.setDatagather(Config.datagather);
		m_ServerName = m_cfg.GetMyName();
		m_ServiceID = m_cfg.GetServiceID();
		m_LogicServer = this;
		m_SaveTime = cfg.m_SaveTime * 60 * 1000;
		// Six threads give indices 0 to 5, the slots that dispatch and fromGameServer route to.
		for (int i = 0; i < 6; i++) {
			WeaveThread wt = new WeaveThread(this);
			m_WeaveThread.add(wt);
			wt.Start();
		}
	}

	void ServerStart() throws ClassNotFoundException,
			InstantiationException, IllegalAccessException, IOException,
			InvocationTargetException, InterruptedException {
		// The result is not checked, so a missing LogicModule.ini or an empty [module] section
		// does not stop start-up, while a class that cannot be loaded throws out of ServerStart.
		LoadLogicModule();
		// A failed class, resource or world load aborts start-up before any network listener is
		// opened.
		if (!LoadClass())
			return;
		if (!LoadResource())
			return;
		if (!StartGameWorld())
			return;

		// The client link is initialised only after the world is created and before the listener
		// opens.
		m_JavaDmClient.Init(m_cfg, this);
		// A port that cannot be listened on is no start either.
		if (!m_JavaDmNet.main(this, this.m_Port))
			return;
		m_log.trace("GameServer started on Port: " + this.m_Port);
	}

	/**
	 * Reads every key value of the [module] section, appends ".Main" and loads that class by
	 * reflection with its no-argument constructor, e.g. value "a.b" loads class "a.b.Main", which
	 * must implement IModuleCreator. InitializeModule runs only after all modules are added; a
	 * missing file, section or keys returns false before any module is added.
	 */
	boolean LoadLogicModule() throws ClassNotFoundException,
			IllegalAccessException, InstantiationException {
		String workpath = m_Kernel.GetWorkPath();
		workpath += "/Resource/LogicModule.ini";
		Ini logicmodule = new Ini(workpath);
		if (!logicmodule.LoadIniFile())
			return false;
		int index = logicmodule.FindSection("module");
		if (index == -1)
			return false;
		int keycount = logicmodule.GetKeyCount(index);
		if (keycount <= 0)
			return false;
		for (int i = 0; i < keycount; i++) {
			String modulename = logicmodule.GetIndexKeyValue(index, i, "");
			modulename += ".Main";
			Class ModuleClass = Class.forName(modulename);
			IModuleCreator mod = (IModuleCreator) ModuleClass.newInstance();
			m_Kernel.AddModule(mod);
		}
		m_Kernel.InitializeModule();
		return true;
	}

	/**
	 * Reads the binary class schema from the class path; a path without a leading slash is
	 * resolved relative to this class's package.
	 */
	boolean LoadClass() throws IOException {
		String workpath = m_Kernel.GetWorkPath();
		workpath += "/Resource/Code/ClassInfo.dat";
		InputStream in = NIOGameServer.class.getResourceAsStream(workpath);
		// Wrapping a null stream does not throw, so the null test after it still catches a missing
		// resource.
		DataInputStream br = new DataInputStream(in);
		if (in == null)
			return false;

		int ClassCount;
		int namelen = 0;
		String classname;
		int type = -1;
		int explainlen = 0;
		int parent = -1;
		int childcount = 0;
		int child = 0;

		int propertycount;
		int propertynamelen = 0;
		int propertytype = 0;
		int propertypublic = 0;
		int propertyprivate = 0;
		int propertysave = 0;
		int propertyatonce = 0;
		int propertymasterlen = 0;
		int propertyexplainlen = 0;

		int recordcount;
		int recordprivate = 0;
		int recordmaxrows = 0;
		int recordsave = 0;
		int recordkey = 0;
		int recordclos = 0;
		int recordnamelen = 0;
		int recordmasterlen = 0;
		int recordexplainlen = 0;
		int recordclostype = 0;

		try {
			// Layout: a class count, then per class its name, type, explanation, parent, child
			// list, property list and record list; strings are a length int followed by the text,
			// and explanation and master strings are read only to move the stream past them.
			ClassCount = Tools.ReadInt(br);
			if (ClassCount <= 0) {
				m_Kernel.Trace("ClassInfo.dat file err!");
				return false;
			}
			// The class count is set first because each following SetClass, AddChild and Add call
			// addresses a class slot by its index i.
			m_Kernel.SetClassCount(ClassCount);
			for (int i = 0; i < ClassCount; i++) {
				namelen = Tools.ReadInt(br);
				classname = Tools.ReadString(br, namelen);
				type = Tools.ReadInt(br);
				explainlen = Tools.ReadInt(br);
				Tools.ReadString(br, explainlen);
				parent = Tools.ReadInt(br);
				childcount = Tools.ReadInt(br);
				m_Kernel.SetClass(i, classname, type, parent, childcount);
				for (int j = 0; j < childcount; j++) {
					child = Tools.ReadInt(br);
					m_Kernel.AddChild(i, child);
				}
				propertycount = Tools.ReadInt(br);
				// The property count is only set when positive; AddClassProperty then fills slot j
				// of that class.
				if (propertycount > 0)
					m_Kernel.SetClassPropertyCount(i, propertycount);
				for (int j = 0; j < propertycount; j++) {
					propertynamelen = Tools.ReadInt(br);
					String propertyname = Tools.ReadString(br, propertynamelen);
					propertytype = Tools.ReadInt(br);
					propertypublic = Tools.ReadInt(br);
					propertyprivate = Tools.ReadInt(br);
					propertysave = Tools.ReadInt(br);
					propertyatonce = Tools.ReadInt(br);
					propertymasterlen = Tools.ReadInt(br);
					Tools.ReadString(br, propertymasterlen);
					propertyexplainlen = Tools.ReadInt(br);
					Tools.ReadString(br, propertyexplainlen);
					// Property fields are read in the order name, type, public, private, save,
					// atonce, master, explanation.
					m_Kernel.AddClassProperty(i, j, propertyname, propertytype,
							propertypublic, propertyprivate, propertysave,
							propertyatonce);
				}
				recordcount = Tools.ReadInt(br);
				if (recordcount > 0)
					m_Kernel.SetClassRecordCount(i, recordcount);
				for (int j = 0; j < recordcount; j++) {
					recordnamelen = Tools.ReadInt(br);
					String recordname = Tools.ReadString(br, recordnamelen);
					recordprivate = Tools.ReadInt(br);
					recordmaxrows = Tools.ReadInt(br);
					recordsave = Tools.ReadInt(br);
					recordmasterlen = Tools.ReadInt(br);
					Tools.ReadString(br, recordmasterlen);
					recordexplainlen = Tools.ReadInt(br);
					Tools.ReadString(br, recordexplainlen);
					// Record fields are read as name, private, maxrows, save, master, explanation,
					// key, columns, but AddClassRecord takes save before private, so both orders
					// must be kept as they are.
					recordkey = Tools.ReadInt(br);
					recordclos = Tools.ReadInt(br);
					m_Kernel.AddClassRecord(i, j, recordname, recordsave,
							recordprivate, recordclos, recordmaxrows, recordkey);
					// Each column is a type int followed by an explanation string, added to the
					// record just created at slot j.
					for (int k = 0; k < recordclos; k++) {
						recordclostype = Tools.ReadInt(br);
						m_Kernel.AddClassRecordClo(i, j, recordclostype);
						recordexplainlen = Tools.ReadInt(br);
						Tools.ReadString(br, recordexplainlen);
					}
				}
			}
		} finally {
			// Runs on the early false return and on read exceptions too, so the stream is closed
			// on every path after the null test.
			br.close();
		}
		// Property indexes are built only after every class has been read without error.
		m_Kernel.InitPropertyIndex();
		return true;
	}

	/**
	 * Builds kernel model templates in three passes: scene models, npc models with optional npc
	 * records, and item models with optional item records. Each section name loses its first
	 * character and the rest is parsed as the config id, e.g. section "n1001" gives 1001; a
	 * remainder that is not a number throws NumberFormatException out of this method.
	 */
	boolean LoadResource() {
		String workpath = m_Kernel.GetWorkPath();
		String scenepath = workpath + "/Resource/scene/" + "model.ini";
		Ini sceneini = new Ini(scenepath);
		if (!sceneini.LoadIniFile()) {
			m_Kernel.Trace("scene/model.ini err!");
			return false;
		}
		int scenecount = sceneini.GetSectionCount();
		for (int i = 0; i < scenecount; i++) {
			String sectionname = sceneini.GetSectionName(i);
			int config = Integer.parseInt(sectionname.substring(1,
					sectionname.length()));
			int keycount = sceneini.GetKeyCount(i);
			// The "class" key picks the object class; when it is absent or names an unknown class
			// the default "Scene" class is used.
			int iniclass = sceneini.FindKey(i, "class");
			int cindex = -1;
			if (iniclass != -1) {
				cindex = m_Kernel.FindClassIndex(sceneini.GetKeyValue(i,
						iniclass, ""));
			}
			if ((cindex == -1) || (iniclass == -1))
				cindex = m_Kernel.FindClassIndex("Scene");
			ObjectModelEntity scenemode = new ObjectModelEntity();
			scenemode.SetClassIndex(cindex);
			// Every key other than "class" is a property; unknown names are traced and skipped,
			// and known ones are stored with their type for conversion by AddProperty.
			for (int j = 0; j < keycount; j++) {
				if (j == iniclass)
					continue;
				String key = sceneini.GetIndexKeyName(i, j, "");
				String value = sceneini.GetIndexKeyValue(i, j, "");
				int propertyindex = m_Kernel.FindPropertyIndex(cindex, key);
				if (propertyindex == -1) {
					m_Kernel.Trace("not find pro:" + key + " in config:"
							+ sectionname);
					continue;
				}
				int propertytype = m_Kernel.GetPropertyType(cindex,
						propertyindex);
				scenemode.AddProperty(propertyindex, propertytype, value);
			}
			// A model the kernel refuses is only traced, so loading continues with the next
			// section.
			if (!m_Kernel.AddSceneModel(config, scenemode))
				m_Kernel.Trace("load scene " + config + " err!");
		}

		String npcpath = workpath + "/Resource/npc/" + "npc.ini";
		String npcrecordpath = workpath + "/Resource/npc/" + "npcrecord.ini";
		String npcrecordvaluepath = workpath + "/Resource/npc/"
				+ "npcrecordvalue.ini";
		Ini npcini = null;
		Ini npcrecord = null;
		Ini npcrecordvalue = null;
		npcini = new Ini(npcpath);
		npcrecord = new Ini(npcrecordpath);
		npcrecordvalue = new Ini(npcrecordvaluepath);
		boolean havenpcrec = false;
		if (!npcini.LoadIniFile()) {
			m_Kernel.Trace("npc.ini err!");
			return false;
		}
		// npcrecord.ini is optional, but once it loads, npcrecordvalue.ini must load too or the
		// whole resource load fails.
		if (npcrecord.LoadIniFile()) {
			if (!npcrecordvalue.LoadIniFile()) {
				m_Kernel.Trace("npcrecordvalue.ini err!");
				return false;
			}
			havenpcrec = true;
		}
		int npccount = npcini.GetSectionCount();
		for (int i = 0; i < npccount; i++) {
			String sectionname = npcini.GetSectionName(i);
			int config = Integer.parseInt(sectionname.substring(1,
					sectionname.length()));

			int keycount = npcini.GetKeyCount(i);
			int iniclass = npcini.FindKey(i, "class");
			int cindex = -1;
			if (iniclass != -1) {
				cindex = m_Kernel.FindClassIndex(npcini
						.GetKeyValue(i, iniclass, ""));
			}
			if ((cindex == -1) || (iniclass == -1))
				cindex = m_Kernel.FindClassIndex("Npc");
			ObjectModelEntity npcmodel = new ObjectModelEntity();
			npcmodel.SetClassIndex(cindex);
			for (int j = 0; j < keycount; j++) {
				if (j == iniclass)
					continue;
				String key = npcini.GetIndexKeyName(i, j, "");
				String value = npcini.GetIndexKeyValue(i, j, "");
				int propertyindex = m_Kernel.FindPropertyIndex(cindex, key);
				if (propertyindex == -1) {
					m_Kernel.Trace("not find pro:" + key + " in config:"
							+ sectionname);
					continue;
				}
				int propertytype = m_Kernel.GetPropertyType(cindex,
						propertyindex);
				npcmodel.AddProperty(propertyindex, propertytype, value);
			}
			if (!m_Kernel.AddNpcModel(config, npcmodel))
				m_Kernel.Trace("load npc " + config + " err!");
		}
		// Each npcrecord.ini section names an npc config, each of its keys maps a record name to a
		// section of npcrecordvalue.ini, and each key of that section is one comma-separated row.
		// Sections whose npc model was not loaded are skipped without a trace.
		if (havenpcrec) {
			int npcreccount = npcrecord.GetSectionCount();
			for (int i = 0; i < npcreccount; i++) {
				String sectionname = npcrecord.GetSectionName(i);
				int config = Integer.parseInt(sectionname.substring(1,
						sectionname.length()));
				ObjectModelEntity npcmodel = m_Kernel.FindNpcModel(config);
				if (npcmodel != null) {
					int classindex = npcmodel.GetClassIndex();
					int keycount = npcrecord.GetKeyCount(i);
					for (int j = 0; j < keycount; j++) {
						String recname = npcrecord.GetIndexKeyName(i, j, "");
						String recid = npcrecord.GetIndexKeyValue(i, j, "");
						int recidindex = npcrecordvalue.FindSection(recid);
						if (recidindex == -1) {
							m_Kernel.Trace("not find recid:" + recid
									+ " in npcrecordvalue.ini");
							continue;
						}
						int recindex = m_Kernel.FindRecordIndex(classindex,
								recname);
						if (recindex == -1) {
							m_Kernel.Trace("not find rec:" + recname
									+ " in npcrecord.ini");
							continue;
						}
						int recrows = npcrecordvalue.GetKeyCount(recidindex);
						// Rows are appended to the record just added, which is why the row index
						// below is GetRecordCount() - 1.
						npcmodel.AddRecord(recindex);
						for (int r = 0; r < recrows; r++) {
							String recvalue = npcrecordvalue.GetKeyValue(
									recidindex, r, "");
							String[] value = recvalue.split(",");
							// A row is kept only when its value count equals the record's column
							// count, e.g. a 3-column record accepts "1,2,3" and traces and skips
							// "1,2".
							if ((value != null)
									&& (value.length == m_Kernel
											.GetClassRecordClos(classindex,
													recindex))) {
								npcmodel.AddRecordRows(npcmodel.GetRecordCount() - 1);
								for (int k = 0; k < m_Kernel
										.GetClassRecordClos(classindex,
												recindex); k++) {
									npcmodel.AddRecordValue(
											m_Kernel.GetClassRecordCloType(
													classindex, recindex, k),
											value[k]);
								}
							} else {
								m_Kernel.Trace("recvalue err :" + recid
										+ " rows:" + r);
							}
						}
					}

				}
			}
		}

		String itempath = workpath + "/Resource/item/" + "item.ini";
		String itemrecordpath = workpath + "/Resource/item/" + "itemrecord.ini";
		String itemrecordvaluepath = workpath + "/Resource/item/"
				+ "itemrecordvalue.ini";
		Ini itemini = null;
		Ini itemrecordini = null;
		Ini itemrecordvalueini = null;
		itemini = new Ini(itempath);
		itemrecordini = new Ini(itemrecordpath);
		itemrecordvalueini = new Ini(itemrecordvaluepath);
		boolean haveitemrecord = false;
		if (!itemini.LoadIniFile()) {
			m_Kernel.Trace("item.ini err!");
			return false;
		}
		// Unlike the npc files, a missing itemrecordvalue.ini is only traced and the item records
		// are skipped, without failing the load.
		if (itemrecordini.LoadIniFile()) {
			if (!itemrecordvalueini.LoadIniFile())
				m_Kernel.Trace("itemrecordvalueini.ini err!");
			else
				haveitemrecord = true;
		}
		int itemcount = itemini.GetSectionCount();
		for (int i = 0; i < itemcount; i++) {
			String sectionname = itemini.GetSectionName(i);
			int config = Integer.parseInt(sectionname.substring(1,
					sectionname.length()));

			int keycount = itemini.GetKeyCount(i);
			int iniclass = itemini.FindKey(i, "class");
			int cindex = -1;
			if (iniclass != -1) {
				cindex = m_Kernel.FindClassIndex(itemini.GetKeyValue(i,
						iniclass, ""));
			}
			if ((cindex == -1) || (iniclass == -1))
				cindex = m_Kernel.FindClassIndex("Item");
			ObjectModelEntity itemmodel = new ObjectModelEntity();
			itemmodel.SetClassIndex(cindex);
			for (int j = 0; j < keycount; j++) {
				if (j == iniclass)
					continue;
				String key = itemini.GetIndexKeyName(i, j, "");
				String value = itemini.GetIndexKeyValue(i, j, "");
				int propertyindex = m_Kernel.FindPropertyIndex(cindex, key);
				if (propertyindex == -1) {
					m_Kernel.Trace("not find pro:" + key + " in config:"
							+ sectionname);
					continue;
				}
				int propertytype = m_Kernel.GetPropertyType(cindex,
						propertyindex);
				itemmodel.AddProperty(propertyindex, propertytype, value);
			}
			if (!m_Kernel.AddItemModel(config, itemmodel))
				m_Kernel.Trace("load item " + config + " err!");
		}
		// Applies item records with the same section, key and row rules as the npc records above.
		if (haveitemrecord) {
			int itemreccount = itemrecordini.GetSectionCount();
			for (int i = 0; i < itemreccount; i++) {
				String sectionname = itemrecordini.GetSectionName(i);
				int config = Integer.parseInt(sectionname.substring(1,
						sectionname.length()));
				ObjectModelEntity itemmodel = m_Kernel.FindItemModel(config);
				if (itemmodel != null) {
					int classindex = itemmodel.GetClassIndex();
					int keycount = itemrecordini.GetKeyCount(i);
					for (int j = 0; j < keycount; j++) {
						String recname = itemrecordini.GetIndexKeyName(i, j, "");
						String recid = itemrecordini.GetIndexKeyValue(i, j, "");
						int recidindex = itemrecordvalueini.FindSection(recid);
						if (recidindex == -1) {
							m_Kernel.Trace("not find recid:" + recid
									+ " in itemrecordvalue.ini");
							continue;
						}
						int recindex = m_Kernel.FindRecordIndex(classindex,
								recname);
						if (recindex == -1) {
							m_Kernel.Trace("not find rec:" + recname
									+ " in itemrecordvalue.ini");
							continue;
						}
						int recrows = itemrecordvalueini
								.GetKeyCount(recidindex);
						itemmodel.AddRecord(recindex);
						for (int r = 0; r < recrows; r++) {
							String recvalue = itemrecordvalueini.GetKeyValue(
									recidindex, r, "");
							String[] value = recvalue.split(",");
							if ((value != null)
									&& (value.length == m_Kernel
											.GetClassRecordClos(classindex,
													recindex))) {
								itemmodel.AddRecordRows(itemmodel.GetRecordCount() - 1);
								for (int k = 0; k < m_Kernel
										.GetClassRecordClos(classindex,
												recindex); k++) {
									itemmodel.AddRecordValue(
											m_Kernel.GetClassRecordCloType(
													classindex, recindex, k),
											value[k]);
								}
							} else {
								m_Kernel.Trace("recvalue err :" + recid
										+ " rows:" + r);
							}
						}
					}

				}
			}
		}
		return true;
	}

	/**
	 * Reads the world bounds from world.ini, then creates one scene object per scene.ini section
	 * and registers it with the kernel before starting the kernel threads and game world.
	 * Non-numeric bounds throw NumberFormatException.
	 */
	boolean StartGameWorld() throws InvocationTargetException,
			IllegalAccessException {
		String workpath = m_Kernel.GetWorkPath();
		String worldpath = workpath + "/Resource/scene/" + "world.ini";
		Ini worldini = new Ini(worldpath);
		if (!worldini.LoadIniFile()) {
			m_Kernel.Trace("world.ini err!");
			return false;
		}
		int worldindex = worldini.FindSection("world");
		if (worldindex == -1) {
			m_Kernel.Trace("world.ini section err!");
			return false;
		}
		String left = worldini.GetKeyValue(worldindex, "left", "");
		String top = worldini.GetKeyValue(worldindex, "top", "");
		String right = worldini.GetKeyValue(worldindex, "right", "");
		String bottom = worldini.GetKeyValue(worldindex, "bottom", "");
		String units = worldini.GetKeyValue(worldindex, "units", "");
		if ((left.length() <= 0) || (top.length() <= 0)
				|| (right.length() <= 0) || (bottom.length() <= 0)
				|| (units.length() <= 0)) {
			m_Kernel.Trace("worldinfo err in world.ini!");
			return false;
		}
		if (!m_Kernel.SetWorldInfo(Integer.parseInt(left), Integer.parseInt(top),
				Integer.parseInt(right), Integer.parseInt(bottom),
				Integer.parseInt(units))) {
			m_Kernel.Trace("worldinfo err in world.ini!");
			return false;
		}

		String scenepath = workpath + "/Resource/scene/" + "scene.ini";
		// A per-server file under scene/<server name>/scene.ini is tried first, falling back to
		// the shared scene.ini when it does not load.
		String myscenepath = workpath + "/Resource/scene/" + m_ServerName
				+ "/scene.ini";
		Ini sceneini = new Ini(myscenepath);
		if (!sceneini.LoadIniFile()) {
			sceneini = new Ini(scenepath);
			if (!sceneini.LoadIniFile()) {
				m_Kernel.Trace("scene.ini err!");
				return false;
			}
		}
		int scenecount = sceneini.GetSectionCount();
		if (scenecount <= 0) {
			m_Kernel.Trace("no find scene!");
			return false;
		}
		m_Kernel.FindClass("Scene");
		for (int i = 0; i < scenecount; i++) {
			String sectionname = sceneini.GetSectionName(i);
			int scenekeyindex = sceneini.FindKey(i, "scene");
			int leftindex = sceneini.FindKey(i, "left");
			int topindex = sceneini.FindKey(i, "top");
			int rightindex = sceneini.FindKey(i, "right");
			int bottomindex = sceneini.FindKey(i, "bottom");
			int isrunindex = sceneini.FindKey(i, "isrun");
			// A section lacking any of the required keys is traced and skipped, while a required
			// key with an empty value below aborts the whole world start.
			if ((scenekeyindex == -1) || (leftindex == -1)
					|| (topindex == -1) || (rightindex == -1)
					|| (bottomindex == -1) || (isrunindex == -1)
					|| (sectionname.length() <= 0)) {
				m_Kernel.Trace(sectionname + " scene err!\n");
				continue;
			}
			String sceneclass = sceneini.GetKeyValue(i, scenekeyindex, "");
			String leftstr = sceneini.GetKeyValue(i, leftindex, "");
			String topstr = sceneini.GetKeyValue(i, topindex, "");
			String rightstr = sceneini.GetKeyValue(i, rightindex, "");
			String bottomstr = sceneini.GetKeyValue(i, bottomindex, "");
			String isrun = sceneini.GetKeyValue(i, isrunindex, "0");
			if ((sceneclass.length() <= 0) || (leftstr.length() <= 0)
					|| (topstr.length() <= 0) || (rightstr.length() <= 0)
					|| (bottomstr.length() <= 0)) {
				m_Kernel.Trace(sectionname + " scene err!\n");
				return false;
			}

			// The area is registered under the loop index i, while AddScene below uses the section
			// name parsed as an int, so section names must be numeric, e.g. "[3]".
			m_Kernel.SetAreaScene(Integer.parseInt(leftstr),
					Integer.parseInt(topstr), Integer.parseInt(rightstr),
					Integer.parseInt(bottomstr), i);
			// Every key other than the six layout keys is set on the created scene as a property,
			// converted by its declared type.
			FIXEDNESSID id = m_Kernel.Create(sceneclass);
			int keycount = sceneini.GetKeyCount(i);
			for (int j = 0; j < keycount; j++) {
				if ((j == scenekeyindex) || (j == leftindex)
						|| (j == topindex) || (j == rightindex)
						|| (j == bottomindex) || (j == isrunindex))
					continue;
				String key = sceneini.GetIndexKeyName(i, j, "");
				String value = sceneini.GetIndexKeyValue(i, j, "");
				int propertyindex = m_Kernel.PropertyIndex(id, key);
				if (propertyindex == -1) {
					m_Kernel.Trace("create scene " + sceneclass + key
							+ " property not find");
					continue;
				}
				switch (m_Kernel.PropertyType(id, propertyindex)) {
				case TypeDefine.PROPERTY_TYPE_INT: {
					m_Kernel.SetInt(id, propertyindex, Integer.parseInt(value));
				}
					break;
				case TypeDefine.PROPERTY_TYPE_FLOAT: {
					m_Kernel.SetFloat(id, propertyindex, Float
							.parseFloat(value));
				}
					break;
				case TypeDefine.PROPERTY_TYPE_STRING: {
					m_Kernel.SetString(id, propertyindex, value);
				}
					break;
				// Object-type properties are set to the initial id whatever the ini value is;
				// other unknown types are ignored.
				case TypeDefine.PROPERTY_TYPE_OBJECT: {
					m_Kernel.SetObject(id, propertyindex, FIXEDNESSID_INIT
							.FIXEDNESSID_INIT());
				}
					break;
				default:
					break;
				}
			}
			// Only the value "1" marks the scene as running; a failed add is traced and the loop
			// continues.
			if (!m_Kernel.AddScene(Integer.parseInt(sectionname), id, isrun
					.equals("1"))) {
				m_Kernel.Trace(sectionname + " scene load err!\n");
			}
		}
		// Kernel threads are initialised and the world created only after all scenes are added.
		m_Kernel.ThreadInitialize();
		m_Kernel.CreateGameWorld();
		return true;
	}

	/**
	 * Announces each started scene slot to public data, then sends the adjusted game clock: e.g.
	 * now 1,000,000 ms with a timer difference of 500 sends 1,000,500.
	 */
	void ConnectPubData(int index) {
		for (int j = 0; j < m_Kernel.GetSceneMaxCount(); j++) {
			if (m_Kernel.IsStart(j)) {
				m_PubDataFunc.SceneAdd(index, m_ServerName, m_EntryIP,
						m_EntryPort, j);
			}
		}
		long diftime = System.currentTimeMillis() + m_Kernel.m_TimerDifference;
		m_log.trace("send pubdata time:" + diftime + ",game diftime:"
				+ m_Kernel.m_TimerDifference);
		m_PubDataFunc.SetTime(diftime);
	}

	boolean IsWithinIP(String ip) {
		String[] ip_s = ip.split("\\.");
		int ip1 = Integer.valueOf(ip_s[0]);
		int ip2 = Integer.valueOf(ip_s[1]);
		if ((ip1 == 10) || ((ip1 == 192) && (ip2 == 168))
				|| ((ip1 == 172) && (ip2 >= 16) && (ip2 <= 31))) // 判断是否为内网ip
			return true;
		return false;
	}

	/**
	 * Only active with platform login; a connection that already has an account is ignored, and an
	 * unknown one is registered before the key is passed to the interior link.
	 */
	void clientWebLogin(String key, TalkID id, String ip) {
		if (!m_cfg.GetPlatformLogin())
			return;
		if (m_Kernel.FindClient(id)) {
			String account = m_Kernel.GetAccount(id);
			if (account != null)
				return;
		} else
			m_Kernel.AddClient(id);
		m_InteriorFunc.ClientWebLogin(key, id, ip);
	}

	/**
	 * A connection that already has an account is ignored. With login checks on, the password goes
	 * to the platform or the game database; with them off the client is connected at once with
	 * adult -1 and adultTime 0, and result 0 is returned only if that connect succeeds.
	 */
	void clientLogin(String account, String psw, TalkID id, String ip) {
		if (m_Kernel.FindClient(id)) {
			String account_s = m_Kernel.GetAccount(id);
			if (account_s != null)
				return;
		} else
			m_Kernel.AddClient(id);
		if (m_cfg.GetIsLogin()) {
			if (m_cfg.GetPlatformLogin())
				m_InteriorFunc.ClientLogin(account, psw, id, ip);
			else
				m_GameDBFunc.ClientLogin(account, psw, id, ip);
		} else if (clientConnect(account, id, ip, psw, -1, 0)) {
			m_EntryFunc.ClientLoginReturn(id, account, 0);
		}
	}

	/**
	 * Result 0 tries to connect and replies only when connect succeeds; any other result is
	 * forwarded to the entry unchanged.
	 */
	void clientLoginReturn(String account, int res, TalkID id, String ip,
			String psw, int adult, int adultTime) {
		if (res == 0) {
			if (clientConnect(account, id, ip, psw, adult, adultTime))
				m_EntryFunc.ClientLoginReturn(id, account, res);
		} else
			m_EntryFunc.ClientLoginReturn(id, account, res);
	}

	/**
	 * Returns true only when the account was bound to this connection and its role list requested.
	 * A refused account is held for 10 seconds, e.g. refused at t=0, a retry at t=4000 returns
	 * false with no reply, while one at t=12000 drops the entry and continues.
	 */
	boolean clientConnect(String account, TalkID tid, String ip, String psw,
			int adult, int adultTime) {
		if (!m_Kernel.FindClient(tid))
			return false;
		long now = System.currentTimeMillis();
		// The sweep every 10 minutes removes only entries older than 10 seconds, so the map cannot
		// grow with accounts that never retry.
		if (now - m_ClientConnectLastTime > 600000) { // 每10分钟清理一次等待表
			m_ClientConnectLastTime = now;

			Iterator it = m_ClientConnectWait.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Long> entry = (Map.Entry<String, Long>) it.next();
				Long time = entry.getValue();
				if (now - time > 10000)
					it.remove();
			}
		}
		Long lasttime = m_ClientConnectWait.get(account);
		if (lasttime != null) {
			if (now - lasttime < 10000)
				return false;
			else
				m_ClientConnectWait.remove(account);
		}
		// When the account is already a client here, the old session is closed and the new one is
		// also refused with a wait notice, so the player must reconnect after the 10-second hold.
		if (m_Kernel.FindClient(account)) {
			TalkID oldid = m_Kernel.FindUser(account); // 在本服
			if (oldid != null) {
				m_EntryFunc.CloseClient(oldid);
				m_Kernel.DelClient(oldid, 1, "");

			}
			PlatObject po = new PlatObject();
			po.put("type", 1);
			m_Kernel.SendToClient(GameTalkDefine.SERVER_WAIT_LOGIN, tid, po.toString()); // 在其他人登录
			po.clear();
			po = null;

			m_ClientConnectWait.put(account, now);
			m_Kernel.DelClient(tid, 0, null);
			return false;
		}
		// 如果在其他服处理，10秒内不让重复连接
		if (m_Kernel.FindAccountGameWorld(account)) { // 在其他服
			// The kick broadcast puts the account in both name slots and flag 1, unlike
			// SwitchToServer, which sends the role name and flag 0.
			BinaryBuf delrole = new BinaryBuf();
			delrole.addString(account);
			delrole.addString(account);
			delrole.addString(m_ServerName);
			delrole.addInt(1);
			m_PubDataFunc.SendToAllGameServer(m_PubDataSceneName, m_ServerName,
					GameMsgDefine.G2G_KICK_PLAYER, delrole.Package());

			PlatObject po = new PlatObject();
			po.put("type", 1);
			m_Kernel.SendToClient(GameTalkDefine.SERVER_WAIT_LOGIN, tid, po.toString());
			po.clear();
			po = null;

			m_ClientConnectWait.put(account, now);
			m_Kernel.DelClient(tid, 0, null);
			return false;
		}

		// On success the account, IP and password are bound to the connection before the role list
		// is read with the adult values.
		m_Kernel.SetClientAccount(tid, account, ip, psw); // 服务器录名account登录成功
		m_log.info(account + " login success!");
		m_GameDBFunc.ReadRoleInfo(account, tid, adult, adultTime);
		return true;
	}

	/**
	 * Proceeds only for a connection not yet known, as a switching player arrives on a new link; a
	 * null role name from TestSwitchClient closes it. The stored account password comes from index
	 * 1 of var, while psw is passed on to ReadRoleAllInfo.
	 */
	void clientSwitchServer(TalkID userid, String account, String psw, String ip) {
		if (m_Kernel.FindClient(userid))
			return;
		VarList var = new VarList();
		String name = m_SwitchServerMaster.TestSwitchClient(account, psw, var);
		if (name == null) {
			m_EntryFunc.CloseClient(userid);
			return;
		}
		m_log.info("client switch server:" + userid.toString());
		String accountpsw = var.StringValue(1);
		m_Kernel.AddClient(userid);
		m_Kernel.SetClientAccount(userid, account, ip, accountpsw);
		m_GameDBFunc.ReadRoleAllInfo(userid, name, psw);
	}

	/**
	 * Drops every client, saves public data only on the master server, then removes all channels.
	 */
	void EntryDisConnect() {
		m_Kernel.DelAll();
		if (m_Kernel.IsMaster())
			m_PubDataFunc.Save();
		m_Kernel.m_ChannelMaster.DelAllChannel();
	}

	void clientDisconnect(TalkID userid) {
		if (!m_Kernel.FindClient(userid))
			return;
		m_Kernel.DelClient(userid, 1, "");
	}

	/**
	 * Sends the role info to the entry in one of two shapes, chosen by rolecount.
	 */
	void readRoleReturn(TalkID userid, int rolecount, String name,
			byte[] info, String account) {
		PlatObject po = new PlatObject();
		po.put("rolecount", rolecount);
		if (rolecount > 0) {
			BinaryBuf roleinfo = new BinaryBuf(info);
			VarList parmkey = new VarList();
			parmkey.AddInt(1);
			// CreateRole fills parmkey with name/value pairs after the leading int; the loop reads
			// the name at i + 1 and takes the next value from the role buffer, so buffer order
			// must match pair order, e.g. size 5 gives names at 2 and 4 and two values.
			m_Kernel.CreateRole(null, parmkey); // 基本数据有多少列
			m_EntryFunc.SendToEntry(GameTalkDefine.SERVER_SEND_NAME, userid, name);
			// The account passed in is replaced by the one bound to the connection.
			account = m_Kernel.GetAccount(userid);
			po.put("account", account);
			po.put("name", name);
			for (int i = 1; i < parmkey.Size(); i = i + 2) {
				String valuename = parmkey.StringValue(i + 1);
				po.put(valuename, roleinfo.getValue());
			}
		}
		if (rolecount <= 0) {
			VarList parmkey = new VarList();
			parmkey.AddInt(4);
			m_Kernel.CreateRole(null, parmkey);
			// Every entry after the leading int is stored under integer keys from 0, e.g. a
			// parmkey of size 4 gives keys 0, 1 and 2.
			for (int i = 1; i < parmkey.Size(); i++) {
				po.put(i - 1, parmkey.GetValue(i));
			}
			po.put("account", account);
		}
		m_EntryFunc.SendToEntry(GameTalkDefine.SERVER_ROLE_INFO, userid, po.toString());
		po.clear();
		po = null;
	}

	void RoleBeDel(TalkID userid, int deltime) {
		PlatObject po = new PlatObject();
		po.put("deltime", deltime);
		m_EntryFunc.SendToEntry(GameTalkDefine.SERVER_ROLE_BE_DEL, userid, po.toString());
		po.clear();
		po = null;
	}

	/**
	 * The name is not used; the delete time is cleared for the account bound to the connection,
	 * and nothing happens when none is bound.
	 */
	void ClearDelRoleTime(TalkID userid, String name) {
		String account = m_Kernel.GetAccount(userid);
		if (account == null)
			return;
		m_GameDBFunc.ClearDelRoleTime(userid, account);
	}

	//统一发送提示，格式为 type 和 res
	private void p_sendToClientWithTypeAndRes(int type, int res,TalkID userid) {
		PlatObject po= new PlatObject();
		po.put("type", type);
		po.put("res", res);
		// Every result sent this way uses the create-role return message, so name-check replies
		// also arrive under it, with type 1.
		m_EntryFunc.SendToEntry(GameTalkDefine.SERVER_CREATE_ROLE_RETURN,userid, po.toString());
		po.clear();
		po = null;
	}
	
	//验证名字合法性，长度4-12
	void checkName(TalkID userid,String name){
		// Each char whose encoding in the platform default charset takes more than 2 bytes counts
		// 2, others 1; with UTF-8, "ab" plus two CJK chars gives 1+1+2+2 = 6 and passes, while
		// "abc" gives 3 and gets res 4.
		int len = 0;
		for (int i = 0; i < name.length(); i++) {
			String a = String.valueOf(name.charAt(i));
			if (a.getBytes().length > 2)
				len = len + 2;
			else
				len = len + 1;
		}

		if (len < 4 || len > 12) {
			p_sendToClientWithTypeAndRes(1,4,userid);
			return;
		}
		// Res 5 means the kernel rejected the name; otherwise the database check replies later
		// through checkNameReturn.
		if (!m_Kernel.CheckName(name)) {
			p_sendToClientWithTypeAndRes(1,5,userid);
			return;
		}
		m_GameDBFunc.CheckName(userid,name);
	}

	void getRoleServerIdReturn(TalkID userid, String name, String serverid) {
	}

	void checkNameReturn(TalkID userid, int res) {
		p_sendToClientWithTypeAndRes(1,res,userid);
	}

	/**
	 * Repeats the length and kernel name checks, so a name failing either never reaches the
	 * database; a connection without an account gets no reply.
	 */
	void createRole(TalkID userid, String name, BinaryBuf buf) {
		m_log.info("createRole:RoleInfo:" + name);
		int len = 0;
		for (int i = 0; i < name.length(); i++) {
			String a = String.valueOf(name.charAt(i));
			if (a.getBytes().length > 2)
				len = len + 2;
			else
				len = len + 1;
		}

		if (len < 4 || len > 12) {
			p_sendToClientWithTypeAndRes(1,4,userid);
			return;
		}
		if (!m_Kernel.CheckName(name)) {
			p_sendToClientWithTypeAndRes(1,5,userid);
			return;
		}
		String account = m_Kernel.GetAccount(userid);
		if (account == null)
			return;
		// The buffer is packed for the database call and then cleared, so the caller must not
		// reuse it.
		m_GameDBFunc.CreateRole(userid, name, account, "", buf.Package());
		buf.Clear();
		buf = null;
	}

	/**
	 * A connection with no account, or a role already in the game world, is closed; otherwise all
	 * role data is read with an empty password.
	 */
	void selectRole(TalkID userid, String name) {
		String account = m_Kernel.GetAccount(userid);
		if (account == null) {
			m_log.error(name + " not find client!");
			m_EntryFunc.CloseClient(userid);
			return;
		}
		if (m_Kernel.FindPlayerGameWorld(name)) {
			m_log.error(name + " close");
			m_EntryFunc.CloseClient(userid);
			return;
		}
		m_log.info(name + " selectrole!");
		m_GameDBFunc.ReadRoleAllInfo(userid, name, "");
	}

	/**
	 * Completes role entry after the database read: closes and clears the switch flag when the
	 * client vanished or the account differs, hands off to another server when the role stands in
	 * a scene not running here, and otherwise queues the role load to the game world.
	 */
	void readRoleAllInfoReturn(TalkID userid, String name, String account,
			String uid, String serverid, float x, float y, float z,
			byte[] rolemodel, byte[] roledata, int gmlevel, int adult, int adultTime, int flag) {
		m_log.info(name + " read all role return!");
		String ip = m_Kernel.GetClientIP(userid);
		if (ip == null) {
			// 玩家数据已经在玩家登录操作中放入，已经不存在说明玩家在读取玩家信息时下线
			// SwitchServer为"",不设置不进入游戏状态
			m_EntryFunc.CloseClient(userid);
			m_GameDBFunc.ChangeSwitchServerFlag(name, "");
			return;
		}
		if (serverid.length() > 0)
		// 判断是否切换到其他服(读完数据发现切换)
		{
			// A non-empty token from SwitchToServer removes the client with type 2 and the token;
			// an empty one, meaning unknown server or a vanished client, only clears the flag.
			if (!m_Kernel.SceneIsRun(x, y, z)) {
				String var = SwitchToServer(userid, name, m_Kernel
						.GetSceneServerId(x, y, z), true);
				if (var.length() > 0) {
					m_Kernel.DelClient(userid, 2, var);
					return;
				}
				m_GameDBFunc.ChangeSwitchServerFlag(name, "");
				return;
			}
		}
		String myaccount = m_Kernel.GetAccount(userid);
		if (myaccount == null) {
			m_log.error(name + " not find client!");
			m_EntryFunc.CloseClient(userid);
			m_GameDBFunc.ChangeSwitchServerFlag(name, "");
			return;
		}
		// Accounts are compared without case, e.g. "Abc" matches "ABC".
		if (!myaccount.toUpperCase().equals(account.toUpperCase())) {
			m_EntryFunc.CloseClient(userid);
			m_GameDBFunc.ChangeSwitchServerFlag(name, "");
			return;
		}
		String accountpsw = m_Kernel.GetClientPsw(userid);
		// The field order written here must match what the GAMEWORLD_ROLE_LOAD handler reads.
		MsgNode msgnode = new MsgNode();
		msgnode.m_Msg.AddOther(userid);
		msgnode.m_Msg.AddString(name);
		msgnode.m_Msg.AddString(account);
		msgnode.m_Msg.AddString(uid);
		msgnode.m_Msg.AddString(serverid);
		msgnode.m_Msg.AddFloat(x);
		msgnode.m_Msg.AddFloat(y);
		msgnode.m_Msg.AddFloat(z);
		msgnode.m_Msg.AddOther(rolemodel);
		msgnode.m_Msg.AddOther(roledata);
		msgnode.m_Msg.AddString(ip);
		msgnode.m_Msg.AddString(accountpsw);
		msgnode.m_Msg.AddInt(flag);
		// Without login checks gmlevel and adult are both sent as 1.
		if (m_cfg.GetIsLogin()) {
			msgnode.m_Msg.AddInt(gmlevel);
			msgnode.m_Msg.AddInt(adult);
		} else {
			msgnode.m_Msg.AddInt(1);
			msgnode.m_Msg.AddInt(1);
		}
		msgnode.m_Msg.AddInt(adultTime);

		msgnode.m_Type = GameMsgDefine.GAMEWORLD_ROLE_LOAD;
		m_Kernel.Peek(msgnode);
		// After queueing, the client is sent the game world time and the wall clock.
		PlatObject po = new PlatObject();
		po.put("time", m_Kernel.GetGameWorldNow());
		po.put("time1", System.currentTimeMillis());
		m_EntryFunc.SendToEntry(GameTalkDefine.SERVER_TIMER, userid, po.toString());
		po.clear();
		po = null;
	}

	/**
	 * Stores the new timer difference first, so the time sent to public data is now plus the new
	 * difference.
	 */
	void setTime(long time) {
		m_Kernel.SetTimerDifference(time);
		long diftime = System.currentTimeMillis() + m_Kernel.m_TimerDifference;
		m_PubDataFunc.SetTime(diftime);
	}

	void PlayerAccountPurseReturn(String name, int value) {
		m_Kernel.PurseReturn(name, value);
	}

	void PlayerGiftReturn(String name, ArrayList<String> giftlist, int time) {
		m_Kernel.GiftReturn(name, giftlist, time);
	}

	void DelRoleCallBack(String name, String account, String uid) {
		m_Kernel.DelRoleCallBack(name, account, uid);
	}

	void selectObject(TalkID userid, FIXEDNESSID object, int type) {
		m_Kernel.SelectObject(userid, object, type);
	}

	void addDomain(int index, String name, String servername) {
		m_Kernel.AddDomain(index, name, servername);
	}

	/**
	 * Each domain update catches any Throwable and logs it, so a failing kernel call does not
	 * propagate to the caller.
	 */
	void addDomainField(int index, int fieldindex, String fieldname) {
		try {
			m_Kernel.AddDomainField(index, fieldindex, fieldname);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void removeDomainField(int index, int fieldindex) {
		try {
			m_Kernel.RemoveDomainField(index, fieldindex);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void addDomainProperty(int index, int fieldindex, int proindex,
			String name, int type, Object value) {
		try {
			m_Kernel.AddDomainProperty(index, fieldindex, proindex, name, type,
					value);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void removeDomainProperty(int index, int fieldindex, int proindex) {
		try {
			m_Kernel.RemoveDomainProperty(index, fieldindex, proindex);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void setDomainPropertyValue(int index, int fieldindex, int proindex,
			Object value) {
		try {
			m_Kernel.SetDomainPropertyValue(index, fieldindex, proindex, value);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void addDomainRecord(int index, int fieldindex, int recindex, String name,
			int maxrows, int clos, int[] clostype) {
		try {
			m_Kernel.AddDomainRecord(index, fieldindex, recindex, name, maxrows,
					clos, clostype);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void AddDomainRecordClo(int index, int fieldindex, int recindex, int clo,
			int type) {
		try {
			m_Kernel.AddDomainRecordClo(index, fieldindex, recindex, clo, type);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void removeDomainRecord(int index, int fieldindex, int recindex) {
		try {
			m_Kernel.RemoveDomainRecord(index, fieldindex, recindex);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void addDomainRecordRows(int index, int fieldindex, int recindex, int row,
			byte[] value) {
		// The payload is decoded into as many values as the buffer reports and read in order;
		// decoding runs outside the try, so a decode failure does propagate.
		BinaryBuf vbuf = new BinaryBuf(value);
		Object[] vo = new Object[vbuf.size()];
		for (int i = 0; i < vbuf.size(); i++) {
			vo[i] = vbuf.getValue();
		}
		vbuf.Clear();
		vbuf = null;
		try {
			m_Kernel.AddDomainRecordRows(index, fieldindex, recindex, row, vo);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void setDomainRecordRows(int index, int fieldindex, int recindex, int row,
			byte[] value) {
		BinaryBuf vbuf = new BinaryBuf(value);
		Object[] vo = new Object[vbuf.size()];
		for (int i = 0; i < vbuf.size(); i++) {
			vo[i] = vbuf.getValue();
		}
		vbuf.Clear();
		vbuf = null;
		try {
			m_Kernel
					.SetDomainRecordRows(index, fieldindex, recindex, row, vo);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void delDomainRecordRows(int index, int fieldindex, int recindex, int rows) {
		try {
			m_Kernel.DelDomainRecordRows(index, fieldindex, recindex, rows);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void setDomainRecordValue(int index, int fieldindex, int recindex, int row,
			int clo, byte[] value) {
		// Only the first encoded value in the payload is decoded and applied to the cell.
		BinaryBuf vbuf = new BinaryBuf(value);
		Object v = vbuf.getValue();
		try {
			m_Kernel.SetDomainRecordValue(index, fieldindex, recindex, row,
					clo, v);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
		vbuf.Clear();
		vbuf = null;
	}

	void clearDomainRecord(int index, int fieldindex, int recindex) {
		try {
			m_Kernel.ClearDomainRecord(index, fieldindex, recindex);
		} catch (Throwable e) {
			m_log.error(e, e);
		}
	}

	void DomainSendOver(int index) {
		m_Kernel.DomainSendOver(index);
	}

	void fromDomain(int index, int msgtype, byte[] value) {
		m_Kernel.FromDomain(index, msgtype, value);
	}

	void playerLoadGame(String name, String account, String servername) {
		m_Kernel.PlayerLoadGame(name, account, servername);
	}

	void playerLeaveGame(String name, String account) {
		m_Kernel.PlayerLeaveGame(name, account);
	}

	/**
	 * Records where the named server can be reached, which SwitchToServer later looks up by this
	 * name.
	 */
	void addSceneServiceId(int sceneid, String servername, String ip, int port) {
		ServerId sid = new ServerId(ip, port);
		m_GameEntry.put(servername, sid);
		m_Kernel.SetSceneServerName(sceneid, servername);
	}

	void SendMyLic(int pcu, int allrolenum) {
		// Keeps the reported caps, forwards them to the game database, then queries the
		// public-data start state.
		m_Lic = new int[] { pcu, allrolenum };
		m_GameDBFunc.LicFile(pcu, allrolenum);
		m_PubDataFunc.PubDataIsStart();
	}

	/**
	 * Hands the role to server sid and returns the switch token, or "" when sid is unknown or the
	 * client has gone. The kick broadcast is sent before the client check, so it goes out even
	 * when "" is returned after it.
	 */
	String SwitchToServer(TalkID userid, String name, String sid, boolean senddb) {
		ServerId entryid = m_GameEntry.get(sid);
		if (entryid == null) {
			m_log.error(sid + " not find proxysid!");
			return "";
		}
		String account = m_Kernel.GetAccount(userid);
		BinaryBuf delrole = new BinaryBuf();
		delrole.addString(name);
		delrole.addString(account);
		delrole.addString(m_ServerName);
		delrole.addInt(0);
		m_PubDataFunc.SendToAllGameServer(m_PubDataSceneName, m_ServerName,
				GameMsgDefine.G2G_KICK_PLAYER, delrole.Package());
		delrole.Clear();
		delrole = null;

		String ip = entryid.m_IP;
		String port = String.valueOf(entryid.m_Port);
		// The random value, as a string, is the token: stored as the database switch flag when
		// senddb is set, sent to the target server with the key, and given to the client as "psw",
		// e.g. value 123456 gives "123456".
		int value = Tools.RandInt(0, 2000000000);
		int key = Tools.RandInt(0, 2000000000);
		String vstr = String.valueOf(value);
		if (!m_Kernel.FindClient(userid))
			return "";
		if (senddb)
			m_GameDBFunc
					.ChangeSwitchServerFlag(name, vstr);
		BinaryBuf binarybuf = new BinaryBuf();
		binarybuf.addString(name);
		binarybuf.addString(m_Kernel.m_ClientMaster.GetAccount(userid));
		binarybuf.addString(vstr);
		binarybuf.addInt(key);
		binarybuf.addInt(value);
		binarybuf.addString(m_Kernel.m_ClientMaster.GetClientPsw(userid));
		m_PubDataFunc.MsgToGameServer(m_PubDataSceneName, m_ServerName, sid, GameMsgDefine.G2G_CLIENT_SWITCH_SERVER,
				binarybuf.Package());
		binarybuf.Clear();
		binarybuf = null;
		PlatObject po = new PlatObject();
		po.put("psw", vstr);
		po.put("ip", ip);
		po.put("port", port);
		po.put("account", account);
		m_EntryFunc.SendToEntry(GameTalkDefine.SERVER_SWITCH_SERVER, userid, po.toString());
		po.clear();
		po = null;
		return vstr;
	}

	void SendSwitchServer(String uid) {
	}

	/**
	 * These wrappers only put the raw bytes in a BinaryBuf for the kernel to decode.
	 */
	void commandByPlayerName(final byte[] message) {
		m_Kernel.CommandByPlayer(new BinaryBuf(message));
	}

	void customByPlayerName(byte[] message) {
		m_Kernel.CustomByPlayer(new BinaryBuf(message));
	}

	void sysinfoByPlayerName(byte[] message) {
		m_Kernel.SysInfoByPlayer(new BinaryBuf(message));
	}

	void ShowMsgBoxByPlayer(byte[] message) {
		m_Kernel.ShowMsgBoxByPlayer(new BinaryBuf(message));
	}

	/**
	 * Wraps the sender, type and payload in a type 1 node and queues it on worker thread 3, 4 or 5
	 * by message type; unlisted types are dropped without a log.
	 */
	void fromGameServer(String from, int type, byte[] message) {
		MsgNode mn = new MsgNode();
		mn.m_Type = 1;
		mn.m_Msg.AddOther(from);
		mn.m_Msg.AddInt(type);
		mn.m_Msg.AddOther(message);
		switch (type) {
		case GameMsgDefine.G2G_CLIENT_SWITCH_SERVER:
			m_WeaveThread.get(5).AddMsg(mn);
			break;

		case GameMsgDefine.G2G_COMMAND_BY_NAME:
			m_WeaveThread.get(5).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_CUSTOM_BY_NAME:
			m_WeaveThread.get(5).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_CUSTOM_BY_CHANNEL:
			m_WeaveThread.get(4).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_SYSINFO_BY_NAME:
			m_WeaveThread.get(4).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_SYSINFO_BY_CHANNEL:
			m_WeaveThread.get(4).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_CUSTOM_BY_WORLD:
			m_WeaveThread.get(3).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_SYSINFO_BY_WORLD:
			m_WeaveThread.get(4).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_ADDSWITCHCLIENT_SUCCESS:
			m_WeaveThread.get(3).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_KICK_PLAYER:
			m_WeaveThread.get(5).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_SHOW_MSGBOX:
			m_WeaveThread.get(4).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_COMMAND_BY_ACCOUNT:
			m_WeaveThread.get(4).AddMsg(mn);
			break;
		case GameMsgDefine.G2G_COMMAND_BY_SCENE:
			m_WeaveThread.get(4).AddMsg(mn);
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps the message in a type 0 node and queues it on worker thread 0 to 3 by type; thread 0
	 * takes role creation, message box clicks and heartbeats together, and unknown types are
	 * logged and dropped.
	 */
	void dispatch(int phtype, TalkID tid, String str) {
		MsgNode mn = new MsgNode();
		mn.m_Type = 0;
		mn.m_Msg.AddInt(phtype);
		mn.m_Msg.AddOther(tid);
		mn.m_Msg.AddString(str);
		switch (phtype) {
		case GameTalkDefine.CLIENT_CREATE_ROLE:

			m_WeaveThread.get(0).AddMsg(mn);
			break;

		case GameTalkDefine.CLIENT_SELECT_ROLE:
			m_WeaveThread.get(1).AddMsg(mn);
			break;
		case GameTalkDefine.CLIENT_SELECT_OBJECT:
			m_WeaveThread.get(2).AddMsg(mn);
			break;
		case GameTalkDefine.CLIENT_CUSTOM:
			m_WeaveThread.get(3).AddMsg(mn);
			break;
		case GameTalkDefine.CLIENT_CLICK_MSGBOX:
			m_WeaveThread.get(0).AddMsg(mn);
			break;
		case GameTalkDefine.CLIENT_HEART_RUN:
			m_WeaveThread.get(0).AddMsg(mn);
			break;
		case GameTalkDefine.CLIENT_CLEAR_DELROLE_TIME:
			m_WeaveThread.get(1).AddMsg(mn);
			break;

		default:
			m_log.error("ProxyDecoderFlash.p_process: Unrecognized type: "
					+ phtype);
			return;
		}
	}

	void FromInterior(String msg) {
		m_Kernel.FromInterior(msg);
	}

	/**
	 * Types 1 and 2 broadcast a close notice with parm, 3 closes entry, 4 shuts the server down
	 * with flag 2, and other types do nothing.
	 */
	void AutoCloseServer(int type, int parm) {
		if ((type == 1) || (type == 2)) {
			PlatObject po = new PlatObject();
			po.put("type", type);
			po.put("parm", parm);
			m_EntryFunc.SendToAll(GameTalkDefine.SERVER_CLOSE_TIME, po.toString());
			po.clear();
			po = null;
		} else if (type == 3) {
			m_EntryFunc.CloseEnter();
		} else if (type == 4) {
			try {
				closeServer(2);
			} catch (InterruptedException e) {
				m_log.error(e, e);
			}
		}
	}

	/**
	 * The flag only changes the log text. The listener closes first so no new clients arrive, then
	 * each worker is stopped with its interrupt logged so the loop goes on, then the kernel and
	 * client link close, followed by a 3-second wait.
	 */
	void closeServer(int flag) throws InterruptedException {
		if (flag == 1)
			m_log.trace("close server wait......");
		else
			m_log.trace("auto close server wait......");
		m_JavaDmNet.Close();

		for (int i = 0; i < m_WeaveThread.size(); i++) {
			try {
				m_WeaveThread.get(i).CloseThread();
			} catch (InterruptedException e) {
				m_log.error(e, e);
			}
		}
		m_Kernel.CloseServer();
		m_JavaDmClient.Close();
		Thread.sleep(3000);
	}
}
