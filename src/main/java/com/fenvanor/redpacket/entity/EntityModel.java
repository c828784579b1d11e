package com.fenvanor.redpacket.entity;

/**
 * Root of the app's data records (server replies and tb_app rows). Each record says how it is
 * reset to its empty state.
 */
public abstract class EntityModel {

	public abstract void clear();
}
