package com.d2.serv.pubdata.Domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.d2.serv.game.Kernel.Tools.BinaryBuf;
import com.d2.serv.pubdata.Domain.clientmsg.AddFieldRecordMsg;
import com.d2.serv.pubdata.Domain.clientmsg.AddRecordRowMsg;
import com.d2.serv.pubdata.Domain.clientmsg.CustGameMsg;
import com.d2.serv.pubdata.Domain.clientmsg.RemoveServiceMsg;
import com.d2.serv.pubdata.Domain.clientmsg.SetRecordCellMsg;
import com.d2.serv.pubdata.Domain.clientmsg.SetRecordRowMsg;

/** pubdata's pure logic classes, called in the test JVM. */
class PdLogicTest {

	/** DomainObject: a loaded field takes a new row's cells, saves, and loads again with all it held. */
	@Test
	void DomainObjectSaveLoad() {
		BinaryBuf b = new BinaryBuf();
		b.addString("F");
		b.addInt(2); // properties: name, type, value, (short), visible
		b.addString("P"); b.addInt(1); b.addInt(5); b.addShort((short) 1); b.addShort((short) 1);
		b.addString("S"); b.addInt(3); b.addString("s"); b.addShort((short) 1); b.addShort((short) 0);
		b.addInt(1); // records: name, maxrows, (short), visible, rows, cols, types, values
		b.addString("R"); b.addInt(10); b.addShort((short) 1); b.addShort((short) 1); b.addInt(1); b.addInt(2);
		b.addInt(1); b.addInt(3); b.addInt(7); b.addString("a");
		DomainObject o = new DomainObject(new ArrayList<byte[]>(List.of(b.Package())));
		assertTrue(o.GetField("F").AddRecordRows("R", 1));
		assertTrue(o.GetField("F").SetRecordInt("R", 1, 0, 9));
		DomainObject.Field f = new DomainObject(o.Save()).GetField("F");
		assertEquals(5, f.QueryPropertyInt("P"));
		assertEquals("s", f.QueryPropertyString("S"));
		assertEquals("a", f.QueryRecordString("R", 0, 1));
		assertEquals(9, f.QueryRecordInt("R", 1, 0));
		assertEquals("", f.QueryRecordString("R", 1, 1));
	}

	/** A field's first save stays ahead of now however many fields were made or loaded before it. */
	@Test
	void FieldSaveTime() {
		Field.m_Flag = 3580;
		assertTrue(new Field("x").m_SaveTime > System.currentTimeMillis());
		Field loaded = new Field();
		loaded.setDomain(null);
		assertTrue(loaded.m_SaveTime > System.currentTimeMillis());
	}

	/** Printed messages show their arrays' values and their own name. */
	@Test
	void MessageText() {
		byte[] b = { 7, 8 };
		assertTrue(new AddFieldRecordMsg(0, 0, 0, "R", 5, new int[] { 1, 3 }).toString().contains("m_colsDef=[1, 3]"));
		assertTrue(new AddRecordRowMsg(0, 0, 0, 0, b).toString().contains("m_rowData=[7, 8]"));
		assertTrue(new SetRecordRowMsg(0, 0, 0, 0, b).toString().contains("m_rowData=[7, 8]"));
		assertTrue(new SetRecordCellMsg(0, 0, 0, 0, 0, b).toString().contains("m_cellData=[7, 8]"));
		assertTrue(new CustGameMsg(0, 1, b).toString().contains("m_messageBody=[7, 8]"));
		assertTrue(new RemoveServiceMsg("g1").toString().startsWith("RemoveServiceMsg{"));
	}
}
