/*
 * Pairs a field index with the serial HeartFieldList.AddHeart assigned it.
 */
package com.d2.serv.pubdata.Domain;

/**
 * 此类用于建立心跳函数和FIELDINDEX的关系
 */

public class Heart {
	int FieldIndex;
	int Serial; // 心跳FIELD标记

}
