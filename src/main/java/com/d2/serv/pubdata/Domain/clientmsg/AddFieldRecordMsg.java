/*
 * Carries a request to add a table (record) to a domain field, with a row limit and a column
 * definition array. process derives the column count from the array and forwards everything with
 * the caller's id.
 */
package com.d2.serv.pubdata.Domain.clientmsg;

import com.d2.serv.pubdata.Domain.NIOPubDataServer;

import java.util.Arrays;

public class AddFieldRecordMsg extends AbstractClientMsg {
    private int m_domainIndex;
    private int m_fieldIndex;
    private int m_tableIndex;
    private String m_tableName;
    private int m_maxRows;
    private int[] m_colsDef;
    public AddFieldRecordMsg(int domainIndex, int fieldIndex,
            int tableIndex, String tableName, int maxRows, int[] colsDef) {
        super(ClientMessageDefine.CLIENT_ADD_DOMAIN_RECORD);

        m_domainIndex = domainIndex;
        m_fieldIndex = fieldIndex;
        m_tableIndex = tableIndex;
        m_tableName = tableName;
        m_maxRows = maxRows;
        // The array reference is stored without copying, so later changes by the caller show up
        // here.
        m_colsDef = colsDef;
    }

    public void process(String id) {
        // The column count is taken from the array. Example: colsDef {1, 2, 3} sends a count of 3.
        // A null array makes this line throw NullPointerException, even though toString accepts
        // null.
        NIOPubDataServer.m_GameServerFunc.AddDomainRecord(id, m_domainIndex,
                m_fieldIndex, m_tableIndex, m_tableName, m_maxRows, m_colsDef
                        .length, m_colsDef);
    }

    @Override
    public String toString() {
        return "AddFieldRecordMsg{" +
                "m_domainIndex=" + m_domainIndex +
                ", m_fieldIndex=" + m_fieldIndex +
                ", m_tableIndex=" + m_tableIndex +
                ", m_tableName='" + m_tableName + '\'' +
                ", m_maxRows=" + m_maxRows +
                ", m_colsDef=" + (m_colsDef == null ? null : Arrays.toString(m_colsDef)) +
                '}';
    }
}
