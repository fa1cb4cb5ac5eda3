/*
 * Groups seven int fields with no behaviour of their own.
 */
package com.d2.serv.game.Kernel.Kernel;

class PropertyIndex
{
    int m_SexIndex;

    int m_Constellation;

    int m_Nation;

    int m_NameIndex;

    int m_SelectFlag;

    int m_BoxName;

    int m_BoxPos;
}
