/*
 * Singly linked node that carries an object with its tier and index and points on through m_Next.
 */
package com.d2.serv.game.Kernel.Kernel;

public class ObjectNode
{
    ObjectEntity m_Object = null;
    int m_Tier;
    int m_Index;
    ObjectNode m_Next;
}
