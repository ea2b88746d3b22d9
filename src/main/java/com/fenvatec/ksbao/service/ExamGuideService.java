/*
 * Reads exam guidance from the current subject's main database. Each method opens a new
 * EGuideHelper on the path taken from the session's subject, runs one query, closes the helper and
 * returns the result, so a subject must be set in the session before any call.
 */
package com.fenvatec.ksbao.service;

import com.fenvatec.ksbao.common.EGuideHelper;

import java.util.List;
import java.util.Map;

/**
 * 考试指导
 */
public class ExamGuideService extends BaseService{

	private static final long serialVersionUID = 1L;
	/**
	 * Holds only the helper from the latest call; each method replaces it.
	 */
	private EGuideHelper eGuideHelper;
	
	/**
	 * 获取考试指导列表
	 * @return
	 */
	public String getEGuideList(){
		String path = this.getContext().getSession().getSubject().getMainDbPath();
		eGuideHelper = new EGuideHelper(path);
		String guide = eGuideHelper.GetGuideList();
		eGuideHelper.colse();
		return guide;
	}
	
	/**
	 * 获取考试指导列表
	 * @param mcaCode 指导分类代码
	 * @param type
	 * @return
	 */
	public List<Map<String, Object>> getEGuideList(String mcaCode,boolean type){
		String path = this.getContext().getSession().getSubject().getMainDbPath();
		eGuideHelper = new EGuideHelper(path);
		List<Map<String, Object>> list = eGuideHelper.GetGuidDirectory(mcaCode,type);
		eGuideHelper.colse();
		return list;
	}
	
	/**
	 * 根据文件名获取考试指导内容
	 * @param file
	 * @return
	 */
	public String getEGuideContent(String file){
		String path = this.getContext().getSession().getSubject().getMainDbPath();
		eGuideHelper = new EGuideHelper(path);
		String guide = eGuideHelper.GetGuideContent(file);
		eGuideHelper.colse();
		return guide;
	}
	
	/**
	 * 根据文件ID获取考试指导内容
	 * @param fileId
	 * @return
	 */
	public String getEGuideContent(long fileId){
		String path = this.getContext().getSession().getSubject().getMainDbPath();
		eGuideHelper = new EGuideHelper(path);
		String guide = eGuideHelper.GetGuideContent(fileId);
		eGuideHelper.colse();
		return guide;
	}
}
