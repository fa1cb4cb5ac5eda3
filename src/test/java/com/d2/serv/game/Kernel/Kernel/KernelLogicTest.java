package com.d2.serv.game.Kernel.Kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;

/** The kernel's object, model and record entities, called directly. */
class KernelLogicTest {
	static FIXEDNESSID Id(int index) {
		FIXEDNESSID id = FIXEDNESSID_INIT.FIXEDNESSID_INIT().Clone();
		id.m_Index = index;
		id.m_Serial = 1;
		return id;
	}

	// the child count follows the children: an absent child removes nothing, slots set up later start empty
	@Test
	void ChildCount() {
		ObjectEntity scene = new ObjectEntity();
		scene.AddChild(Id(1));
		assertFalse(scene.RemoveChild(Id(2)));
		assertEquals(1, scene.GetChildCount());

		ObjectEntity box = new ObjectEntity();
		box.AddChild(Id(1));
		box.SetMaxChildCount(2);
		assertEquals(0, box.GetChildCount());
		assertTrue(box.AddChild(Id(2)) && box.AddChild(Id(3)));
		assertEquals(2, box.GetChildCount());
	}

	// a property that stores no value (object type, unparsable number) leaves the positional lists paired
	@Test
	void ModelProperties() {
		ObjectModelEntity model = new ObjectModelEntity();
		model.AddProperty(0, 5, "x");
		assertThrows(NumberFormatException.class, () -> model.AddProperty(1, 1, "abc"));
		model.AddProperty(2, 1, "7");
		assertEquals(2, model.GetPropertyIndex(0));
		assertEquals(7, model.GetPropertyValue(0));
	}

	// a new key is reported added, an existing one not
	@Test
	void RecordKeyMap() {
		RecordValue rec = new RecordValue();
		rec.AddRecordRows(-1);
		assertTrue(rec.AddRecordValueMap(0, "k"));
		assertFalse(rec.AddRecordValueMap(0, "k"));
	}
}
