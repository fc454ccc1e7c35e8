/*
 * Empty abstract supertype that TaskBean and UserItem both extend.
 */
package com.cyvorio.teacher.base.database.bean;

public abstract class BaseBean {
}
