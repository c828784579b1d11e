package com.fenvanor.redpacket.entity;

/**
 * 评论, an element of CommentEntityWrapper's list.
 */
public class CommentEntity extends BaseEntity {
}
