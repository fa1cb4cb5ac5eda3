package example.domain;

import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.pubdata.Domain.IDomain;
import com.d2.serv.pubdata.Domain.IDomainServer;

/**
 * Example domain server (conf/pubdata.properties: Example=example.domain.ExampleDomainServer).
 * InitServer makes the field "World" with a saved, public int property "Counter" and a record
 * "Notes" (string, int); fields reloaded from the database are reused. A game server's
 * SendToDomain(index, 1, [n]) adds n to Counter, appends a row to Notes and is answered with
 * message 1 [Counter] (the game's GameWorld OnDoSelect gets [domain, 1, Counter]).
 */
public class ExampleDomainServer implements IDomainServer {
	public void InitServer(IDomain domain) {
		if (domain.FindField("World") == -1)
			domain.CreateField("World");
		int field = domain.FindField("World");
		if (domain.FindPropertyIndex(field, "Counter") == -1)
			domain.CreateProperty(field, "Counter", 1, true, true);
		if (domain.FindRecIndex(field, "Notes") == -1)
			domain.CreateRecord(field, "Notes", 100, true, true, new int[] { 3, 1 });
		domain.Trace("example domain ready, Counter=" + domain.QueryInt(field, domain.FindPropertyIndex(field, "Counter")));
	}

	public void DomainMessage(IDomain domain, int type, String from, VarList var) {
		if (type != 1)
			return;
		int field = domain.FindField("World");
		int prop = domain.FindPropertyIndex(field, "Counter");
		int counter = domain.QueryInt(field, prop) + (var.Size() > 0 ? var.IntValue(0) : 1);
		domain.SetInt(field, prop, counter);
		VarList row = new VarList();
		row.AddString(from);
		row.AddInt(counter);
		domain.AddRecordRows(field, domain.FindRecIndex(field, "Notes"), -1, row);
		VarList answer = new VarList();
		answer.AddInt(counter);
		domain.SendMsgToGameServer(from, 1, answer);
	}
}
