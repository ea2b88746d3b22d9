package com.fenvatec.ksbao.bean;

/**
 * 科目列表 数据实体
 */
public class SubjectProvince extends NamedList
{
}
