/*
 * Lists how data can be persisted, not at all or in MySQL, each with a text id. fromString matches
 * ids exactly and throws IllegalArgumentException for anything else, including null.
 */
package com.d2.serv.pubdata.Domain;

public enum PersistType {

	NONE("none"),							//不保存
	DB_MYSQL("mysql");						//数据库保存

	private String typeId;
	PersistType(String type) {
		this.typeId = type;
	}

	public static PersistType fromString(String val) {
		for(PersistType type : values()) {
			if(type.typeId.equals(val))
				return type;
		}
		throw new IllegalArgumentException("NOT EXIST TYPE");
	}

	public String getTypeId() {
		return typeId;
	}
}
