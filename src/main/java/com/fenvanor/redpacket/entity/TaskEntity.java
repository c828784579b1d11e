package com.fenvanor.redpacket.entity;

/**
 * 任务, an element of AppEntity's task list; serializable with it.
 */
public class TaskEntity extends BaseEntity {
}
